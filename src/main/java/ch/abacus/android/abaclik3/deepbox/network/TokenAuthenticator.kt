package ch.abacus.android.abaclik3.deepbox.network

import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountManager
import ch.abacus.auth.oauth2.OAuthException

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.koin.core.KoinComponent
import org.koin.core.inject

class TokenAuthenticator(
    private val deepboxAccountId: Long?
) : Authenticator, KoinComponent {

    private val TAG: String? = TokenAuthenticator::class.qualifiedName
    private val deepboxAccountManager: DeepBoxAccountManager by inject()
    private val dbHelper: DBHelper by inject()

    /**
     * Callback for the authenticator after a retry request was made by an expired access token.
     * Tries to fetch a new access token (= refresh) and sets this on the passed request.
     * Then the OkHttp client performs a new request.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // The retried request carries the RetryCount header. With no header the count is 0, then
        // 1, then 2, and at 2 null stops OkHttp from retrying. That allows at most two refreshes
        // per request. @Synchronized makes concurrent 401s refresh one at a time.
        val retryCount = getRetryCount(response)
        if (retryCount > 1)
            return null

        val newAccessToken = fetchToken()

        return newAccessToken?.let {
            response.request.newBuilder().apply {
                header("Authorization", "Bearer $newAccessToken")
                header("RetryCount", (retryCount + 1).toString())
            }.build()
        }
    }

    /**
     * First try once to fetch a new access token (= refresh). Then, return the access token or null.
     */
    private fun fetchToken(): String? {
        var accessToken: String? = null

        // With no stored account for this id, no token is returned and the 401 response is handed
        // back.
        dbHelper.getDeepboxAccountToId(deepboxAccountId)?.let { deepboxAccountEntity ->

            val tokenResponse = try {
                deepboxAccountManager.refreshToken(account = deepboxAccountEntity)
            } catch (e: OAuthException) {
                e.printStackTrace()
                AbaLog.e(TAG, "Failed to fetch new token.", e)
                null
            }

            // This also runs with a null tokenResponse after a failed refresh.
            deepboxAccountManager.updateOrCreateDeepBoxAccount(deepboxAccountEntity, tokenResponse)

            tokenResponse?.let { accessToken = tokenResponse.accessToken }
        }

        return accessToken
    }

    /**
     * A non-numeric RetryCount header makes toInt throw NumberFormatException.
     */
    private fun getRetryCount(response: Response?): Int {
        return response?.request
            ?.header("RetryCount")
            ?.toInt() ?: 0
    }
}
