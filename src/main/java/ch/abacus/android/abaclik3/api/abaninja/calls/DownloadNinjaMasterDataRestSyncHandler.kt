/*
 * Runs a full master-data download for one account. It builds a single Ninja client and passes it
 * to fresh handler instances in a fixed order: addresses, credit cards, product services, then
 * company-related data. Transactions are not fetched directly. They are chained through the
 * credit-card callback, so they load only once the cards have been stored.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja

import org.koin.core.KoinComponent
import org.koin.core.inject

class DownloadNinjaMasterDataRestSyncHandler : RestSyncHandlerNinja(), KoinComponent {

    private val apiHelper: ApiHelper by inject()

    public override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val client: NinjaClient = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)

        val syncHandlerContacts = AddressRestSyncHandlerNinja()
        syncHandlerContacts.fetchAddressList(params, executionContext, client)

        // transactions are fetched once the credit cards are stored
        val syncHandlerCreditCards = CreditCardsRestSyncHandlerNinja()
        // When fetchCreditCards exits early, for example on a failed company lookup or an
        // unsuccessful response, this lambda never runs and no transactions are fetched. The
        // handlers after it still run.
        syncHandlerCreditCards.fetchCreditCards(params, executionContext, client) {
            val syncHandlerTransactions = TransactionsRestSyncHandlerNinja()
            syncHandlerTransactions.fetchAllTransactionsForCurrentAccount(dateFrom = null, dateTo = null, params, executionContext, client)
        }

        // Product services and company data are fetched whatever the credit-card outcome was,
        // because nothing here checks it.
        val syncHandlerProductServices = ProductServicesRestSyncHandlerNinja()
        syncHandlerProductServices.fetchProductServices(executionContext, client, params.abaclikAccount)

        val syncHandlerCompanies = CompaniesRestSyncHandlerNinja()
        syncHandlerCompanies.fetchCompanyRelatedData(context, params.abaclikAccount, executionContext, client)
    }
}
