/*
 * Sends scan data to a remote service through Retrofit calls declared in ShallowDbApi. uploadZip
 * posts a file as a multipart part and blocks until it has the status code. The two working
 * analyze methods read a scan session's stored JSON from ShallowDbQueryStore, post it as a raw
 * body and pass the parsed SDResolvedDocument to a callback asynchronously. These methods depend
 * on ShallowDbQueryStore.updateQueryForScanSession having written the session first; otherwise
 * they report null without making a request. The page-based overloads only throw.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context

import ch.abacus.docscan.model.structure.ScanPage

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.io.File
import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShallowDbClient {

    /**
     * Builds a Retrofit instance with no converter factory on each call, so the response body is
     * never parsed and only the HTTP status code is used.
     */
    fun uploadZip(path: String, baseUrl: String, apiKey: String, callback: ((String) -> Unit)) {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        var retrofit = builder.build()

        val service = retrofit.create(ShallowDbApi::class.java)

        var file = File(path)
        val reqFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        // The part goes under the form field "file" with the fixed file name "file.zip", whatever
        // the name of the file at path.
        val body = MultipartBody.Part.createFormData("file", "file.zip", reqFile)
        val call = service.uploadZip(apiKey, body)

        // execute() runs the request synchronously, so this method blocks its caller until the
        // response arrives; a 200 response gives the callback the string "200".
        val resp = call.execute().code()

        callback(resp.toString())
    }

    fun analyzeInvoice(
        scanPages: List<ScanPage>,
        context: Context,
        baseUrl: String,
        apiKey: String,
        callback: ((SDResolvedDocument?) -> Unit)
    ) {
        // Throws on every call, so the callback is never invoked.
        throw Exception("Function deprecated, use analyzeReceipt(scanSessionGuid: ..")
    }

    fun analyzeReceipt(
        scanPage: ScanPage,
        context: Context,
        baseUrl: String,
        apiKey: String,
        callback: ((SDResolvedDocument?) -> Unit)
    ) {
        throw Exception("Function deprecated, use analyzeReceipt(analyzeReceipt: ..")
    }

    fun analyzeReceipt(
        scanSessionGuid: String,
        context: Context,
        baseUrl: String,
        apiKey: String,
        callback: ((SDResolvedDocument?) -> Unit)
    ) {
        // The deserializer parses with a fresh Gson that lacks this adapter, so decoding does not
        // recurse back into it.
        val docInterface = object : JsonDeserializer<SDResolvedDocument> {
            override fun deserialize(
                json: JsonElement?,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): SDResolvedDocument {
                val data = json.toString()
                try {
                    return Gson().fromJson(data, SDResolvedDocument::class.java)
                } catch (e:Exception) {
                    throw e
                }
            }
        }
        val gson = GsonBuilder().registerTypeAdapter(SDResolvedDocument::class.java, docInterface).setLenient().create()

        val builder = Retrofit.Builder()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        builder.baseUrl(baseUrl)
        val retrofit = builder.build()

        val service = retrofit.create(ShallowDbApi::class.java)

        // Null when no file exists for this session; the callback then receives null synchronously
        // and no request is made.
        val sessionJson = ShallowDbQueryStore.queryForScanSession(scanSessionGuid, context)

        if (sessionJson == null) {
            callback(null)
            return
        }

        val body = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), sessionJson)

        val call = service.analyzeReceipt(apiKey, body)

        // enqueue returns at once; the result reaches the caller only through
        // AnalyzeReceiptCallback.
        call.enqueue(AnalyzeReceiptCallback(callback))
    }

    fun analyzeInvoice(
        scanSessionGuid: String,
        context: Context,
        baseUrl: String,
        apiKey: String,
        callback: ((SDResolvedDocument?) -> Unit)
    ) {
        val docInterface = object : JsonDeserializer<SDResolvedDocument> {
            override fun deserialize(
                json: JsonElement?,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): SDResolvedDocument {
                val data = json.toString()
                try {
                    return Gson().fromJson(data, SDResolvedDocument::class.java)
                } catch (e:Exception) {
                    throw e
                }
            }
        }
        val gson = GsonBuilder().registerTypeAdapter(SDResolvedDocument::class.java, docInterface).setLenient().create()

        val builder = Retrofit.Builder()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        builder.baseUrl(baseUrl)
        val retrofit = builder.build()

        val service = retrofit.create(ShallowDbApi::class.java)

        val sessionJson = ShallowDbQueryStore.queryForScanSession(scanSessionGuid, context)

        if (sessionJson == null) {
            callback(null)
            return
        }

        val body = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), sessionJson)

        // Same flow as analyzeReceipt(scanSessionGuid), but this posts to the invoice endpoint and
        // reports through AnalyzeInvoiceCallback.
        val call = service.analyzeInvoice(apiKey, body)

        call.enqueue(AnalyzeInvoiceCallback(callback))
    }
}
