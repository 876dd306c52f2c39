/*
 * Builds a Retrofit implementation of AbacusDeepBoxClient for one account. getClient loads the
 * account and reads its cached OAuth access token. It then derives an OkHttp client from the
 * shared base client, adding the bearer header, body logging and a TokenAuthenticator for that
 * account. The base URL is the account URL followed by the API path. The shared Retrofit builder
 * is changed on every call, so it is locked while the client and base URL are set and build runs.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object AbacusDeepBoxApiClient : KoinComponent {

    /**
     * Values are in milliseconds: 60 s for read and write, 30 s for connect.
     */
    private const val TIMEOUT_READ = 60000L
    private const val TIMEOUT_WRITE = 60000L
    private const val TIMEOUT_CONNECT = 30000L

    private val accountManager: AbaCliKAccountManager by inject()

    private const val API_PATH = "api/deepbox/v1"

    /**
     * newBuilder in getClient reuses this client's settings and connection pool while adding the
     * interceptors for each account.
     */
    private val okHttpClient = OkHttpClient.Builder().run {
        readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
        writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
        connectTimeout(TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
        build()
    }

    private val retrofitBuilder = Retrofit.Builder().run {
        addConverterFactory(ScalarsConverterFactory.create())
        // The scalars converter is registered first, so String and primitive bodies are never
        // handed to Gson. Lenient Gson also accepts JSON that is not strictly well-formed.
        addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        this
    }

    private fun getLoggingInterceptor(): Interceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Keep the bearer token out of the logs
        logging.redactHeader("Authorization")
        return logging
    }

    /**
     * The token is fixed when the client is built and is never read again by this interceptor.
     */
    private class TokenHeaderInterceptor(val accessToken: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val newRequest = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $accessToken").build()
            return chain.proceed(newRequest)
        }
    }

    fun getClient(abaCliKAccountId: Long): AbacusDeepBoxClient {
        // Throws NullPointerException if no account has this id.
        val abaCliKAccount = accountManager.loadById(abaCliKAccountId)!!
        val account = accountManager.getSystemAccount(abaCliKAccount)
        val accessToken = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE)
        // For example, an account url of X gives the base X/api/deepbox/v1/. Retrofit needs the
        // trailing slash to resolve the relative endpoint paths.
        val newUrl = abaCliKAccount.url
        val client = okHttpClient.newBuilder()
            .addInterceptor(TokenHeaderInterceptor(accessToken))
            .addInterceptor(getLoggingInterceptor())
            .authenticator(TokenAuthenticator(abaCliKAccountId))
            .build()
        val retrofit = synchronized(retrofitBuilder) {
            retrofitBuilder.client(client).baseUrl("${newUrl}/${API_PATH}/").build()
        }
        return retrofit.create(AbacusDeepBoxClient::class.java)
    }
}
