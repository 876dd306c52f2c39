/*
 * Construction looks up the account's clik API entry and, if one is found, builds a Retrofit
 * service on the account URL. getFinishDate and setFinishDate then send asynchronous calls with
 * the account's mandant and a Bearer header. Each call reports exactly one result or error to its
 * listener. Both calls need isInitialized to be true first.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.api.util.uri.URIUtils
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.java.KoinJavaComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reads and sets the date up to which the user's time entries are finished, through the account's
 * clik v4 API. The service is ready once the listener (the context, when it is an
 * [InitFinishedListener]) has been told so on the main thread.
 */
class FinishDateManager(context: Context, private val account: AbaCliKAccount, preferenceManager: AbaCliKPreferenceManager) {

    private var service: FinishDateService? = null

    /**
     * The account manager comes from Koin, not from the constructor, so an AbaCliKAccountManager
     * definition must exist before this class is built.
     */
    init {
        val accountManager = KoinJavaComponent.get(AbaCliKAccountManager::class.java)
        // Takes the first entry named exactly "clik" whose version starts with "4.". For example,
        // "4.2" matches, while "14.0" and "3.9" do not. An entry with a null version never
        // matches.
        val entry = accountManager.getSupportedAPIs(account).firstOrNull { it.name == "clik" && it.version?.startsWith("4.") == true }
        if (entry != null && account.url != null) {
            val client = OkHttpClient.Builder()
            if (preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
                client.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            }
            // Retrofit needs a base URL ending in "/". Trailing slashes are trimmed and exactly
            // one is added, so both "api/clik" and "api/clik//" become "api/clik/".
            service = Retrofit.Builder()
                .baseUrl(URIUtils.appendPath(account.url, entry.url.trimEnd('/') + "/").toString())
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FinishDateService::class.java)
        }
        // The listener is told even when no service was built. Posting to the main looper makes
        // the callback run after the constructor has returned, even when the object is built on
        // the main thread.
        if (context is InitFinishedListener) {
            Handler(Looper.getMainLooper()).post { context.onInitFinished() }
        }
    }

    /** False when the account's server offers no clik v4 API. */
    fun isInitialized(): Boolean = service != null

    /**
     * Throws a NullPointerException if isInitialized is false. A non-2xx status or an empty body
     * is reported as an IllegalStateException, for example "HTTP 404".
     */
    fun getFinishDate(accessToken: String?, listener: FinishDateGetListener) {
        service!!.getFinishDate(account.mandant, "Bearer $accessToken").enqueue(object : Callback<FinishDateData> {
            override fun onResponse(call: Call<FinishDateData>, response: Response<FinishDateData>) {
                val body = response.body()
                if (response.isSuccessful && body != null) listener.onFinishDateReturned(body)
                else listener.onFinishDateError(IllegalStateException("HTTP " + response.code()))
            }

            override fun onFailure(call: Call<FinishDateData>, t: Throwable) = listener.onFinishDateError(t)
        })
    }

    /**
     * On success the listener gets the data that was sent, because the response body is not read.
     */
    fun setFinishDate(accessToken: String?, finishDateData: FinishDateData, listener: FinishDateSetListener) {
        service!!.setFinishDate(account.mandant, "Bearer $accessToken", finishDateData).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) listener.onFinishDateSuccess(finishDateData)
                else listener.onFinishDateError(IllegalStateException("HTTP " + response.code()))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = listener.onFinishDateError(t)
        })
    }
}
