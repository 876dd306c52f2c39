/*
 * Pulls card transactions from the Ninja API into the local database, either for the single card
 * named by the "parentId" extra or for every remote card enumerator of the sync account.
 * onPerformSync reads the extras and gets the API client, then either calls fetchTransactions
 * directly or goes through fetchAllTransactionsForCurrentAccount, which loops over it. Each fetch
 * finds the company UUID through NinjaCompanyWrapper, asks for statements in a date range and
 * upserts them in one database transaction. Rows already stored under the same remote id keep
 * their local itemId.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTransactionContainer
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.message.LogMessage
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TransactionsRestSyncHandlerNinja : RestSyncHandlerNinja(), KoinComponent {

    internal val dbHelper: DBHelper by inject()
    private val apiHelper: ApiHelper by inject()
    private val abaclikAccountManager: AbaCliKAccountManager by inject()

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext) {
        val api = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)

        val extras = params.extras
        // A missing "parentId" extra gives null here, but a non-numeric value makes toLong()
        // throw.
        val localCardId = extras?.getString("parentId")?.toLong()
        val dateFrom = extras?.getString("dateFrom")
        val dateTo = extras?.getString("dateTo")

        // Both null and 0 lead to the all-cards sync, so passing "0" as parentId is the same as
        // passing nothing.
        if (localCardId == null || localCardId == 0L) {
            // Sync all Remote Cards of current Account
            fetchAllTransactionsForCurrentAccount(dateFrom, dateTo, params, executionContext, api)
        } else {
            // Sync single Remote Card
            val cardEnumerator = dbHelper.getEnumeratorToId(localCardId)
            // If no enumerator exists for the id, this call ends without a request or a log entry.
            if (cardEnumerator != null) {
                fetchTransactions(cardEnumerator, dateFrom, dateTo, params, executionContext, api)
            }
        }
    }

    private fun fetchTransactions(
        enumerator: Enumerator,
        dateFrom: String?,
        dateTo: String?,
        params: SyncHandler.Params,
        context: ExecutionContext,
        client: NinjaClient
    ) {
        val cardNumber = enumerator.cardNumber
        val cardProvider = enumerator.cardProvider

        // Card number and provider are both passed to getTransactions, so a card missing either is
        // skipped with a debug log instead of failing the whole sync.
        if (cardNumber.isNullOrEmpty() || cardProvider.isNullOrEmpty()) {
            context.log(LogMessage.Level.DEBUG, "skipping transactions for card: cardNumber or cardProvider missing")
            return
        }

        val from: String
        val to: String
        // The given bounds are used only when both are present; if just one is supplied, it is
        // ignored and the six-month default applies.
        if (dateFrom == null || dateTo == null) {
            // Default range: the last six months up to today
            val cal = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            to = df.format(cal.time)
            // Calendar clamps the day when it moves back by months, so a 31st lands on the last
            // day of a shorter month.
            cal.add(Calendar.MONTH, -6)
            from = df.format(cal.time)
        } else {
            from = dateFrom
            to = dateTo
        }

        val abaclikAccount = params.abaclikAccount
        // The parameter named context is the ExecutionContext and shadows the inherited property,
        // so this.context is needed to reach the handler's own context.
        val checkedAccount = NinjaCompanyWrapper.callMethodWithCompanyUUid(
            abaclikAccount,
            context,
            client,
            abaclikAccountManager,
            this.context
        )

        // Without a checked account, this card is skipped and nothing is logged.
        if (checkedAccount != null) {
            val companyUUID = checkedAccount.companyUUID
            val statementResponse = execute(
                context,
                client.getTransactions(
                    companyUUID,
                    cardProvider,
                    cardNumber,
                    from,
                    to
                )
            )

            // Failed responses, null bodies and null statement lists are all dropped without
            // logging, and nothing is written for this card.
            if (statementResponse.isSuccessful) {
                val transactions = statementResponse.body()
                if (transactions != null) {
                    transactions.statements?.let { statementList ->
                        dbHelper.runInTransaction {
                            // Every upsert for this card runs inside one dbHelper.runInTransaction
                            // block.
                            statementList.forEach {
                                val dbEntry = ApiToDbMapper.mapTransactionToDB(it, checkedAccount)
                                // A statement without a remote id skips the lookup and keeps the
                                // itemId the mapper produced.
                                val existingTrans = it.id?.let { remoteId -> dbHelper.getStatementToRemoteId(remoteId) }
                                // Don't overwrite itemId on update
                                if (existingTrans != null) {
                                    dbEntry.itemId = existingTrans.itemId
                                }
                                dbHelper.insertOrUpdateTransaction(dbEntry)
                            }
                        }
                    }
                }
            }
        }
    }

    fun fetchAllTransactionsForCurrentAccount(dateFrom: String?, dateTo: String?, params: SyncHandler.Params, executionContext: ExecutionContext, api: NinjaClient) {
        val abaclikAccountId = params.abaclikAccount.id
        // Cards are handled one after another, and each call resolves the company again through
        // NinjaCompanyWrapper.
        dbHelper.getRemoteCardEnumerators(abaclikAccountId).forEach {
            fetchTransactions(it, dateFrom, dateTo, params, executionContext, api)
        }
    }
}
