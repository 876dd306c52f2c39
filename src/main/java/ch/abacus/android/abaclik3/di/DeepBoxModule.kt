/*
 * Registers DeepBox objects with Koin: network status, doc type handler and file manager as shared
 * singletons, a repository rebuilt on each request, and three view models whose constructor
 * argument Koin resolves.
 */
package ch.abacus.android.abaclik3.di

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.deepbox.DeepBoxRepository
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountManager
import ch.abacus.android.abaclik3.deepbox.network.DeepBoxApiHelper
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxDocTypeHandler
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxNetworkStatus
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxContentViewModel
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxInfoViewModel
import ch.abacus.android.abaclik3.deepbox.viewmodels.DeepBoxViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module for DeepBox
 */
val deepBoxModule = module {
    single(definition = DeepBoxNetworkStatusFactory)

    single {
        DeepBoxDocTypeHandler()
    }

    single(definition = DeepBoxFileManagerFactory)

    // Declared as a factory, so this block reruns on every injection and picks up whichever
    // account is current at that moment.
    factory {
        val deepBoxAccountManager = get<DeepBoxAccountManager>()
        val accountManager = get<AbaCliKAccountManager>()
        val account = accountManager.currentAccount
        // With no current account or no DeepBox account, the id falls back to 0L, which goes to
        // both getApiClient and the repository.
        val accountId = account?.deepboxAccount?.id ?: 0L
        val deepBoxApiClient = deepBoxAccountManager.getApiClient(accountId)

        // The !! throws a NullPointerException during resolution if getApiClient returned null.
        DeepBoxRepository(DeepBoxApiHelper(deepBoxApiClient!!), get(), accountId)
    }

    viewModel {
        DeepBoxViewModel(get())
    }

    viewModel {
        DeepBoxContentViewModel(get())
    }

    viewModel {
        DeepBoxInfoViewModel(get())
    }
}
