/*
 * Keeps expense and invoice entries in step between the local database and the Clik REST API for
 * one account. Before it runs, it asks for an enumeration sync when the account has no stored
 * projects. A sync first downloads expense entries back to a start date derived from
 * MONTHS_TO_DOWNLOAD and stores only new entries the server has processed. It then posts either
 * the single item named by the "itemId" extra or every item returned by getExpenseItemsToSync.
 * After a successful post, the server's answer replaces the local row, and the returned
 * transactions and attachments are linked to it.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.api.clik.v3.sync.handler.EnumeratorRestSyncHandler
import ch.abacus.android.abaclik2.data.AbaCliKAccount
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
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Invoice

import io.zerocopy.json.validator.SchemaViolation

import java.net.HttpURLConnection
import java.util.TreeMap
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

class ExpenseRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    companion object {
        /**
         * Passed to ApiFormattingUtils.getDateString to build the start date sent to listEntries,
         * the lower bound of the download.
         */
        private const val MONTHS_TO_DOWNLOAD = 6
    }

    /**
     * Collaborators are resolved lazily through Koin on first access, so the handler must run
     * where a Koin context has been started.
     */
    private val dbHelper by inject<DBHelper>()
    private val itemManager by inject<ItemManager>()
    private val abaCliKAccountManager by inject<AbaCliKAccountManager>()
    private val attachmentSigner by inject<PdfSigner>()

    private val eventBus by inject<EventBus>()

    override fun resolveDependencies(
        dependenciesOut: MutableSet<TaskDependency<SyncHandler>>,
        params: SyncHandler.Params
    ) {
        super.resolveDependencies(dependenciesOut, params)

        val abaclikAccount = params.abaclikAccount
        val accountId = abaclikAccount.id

        // isNullOrEmpty treats a null and an empty project list alike. In either case an
        // EnumeratorRestSyncHandler dependency is added, with both extras present but null and
        // runAfter set to false. Once projects are stored, later syncs skip this dependency.
        if (dbHelper.getAllProjects(accountId).isNullOrEmpty()) {
            val enumerationDependency = TaskDependency<SyncHandler>()
            enumerationDependency.handlerClass = EnumeratorRestSyncHandler::class.java
            enumerationDependency.extras = TreeMap<String, Any?>()
            enumerationDependency.extras.put("enumeration", null)
            enumerationDependency.extras.put("enumeratorId", null)
            enumerationDependency.runAfter = false
            dependenciesOut.add(enumerationDependency)
        }
    }

    @Throws(Exception::class)
    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        // Get REST API
        val clik = getClikApi(executionContext, params)

        // Downloading first cannot overwrite local edits, because downloadExpenses skips every
        // remoteId already stored.
        downloadExpenses(params, executionContext, clik)

        // A missing extra and "0" both lead to posting all flagged items. For example, "42" posts
        // only item 42, and an id with no row posts nothing. A non-numeric string makes toLong
        // throw, which ends the sync before anything is posted.
        val itemId = params.extras?.getString("itemId")?.toLong()

        if (itemId == null || itemId == 0L) {
            postAllExpenseItemsWithStateFlagged(params, executionContext, clik)
        } else {
            dbHelper.getItemToId(itemId)?.let {
                postExpenseItem(it, params, executionContext, clik)
            }
        }

        // Reached only when no step above threw, so listeners refresh after a completed pass.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_EXPENSES)
    }

    @Throws(Exception::class)
    private fun downloadExpenses(
        params: SyncHandler.Params,
        context: ExecutionContext,
        clik: ClikApi
    ) {
        val startDate = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)


        // The account's mandant is sent as a string, and the EntryType.EXPENSE filter limits the
        // download to expenses.
        val entriesResponse =
            execute(
                context, clik.listEntries(
                    params.abaclikAccount.mandant.toString(),
                    null,
                    listOf(EntryType.EXPENSE),
                    null,
                    startDate
                )
            )

        if (entriesResponse.isSuccessful) {
            if (entriesResponse.body() != null) {
                for (expense in entriesResponse.body() as List<Expense>) {
                    // Each entry is mapped before the checks, because both the remoteId lookup and
                    // the status test read the mapped item.
                    val item = ApiToDbMapper.mapExpenseToDB(expense, params.abaclikAccount)
                    // if the entry already exists, do not override. Local is always more important then remote
                    if (
                        dbHelper.getItemToRemoteId(item.remoteId) == null &&
                        // only store items the server has already processed
                        item.statusEnum == Item.Status.REMOTE_PROCESSED
                    ) {
                        dbHelper.insertOrUpdateItem(item)
                    }
                }
            }
        } else {
            // A failed download is recorded with its response, and control returns to
            // onPerformSync, which goes on to post local items.
            addError(
                context,
                this.context.getString(R.string.sync_item_error),
                entriesResponse
            )
        }
    }

    @Throws(Exception::class)
    private fun postAllExpenseItemsWithStateFlagged(
        params: SyncHandler.Params,
            context: ExecutionContext,
            clik: ClikApi
    ) {
        val abaclikAccount = params.abaclikAccount
        val unprocessedItems = dbHelper.getExpenseItemsToSync(abaclikAccount.id)

        // Items are posted one request at a time, so an exception thrown for one item stops the
        // items after it.
        for (item in unprocessedItems) {
            postExpenseItem(item, params, context, clik)
        }
    }

    @Throws(Exception::class)
    private fun postExpenseItem(
        item: Item,
        params: SyncHandler.Params,
        context: ExecutionContext,
        clik: ClikApi
    ) {
        // The new UUID is saved before posting, so the row keeps the same remoteId across retries,
        // and later downloads recognise it as local.
        if (item.remoteId == null) {
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }

        // PDF persisting only runs when the signing service is available. A SigningException is
        // logged and the post goes ahead without it.
        if (PdfSigner.isServiceAvailable(
                this.context,
                params.abaclikAccount,
                abaCliKAccountManager,
                null
            )
        ) {
            // persist the item's PDF attachments synchronously before posting
            try {
                attachmentSigner.persistPdf(this.context, item)
            } catch (e: SigningException) {
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        // Invoices use mapInvoiceToApi, and every other item type uses mapExpenseToApi.
        val entry = if (item.typeEnum == Item.Type.INVOICE) DbToApiMapper.mapInvoiceToApi(item) else DbToApiMapper.mapExpenseToApi(item)

        // only post entries that are ready to synchronize
        if (entry.status != EntryStatus.SYNCHRONIZING) {
            return
        }

        // The entry is sent as a one-element list, which is why index 0 of the response is read
        // below.
        val entriesResponse = execute(
            context,
            clik.createOrUpdateEntries(
                params.abaclikAccount.mandant.toString(),
                arrayListOf(entry)
            )
        )

        if (entriesResponse.isSuccessful) {
            // Choosing index 0 because we expect to be notified about a single item update.
            when (item.typeEnum) {
                Item.Type.INVOICE -> {
                    // The server's version becomes the new row. Copying the local id makes
                    // insertOrUpdateItem replace the existing row, and the other copied fields
                    // keep local values taken from the item rather than from the server's answer.
                    val resultObject = entriesResponse.body()?.get(0)
                    val invoice = resultObject as Invoice

                    val updatedItem = ApiToDbMapper.mapInvoiceToDB(invoice, params.abaclikAccount)
                    updatedItem.id = item.id
                    updatedItem.subTypeEnum = item.subTypeEnum
                    updatedItem.extraPayments = item.extraPayments
                    updatedItem.reimbursable = item.reimbursable
                    updatedItem.billable = item.billable
                    updatedItem.destination = item.destination
                    updatedItem.destLat = item.destLat
                    updatedItem.destLon = item.destLon
                    updatedItem.routeRoundTrip = item.routeRoundTrip
                    // Only the invoice branch keeps the local invoice field. The expense branch
                    // leaves whatever mapExpenseToDB produced.
                    updatedItem.invoice = item.invoice
                    dbHelper.insertOrUpdateItem(updatedItem)

                    insertAttachments(invoice.attachments, updatedItem)
                }

                Item.Type.EXPENSE -> {
                    val resultObject = entriesResponse.body()?.get(0)
                    val expense = resultObject as Expense

                    val updatedItem = ApiToDbMapper.mapExpenseToDB(expense, params.abaclikAccount)
                    updatedItem.id = item.id
                    updatedItem.subTypeEnum = item.subTypeEnum
                    updatedItem.extraPayments = item.extraPayments
                    updatedItem.reimbursable = item.reimbursable
                    updatedItem.billable = item.billable
                    updatedItem.destination = item.destination
                    updatedItem.destLat = item.destLat
                    updatedItem.destLon = item.destLon
                    updatedItem.routeRoundTrip = item.routeRoundTrip
                    dbHelper.insertOrUpdateItem(updatedItem)

                    // link the returned transactions to the item
                    insertStatements(expense, updatedItem, params.abaclikAccount)

                    insertAttachments(expense.attachments, updatedItem)
                }

                else -> {}
            }
        } else {
            // Only HTTP 501 changes the stored item: it is marked REMOTE_FAILED with a validation
            // error holding the localized "not implemented" text. Other error codes leave the row
            // as it was, and every failure is reported through addError.
            if (entriesResponse.code() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                item.statusEnum = Item.Status.REMOTE_FAILED
                val itemValidationError = SchemaViolation()
                itemValidationError.nonLocalizedMessage(this.context.getString(R.string.error_not_implemented_yet))
                itemManager.setValidationError(item, arrayListOf(itemValidationError))
                dbHelper.insertOrUpdateItem(item)
            }

            addError(
                context,
                this.context.getString(R.string.sync_item_error),
                entriesResponse
            )
        }
    }

    /**
     * Each transaction is matched to a local statement by remoteId. A match is re-pointed to
     * updatedItem and saved, keeping its other local values. Otherwise the mapped statement is
     * inserted. A null transactions list does nothing.
     */
    private fun insertStatements(
        expense: Expense,
        updatedItem: Item,
        abaclikAccount: AbaCliKAccount
    ) {
        expense.transactions?.forEach { transaction ->
            val statement = ApiToDbMapper.mapStatementToDB(transaction, abaclikAccount)
            val existingStatement = dbHelper.getStatementToRemoteId(statement.remoteId)
            if (existingStatement != null) {
                existingStatement.itemId = updatedItem.id
                dbHelper.insertOrUpdateTransaction(existingStatement)
            } else {
                statement.itemId = updatedItem.id
                dbHelper.insertOrUpdateTransaction(statement)
            }
        }
    }

    /**
     * Works the same way as insertStatements: an attachment already stored under the same remoteId
     * is moved to updatedItem, otherwise the mapped one is inserted. A null list does nothing.
     */
    private fun insertAttachments(
        attachments: List<Attachment>?,
        updatedItem: Item
    ) {
        attachments?.forEach { attachment ->
            val updatedAttachment = ApiToDbMapper.mapAttachmentToDB(attachment)
            val existingAttachment = dbHelper.getAttachmentToRemoteId(updatedAttachment.remoteId)
            if (existingAttachment != null) {
                existingAttachment.itemId = updatedItem.id
                dbHelper.insertOrUpdateAttachment(existingAttachment)
            } else {
                updatedAttachment.itemId = updatedItem.id
                dbHelper.insertOrUpdateAttachment(updatedAttachment)
            }
        }
    }
}
