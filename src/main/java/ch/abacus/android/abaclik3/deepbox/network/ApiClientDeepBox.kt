/*
 * Builds Retrofit DeepBoxClient instances whose requests carry a bearer token. One base
 * OkHttpClient with timeouts and one shared Retrofit.Builder are created once in init. Each
 * getClient call derives a fresh OkHttpClient from the base through newBuilder. It always adds the
 * token header interceptor, adds body logging when the log-API-calls preference is on, and, in the
 * account-id overload, adds a TokenAuthenticator. The shared builder is then pointed at that
 * client and URL and built under a lock.
 */
package ch.abacus.android.abaclik3.deepbox.network

import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.lib.manager.preference.AndroidPreferenceManager

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.KoinComponent
import org.koin.java.KoinJavaComponent

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClientDeepBox: KoinComponent{
    // Read from the graph on each use: this object outlives an Application (and its graph) on the host.
    private val dbHelper: DBHelper get() = KoinJavaComponent.get(DBHelper::class.java)

    /**
     * Appended after the base URL with slashes on both sides, so a base of X becomes X/api/v1/;
     * Retrofit requires the base URL to end in a slash.
     */
    private const val API_PATH = "api/v1"
    private val retrofitBuilder: Retrofit.Builder
    private val okHttpClient: OkHttpClient

    /**
     * Retrofit tries converter factories in the order added, so plain String and primitive bodies
     * go to the scalars converter before lenient Gson sees them.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
                .readTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_READ, TimeUnit.MILLISECONDS)
                .writeTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
                .connectTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
                .build()

        retrofitBuilder = Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
    }


    fun getClient(deepBoxAccountId: Long): DeepBoxClient {
        val pref : AndroidPreferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager::class.java)
        var accessToken = ""
        var baseUrl = ""
        // If the account is missing, or its token or URL is null, an empty string is used in its
        // place.
        val deepboxAccount: DeepboxAccount? = dbHelper.getDeepboxAccountToId(deepBoxAccountId)
        if (deepboxAccount != null) {
            accessToken = deepboxAccount.accessToken ?: ""
            baseUrl = deepboxAccount.apiUrl ?: ""
        }

        // newBuilder keeps the base client's timeouts, connection pool and dispatcher. The token
        // interceptor runs before the logging one, so logged requests include the Authorization
        // header, which the logger redacts. OkHttp calls the authenticator when a response comes
        // back 401.
        val client: OkHttpClient = if (pref.getBoolean(R.string.pref_key_log_api_calls)) {
            okHttpClient.newBuilder()
                    .addInterceptor(TokenHeaderInterceptor(accessToken))
                    .addInterceptor(getLoggingInterceptor())
                    .authenticator(TokenAuthenticator(deepBoxAccountId))
                    .build()
        } else {
            okHttpClient.newBuilder()
                    .addInterceptor(TokenHeaderInterceptor(accessToken))
                    .authenticator(TokenAuthenticator(deepBoxAccountId))
                    .build()
        }

        // The builder is shared and mutable, so without the lock two threads could interleave
        // client() and baseUrl() and build with each other's settings; create runs on the finished
        // Retrofit outside the lock.
        val deepBoxClient = synchronized(retrofitBuilder) {
            retrofitBuilder
                .client(client)
                .baseUrl(baseUrl + "/" + API_PATH + "/")
                .build()
        }.create(DeepBoxClient::class.java)

        return deepBoxClient
    }

    /**
     * Same as the account overload, but with no authenticator, so a 401 response reaches the
     * caller unchanged.
     */
    fun getClient(apiUrl: String, accessToken: String): DeepBoxClient {
        val pref : AndroidPreferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager::class.java)

        val client: OkHttpClient = if (pref.getBoolean(R.string.pref_key_log_api_calls)) {
            okHttpClient.newBuilder()
                    .addInterceptor(TokenHeaderInterceptor(accessToken))
                    .addInterceptor(getLoggingInterceptor())
                    .build()
        } else {
            okHttpClient.newBuilder()
                    .addInterceptor(TokenHeaderInterceptor(accessToken))
                    .build()
        }

        val deepBoxClient = synchronized(retrofitBuilder) {
            retrofitBuilder
                .client(client)
                .baseUrl(apiUrl + "/" + API_PATH + "/")
                .build()
        }.create(DeepBoxClient::class.java)

        return deepBoxClient
    }

    /**
     * The token is fixed when the client is built, so each client keeps sending the token it was
     * created with.
     */
    private class TokenHeaderInterceptor(val accessToken: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer $accessToken")
                        .build()
                )
        }
    }

    /**
     * BODY level logs request and response lines, headers and bodies.
     */
    private fun getLoggingInterceptor():Interceptor{
        val loggingInterceptor = HttpLoggingInterceptor()
        return loggingInterceptor.apply {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // keep the bearer token out of the logged headers
            loggingInterceptor.redactHeader("Authorization")
        }
    }
}
