/*
 * Downloads card statements and upserts them as local transactions. A non-zero parentId extra
 * limits the download to that one card enumerator. Without it, every remote card enumerator of the
 * account that has a non-empty cardProvider is fetched. Each statement is mapped and looked up by
 * remoteId, and an existing row's itemId is reused before insertOrUpdateTransaction runs.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v3.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.message.LogMessage
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.CardStatement
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Downloads and stores all transactions for linked cards.
 */
class TransactionsRestSyncHandlerAbacus : RestSyncHandlerV3(), KoinComponent {

    private val dbHelper: DBHelper by inject()

    override fun onPerformSync(context: Context, params: Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val clikService = getClikApi(executionContext, params)
        // A parentId extra that is not numeric makes toLong throw a NumberFormatException.
        val parentId = params.extras?.getString("parentId")?.toLong()
        val dateFrom = params.extras?.getString("dateFrom")
        val dateTo = params.extras?.getString("dateTo")
        // A parentId of 0 counts as absent, so the whole account is synced instead.
        if (parentId != null && parentId != 0L) {
            val enumerator = dbHelper.getEnumeratorToId(parentId)
            // An id with no local enumerator is skipped without any log or error.
            if (enumerator != null) {
                fetchTransactions(enumerator, dateFrom, dateTo, params, executionContext, clikService)
            }
        } else {
            getAllTransactionsForCurrentAccount(dateFrom, dateTo, params, executionContext, clikService)
        }
    }

    private fun fetchTransactions(enumerator: Enumerator, dateFrom: String?, dateTo: String?, params: Params,
                                  context: ExecutionContext, api: ClikApi) {
        // Both dates must be present to be used. If only one is given, both are ignored and the
        // default window applies.
        val (from, to) = if (dateFrom != null && dateTo != null) {
            dateFrom to dateTo
        } else {
            // The default window runs from getDateString(MONTHS_TO_DOWNLOAD), which is 6, to
            // getDateString(0).
            ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD) to ApiFormattingUtils.getDateString(0)
        }
        val creditCardId = enumerator.remoteId
        val instituteId = enumerator.cardProvider
        // Only creditCardId goes into the request, yet a card with a null cardProvider is skipped
        // here as well.
        if (creditCardId != null && instituteId != null) {
            val response = RestSyncHandler.execute(context, api.listEnumerators(params.abaclikAccount.mandant.toString(), EnumerationType.CARD_STATEMENT, creditCardId, from, to))
            if (response.isSuccessful) {
                response.body()?.forEach {
                    // The cast throws if the API returns an element that is not a CardStatement.
                    val transaction = ApiToDbMapper.mapCardStatementToDB(it as CardStatement, params.abaclikAccount)
                    val existingTransaction = dbHelper.getStatementToRemoteId(transaction.remoteId)
                    if (existingTransaction != null) {
                        // Copying the existing itemId keeps a statement that was downloaded again
                        // tied to its current local row rather than treated as new.
                        transaction.itemId = existingTransaction.itemId
                    }
                    dbHelper.insertOrUpdateTransaction(transaction)
                }
            } else {
                // The error is recorded for this card only. In the all-cards loop, the remaining
                // cards are still fetched.
                RestSyncHandler.addError(context, "Failed to fetch enumeration \"${EnumerationType.CARD_STATEMENT}\"", response)
            }
        } else {
            context.log(LogMessage.Level.DEBUG, "skipping transactions for card: creditCardId or institute is missing")
        }
    }

    private fun getAllTransactionsForCurrentAccount(dateFrom: String?, dateTo: String?, params: Params,
                                                    context: ExecutionContext, api: ClikApi) {
        val accountId = params.abaclikAccount.id
        dbHelper.getRemoteCardEnumerators(accountId).forEach { enumerator ->
            val instituteId = enumerator.cardProvider
            // This check is stricter than the one in fetchTransactions: an empty cardProvider is
            // excluded here but would pass the null check there.
            if (!instituteId.isNullOrEmpty()) {
                fetchTransactions(enumerator, dateFrom, dateTo, params, context, api)
            }
        }
    }

    companion object {
        /**
         * Number of months passed to getDateString for the start of the default window when the
         * extras lack a date range.
         */
        private const val MONTHS_TO_DOWNLOAD = 6
    }
}
