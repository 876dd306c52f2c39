/*
 * Manages stored DeepBox accounts. It looks up the auth and API URLs for the environment held in
 * the restriction store, saves accounts with tokens from a token response, and refreshes tokens
 * through the Android authenticator. It deletes an account only after unlinking the accounts that
 * point to it. The database helper and restriction store are injected through Koin, so a Koin
 * context must be running before any property is read. refreshToken returns a new TokenResponse
 * without saving it; passing that result to updateOrCreateDeepBoxAccount is what stores the new
 * tokens.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.Context

import ch.abacus.android.abaclik2.auth.AbaOAuth
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration
import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik2.restriction.RestrictionStore
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.network.ApiClientDeepBox
import ch.abacus.android.abaclik3.deepbox.network.DeepBoxClient
import ch.abacus.android.auth.authenticator.AndroidAuthenticator
import ch.abacus.auth.oauth2.OAuthException
import ch.abacus.auth.oauth2.dto.TokenResponse

import com.google.common.base.Verify

import java.net.URI

import org.koin.core.KoinComponent
import org.koin.core.inject

class DeepBoxAccountManager(val context: Context) : KoinComponent {

    private val dbHelper: DBHelper by inject()
    private val restrictionStore: RestrictionStore by inject()
    /**
     * Get Authentication url according to the environment preference
     *
     * @return environment specific auth url
     */
    val deepboxAuthUrl: String
        get() = Verify.verifyNotNull(
            CommonEnvironmentConfiguration.getDeepboxEnvironment(context).get(restrictionStore.abaSkyEnvironmentPreference)
        )

    /**
     * Get API url according to the environment preference
     *
     * @return environment specific API url
     */
    val deepboxApiUrl: String
        get() = Verify.verifyNotNull(
            CommonEnvironmentConfiguration.getDeepboxApiUrl(context).get(restrictionStore.abaSkyEnvironmentPreference)
        )

    /**
     * Create or Update existing box account
     * @param account is either new or updated
     */
    fun updateOrCreateDeepBoxAccount(account: DeepboxAccount, response: TokenResponse?) {
        // With a null response the account is saved with whatever tokens it already holds.
        if (response != null) {
            setCredentials(account, response)
        }
        dbHelper.insertOrUpdateDeepboxAccount(account)
    }

    private fun setCredentials(account: DeepboxAccount, response: TokenResponse) {
        account.accessToken = response.accessToken
        account.setRefreshToken(response.refreshToken)
    }

    fun peekRefreshToken(account: DeepboxAccount): String? {
        return account.getRefreshToken()
    }

    /**
     * get the ApiClient for the DeepBoxClient
     */
    fun getApiClient(accountId: Long): DeepBoxClient {
        return ApiClientDeepBox.getClient(accountId)
    }

    /**
     * Sends the account's stored refresh token to the environment's auth URL; OAuth failures
     * surface as OAuthException.
     */
    @Throws(OAuthException::class)
    fun refreshToken(account: DeepboxAccount): TokenResponse {
        val authenticator = AndroidAuthenticator(context, null)
        return authenticator.refreshToken(
            URI.create(deepboxAuthUrl),
            "abaclik",
            AbaOAuth.getScopesDeepBox(),
            null,
            peekRefreshToken(account)
        )
    }

    fun deleteDeepboxAccount(deepboxAccount: DeepboxAccount) {
        // Linked accounts are detached before the DeepBox row is deleted, all in one transaction,
        // so no account is left pointing at a removed id.
        dbHelper.runInTransaction {
            var accounts = dbHelper.getAccountsToDeepBoxAccountId(deepboxAccount.id)
            for (account in accounts!!) {
                account.setDeepboxAccount(null)
                dbHelper.insertOrUpdateAccount(account)
            }
            dbHelper.deleteDeepboxAccount(deepboxAccount.id)
        }
    }
}
