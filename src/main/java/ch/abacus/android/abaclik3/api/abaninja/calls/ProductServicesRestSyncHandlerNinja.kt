/*
 * Syncs a Ninja company's product and service list into the local database. The sync entry point
 * builds a Ninja API client for the sync account and passes it to the fetch step. The fetch step
 * resolves the company UUID, requests the list, maps each entry to a database record and writes
 * the batch in one transaction. A failed response, a missing body or missing data leaves the
 * database untouched.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.KoinComponent
import org.koin.core.inject

class ProductServicesRestSyncHandlerNinja : RestSyncHandlerNinja(), KoinComponent {
    internal val dbHelper: DBHelper by inject()
    private val apiHelper: ApiHelper by inject()
    private val abaclikAccountManager: AbaCliKAccountManager by inject()

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val api = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        val abaClikAccount = params.abaclikAccount
        fetchProductServices(executionContext, api, abaClikAccount)
    }

    fun fetchProductServices(executionContext: ExecutionContext, api: NinjaClient, abaClikAccount: AbaCliKAccount) {
        // Resolves the account with its company UUID; nothing to sync without it
        val account = NinjaCompanyWrapper.callMethodWithCompanyUUid(abaClikAccount, executionContext, api ,abaclikAccountManager, context) ?: return
        val companyUUID = account.companyUUID
        val response = execute(executionContext, api.getProductServices(companyUUID))
        // An unsuccessful response ends the sync without writing anything.
        if (response.isSuccessful) {
            val productServicesContainer =
                response.body()
            productServicesContainer?.let {
                // Each entry is mapped together with the resolved account. A null data list
                // returns before any write, but an empty list still reaches the batch write.
                val listDB = it.data?.mapTo(ArrayList()) {
                    ApiToDbMapper.mapProductServiceToDB(it, account)
                } ?: return
                // Running inside a transaction applies the insert-or-update batch as one unit
                // instead of row by row.
                dbHelper.runInTransaction {
                    dbHelper.batchInsertOrUpdateProductService(listDB)
                }
            }
        }
    }
}
