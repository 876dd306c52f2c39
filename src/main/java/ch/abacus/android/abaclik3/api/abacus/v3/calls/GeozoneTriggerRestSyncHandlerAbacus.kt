/*
 * Downloads the geozone-trigger enumeration for the account's mandant over a date window and
 * upserts each returned trigger as not deleted. The date handling and the failure path match the
 * zone handler. Unlike that handler, it deletes nothing, so triggers flagged deleted by
 * GeozoneRestSyncHandlerAbacus are restored only when they appear in this response.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.GeozoneTrigger

import org.koin.core.KoinComponent
import org.koin.core.inject

class GeozoneTriggerRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    /**
     * Resolved lazily from Koin; it is used only for the transaction and the trigger upserts.
     */
    private val dbHelper by inject<DBHelper>()

    companion object {
        // Lower bound of the default window, used when the extras lack either bound.
        private const val MONTHS_TO_DOWNLOAD = 6
    }

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult,
                               executionContext: ExecutionContext) {
        val api = getClikApi(executionContext, params)
        // Missing extras or keys give null, which selects the default window.
        val dateFrom = params.extras?.getString("dateFrom")
        val dateTo = params.extras?.getString("dateTo")
        fetchGeozoneTriggers(dateFrom, dateTo, params, executionContext, api)
    }

    private fun fetchGeozoneTriggers(dateFrom: String?,
                                     dateTo: String?,
                                     params: SyncHandler.Params,
                                     context: ExecutionContext,
                                     api: ClikApi) {
        // Either bound missing replaces both bounds; a single supplied bound is discarded.
        val resolvedDateTo = if (dateFrom == null || dateTo == null) {
            ApiFormattingUtils.getDateString(0) //today
        } else dateTo

        val resolvedDateFrom = if (dateFrom == null || dateTo == null) {
            ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD) //six months ago
        } else dateFrom

        val enumType = EnumerationType.GEOZONE_TRIGGER
        // The mandant is sent in its integer form, with the third argument null.
        val call = api.listEnumerators(params.abaclikAccount.mandant.toInt().toString(),
            enumType, null, resolvedDateFrom, resolvedDateTo)
        val response = execute(context, call)

        // On failure the error is recorded and no trigger is written.
        if (!response.isSuccessful) {
            addError(context, "Failed to fetch enumeration \"$enumType\"", response)
            return
        }

        dbHelper.runInTransaction {
            // A null body writes nothing, and triggers flagged deleted by the zone handler stay
            // deleted.
            response.body()?.forEach { item ->
                val trigger: ZoneTrigger = ApiToDbMapper.mapGeozoneTriggerToDB(item as GeozoneTrigger, params.abaclikAccount)
                // Clearing the flag here undoes the soft delete applied by the zone handler to
                // triggers that are still returned.
                trigger.deleted = false
                dbHelper.insertOrUpdateZoneTrigger(trigger)
            }
        }
    }
}
