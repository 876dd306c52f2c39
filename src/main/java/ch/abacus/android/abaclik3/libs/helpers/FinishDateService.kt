/*
 * Retrofit calls that read and replace the finish date entry, always entry 1 of the given mandant.
 * The Authorization header is passed in on each call, and the PUT returns the raw response body.
 */
package ch.abacus.android.abaclik3.libs.helpers

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface FinishDateService {

    @GET("mandants/{mandant}/entries/1?type=finish_date")
    fun getFinishDate(@Path("mandant") mandant: Int,
                      @Header("Authorization") auth: String): Call<FinishDateData>

    @PUT("mandants/{mandant}/entries/1?type=finish_date")
    fun setFinishDate(@Path("mandant") mandant: Int,
                      @Header("Authorization") auth: String,
                      @Body finishDate: FinishDateData): Call<ResponseBody>

}
