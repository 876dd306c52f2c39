/*
 * Answers OkHttp 401 responses for one account by refreshing its OAuth tokens through the injected
 * account manager. It resends the request with a fresh Bearer header and an incremented RetryCount
 * header; a null result from any step makes OkHttp give up.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network

import android.util.Log
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.auth.oauth2.OAuthException
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Authenticator used to evaluate a 401 http status code and request a new valid token.
 */
class TokenAuthenticator(
        private val abaClikAccountId: Long?
) : Authenticator, KoinComponent {

    private val TAG = ch.abacus.android.abaclik3.deepbox.network.TokenAuthenticator::class.qualifiedName

    private val accountManager: AbaCliKAccountManager by inject()

    /**
     * Synchronized so that concurrent 401s on this instance refresh tokens one at a time.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // A missing header counts as 0. Retries carry 1, then 2, and a request carrying 2 is not
        // retried.
        if (retryCount(response) > 1) {
            // If we've failed 2 times, give up.
            return null
        }

        val newToken = fetchToken()
        return newToken?.let {
            val newRequest = response.request.newBuilder()
            newRequest.header("Authorization", "Bearer $it")
            newRequest.header("RetryCount", (retryCount(response) + 1).toString())
            newRequest.build()
        }
    }

    /**
     * Null when the account is not found or the refresh throws OAuthException; otherwise the
     * refreshed tokens are saved before their access token is returned.
     */
    private fun fetchToken(): String? =
            accountManager.loadById(abaClikAccountId)?.let {
                try {
                    accountManager.refreshAbacusTokens(it)
                } catch (e: OAuthException) {
                    Log.e(TAG, "Failed to fetch new token.", e)
                    null
                }?.also { refreshedTokens ->
                    accountManager.setCredentials(accountManager.getSystemAccount(it), refreshedTokens)
                }?.accessToken
            }

    private fun retryCount(response: Response?): Int =
            response?.request?.header("RetryCount")
                    ?.let { Integer.parseInt(it) }
                    ?: 0
}
