/*
 * Synchronizes in/out time entries between the local database and the Clik v4 REST API.
 * onPerformSync first uploads local changes, either the single item named by the "itemId" extra or
 * every item the database returns for sync, deleting or posting each by its deleted flag. It then
 * downloads the last MONTHS_TO_DOWNLOAD months of INOUT entries and posts a SYNC_INOUT refresh
 * event. The download merges server entries into local items, purges unchanged local items the
 * server no longer returns, and restarts the latest open timer after stopping the other running
 * timers. handleRunningTimer is shared by upload and download to decide whether an open timer
 * keeps its local start time.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.TimeSpanDao
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.lib.util.Objects
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InOut

import java.net.HttpURLConnection
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * The database helper, item manager and event bus are injected through Koin when first accessed.
 */
class InOutRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val eventBus: EventBus by inject()

    companion object {
        // Sets both the start date sent to listEntries and the cutoff below which local items are
        // never purged.
        private const val MONTHS_TO_DOWNLOAD = 3
    }

    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val clikApi = getClikApi(executionContext, params)
        // The extra arrives as a string and is converted with toLong; when it is absent, itemId
        // stays null and the bulk upload path runs.
        val itemId =
            if (params.extras != null && params.extras?.getString("itemId") != null) {
                params.extras?.getString("itemId")?.toLong()
            } else {
                null
            }

        //1a. if item is provided, read item
        if (itemId != null && itemId != 0L) {
            // Reached only for a non-null, non-zero id; if no local item has that id, nothing is
            // uploaded, but the download below still runs.
            val inOutItem = dbHelper.getItemToId(itemId)
            if (inOutItem != null) {
                //2a. update or delete item
                if (inOutItem.deleted) {
                    deleteInOutItem(inOutItem, params, executionContext, clikApi)
                } else {
                    postInOutItem(inOutItem, params, executionContext, clikApi)
                }
            }

        } else {
            //1b. post the changes for all inOut items with state flagged as changed during upload to the server
            postAllInOutItemsWithStateFlagged(params, executionContext, clikApi)
        }

        //3. download all items after local changes are uploaded
        downloadInOut(params, executionContext, clikApi)

        // Posted after both phases, including when the download response failed, because that case
        // only records an error.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_INOUT)
    }

    private fun downloadInOut(
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        // Captured once and used as the stop time for every timer stopped during conflict
        // resolution.
        val now = Date()
        // Both values derive from MONTHS_TO_DOWNLOAD: the calendar is the purge cutoff, and the
        // string is the lower bound of the query.
        val dateLimitToDownload = ApiFormattingUtils.getCalendar(MONTHS_TO_DOWNLOAD)
        val from: String = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)

        val response: Response<List<Entry>> = execute(
            context,
            api.listEntries(
                params.abaclikAccount.mandant.toString(),
                null,
                listOf(EntryType.INOUT),
                null,
                from
            )
        )

        // On failure, local data is left unchanged and only an error is recorded.
        if (response.isSuccessful) {
            val entries = response.body()
            // Merging, purging and conflict resolution all run in one transaction.
            dbHelper.runInTransaction {
                // Taken before any merging, so the purge step compares the pre-sync local state
                // against the server list.
                val existingInOutItems =
                    dbHelper.getInOutItems(params.abaclikAccount.id, true)
                val mappedInOutItems = mutableListOf<Item>()
                entries?.forEach {
                    // The cast relies on the request filtering to EntryType.INOUT.
                    val inOut: InOut = it as InOut
                    var item = ApiToDbMapper.mapInOutToDB(inOut, params.abaclikAccount)
                    // Deleted server entries are neither stored nor added to mappedInOutItems, so
                    // a local copy counts as missing from the server in the purge step.
                    if (!item.deleted) {
                        val currentInOutItem =
                            dbHelper.getItemToRemoteId(item.remoteId)
                        if (currentInOutItem != null) {
                            // Reusing the local id makes the write below an update instead of an
                            // insert; location is copied because the mapped server item carries
                            // the local value only from here.
                            item.id = currentInOutItem.id
                            item.location = currentInOutItem.location
                        }

                        // A null quantity marks an open timer, whose start time may be replaced by
                        // the local one.
                        if (item.quantity == null) {
                            item = handleRunningTimer(item, currentInOutItem)
                        }

                        // Items still modified locally keep their local version and time spans;
                        // their pending change is uploaded on a later sync.
                        if (currentInOutItem == null || !currentInOutItem.modifiedLocally) {
                            // Existing time spans for the item are deleted before the item is
                            // rewritten from the server version.
                            val timeSpanQuery =
                                dbHelper.daoSession.timeSpanDao.queryBuilder()
                            timeSpanQuery.where(TimeSpanDao.Properties.ItemId.eq(item.id))
                            timeSpanQuery.buildDelete().executeDeleteWithoutDetachingEntities()

                            if (item.id != null) {
                                itemManager.updateInternal(item, false, false, true)
                            } else {
                                itemManager.insertInternal(item, false, false, true)
                            }
                        }
                        // Added even when the local version is kept, so that the purge step sees
                        // the item as present on the server.
                        mappedInOutItems.add(item)
                    }
                }

                //auto purge: if an item is in the dbHelper but not in the mapped items found on the server, then delete
                existingInOutItems?.forEach { entry ->
                    val foundOnServer =
                        mappedInOutItems.firstOrNull { it.remoteId == entry.remoteId }
                    // For example, an item dated four months back that the three-month download
                    // did not return is kept, because its date lies before the cutoff.
                    val keepLocal: Boolean =
                        entry.modifiedLocally ||
                            entry.statusEnum != Item.Status.REMOTE_PROCESSED ||
                            entry.date.before(dateLimitToDownload.time)
                    if (foundOnServer == null && !keepLocal) {
                        dbHelper.deleteItemToRemoteId(entry.remoteId, itemManager)
                    }
                }

                // CONFLICT RESOLUTION
                var serverItemWon: Item? = null
                // Re-read after the merge, so the candidates include both merged server items and
                // local ones.
                val onGoingItems = dbHelper.getInOutItems(params.abaclikAccount.id).orEmpty()
                // Open timers are the items without a quantity.
                val openTimers = onGoingItems
                    .filter { it.quantity == null }
                if (openTimers.isNotEmpty()) {
                    // the open timer with the latest date wins
                    openTimers.forEach {
                        // A compare result of zero or less replaces the current pick. With timers
                        // at 08:00 and 09:30, the 09:30 timer wins, and on equal dates the later
                        // one in list order wins.
                        if (serverItemWon == null || Objects.nullSafeCompare(
                                serverItemWon?.date,
                                it.date
                            ) <= 0
                        ) {
                            serverItemWon = it
                        }
                    }
                }

                if (serverItemWon != null) {
                    //6. stop all running timers except activities without timesheet
                    itemManager.activeTimeSpans.forEach {
                        if (it.item.type == Item.Type.ACTIVITY.id && !it.item.timesheet) {
                            // Skips only this span and continues with the next one.
                            return@forEach
                        }

                        itemManager.controlTimer(
                            it.item,
                            ItemManager.TimerCommand.STOP,
                            now,
                            ZoneTrigger.Type.CONFLICT_RESOLUTION
                        )
                        itemManager.updateInternal(it.item, null, false, true)
                    }
                    // The restart uses the winner's own date as its start time, not now.
                    itemManager.controlTimer(
                        serverItemWon!!,
                        ItemManager.TimerCommand.START,
                        serverItemWon!!.date,
                        ZoneTrigger.Type.CONFLICT_RESOLUTION
                    )
                    itemManager.updateInternal(serverItemWon!!, null, false, true)
                }
            }
        } else {
            RestSyncHandler.addError(
                context,
                this.context.getString(R.string.sync_item_error),
                response
            )
        }
    }


    private fun postAllInOutItemsWithStateFlagged(
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        //1. read all InOut items to sync
        val inOutItemsToSync = dbHelper.getInOutItemsToSync(params.abaclikAccount.id)

        //2. for each item create or update it on the server
        inOutItemsToSync.forEach {
            if (it.deleted) {
                //3. delete the item on server
                deleteInOutItem(it, params, context, api)
            } else {
                //4 update item
                postInOutItem(it, params, context, api)
            }
        }
    }

    private fun deleteInOutItem(
        item: Item,
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        // Mapped only to obtain the entry id for the delete call.
        val entry = DbToApiMapper.mapInOutToApi(item)
        val response = execute(
            context,
            api.deleteEntryById(params.abaclikAccount.mandant.toString(), entry.id, null)
        )
        // A success, 404 or 501 response purges the local item; any other code records an error
        // and leaves the item in place.
        if (response.isSuccessful) {
            itemManager.purge(item)
        } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND || response.code() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            itemManager.purge(item)
        } else {
            RestSyncHandler.addError(
                context,
                this.context.getString(R.string.sync_item_error),
                response
            )
        }
    }

    private fun postInOutItem(
        item: Item,
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        //evaluate current timer after upload
        //if a timer is running then store temporarily the item
        var runningTimer: Item? = null
        // The running timer is remembered before upload so its local start time can be compared
        // with the server's reply.
        if (item.quantity == null) {
            runningTimer = item
        }

        // A new item gets a client-generated UUID as remoteId, which is persisted before the
        // request so the local row keeps it even if the upload fails.
        if (item.remoteId == null) {
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }

        val entry = DbToApiMapper.mapInOutToApi(item)

        val response: Response<List<Entry>> = execute(
            context,
            api.createOrUpdateEntries(params.abaclikAccount.mandant.toString(), arrayListOf(entry))
        )
        if (response.isSuccessful) {
            //Overwrite current item with update from server
            var inOut = ApiToDbMapper.mapInOutToDB(
                response.body()
                    ?.get(0) as InOut,
                params.abaclikAccount
            )
            // Copying the local id makes the update overwrite the same row.
            inOut.id = item.id

            if (inOut.quantity == null) {
                inOut = handleRunningTimer(inOut, runningTimer)
            }

            //the location must be kept as it is, even if the server does not returns it
            inOut.location = item.location
            itemManager.updateInternal(inOut, false, false, true)
        } else {
            RestSyncHandler.addError(
                context,
                this.context.getString(R.string.sync_item_error),
                response
            )
        }

    }

    /**
     * Returns inOut, possibly with its date replaced by the running timer's date. Local 08:00:40
     * against server 08:00:10 differs by 30000 ms, which converts to 0 minutes, so the local time
     * is kept. Against server 07:58:00 the difference is 2 minutes, so the server time stays.
     * Truncation toward zero makes any gap under a minute in either direction count as 0.
     */
    private fun handleRunningTimer(inOut: Item, runningTimer: Item?): Item {
        // Refers to the same object as inOut, so the date change mutates the caller's item.
        var newInOut = inOut

        //evaluate if a timer is running
        //the client has the timer running => check if we should trust the servers version or the clients version
        //if the time difference is less than a minute, then the local timer time is kept
        if (runningTimer != null) {
            // Both callers set inOut's id from the local item before this call, so the id check
            // matches when the server entry corresponds to that local item.
            if (runningTimer.id == newInOut.id && runningTimer.quantity == null
                && TimeUnit.MINUTES.convert(
                    runningTimer.date.time - newInOut.date.time,
                    TimeUnit.MILLISECONDS
                ) == 0L
            ) {
                AbaLog.d(
                    this::class.qualifiedName,
                    "ignoring server time, take local timer time. server time: ${newInOut.date}, local time: ${runningTimer.date}"
                )
                newInOut.date = runningTimer.date
            } else {
                AbaLog.d(
                    this::class.qualifiedName,
                    "take the server time. server time: ${newInOut.date}, local time: ${runningTimer.date}"
                )
            }
        }

        return newInOut
    }
}
