/*
 * Retrofit endpoints relative to the DeepBox base URL built by AbacusDeepBoxApiClient. Both
 * endpoints fill the mandant path segment.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.network

import ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models.Status
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface AbacusDeepBoxClient {

    /**
     * Because Status is returned directly, Retrofit throws HttpException on replies outside 2xx.
     */
    @GET("mandants/{mandant}/status")
    suspend fun getStatus(@Path("mandant") deepBoxIdentifier: String): Status

    /**
     * Sends the file part plus an optional part named json. Returning Response<Unit> leaves
     * callers to check the HTTP status instead of catching an exception.
     */
    @Multipart
    @POST("mandants/{mandant}/upload/queue")
    suspend fun uploadToQueue(
        @Path("mandant") mandantId: String,
        @Part attachmentFilePart: MultipartBody.Part,
        @Part("json") queueData: RequestBody? = null
    ): Response<Unit>

}
