/*
 * Pulls a company's credit cards from the Ninja REST client and stores them in the local database.
 * onPerformSync builds a client for the sync account and hands off to fetchCreditCards. That
 * method resolves the account that carries the company UUID, requests the cards, maps each one to
 * a database row and batch-upserts them. An optional onFinished callback runs inside the same
 * transaction after the upsert, so callers can chain work that needs the stored cards.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaCreditCardContainer
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import ch.abacus.android.abaclik3.db.DBHelper

import org.koin.core.KoinComponent
import org.koin.core.inject

import retrofit2.Response

/**
 * Syncs credit cards from the Ninja API into the local database.
 */
class CreditCardsRestSyncHandlerNinja
    : RestSyncHandlerNinja(), KoinComponent {

    val dbHelper: DBHelper by inject()
    private val apiHelper: ApiHelper by inject()
    private val abaclikAccountManager: AbaCliKAccountManager by inject()

    public override fun onPerformSync(
        context: Context,
        params: SyncHandler.Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val client: NinjaClient = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        fetchCreditCards(params, executionContext, client)
    }

    fun fetchCreditCards(params: SyncHandler.Params, executionContext: ExecutionContext, api: NinjaClient, onFinished: ((Unit) -> Unit)? = null) {

        // If the company lookup yields null, the method returns before any request, and onFinished
        // is never invoked.
        val currentAbaclikAccount = NinjaCompanyWrapper.callMethodWithCompanyUUid(
            params.abaclikAccount,
            executionContext,
            api,
            abaclikAccountManager,
            context
        ) ?: return

        // get creditCards via api

        val creditCardsResponse: Response<NinjaCreditCardContainer?>? = execute(executionContext, api.getCreditCards(currentAbaclikAccount.companyUUID))

        // An unsuccessful HTTP status ends the sync without touching the database or running the
        // callback.
        if (creditCardsResponse?.isSuccessful == false) {
            return
        }

        // loop through creditCards update database
        val body = creditCardsResponse!!.body() ?: return
        // A missing body or a null data list also ends quietly, and the callback is skipped.
        val creditCards = body.data ?: return

        // Every card is mapped against the same resolved account. An empty list gives an empty
        // batch, and the transaction and callback still run.
        val creditCardsDbList = creditCards.mapTo(ArrayList()) { ninjaCreditCard ->
            ApiToDbMapper.mapCreditCardToDB(
                creditCard = ninjaCreditCard,
                account = currentAbaclikAccount
            )
        }

        // Because the upsert and onFinished share one transaction block, chained work such as
        // fetching transactions starts only after the cards are written.
        dbHelper.runInTransaction {
            dbHelper.batchInsertOrUpdateEnumerator(creditCardsDbList)
            onFinished?.invoke(Unit)
        }
    }
}
