/*
 * Fetches base info for the account's company and shows the raw response in a dialog. The Ninja
 * client is built first, the company is then resolved from it, and only that company's UUID drives
 * the REST call.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.utils.NetworkResponseDialog
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import org.koin.core.KoinComponent

class BaseInfoRestSyncHandlerNinja : RestSyncHandlerNinja(), KoinComponent {

    /**
     * Created from Koin on first use and then reused. NONE means no locking, so first access is
     * assumed to come from one thread.
     */
    val apiHelper by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<ApiHelper>()}

    private val abaClikAccountManager by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<AbaCliKAccountManager>()}

    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {

        val apiClient = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        // The wrapper gets the same client and account manager, so the company lookup and the
        // base-info call go through one client.
        val account = NinjaCompanyWrapper.callMethodWithCompanyUUid(params.abaclikAccount, executionContext, apiClient, abaClikAccountManager, context)

        // When no company is resolved, nothing is fetched and no dialog appears.
        account?.let {
            val companyUUID = it.getCompanyUUID()

            val response = execute(executionContext, apiClient.getBaseInfo(companyUUID))

            // The body is shown as its plain string form, without any parsing.
            NetworkResponseDialog.showResponseDialog(context, response.body().toString())
        }
    }
}
