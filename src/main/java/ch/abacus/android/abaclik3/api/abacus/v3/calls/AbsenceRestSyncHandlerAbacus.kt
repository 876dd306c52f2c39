/*
 * Synchronizes absence entries for one account between the local database and the REST API.
 * onPerformSync first uploads local changes, either for the single item named by the "itemId"
 * extra or for every item flagged for sync, and deletes or creates/updates each one remotely. It
 * then downloads absences within a window of MONTHS_TO_DOWNLOAD months and reconciles them into
 * the database, and finally posts a refresh event on the event bus. Because the download comes
 * after the uploads, the server list it reads already includes any uploads that succeeded.
 * resolveDependencies adds an enumerator sync as a dependency when the account has no projects
 * stored.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EnumeratorRestSyncHandler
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
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType

import java.net.HttpURLConnection
import java.util.TreeMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class AbsenceRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {
    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val attachmentSigner: PdfSigner by inject()
    private val eventBus: EventBus by inject()

    companion object {
        // Size of the download window in months; ApiFormattingUtils turns it into both the query's
        // date string and the cutoff calendar used when deleting stale local rows.
        private const val MONTHS_TO_DOWNLOAD = 24
    }

    override fun resolveDependencies(
        dependenciesOut: MutableSet<TaskDependency<SyncHandler>>,
        params: SyncHandler.Params
    ) {
        super.resolveDependencies(dependenciesOut, params)

        // The enumerator dependency is only requested when no projects exist locally, with null
        // enumeration and enumeratorId extras and runAfter set to false.
        if (dbHelper.getAllProjects(params.abaclikAccount.id).isNullOrEmpty()) {
            dependenciesOut.add(TaskDependency<SyncHandler>().also {
                it.handlerClass = EnumeratorRestSyncHandler::class.java
                it.extras = TreeMap<String, Any?>().apply {
                    put("enumeration", null)
                    put("enumeratorId", null)
                }
                it.runAfter = false
            })
        }
    }

    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val api = getClikApi(executionContext, params)

        // The extra is a string, so non-numeric text makes toLong throw. A missing extra or "0"
        // falls through to the bulk upload of flagged items.
        val itemId = params.extras?.getString("itemId")?.toLong()

        if (itemId != null && itemId != 0L) {
            // An id with no matching row uploads nothing, but the download below still runs.
            dbHelper.getItemToId(itemId)?.also { item ->
                if (item.deleted) {
                    deleteAbsenceItem(item, params, executionContext, api)
                } else {
                    postAbsenceItem(item, params, executionContext, api)
                }
            }
        } else {
            postAllAbsenceItemsWithStateFlagged(params, executionContext, api)
        }
        // The download runs even when uploads failed, because upload failures are only recorded
        // through addError and do not stop the sync.
        downloadAbsences(params, executionContext, api)
        eventBus.post(RefreshDataManager.API_CALL.SYNC_ABSENCES)
    }

    private fun downloadAbsences(
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        val calendar = ApiFormattingUtils.getCalendar(MONTHS_TO_DOWNLOAD)
        val dateString = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)

        // This snapshot is taken before any downloaded rows are written, and the cleanup loop
        // compares it against the server's list.
        val localAbsenceItems = dbHelper.getAbsenceItems(params.abaclikAccount.id, true)
        val updatedItems = mutableListOf<Item>()

        RestSyncHandler.execute(
            context,
            api.listEntries(
                params.abaclikAccount.mandant.toInt().toString(),
                null,
                listOf(EntryType.ABSENCE),
                null,
                dateString
            )
        ).also { response ->
            if (response.isSuccessful) {
                response.body()?.forEach {
                    // The cast throws if the server returns an entry that is not an Absence, even
                    // though the query asks only for ABSENCE entries.
                    val item = ApiToDbMapper.mapAbsenceToDB((it as Absence), params.abaclikAccount)
                    val existingItem = dbHelper.getItemToRemoteId(item.remoteId)
                    if (existingItem != null) {
                        // Start and end times always come from the existing local row, not from
                        // the server's data.
                        item.startTime = existingItem.startTime
                        item.endTime = existingItem.endTime
                    }

                    // Rows with unsent local edits are not overwritten, and rows not yet known
                    // locally are inserted. Either way the item joins updatedItems, so the cleanup
                    // below keeps it.
                    if (existingItem?.modifiedLocally != true) {
                        dbHelper.insertOrUpdateItem(item)
                    }
                    updatedItems.add(item)
                }

                // Remove processed local items in the download range that the server no longer returns
                localAbsenceItems?.forEach { absenceItem ->
                    if (updatedItems.find { it.remoteId == absenceItem.remoteId } == null && !absenceItem.modifiedLocally && absenceItem.statusEnum === Item.Status.REMOTE_PROCESSED && !absenceItem.date.before(
                            calendar.time
                        )
                    ) {
                        // A local row is deleted only when all of these hold: the server did not
                        // return its remoteId, it has no local edits, its status is
                        // REMOTE_PROCESSED, and its date is not before the cutoff. For example, a
                        // row dated before the cutoff survives even though the windowed query
                        // never returns it.
                        dbHelper.deleteItemToRemoteId(absenceItem.remoteId, itemManager)
                    }
                }
            } else {
                // On a failed download no local row is inserted, updated or deleted.
                RestSyncHandler.addError(context, this.context.getString(R.string.sync_item_error), response)
            }
        }
    }

    private fun postAllAbsenceItemsWithStateFlagged(
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        dbHelper.getAbsenceItemsToSync(params.abaclikAccount.id)?.forEach { item ->
            if (item.deleted)
                deleteAbsenceItem(item, params, context, api)
            else
                postAbsenceItem(item, params, context, api)
        }
    }

    private fun deleteAbsenceItem(
        item: Item,
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        val entry = DbToApiMapper.mapAbsenceToApi(item)
        RestSyncHandler.execute(
            context,
            api.deleteEntryById(params.abaclikAccount.mandant.toInt().toString(), entry.id, null)
        ).also {
            if (it.isSuccessful) {
                // 404 is handled like success: the entry no longer exists on the server, so the
                // local row is purged too.
                itemManager.purge(item)
            } else if (it.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                itemManager.purge(item)
            } else {
                // Any other failure records an error and leaves the local row in place.
                RestSyncHandler.addError(context, this.context.getString(R.string.sync_item_error), it)
            }
        }
    }

    private fun postAbsenceItem(
        item: Item,
        params: SyncHandler.Params,
        context: ExecutionContext,
        api: ClikApi
    ) {
        if (item.remoteId == null) {
            // The generated remoteId is saved before the upload, so a retry after a failed request
            // sends the same id again.
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }

        // Attachments are persisted only when the signing service is available. A SigningException
        // is logged, and the entry is uploaded anyway.
        if (PdfSigner.isServiceAvailable(this.context, params.abaclikAccount, abaCliKAccountManager, null)) {
            try {
                attachmentSigner.persistPdf(this.context, item)
            } catch (e: SigningException) {
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        val entry = DbToApiMapper.mapAbsenceToApi(item)

        // A single entry is sent per request, and the first element of the response is taken as
        // the server's version of it.
        RestSyncHandler.execute(
            context,
            api.createOrUpdateEntries(
                params.abaclikAccount.mandant.toInt().toString(),
                arrayListOf(entry)
            )
        ).also { response ->
            if (response.isSuccessful) {
                // Update local item with new entry data
                val newEntry = response.body()?.get(0) as Absence
                newEntry.also { responseEntry ->
                    ApiToDbMapper.mapAbsenceToDB(responseEntry, params.abaclikAccount).also {
                        // Copying the local id makes insertOrUpdateItem overwrite the same row
                        // rather than add a new one. Start and end times are again kept from the
                        // local item.
                        it.id = item.id
                        it.startTime = item.startTime
                        it.endTime = item.endTime
                        dbHelper.insertOrUpdateItem(it)

                        insertAttachments(responseEntry.attachments, it)
                    }
                }
            } else {
                RestSyncHandler.addError(context, this.context.getString(R.string.sync_item_error), response)
            }
        }
    }

    /**
     * Each attachment from the response is linked to the item. If a local attachment with the same
     * remoteId exists, only its itemId is updated and it is saved; otherwise the freshly mapped
     * attachment is inserted. A null list does nothing.
     */
    private fun insertAttachments(attachments: List<Attachment>?, item: Item) {
        attachments?.forEach { apiAttachment ->
            ApiToDbMapper.mapAttachmentToDB(apiAttachment).also {
                dbHelper.getAttachmentToRemoteId(it.remoteId)?.apply {
                    itemId = item.id
                    dbHelper.insertOrUpdateAttachment(this)
                } ?: run {
                    it.itemId = item.id
                    dbHelper.insertOrUpdateAttachment(it)
                }
            }
        }
    }
}
