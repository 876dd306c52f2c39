/*
 * Declares Retrofit calls to an analysis service. Two endpoints post raw document bytes and return
 * a resolved document, and one uploads a bug report as a multipart file. Every call sends the API
 * key in the x-api-key header.
 */
package ch.abacus.docscan.shallowdb

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ShallowDbApi {
    @Headers("Content-Type: application/octet-stream")
    @POST("/api/abaclik/v1/analyse-receipt")
    fun analyzeReceipt(
        @Header("x-api-key") apiKey: String,
        @Body body: RequestBody
    ): Call<SDResolvedDocument>


    @Headers("Content-Type: application/octet-stream")
    @POST("/api/abaclik/v1/analyse-invoice")
    fun analyzeInvoice(
        @Header("x-api-key") apiKey: String,
        @Body body: RequestBody
    ): Call<SDResolvedDocument>

    /**
     * The Void result means no response body is turned into a type.
     */
    @Multipart
    @POST("/api/abaclik/v1/upload-bugreport")
    fun uploadZip(
        @Header("x-api-key") apiKey: String,
        @Part file: MultipartBody.Part
    ): Call<Void>

}
