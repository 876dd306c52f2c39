/*
 * Keeps absence entries in the local database in step with the Clik v4 REST API for one account.
 * onPerformSync first pushes local changes, either the single item named by the "itemId" extra or
 * every item the database reports as needing sync. Items marked deleted are deleted remotely and
 * purged, and the rest are posted and saved back with the server's answer. It then downloads
 * absences and reconciles them with the stored ones, and finally posts a refresh event.
 * resolveDependencies adds an enumerator sync task whenever the account has no stored projects.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorRestSyncHandler
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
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
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType

import java.net.HttpURLConnection
import java.util.TreeMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class AbsenceRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

    /**
     * Collaborators are resolved through Koin on first access, not at construction.
     */
    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val attachmentSigner: PdfSigner by inject()
    private val eventBus: EventBus by inject()

    /**
     * Adds to the base class's dependencies, and only adds the enumerator task when the account
     * has no projects.
     */
    override fun resolveDependencies(dependenciesOut: MutableSet<TaskDependency<SyncHandler>>, params: Params) {
        super.resolveDependencies(dependenciesOut, params)

        val abaclikAccount = params.abaclikAccount
        val projects = dbHelper.getAllProjects(abaclikAccount.id)

        // A null project list is treated like an empty one, so a dependency on
        // EnumeratorRestSyncHandler is added with null "enumeration" and "enumeratorId" extras and
        // runAfter false.
        if (projects.isNullOrEmpty()) {
            dependenciesOut.add(TaskDependency<SyncHandler>().apply {
                handlerClass = EnumeratorRestSyncHandler::class.java
                extras = TreeMap<String, Any?>().also {
                    it["enumeration"] = null
                    it["enumeratorId"] = null
                }
                runAfter = false
            })
        }
    }

    companion object {
        /**
         * The same count feeds both the server date filter and the local deletion cutoff, so the
         * two ranges agree.
         */
        private const val MONTHS_TO_DOWNLOAD = 24
    }

    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikApi = getClikApi(executionContext, params)

        // A missing extras bundle or key gives null, but a non-numeric string makes toLong throw.
        val itemId = params.extras?.getString("itemId")?.toLong()

        // Both null and 0 mean no specific item, so every flagged absence is pushed instead.
        if (itemId == null || itemId == 0L) {
            postAllAbsenceItemsWithStateFlagged(params, executionContext, clikApi)
        } else {
            val syncedItem = dbHelper.getItemToId(itemId)

            // If the id matches no stored item, nothing is pushed, but the download below still
            // runs.
            syncedItem?.let {
                if (it.deleted) {
                    deleteAbsenceItem(it, params, executionContext, clikApi)
                } else {
                    postAbsenceItem(it, params, executionContext, clikApi)
                }
            }
        }
        // The download runs after the push in every branch, so reconciliation sees items already
        // posted or purged in this pass.
        downloadAbsences(params, executionContext, clikApi)

        eventBus.post(RefreshDataManager.API_CALL.SYNC_ABSENCES)
    }

    private fun downloadAbsences(params: Params, executionContext: ExecutionContext, clikApi: ClikApi) {
        val calendar = ApiFormattingUtils.getCalendar(MONTHS_TO_DOWNLOAD)
        val dateString = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)

        val abaclikAccount = params.abaclikAccount

        // The stored list is read before any download writes, so it holds only rows that existed
        // before this pass.
        val existingAbsenceItems = dbHelper.getAbsenceItems(abaclikAccount.id, true)

        val fetchedAbsences: MutableList<Item> = mutableListOf()

        val response = RestSyncHandler.execute(
                executionContext,
                clikApi.listEntries(
                        abaclikAccount.mandant.toString(),
                        null,
                        listOf(EntryType.ABSENCE),
                        null,
                        dateString
                )
        )
        if (response.isSuccessful) {
            // Each entry is cast with as, so an entry that is not an Absence throws and stops the
            // loop.
            response.body()?.forEach { entry ->
                val absence = entry as Absence
                val abaItem = ApiToDbMapper.mapAbsenceToDB(absence, abaclikAccount)

                // For rows already stored, the local start and end times replace the mapped ones,
                // so a download never changes them.
                val existingItem = dbHelper.getItemToRemoteId(abaItem.remoteId)
                existingItem?.let {
                    abaItem.startTime = it.startTime
                    abaItem.endTime = it.endTime
                }
                // Locally modified rows are not overwritten, so pending edits survive until
                // pushed. They are still added to the fetched list, which keeps them from being
                // deleted below.
                if (existingItem == null || !existingItem.modifiedLocally) {
                    dbHelper.insertOrUpdateItem(abaItem)
                }
                fetchedAbsences.add(abaItem)
            }
            
            // Delete stored, remotely processed absence items within the download range that are no longer present on the backend.
            existingAbsenceItems?.forEach { existingItem ->
                val hasRemoteCreatedEquivalent = fetchedAbsences.find { it.remoteId == existingItem.remoteId } != null

                // For example, a REMOTE_PROCESSED row dated inside the range and missing from the
                // response is deleted. A row dated before calendar.time is kept, because the
                // request only asked for entries from dateString on.
                if (!hasRemoteCreatedEquivalent
                        && !existingItem.modifiedLocally
                        && existingItem.statusEnum == Item.Status.REMOTE_PROCESSED
                        && !existingItem.date.before(calendar.time)
                ) {
                    dbHelper.deleteItemToRemoteId(existingItem.remoteId, itemManager)
                }
            }
        } else {
            // On failure no stored row is deleted, since an empty fetched list would otherwise
            // look like a remote wipe.
            RestSyncHandler.addError(executionContext, context.getString(R.string.sync_item_error), response)
        }
    }

    private fun postAllAbsenceItemsWithStateFlagged(params: Params, executionContext: ExecutionContext, clikApi: ClikApi) {
        val abaclikAccount = params.abaclikAccount
        val absenceItemsToSync = dbHelper.getAbsenceItemsToSync(abaclikAccount.id)

        absenceItemsToSync?.forEach { absenceItem ->
            if (absenceItem.deleted) {
                deleteAbsenceItem(absenceItem, params, executionContext, clikApi)
            } else {
                postAbsenceItem(absenceItem, params, executionContext, clikApi)
            }
        }
    }

    /**
     * The item is mapped to its API form only to get the entry id for the delete call.
     */
    private fun deleteAbsenceItem(absenceItem: Item, params: Params, executionContext: ExecutionContext, clikApi: ClikApi) {
        val entry = DbToApiMapper.mapAbsenceToApi(absenceItem)

        val abaclikAccount = params.abaclikAccount
        val response = RestSyncHandler.execute(
                executionContext,
                clikApi.deleteEntryById(
                        abaclikAccount.mandant.toString(),
                        entry.id,
                        null
                )
        )

        if (response.isSuccessful) {
            itemManager.purge(absenceItem)
        } else {
            // A 404 means the entry is already gone remotely, so the local row is purged just as
            // on success. Any other failure keeps the row for a later attempt.
            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                itemManager.purge(absenceItem)
            } else {
                RestSyncHandler.addError(executionContext, context.getString(R.string.sync_item_error), response)
            }
        }
    }

    private fun postAbsenceItem(absenceItem: Item, params: Params, executionContext: ExecutionContext, clikApi: ClikApi) {
        // A client-generated remote id is saved before the request, so a failed post is retried
        // later with the same id.
        if (absenceItem.remoteId == null) {
            absenceItem.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(absenceItem)
        }
        val abaclikAccount = params.abaclikAccount

        // PDFs are persisted only when the signing service is available. A SigningException is
        // logged and the absence is still posted.
        if (PdfSigner.isServiceAvailable(context, abaclikAccount, abaCliKAccountManager, null)) {
            try {
                attachmentSigner.persistPdf(context, absenceItem)
            } catch (e: SigningException) {
                e.printStackTrace()
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        val absence = DbToApiMapper.mapAbsenceToApi(absenceItem)

        val response = RestSyncHandler.execute(
                executionContext,
                clikApi.createOrUpdateEntries(
                        abaclikAccount.mandant.toString(),
                        arrayListOf(absence)
                ),
        )
        if (response.isSuccessful) {
            // The first returned entry is mapped back, and the local id and times are copied onto
            // it, so the stored row is updated in place with the server's values.
            val responseEntry = response.body()?.get(0) as Absence
            val item = ApiToDbMapper.mapAbsenceToDB(responseEntry, abaclikAccount)
            item.apply {
                id = absenceItem.id
                startTime = absenceItem.startTime
                endTime = absenceItem.endTime
            }

            dbHelper.insertOrUpdateItem(item)
            // Attachments are linked after the item is saved, using the local item id.
            insertAttachments(responseEntry.attachments, item)
        } else {
            RestSyncHandler.addError(executionContext, context.getString(R.string.sync_item_error), response)
        }
    }

    /**
     * Each attachment is matched by remote id. An existing row only has its itemId changed and
     * keeps its other stored fields, while an unknown one is inserted as mapped. A null list does
     * nothing.
     */
    private fun insertAttachments(attachments: List<Attachment>?, item: Item) {
        attachments?.forEach {
            val attachment = ApiToDbMapper.mapAttachmentToDB(it)
            val existingAttachment = dbHelper.getAttachmentToRemoteId(attachment.remoteId)
            if (existingAttachment != null) {
                existingAttachment.itemId = item.id
                dbHelper.insertOrUpdateAttachment(existingAttachment)
            } else {
                attachment.itemId = item.id
                dbHelper.insertOrUpdateAttachment(attachment)
            }
        }
    }
}
