/*
 * Looks up bank details for an IBAN through the DeepPay service and hands the result to a
 * callback. getDeepPayBankCall builds a fresh Retrofit client and Call each time; getDeepPayBank
 * enqueues it, keeps it in calls until it completes, and reports null on failure or a non-success
 * status. cancelAll cancels each call still listed, and callbacks of cancelled calls are
 * suppressed.
 */
package ch.abacus.docscan.lookup

import ch.abacus.docscan.serialization.ScanPageGson
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeepPayBankClient(private val apiKey: String) {

    val calls: MutableList<Call<DPBank>> = mutableListOf()

    companion object {
        inline fun <reified T> fromJson(json: String): T = ScanPageGson.gson.fromJson(json, T::class.java)
    }

    fun getDeepPayBankCall(iban: String): Call<DPBank> {

        // The deserializer and lenient Gson apply to GooglePlacesResult; DPBank is parsed by
        // Gson's default field mapping.
        val deserializer = JsonDeserializer<GooglePlacesResult> { json, _, _ ->
            Gson().fromJson(json, GooglePlacesResult::class.java)
        }

        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(GooglePlacesResult::class.java, deserializer)
            .setLenient()
            .create()

        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(DeepPayBankEnvironment.PROD.server)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val headers: Map<String, String> = mapOf("x-api-key" to apiKey, "Accept" to "application/json")
        val service: DeepPayBankApi = retrofit.create(DeepPayBankApi::class.java)

        // Spaces are stripped, so "CH12 3456" is sent as the single path segment "CH123456".
        return service.getBankDetails(headers, iban.replace(" ", ""))
    }

    fun cancelAll() {
        calls.forEach {
            it.cancel()
        }
    }

    fun getDeepPayBank(iban: String, callback: (DPBank?) -> Unit) {
        val call = getDeepPayBankCall(iban)
        calls.add(call)
        call.enqueue(object : Callback<DPBank> {
            override fun onFailure(call: Call<DPBank>?, t: Throwable?) {
                call?.let { calls.remove(it) }
                // Callbacks are skipped for calls cancelled through cancelAll, so callers get no
                // null after cancelling.
                if (call == null || !call.isCanceled) {
                    callback(null)
                }
            }

            override fun onResponse(call: Call<DPBank>?, response: Response<DPBank>?) {
                call?.let { calls.remove(it) }
                if (call == null || !call.isCanceled) {
                    if (response!!.isSuccessful) {
                        callback(response.body())
                    } else {
                        callback(null)
                    }
                }
            }
        })
    }
}
