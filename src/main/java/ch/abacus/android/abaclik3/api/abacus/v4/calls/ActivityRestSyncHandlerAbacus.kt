/*
 * Syncs activity entries of one account between the local database and the Clik v4 REST API. Each
 * run first downloads recent activity entries and stores only new, remotely processed ones with
 * their attachments. It then uploads either the single item named by the "itemId" extra or every
 * item the database lists for sync, and finally posts two refresh events on the event bus. Before
 * a run, it asks for an enumerator sync when the account has no projects stored yet. Each upload
 * writes the server's answer back over the local row, but keeps the local id, date, quantity and
 * timesheet flag.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorRestSyncHandler
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.signing.client.SigningException
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik2.sync.base.TaskDependency
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType

import java.util.TreeMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class ActivityRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {
    private val dbHelper: DBHelper by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val attachmentSigner: PdfSigner by inject()
    private val eventBus: EventBus by inject()

    /**
     * The parent's dependencies are always added. An extra EnumeratorRestSyncHandler dependency,
     * with null "enumeration" and "enumeratorId" extras and runAfter false, is added only when the
     * project lookup for the account returns null or an empty list.
     */
    override fun resolveDependencies(dependenciesOut: MutableSet<TaskDependency<SyncHandler>>, params: Params) {
        super.resolveDependencies(dependenciesOut, params)

        //Check if projects was synced already for that account
        if (dbHelper.getAllProjects(params.abaclikAccount.id).isNullOrEmpty()) {
            val dependency = TaskDependency<SyncHandler>()
            dependency.handlerClass = EnumeratorRestSyncHandler::class.java
            val myEnumeratorParam = TreeMap<String, Any?>()
            dependency.extras = myEnumeratorParam
            myEnumeratorParam["enumeration"] = null
            myEnumeratorParam["enumeratorId"] = null
            dependency.runAfter = false
            dependenciesOut.add(dependency)
        }
    }

    /**
     * The download always runs before any upload. A non-zero "itemId" extra limits the upload to
     * that one item, and nothing is uploaded when no local row has that id. A missing extra or "0"
     * uploads every item that is flagged for sync. The refresh events are posted after both steps.
     */
    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clik = getClikApi(executionContext, params);
        downloadActivities(params, executionContext, clik)
        val itemId = params.extras?.getString("itemId")?.toLong()
        if (itemId != null && itemId != 0L) {
            val localItem = dbHelper.getItemToId(itemId)
            if (localItem != null) {
                postActivityItem(localItem, params, executionContext, clik)
            }
        } else {
            postAllActivityItemsWithStateFlagged(params, executionContext, clik)
        }
        eventBus.post(RefreshDataManager.API_CALL.SYNC_ACTIVITIES)
        eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
    }

    /**
     * Asks for entries of type ACTIVITY only, for the account's mandant passed through toInt and
     * back to a string. The date string comes from MONTHS_TO_DOWNLOAD.
     */
    private fun downloadActivities(params: Params, executionContext: ExecutionContext, clik: ClikApi) {
        //only download activities from 3 months
        val someMonthAgo = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)
        val result = RestSyncHandler.execute(executionContext, clik.listEntries(
            params.abaclikAccount.mandant.toInt().toString(),
            null,
            listOf(EntryType.ACTIVITY),
            null,
            someMonthAgo
        ))
        if (result.isSuccessful) {
            result.body()?.forEach {
                val activity = it as Activity
                val itemMapped = ApiToDbMapper.mapActivityToDB(activity, params.abaclikAccount)

                val alreadyExistingItem = dbHelper.getItemToRemoteId(
                    itemMapped.remoteId
                )

                // Replaces the mapped timesheet flag with the stored one only when the mapped flag
                // is true and a row with the same remote id already exists locally.
                if (itemMapped.timesheet && alreadyExistingItem != null) {
                    // keep the locally stored timesheet value so it is not overwritten
                    itemMapped.timesheet = alreadyExistingItem.timesheet
                }

                //Only new items that are remotely processed get stored
                if (alreadyExistingItem == null && itemMapped.statusEnum == Item.Status.REMOTE_PROCESSED) {
                    dbHelper.insertOrUpdateItem(itemMapped)
                    insertAttachments(activity, itemMapped)
                }
            }
        } else {
            // On failure, an error carrying the sync_item_error text and the response is added to
            // the execution context, and nothing is stored.
            RestSyncHandler.addError(
                executionContext,
                this.context.getString(R.string.sync_item_error),
                result
            )
        }
    }

    private fun postAllActivityItemsWithStateFlagged(
        params: Params,
        executionContext: ExecutionContext,
        clik: ClikApi
    ) {
        // Push new items to the API
        val abaclikAccount = params.abaclikAccount

        // Items are uploaded one at a time. A failed upload only records its own error, and the
        // loop goes on with the next item.
        val items =
            dbHelper.getActivityItemsToSync(abaclikAccount.id)
        for (item in items) {
            postActivityItem(item, params, executionContext, clik)
        }
    }

    private fun postActivityItem(
        item: Item,
        params: Params,
        executionContext: ExecutionContext,
        clik: ClikApi
    ) {
        //assign a remote id if the item has none yet
        if (item.remoteId == null) {
            // The random UUID is saved before the request. If the request then fails, the id stays
            // stored, and a later attempt sends the same remote id.
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }
        //We save the pdf if signing is available
        if (PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, null)) {
            try {
                attachmentSigner.persistPdf(context, item)
            } catch (e: SigningException) {
                e.printStackTrace()
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }
        //CreateOrUpdate object remotely
        val objectToSend = DbToApiMapper.mapActivityToApi(item)
        // Sends a one-element list, which is why only the first element of the response body is
        // read below.
        val result = RestSyncHandler.execute(
            executionContext,
            clik.createOrUpdateEntries(
                params.abaclikAccount.mandant.toInt().toString(),
                arrayListOf(objectToSend)
            )
        )
        if (result.isSuccessful) {
            val responseActivity: Activity? = result.body()?.get(0) as Activity?
            val itemMapped =
                ApiToDbMapper.mapActivityToDB(responseActivity!!, params.abaclikAccount)

            // Copying the local id makes insertOrUpdateItem target the same row. Date, quantity
            // and timesheet keep their local values, whatever the server returned for them.
            itemMapped.id = item.id
            itemMapped.date = item.date
            itemMapped.quantity = item.quantity
            // Only REMOTE_PROCESSING is promoted to REMOTE_PROCESSED. Any other status is stored
            // exactly as the server returned it.
            if (itemMapped.statusEnum == Item.Status.REMOTE_PROCESSING) {
                // Update current state
                itemMapped.statusEnum = Item.Status.REMOTE_PROCESSED
            }
            itemMapped.timesheet = item.timesheet
            dbHelper.insertOrUpdateItem(itemMapped)
            insertAttachments(responseActivity, itemMapped)
        } else {
            RestSyncHandler.addError(
                executionContext,
                this.context.getString(R.string.sync_item_error),
                result
            )
        }
    }

    /**
     * For each attachment on the activity, looks up a local attachment by remote id. An existing
     * one is relinked to the item's id and saved; otherwise the newly mapped one is linked and
     * inserted. Activities without attachments add nothing.
     */
    private fun insertAttachments(activity: Activity, itemMapped: Item) {
        activity.attachments?.forEach {
            val attMapped = ApiToDbMapper.mapAttachmentToDB(it)
            //check if this attachment already exists
            val alreadyExistingAttachment =
                dbHelper.getAttachmentToRemoteId(attMapped.remoteId)
            if (alreadyExistingAttachment == null) {
                attMapped.itemId = itemMapped.id
                dbHelper.insertOrUpdateAttachment(attMapped)
            } else {
                alreadyExistingAttachment.itemId = itemMapped.id
                dbHelper.insertOrUpdateAttachment(alreadyExistingAttachment)
            }
        }
    }

    companion object {
        /**
         * Look-back span in months passed to ApiFormattingUtils.getDateString; the result sets how
         * far back the download reaches.
         */
        private const val MONTHS_TO_DOWNLOAD = 3
    }
}
