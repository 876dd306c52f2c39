/*
 * Synchronizes geozones for one account. onPerformSync reads optional dateFrom and dateTo extras,
 * and fetchGeozones asks the Clik API for GEOZONE enumerators of the account's client. On success
 * it rewrites the local remote zones inside one database transaction. Every existing remote zone
 * and its triggers are first flagged deleted, then each fetched zone is mapped and stored as not
 * deleted, so zones absent from the response stay deleted. Triggers are set back only by
 * GeozoneTriggerRestSyncHandlerAbacus, which is declared as a dependency.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik2.sync.base.TaskDependency
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Geozone

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * Downloads the list of geozone enumerators from the Abacus API and stores them in the local database.
 */
class GeozoneRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

  companion object {
    /**
     * Passed to ApiFormattingUtils.getDateString for the start bound when no date range arrives in
     * the extras; 0 is passed for the end bound.
     */
    private const val MONTHS_TO_DOWNLOAD = 6
  }

  /**
   * Resolved lazily through Koin on first access, so a DBHelper must be registered before the
   * first sync runs.
   */
  private val dbHelper by inject<DBHelper>()

  override fun resolveDependencies(
      dependenciesOut: MutableSet<TaskDependency<SyncHandler>>,
      params: Params
  ) {
    super.resolveDependencies(dependenciesOut, params)
    // The reset below flags every trigger of the remote zones as deleted, and only the trigger
    // handler stores them again with deleted = false, so that handler is added with runAfter set.
    dependenciesOut.add(TaskDependency<SyncHandler>().apply {
      handlerClass = GeozoneTriggerRestSyncHandlerAbacus::class.java
      runAfter = true
    })
  }

  override fun onPerformSync(
      context: Context, params: Params, syncResult: SyncResult,
      executionContext: ExecutionContext
  ) {
    val api = getClikApi(executionContext, params)

    // Both extras are optional; without an extras Bundle each value is null.
    val dateFrom = params.extras?.getString("dateFrom")
    val dateTo = params.extras?.getString("dateTo")
    fetchGeozones(dateFrom, dateTo, params, executionContext, api)
  }

  private fun fetchGeozones(
      dateFrom: String?,
      dateTo: String?,
      params: Params,
      context: ExecutionContext,
      api: ClikApi
  ) {
    // Calculate default dateFrom and dateTo
    var actualDateFrom = dateFrom
    var actualDateTo = dateTo
    // If either bound is missing, both are replaced, so a dateFrom given without dateTo is
    // discarded; the range then runs from getDateString(6) to getDateString(0).
    if (actualDateFrom == null || actualDateTo == null) {
      actualDateTo = ApiFormattingUtils.getDateString(0)
      actualDateFrom = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)
    }
    // Fetch enumerators
    val mandant = params.abaclikAccount.mandant.toInt().toString()
    val type = EnumerationType.GEOZONE
    val call = api.listEnumerators(mandant, type, null, actualDateFrom, actualDateTo)
    val response: Response<List<Enumerator>> = RestSyncHandler.execute(context, call)
    // On an HTTP error the error is recorded and the method returns before the transaction,
    // leaving stored zones and triggers untouched.
    if (!response.isSuccessful) {
      RestSyncHandler.addError(context, "Failed to fetch enumeration \"$type\"", response)
      return
    }

    // Mark all existing remote zones and their triggers as deleted before re-inserting the fetched ones
    dbHelper.runInTransaction {
      //Zones that do not exist in the API response stay marked as deleted
      dbHelper.getRemoteZoneItems(params.abaclikAccount.id).forEach { zone ->
        zone.triggers.forEach {
          // Triggers are saved before their zone; this loop only sets the flag, and the trigger
          // handler clears it again.
          it.deleted = true
          dbHelper.insertOrUpdateZoneTrigger(it)
        }
        zone.deleted = true
        dbHelper.insertOrUpdateZone(zone)
      }

      //This statement executes only for ZONES
      response.body()?.forEach {
        // The list is typed as Enumerator; an element that is not a Geozone throws
        // ClassCastException inside the transaction block.
        val geozone = it as Geozone
        val zone = ApiToDbMapper.mapGeozoneToDB(geozone, params.abaclikAccount).apply {
          // The flag is forced after mapping, whatever ApiToDbMapper set, so every fetched zone is
          // stored as not deleted.
          deleted = false
        }
        dbHelper.insertOrUpdateZone(zone)
      }
    }
  }
}
