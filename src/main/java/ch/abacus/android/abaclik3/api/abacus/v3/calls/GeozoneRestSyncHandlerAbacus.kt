/*
 * Downloads the geozone enumeration for the account's mandant over a date window and makes it the
 * set of live remote zones stored locally. onPerformSync reads optional window bounds from the
 * params extras and passes them to fetchGeozones. fetchGeozones runs the call, and only on success
 * flags every stored remote zone and its triggers deleted, then upserts each returned zone as not
 * deleted. resolveDependencies adds GeozoneTriggerRestSyncHandlerAbacus as a dependency flagged
 * runAfter, and that handler is the only code here that clears the deleted flag on triggers.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.data.Zone
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik2.sync.base.TaskDependency
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Geozone

import org.koin.core.KoinComponent
import org.koin.core.inject

class GeozoneRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    /**
     * Resolved lazily from Koin on first access; every database read and write in this handler
     * goes through it.
     */
    private val dbHelper by inject<DBHelper>()

    companion object {
        // Lower bound of the default window, used only when the extras lack a complete range.
        private const val MONTHS_TO_DOWNLOAD = 6
    }

    override fun resolveDependencies(dependenciesOut: MutableSet<TaskDependency<SyncHandler>>,
                                     params: SyncHandler.Params) {
        // The base class's dependencies are kept, and the trigger handler is added to them.
        super.resolveDependencies(dependenciesOut, params)

        TaskDependency<SyncHandler>().apply {
            handlerClass = GeozoneTriggerRestSyncHandlerAbacus::class.java
            runAfter = true
            dependenciesOut.add(this)
        }
    }

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult,
                               executionContext: ExecutionContext) {
        val api = getClikApi(executionContext, params)
        // Extras may be null or lack either key; both cases give null here, and fetchGeozones then
        // uses the default window.
        val dateFrom = params.extras?.getString("dateFrom")
        val dateTo = params.extras?.getString("dateTo")
        fetchGeozones(dateFrom, dateTo, params, executionContext, api)
    }

    private fun fetchGeozones(dateFrom: String?,
                              dateTo: String?,
                              params: SyncHandler.Params,
                              context: ExecutionContext,
                              api: ClikApi) {
        // Both bounds are replaced if either one is missing, so a lone bound is ignored: dateFrom
        // set with dateTo null gives the default window.
        val resolvedDateTo = if (dateFrom == null || dateTo == null) {
            ApiFormattingUtils.getDateString(0) //today
        } else dateTo

        val resolvedDateFrom = if (dateFrom == null || dateTo == null) {
            ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD) //six months ago
        } else dateFrom

        val enumType = EnumerationType.GEOZONE
        // The mandant goes through toInt before toString, so it is sent as its integer form; the
        // third argument is always null.
        val call = api.listEnumerators(params.abaclikAccount.mandant.toInt().toString(),
            enumType, null, resolvedDateFrom, resolvedDateTo)
        val response = execute(context, call)

        // On failure the error is recorded and the stored zones are left as they were, because the
        // soft delete below is never reached.
        if (!response.isSuccessful) {
            addError(context, "Failed to fetch enumeration \"$enumType\"", response)
            return
        }

        dbHelper.runInTransaction {

            // Flags every stored remote zone of this account, and each of its triggers, as
            // deleted. Zones in the response are revived below and absent ones stay deleted: with
            // A and B stored and only A returned, A ends not deleted and B deleted.
            for(item in dbHelper.getRemoteZoneItems(params.abaclikAccount.id)){
                for(trigger in item.triggers){
                    trigger.deleted = true
                    dbHelper.insertOrUpdateZoneTrigger(trigger)
                }
                item.deleted = true
                dbHelper.insertOrUpdateZone(item)
            }

            // A null body counts as an empty list, which leaves every stored remote zone flagged
            // deleted.
            response.body()?.forEach { item ->
                val zone: Zone = ApiToDbMapper.mapGeozoneToDB(item as Geozone, params.abaclikAccount)
                // The flag is cleared explicitly, so that upserting over a row flagged above
                // restores it.
                zone.deleted = false
                dbHelper.insertOrUpdateZone(zone)
            }
        }
    }
}
