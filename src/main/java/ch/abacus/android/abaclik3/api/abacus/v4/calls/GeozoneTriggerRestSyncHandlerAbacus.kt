/*
 * Fetches GEOZONE_TRIGGER enumerators for the account's client over the Clik API and stores each
 * one as a zone trigger with deleted = false, all in one database transaction. Unlike the zone
 * handler, it flags nothing deleted first. It depends on GeozoneRestSyncHandlerAbacus, which lists
 * this class as a runAfter dependency and resets the triggers beforehand. Triggers missing from
 * the response therefore keep that flag.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.GeozoneTrigger

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

class GeozoneTriggerRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

  companion object {
    /**
     * Separate from the zone handler's constant of the same value; changing one does not change
     * the other.
     */
    private const val MONTHS_TO_DOWNLOAD = 6
  }

  private val dbHelper by inject<DBHelper>()

  override fun onPerformSync(
      context: Context,
      params: Params,
      syncResult: SyncResult,
      executionContext: ExecutionContext
  ) {
    val api = getClikApi(executionContext, params)

    val dateFrom = params.extras?.getString("dateFrom")
    val dateTo = params.extras?.getString("dateTo")
    fetchGeozoneTriggers(dateFrom, dateTo, params, executionContext, api)
  }

  private fun fetchGeozoneTriggers(
      dateFrom: String?,
      dateTo: String?,
      params: Params,
      context: ExecutionContext,
      api: ClikApi
  ) {
    // Calculate default dateFrom and dateTo
    var actualDateFrom = dateFrom
    var actualDateTo = dateTo
    // Same all-or-nothing defaulting as the zone handler: with only dateTo given, the bounds
    // become getDateString(6) and getDateString(0).
    if (actualDateFrom == null || actualDateTo == null) {
      actualDateTo = ApiFormattingUtils.getDateString(0)
      actualDateFrom = ApiFormattingUtils.getDateString(GeozoneTriggerRestSyncHandlerAbacus.MONTHS_TO_DOWNLOAD)
    }
    // Fetch enumerators
    val mandant = params.abaclikAccount.mandant.toInt().toString()
    // Same endpoint as the zone handler, differing only in the enumeration type, so the elements
    // are expected to be GeozoneTrigger.
    val type = EnumerationType.GEOZONE_TRIGGER
    val call = api.listEnumerators(mandant, type, null, actualDateFrom, actualDateTo)
    val response: Response<List<Enumerator>> = RestSyncHandler.execute(context, call)
    // On failure nothing is written, so triggers flagged deleted by a preceding zone sync stay
    // deleted.
    if (!response.isSuccessful) {
      RestSyncHandler.addError(context, "Failed to fetch enumeration \"$type\"", response)
      return
    }

    // Insert enumerators
    dbHelper.runInTransaction {
      // A null body writes nothing.
      response.body()?.forEach {
        // An element that is not a GeozoneTrigger throws ClassCastException and stops the
        // transaction block.
        val geozoneTrigger = it as GeozoneTrigger
        val zoneTrigger = ApiToDbMapper.mapGeozoneTriggerToDB(geozoneTrigger, params.abaclikAccount).apply {
          // Forcing the flag undoes, for each trigger present in the response, the deletion mark
          // set by the zone handler's reset.
          deleted = false
        }
        dbHelper.insertOrUpdateZoneTrigger(zoneTrigger)
      }
    }
  }
}
