package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.TimeSpanDao
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.lib.util.Objects
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InOut
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.net.HttpURLConnection
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class InOutRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val eventBus: EventBus by inject()

    /**
     * Pushes pending in/out items first, then downloads the recent server state, so the download
     * already reflects what was just posted.
     */
    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        // get the abacus api from the ExecutionContext
        val api = getClikApi(executionContext, params)
        // A missing extra or an id of 0 means "sync every flagged item"; a non-numeric extra makes
        // toLong throw.
        val itemId = params.extras?.getString("itemId")?.toLong()
        if (itemId == null || itemId == 0L) {
            // post all inout items flagged for sync
            postAllInOutItemsWithStateFlagged(params, executionContext, api)
        } else {
            // get the instance of the item
            dbHelper.getItemToId(itemId)?.let {
                // is the item marked as deleted?
                if (it.deleted) {
                    deleteInOutItem(it, params, executionContext, api)
                } else {
                    postInOutItem(it, params, executionContext, api)
                }
            }
        }
        // download all items from given month range
        downloadInOut(params, executionContext, api)
        // Posted even when a request failed, so listeners refresh in every case.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_INOUT)
    }

    private fun downloadInOut(params: Params, context: ExecutionContext, api: ClikApi) {
        val end = Date()
        // The same window start bounds the request and the local deletion check, so items older
        // than the window are never deleted for being absent.
        val startCal = ApiFormattingUtils.getCalendar(MONTHS_TO_DOWNLOAD)
        val startDateAsString = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)

        val resp = execute(context, api.listEntries(params.abaclikAccount.mandant.toInt().toString(), null, listOf(EntryType.INOUT), null, startDateAsString))

        if (resp.isSuccessful) {
            val entries = resp.body()
            dbHelper.runInTransaction {
                // Read before any insert below, so entries newly inserted from this response are
                // never checked for deletion.
                val localItems = dbHelper.getInOutItems(params.abaclikAccount.id, true)
                val remoteItems = mutableListOf<Item>()
                entries?.let { receivedEntries ->
                    for (entry in receivedEntries) {
                        // map api object to db object
                        var inOutEntry = ApiToDbMapper.mapInOutToDB(entry as InOut, params.abaclikAccount)
                        // Entries with a null status are skipped and not added to remoteItems, so
                        // a matching local item counts as missing on the server.
                        if (inOutEntry.status != null) {
                            // we have to check if the entry we receive already exists locally
                            var inOutItemLocal = dbHelper.getItemToRemoteId(inOutEntry.remoteId)
                            if (inOutItemLocal != null) {
                                //only relevant if already exists
                                inOutEntry.id = inOutItemLocal.id
                                inOutEntry.location = inOutItemLocal.location //keep the location of the existing entry
                            }

                            // quantity == null means a running timer
                            if (inOutEntry.quantity == null) {
                                inOutEntry = handleRunningTimer(inOutEntry, inOutItemLocal)
                            }

                            //update or insert item data, unless it was modified locally
                            if (inOutItemLocal?.modifiedLocally != true) {
                                // delete the local timespans of the item
                                dbHelper.daoSession.timeSpanDao.queryBuilder().run {
                                    where(TimeSpanDao.Properties.ItemId.eq(inOutEntry.id))
                                    buildDelete().executeDeleteWithoutDetachingEntities()
                                }
                                if (inOutEntry.id != null) {
                                    itemManager.updateInternal(inOutEntry, false, false, true)
                                } else {
                                    itemManager.insertInternal(inOutEntry, false, false, true)
                                }
                            }
                            remoteItems.add(inOutEntry)
                        }
                    }
                }
                //inserted or updated inout's from the server will be ignored
                //inout's that still exist locally and are not found on the server, must be deleted locally
                localItems?.forEach { localItem ->
                    var remoteItemFound: Item? = null
                    remoteItems.forEach { remoteItem ->
                        if (localItem.remoteId == remoteItem.remoteId) {
                            remoteItemFound = remoteItem
                            // This only ends the current lambda call, so the scan goes on over the
                            // remaining remote items.
                            return@forEach
                        }
                    }
                    // A local item is removed only if the server no longer has it, it has no
                    // unsent changes, it was already processed remotely and it lies inside the
                    // download window.
                    if (remoteItemFound == null && !localItem.modifiedLocally && localItem.statusEnum == Item.Status.REMOTE_PROCESSED && !localItem.date.before(startCal.time)) {
                        dbHelper.deleteItemToRemoteId(localItem.remoteId, itemManager)
                    }
                }
                //search for the latest inout entry without quantity -> running timer
                var itemToExecuteTimer: Item? = null
                dbHelper.getInOutItems(params.abaclikAccount.id)?.let {
                    for (inOutItem in it) {
                        if (inOutItem.quantity == null) {
                            // With "<= 0" an equal date also replaces the candidate, so among
                            // equal dates the later list entry wins.
                            if(itemToExecuteTimer == null || Objects.nullSafeCompare(itemToExecuteTimer?.date, inOutItem.date) <= 0)
                                itemToExecuteTimer = inOutItem
                        }
                    }
                }

                if(itemToExecuteTimer != null){
                    // Active timers are stopped at the time the download began, except activities
                    // that are not timesheets, before the newest running in/out timer is started.
                    itemManager.activeTimeSpans.forEach {
                        if(it.item.type != Item.Type.ACTIVITY.id || it.item.timesheet){
                            itemManager.controlTimer(it.item, ItemManager.TimerCommand.STOP, end, ZoneTrigger.Type.CONFLICT_RESOLUTION)
                            itemManager.updateInternal(it.item, null, false, true)
                        }
                    }

                    itemManager.controlTimer(itemToExecuteTimer, ItemManager.TimerCommand.START, itemToExecuteTimer?.date, ZoneTrigger.Type.CONFLICT_RESOLUTION)
                    itemManager.updateInternal(itemToExecuteTimer!!, null, false, true)
                }
            }
        } else {
            addError(context, this.context.getString(R.string.sync_item_error), resp)
        }
    }

    private fun postAllInOutItemsWithStateFlagged(params: Params, context: ExecutionContext, api: ClikApi) {
        for (item in dbHelper.getInOutItemsToSync(params.abaclikAccount.id)) {
            if (item.deleted) {
                deleteInOutItem(item, params, context, api)
            } else {
                postInOutItem(item, params, context, api)
            }
        }
    }

    /**
     * Deletes an item using the api to the abacus server.
     */
    private fun deleteInOutItem(item: Item, params: Params, context: ExecutionContext, api: ClikApi) {
        // map to api
        val apiItem = DbToApiMapper.mapInOutToApi(item)
        val resp = execute(context, api.deleteEntryById(params.abaclikAccount.mandant.toInt().toString(), apiItem.id, null))
        // 404 and 501 are handled like success, so the local copy is purged; any other failure
        // keeps the item locally.
        if (resp.isSuccessful || resp.code() == HttpURLConnection.HTTP_NOT_FOUND || resp.code() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            itemManager.purge(item)
        } else {
            addError(context, this.context.getString(R.string.sync_item_error), resp)
        }
    }

    /**
     * Posts an item using the api to the abacus server.
     */
    private fun postInOutItem(item: Item, params: Params, context: ExecutionContext, api: ClikApi) {
        //remember the item if its timer is running
        var itemToExecuteTimer = if(item.quantity == null) item else null

        // The remote id is stored before the request, so a retried post sends the same id and the
        // download can match the entry by remoteId.
        if (item.remoteId == null) {
            item.remoteId = (UUID.randomUUID().toString()) // set initial remote id
            dbHelper.insertOrUpdateItem(item)
        }
        // post
        val apiItem = DbToApiMapper.mapInOutToApi(item)
        val resp = execute(context, api.createOrUpdateEntries(params.abaclikAccount.mandant.toInt().toString(), arrayListOf(apiItem)))
        if (resp.isSuccessful) {
            // Only the first returned entry is used, because exactly one item was sent.
            val apiEntry = resp.body()?.get(0) as InOut
            //map back to db
            var dbItem = ApiToDbMapper.mapInOutToDB(apiEntry, params.abaclikAccount)
            // Carrying over the local row id makes updateInternal hit the existing row and lets
            // handleRunningTimer match the ids.
            dbItem.id = item.id
            // quantity == null means a running timer
            if (dbItem.quantity == null) {
                dbItem = handleRunningTimer(dbItem, itemToExecuteTimer)
            }
            dbItem.location = item.location //keep the location of the existing entry

            itemManager.updateInternal(dbItem, false, false, true)
        } else {
            addError(context, this.context.getString(R.string.sync_item_error), resp)
        }
    }

    /**
     * Keeps the local start time of a running timer when it differs from the server time by less
     * than a minute.
     */
    private fun handleRunningTimer(item: Item, currentLocalItem: Item?): Item {
        if (currentLocalItem != null) {
            //check if a locally active timer exists with same id that should not be overwritten
            if (currentLocalItem.id == item.id && currentLocalItem.quantity == null) {
                //if both dates fall within the same minute, keep the local timer time
                if (TimeUnit.MINUTES.convert(currentLocalItem.date.time - item.date.time, TimeUnit.MILLISECONDS) == 0L) {
                    AbaLog.d(InOutRestSyncHandlerAbacus::class.qualifiedName, "ignoring server time, take local timer time. server time: " + item.date + ", local time: " + currentLocalItem.date)
                    item.date = currentLocalItem.date
                    return item
                }
            }
            AbaLog.d(InOutRestSyncHandlerAbacus::class.qualifiedName, "take the server time. server time: " + item.date + ", local time: " + currentLocalItem.date)
        }
        return item
    }

    companion object {
        private const val MONTHS_TO_DOWNLOAD = 3
    }
}
