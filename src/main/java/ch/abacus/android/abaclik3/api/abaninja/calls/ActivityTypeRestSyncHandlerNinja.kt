/*
 * Downloads the activity types of the account's company from the Ninja API and stores them locally
 * as enumerator rows, then posts an event announcing the activity-type download. onPerformSync
 * builds the API client and hands it to fetchActivityTypes, which runs the call and writes the
 * mapped result inside one database transaction.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class ActivityTypeRestSyncHandlerNinja : RestSyncHandlerNinja(), KoinComponent {
    val dbHelper by inject<DBHelper>()
    val apiHelper by inject<ApiHelper>()
    val eventBus by inject<EventBus>()

    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val client = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        // Without a company UUID no request is made, yet the event below is still posted.
        params.abaclikAccount.companyUUID?.let { companyUuid ->
            fetchActivityTypes(companyUuid, params, executionContext, client)
        }
        // Posted on every sync, whether the fetch succeeded, failed or was skipped.
        eventBus.post(RefreshDataManager.API_CALL.DOWNLOAD_ACTIVITY_TYPES)
    }

    private fun fetchActivityTypes(
        companyUuid: String,
        params: SyncHandler.Params,
        context: ExecutionContext,
        client: NinjaClient
    ) {
        val response = RestSyncHandlerNinja.execute(context, client.getActivityTypes(companyUuid))
        // A failed response writes nothing and leaves the stored activity types untouched.
        if (response.isSuccessful) {
            dbHelper.runInTransaction {
                val list = response.body()?.map {
                    ApiToDbMapper.mapNinjaActivityTypeToEnumerator(this.context, it, params.abaclikAccount)
                }
                // A null body yields a null list, so the transaction ends without changes.
                if(list != null) {
                    dbHelper.batchInsertOrUpdateEnumerator(list)
                }
            }
        }
    }
}
