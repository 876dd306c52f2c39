/*
 * Syncs activity entries for one account with the server. It first downloads recent activity
 * entries and stores the new processed ones locally. It then uploads either the single item named
 * in the extras or every item the database flags for sync, and afterwards posts refresh events.
 * resolveDependencies asks for an enumerator sync to run first when the account has no local
 * projects. Both the download and the upload map entries through ApiToDbMapper and link their
 * attachments to the stored item through insertAttachments. An unsuccessful response is recorded
 * through addError, and the sync carries on.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EnumeratorRestSyncHandler
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.signing.client.SigningException
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik2.sync.base.TaskDependency
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.TreeMap
import java.util.UUID

class ActivityRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    companion object {
        /**
         * Number of months handed to ApiFormattingUtils.getDateString, whose result is the last
         * filter argument of listEntries.
         */
        private const val MONTHS_TO_DOWNLOAD = 3
    }

    private val dbHelper: DBHelper by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val attachmentSigner: PdfSigner by inject()
    private val eventBus: EventBus by inject()

    override fun resolveDependencies(dependenciesOut: MutableSet<TaskDependency<SyncHandler>>, params: Params) {
        // When the account's project list is null or empty, an EnumeratorRestSyncHandler
        // dependency is added with runAfter set to false. Its enumeration and enumeratorId extras
        // are stored explicitly as null.
        super.resolveDependencies(dependenciesOut, params)
        // Are local projects available?
        if (dbHelper.getAllProjects(params.abaclikAccount.id).isNullOrEmpty()) {
            // No, we need to sync these first
            val dep = TaskDependency<SyncHandler>()
            dep.handlerClass = EnumeratorRestSyncHandler::class.java
            dep.extras = TreeMap<String, Any?>()
            dep.extras["enumeration"] = null
            dep.extras["enumeratorId"] = null
            dep.runAfter = false
            dependenciesOut.add(dep)
        }
    }

    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikApi = getClikApi(executionContext, params)

        // The download runs before any upload. Downloaded entries that already have a local row
        // are left alone, so local changes still waiting for upload are not replaced.
        downloadActivities(params, executionContext, clikApi)

        // Are we trying to sync a single activity item?
        val activityId = params.extras?.getString("itemId")?.toLong()

        if (activityId != null && activityId != 0L) {
            // Load what should be synced
            dbHelper.getItemToId(activityId)?.let { activity ->
                postActivityItem(activity, params, executionContext, clikApi)
            }
        } else {
            postAllActivityItemsWithStateFlagged(params, executionContext, clikApi)
        }

        // Both refresh events are posted even when errors were added during this sync.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_ACTIVITIES)
        eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
    }

    private fun downloadActivities(params: Params, context: ExecutionContext, clikApi: ClikApi) {
        val entryDate = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)

        val response = execute(
            context,
            clikApi.listEntries(
                params.abaclikAccount.mandant.toInt().toString(),
                null,
                listOf(EntryType.ACTIVITY),
                null,
                entryDate
            )
        )

        if (response.isSuccessful) {
            // Every entry is cast to Activity. Entries whose body is null are skipped entirely.
            response.body()?.forEach { entry->
                val activityItem = ApiToDbMapper.mapActivityToDB(entry as Activity, params.abaclikAccount)

                val existingDbEntry = dbHelper.getItemToRemoteId(activityItem.remoteId)

                if (activityItem.timesheet && existingDbEntry != null) {
                    activityItem.timesheet = existingDbEntry.timesheet
                }

                // A downloaded entry is inserted only when no local item has its remote id and its
                // status is REMOTE_PROCESSED, so this path never updates existing rows.
                if (existingDbEntry == null && activityItem.statusEnum == Item.Status.REMOTE_PROCESSED) {
                    dbHelper.insertOrUpdateItem(activityItem)
                    insertAttachments(entry, activityItem)
                }

            }
        } else {
            addError(context, this.context.getString(R.string.sync_item_error), response)
        }
    }

    private fun postAllActivityItemsWithStateFlagged(params: Params, context: ExecutionContext, clikApi: ClikApi) {
        dbHelper.getActivityItemsToSync(params.abaclikAccount.id).forEach { activityItem ->
            postActivityItem(activityItem, params, context, clikApi)
        }
    }

    private fun postActivityItem(activityItem: Item, params: Params, context: ExecutionContext, clikApi: ClikApi) {
        // If this has no remote ID yet, set one here.
        if (activityItem.remoteId == null) {
            // The generated remote id is stored before uploading, so a failed upload is retried
            // later with the same id.
            activityItem.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(activityItem)
        }

        // If the signing service is available, persist the PDF attachments of the item before uploading.
        if (PdfSigner.isServiceAvailable(this.context, params.abaclikAccount, abaCliKAccountManager, null)) {
            try {
                attachmentSigner.persistPdf(this.context, activityItem)
            } catch (e: SigningException) {
                // A signing failure is only logged, and the item is still uploaded.
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        val activity = DbToApiMapper.mapActivityToApi(
            activityItem
        )

        // Upload
        val response = execute(
            context,
            clikApi.createOrUpdateEntries(
                params.abaclikAccount.mandant.toInt().toString(),
                arrayListOf(activity)
            )
        )

        if (response.isSuccessful) {
            // Only one activity is sent, so only the first returned entry is read.
            val result = response.body()?.get(0) as Activity

            val uploadedActivity = ApiToDbMapper.mapActivityToDB(
                result,
                params.abaclikAccount
            )

            // The server's copy takes over the local row id, date, quantity and timesheet flag, so
            // the stored record stays tied to the local item.
            uploadedActivity.id = activityItem.id
            uploadedActivity.date = activityItem.date
            uploadedActivity.setQuantity(activityItem.quantity)

            // A returned REMOTE_PROCESSING status is stored as REMOTE_PROCESSED. Any other status
            // is kept exactly as returned.
            if (uploadedActivity.statusEnum == Item.Status.REMOTE_PROCESSING) {
                uploadedActivity.statusEnum = Item.Status.REMOTE_PROCESSED
            }

            uploadedActivity.timesheet = activityItem.timesheet

            dbHelper.insertOrUpdateItem(uploadedActivity)

            // Link the returned attachments to the item, reusing locally existing ones with the same remote id.
            insertAttachments(result, uploadedActivity)
        } else {
            addError(context, this.context.getString(R.string.sync_item_error), response)
        }
    }

    /**
     * Links each returned attachment to activityItem.id as the item currently holds it. A null
     * attachments list does nothing.
     */
    private fun insertAttachments(activity: Activity, activityItem: Item) {
        activity.attachments?.forEach { attachment ->
            val attachmentDB =
                ApiToDbMapper.mapAttachmentToDB(attachment)

            val existingAttachment = dbHelper.getAttachmentToRemoteId(attachmentDB.remoteId)
            // Only the itemId of the existing row changes, and its other locally held fields are
            // kept as they are.
            if (existingAttachment != null) {
                existingAttachment.itemId = activityItem.id
                dbHelper.insertOrUpdateAttachment(existingAttachment)
            } else {
                // An attachment with an unknown remote id is stored as a new row under this item.
                attachmentDB.itemId = activityItem.id
                dbHelper.insertOrUpdateAttachment(attachmentDB)
            }
        }
    }
}
