/*
 * Synchronizes expense and invoice entries for one account between the local database and the Clik
 * v4 REST API. Each sync first downloads recent expense entries and stores those not yet known
 * locally. It then uploads either one item named in the sync extras or every item the database
 * flags for expense sync. A successful upload replaces the local row with the server's version and
 * links the returned transactions and attachments to that row. A refresh event is posted at the
 * end.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.handler.EnumeratorRestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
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
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.DbToApiMapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Invoice

import io.zerocopy.json.validator.SchemaViolation

import java.net.HttpURLConnection
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Its collaborators are injected through Koin, and `context` comes from the base handler.
 */
class ExpenseRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

    companion object {
        /**
         * Passed to `ApiFormattingUtils.getDateString` to build the date filter sent with
         * `listEntries`.
         */
        private const val MONTHS_TO_DOWNLOAD = 6
    }

    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val attachmentSigner: PdfSigner by inject()
    private val eventBus: EventBus by inject()

    /**
     * When the account has no projects yet, this adds an `EnumeratorRestSyncHandler` task with
     * `runAfter` set to false, on top of the dependencies from the superclass.
     */
    override fun resolveDependencies(dependenciesOut: MutableSet<TaskDependency<SyncHandler>>, params: SyncHandler.Params) {
        super.resolveDependencies(dependenciesOut, params)

        (params.abaclikAccount!!).run {
            // Both a null and an empty project list trigger the dependency.
            if (dbHelper.getAllProjects(id).isNullOrEmpty()) {
                val dependency = TaskDependency<SyncHandler>()
                dependency.handlerClass = EnumeratorRestSyncHandler::class.java
                // The extras hold the keys `enumeration` and `enumeratorId`, both mapped to null.
                dependency.extras = java.util.TreeMap(sortedMapOf("enumeration" to null))
                dependency.extras!!.put("enumeratorId", null)
                dependency.runAfter = false

                dependenciesOut.add(dependency)
            }
        }
    }

    /**
     * The download runs before any upload, so the server's entries are stored even when no local
     * item needs posting.
     */
    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikApi = getClikApi(executionContext, params)
        downloadExpenses(params, executionContext, clikApi)
        val itemId = params.extras?.getString("itemId")?.toLong()
        // A missing `itemId` extra, or a value of 0, means every flagged item is posted. A
        // non-numeric string would throw on `toLong`.
        if (itemId == null || itemId == 0L) {
            postAllExpenseItemsWithStateFlagged(params, executionContext, clikApi)
        } else {
            // An id with no matching row posts nothing and raises no error.
            dbHelper.getItemToId(itemId)?.run {
                postExpenseItem(this, params, executionContext, clikApi)
            }
        }
        // The event is posted whether or not the calls above succeeded.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_EXPENSES)
    }

    /**
     * Fetches EXPENSE entries for the account's mandant, with the mandant parsed to an int and
     * back to a string. Each entry is cast to `Expense` before it is mapped.
     */
    private fun downloadExpenses(params: SyncHandler.Params, context: ExecutionContext, api : ClikApi) {
        val dateString = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)
        val response = RestSyncHandler.execute(context,
            api.listEntries(params.abaclikAccount!!.mandant.toInt().toString(), null, listOf(EntryType.EXPENSE), null, dateString ))
        if (response.isSuccessful) {
            response.body()?.forEach { entry ->
                val item = ApiToDbMapper.mapExpenseToDB(entry as Expense, params.abaclikAccount!!)
                val remoteId = item.remoteId
                // Rows already present under the same remote id are never overwritten, and entries
                // whose mapped status is not `REMOTE_PROCESSED` are skipped.
                if (dbHelper.getItemToRemoteId(remoteId) == null && item.statusEnum == Item.Status.REMOTE_PROCESSED) {
                    dbHelper.insertOrUpdateItem(item)
                }
            }
        } else {
            // A failed listing is recorded as an error in the execution context and does not stop
            // the uploads that follow.
            RestSyncHandler.addError(context, this.context.getString(R.string.sync_item_error), response)
        }
    }

    private fun postAllExpenseItemsWithStateFlagged(params: SyncHandler.Params, context: ExecutionContext, api : ClikApi) {
        dbHelper.getExpenseItemsToSync(params.abaclikAccount!!.id).forEach { item ->
            postExpenseItem(item, params, context, api)
        }
    }

    /**
     * Uploads one item and, on success, rewrites the local row from the server's reply.
     */
    private fun postExpenseItem(item: Item, params: SyncHandler.Params, context: ExecutionContext, api : ClikApi) {
        // if remote id is not set we have to create one here
        if(item.remoteId == null)
        {
            // The generated remote id is saved before the request is sent, so the row keeps that
            // id even if the request fails.
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }

        // Signing errors are only logged, and the upload continues without them.
        if (PdfSigner.isServiceAvailable(this.context, params.abaclikAccount, abaCliKAccountManager, null)) {
            try {
                attachmentSigner.persistPdf(this.context, item)
            } catch (e: SigningException) {
                e.printStackTrace()
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        // `INVOICE` items map to an API invoice. Every other type, including unknown ones, maps as
        // an expense.
        val entry = when(item.typeEnum) {
            Item.Type.INVOICE -> DbToApiMapper.mapInvoiceToApi(item)
            else -> DbToApiMapper.mapExpenseToApi(item)
        }

        // Entries whose mapped status is anything other than `SYNCHRONIZING` are left untouched,
        // with no request and no error.
        if(entry.status == EntryStatus.SYNCHRONIZING) {

            // Exactly one entry is sent, so the reply is read at index 0.
            val response = RestSyncHandler.execute(context,
                api.createOrUpdateEntries(params.abaclikAccount!!.mandant.toInt().toString(), arrayListOf(entry)))

            if (response.isSuccessful) {
                // replace with rest data object
                when (item.typeEnum) {
                    Item.Type.EXPENSE -> {

                        val exp = response.body()?.get(0) as Expense
                        val updatedItem = ApiToDbMapper.mapExpenseToDB(exp, params.abaclikAccount!!)
                        // The local id and these local fields replace the values mapped from the
                        // response. Keeping the id means `insertOrUpdateItem` writes to the
                        // existing row instead of adding a second one.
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

                        // Statements are stored only on the expense branch, because the invoice
                        // branch never reads transactions.
                        insertStatements(exp, updatedItem, params.abaclikAccount!!)
                        insertAttachments(exp.attachments, updatedItem)
                    }
                    // Follows the same pattern as the expense branch, and additionally keeps the
                    // local `invoice` field.
                    Item.Type.INVOICE -> {
                        val inv = response.body()?.get(0) as Invoice
                        val updatedItem = ApiToDbMapper.mapInvoiceToDB(inv, params.abaclikAccount!!)
                        updatedItem.id = item.id
                        updatedItem.subTypeEnum = item.subTypeEnum
                        updatedItem.extraPayments = item.extraPayments
                        updatedItem.reimbursable = item.reimbursable
                        updatedItem.billable = item.billable
                        updatedItem.destination = item.destination
                        updatedItem.destLat = item.destLat
                        updatedItem.destLon = item.destLon
                        updatedItem.routeRoundTrip = item.routeRoundTrip
                        updatedItem.invoice = item.invoice

                        dbHelper.insertOrUpdateItem(updatedItem)

                        insertAttachments(inv.attachments, updatedItem)
                    }
                    else -> {}
                }
            } else {
                // Only HTTP 501 marks the item `REMOTE_FAILED` and stores a validation message on
                // it. Any other failure code leaves the stored item as it was.
                if(response.code() == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                    item.statusEnum = Item.Status.REMOTE_FAILED
                    itemManager.setValidationError(item, arrayListOf(SchemaViolation().apply { nonLocalizedMessage(this@ExpenseRestSyncHandlerAbacus.context.getString(R.string.error_not_implemented_yet)) }))
                    dbHelper.insertOrUpdateItem(item)
                }
                RestSyncHandler.addError(context, this.context.getString(R.string.sync_item_error), response)
            }
        }
    }

    /**
     * Links each returned transaction to the item. For example, a transaction whose remote id is
     * already stored is re-pointed to `updatedItem.id` and saved, so no duplicate row is created.
     * A null transaction list does nothing.
     */
    private fun insertStatements(exp: Expense, updatedItem: ch.abacus.android.abaclik2.data.Item, account : AbaCliKAccount) {
        exp.transactions?.forEach { transaction ->
            val statement = ApiToDbMapper.mapStatementToDB(transaction, account)

            // check if we already have a statement
            val statementFromDB = dbHelper.getStatementToRemoteId(statement.remoteId)
            if(statementFromDB != null)
            {
                statementFromDB.itemId = updatedItem.id
                dbHelper.insertOrUpdateTransaction(statementFromDB)
            }
            else
            {
                statement.itemId = updatedItem.id
                dbHelper.insertOrUpdateTransaction(statement)
            }
        }
    }

    /**
     * Links each attachment to the item by its remote id, using the same existing-or-new rule as
     * the statements. For example, two attachments with one already stored result in one update
     * and one insert. A null list does nothing.
     */
    private fun insertAttachments(attachments: List<Attachment>?, item: ch.abacus.android.abaclik2.data.Item) {
        attachments?.forEach { attachment ->
            val dbAttachment = ApiToDbMapper.mapAttachmentToDB(attachment)

            // check if we already have an attachment
            val attachmentFromDB = dbHelper.getAttachmentToRemoteId(dbAttachment.remoteId)
            if(attachmentFromDB != null)
            {
                attachmentFromDB.itemId = item.id
                dbHelper.insertOrUpdateAttachment(attachmentFromDB)
            }
            else
            {
                dbAttachment.itemId = item.id
                dbHelper.insertOrUpdateAttachment(dbAttachment)
            }
        }
    }

}
