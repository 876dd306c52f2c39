/*
 * Downloads card statements from the ClikApi and saves them locally as transactions. onPerformSync
 * reads parentId, dateFrom and dateTo from the extras. A non-zero parentId syncs that one
 * enumerator, and otherwise it syncs each remote card enumerator of the account whose card
 * provider is not empty. fetchTransactions picks the date range, lists CARD_STATEMENT enumerations
 * for the card, maps each one and upserts it, keeping the local itemId of a statement already
 * stored.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.RestSyncHandler
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abacus.utils.ApiFormattingUtils
import ch.abacus.android.abaclik3.api.abacus.v4.mappers.ApiToDbMapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.message.LogMessage
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.CardStatement
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EnumerationType

import org.koin.core.KoinComponent
import org.koin.core.inject

class TransactionsRestSyncHandlerAbacus : RestSyncHandlerV4(), KoinComponent {

    private val dbHelper: DBHelper by inject()

    override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val clikApi = getClikApi(executionContext, params)
        // parentId travels as a string and is parsed with toLong(). A missing extra gives null,
        // and a non-numeric value throws NumberFormatException.
        val parentId = params.extras?.getString("parentId")?.toLong()
        val dateFrom = params.extras?.getString("dateFrom")
        val dateTo = params.extras?.getString("dateTo")

        when {
            // A parentId of 0 is handled like a missing one and syncs all cards. An id with no
            // local enumerator gives null, so nothing is fetched and no error is recorded.
            parentId != null && parentId != 0L -> {
                dbHelper.getEnumeratorToId(parentId)?.let { enumerator ->
                    fetchTransactions(enumerator, dateFrom, dateTo, params, executionContext, clikApi)
                }
            }
            else -> getAllTransactionsForCurrentAccount(dateFrom, dateTo, params, executionContext, clikApi)
        }
    }

    private fun fetchTransactions(
        enumerator: Enumerator,
        dateFrom: String?,
        dateTo: String?,
        params: SyncHandler.Params,
        executionContext: ExecutionContext,
        api: ClikApi
    ) {
        val creditCardId = enumerator.remoteId
        // This card is skipped with only a debug log, not a sync error, so the other cards in the
        // loop still run.
        if (creditCardId == null || enumerator.cardProvider == null) {
            executionContext.log(
                LogMessage.Level.DEBUG,
                "skipping transactions for card: creditCardId or institute is missing"
            )
            return
        }

        // Explicit dates are only used when both are given; otherwise the default time span applies
        val from: String
        val to: String
        if (dateFrom != null && dateTo != null) {
            from = dateFrom
            to = dateTo
        } else {
            // The end date comes from getDateString(0) and the start date from
            // getDateString(MONTHS_TO_DOWNLOAD), which is 6.
            to = ApiFormattingUtils.getDateString(0)
            from = ApiFormattingUtils.getDateString(MONTHS_TO_DOWNLOAD)
        }

        val abaclikAccount = params.abaclikAccount
        val mandant = abaclikAccount.mandant.toInt()
            .toString()
        val type = EnumerationType.CARD_STATEMENT
        val httpResponse = RestSyncHandler.execute(
            executionContext,
            api.listEnumerators(mandant, type, creditCardId, from, to)
        )

        if (httpResponse.isSuccessful) {
            val enumerators = httpResponse.body()
            enumerators?.forEach { enumerator ->
                val cardStatement = enumerator as CardStatement
                val transaction = ApiToDbMapper.mapCardStatementToDB(cardStatement, params.abaclikAccount)

                // The mapped statement takes the itemId of a stored statement with the same
                // remoteId. insertOrUpdateTransaction then gets the existing local id instead of a
                // new one.
                val existingTransaction = dbHelper.getStatementToRemoteId(transaction.remoteId)
                if (existingTransaction != null) {
                    transaction.itemId = existingTransaction.itemId
                }
                dbHelper.insertOrUpdateTransaction(transaction)
            }
        } else {
            // The error names the enumeration type, and the method then returns normally, so the
            // remaining cards in getAllTransactionsForCurrentAccount are still fetched.
            RestSyncHandler.addError(
                executionContext,
                "Failed to fetch enumeration \"$type\"",
                httpResponse
            )
        }
    }

    private fun getAllTransactionsForCurrentAccount(
        dateFrom: String?,
        dateTo: String?,
        params: SyncHandler.Params,
        executionContext: ExecutionContext,
        api: ClikApi
    ) {
        val accountId = params.abaclikAccount.id
        val enumerators = dbHelper.getRemoteCardEnumerators(accountId)
        enumerators.forEach { enumerator ->
            if (!enumerator.cardProvider.isNullOrEmpty()) {
                fetchTransactions(enumerator, dateFrom, dateTo, params, executionContext, api)
            }
        }
    }

    companion object {
        private const val MONTHS_TO_DOWNLOAD = 6
    }
}
