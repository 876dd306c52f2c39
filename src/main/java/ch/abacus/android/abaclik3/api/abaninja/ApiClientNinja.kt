/*
 * Builds a NinjaClient with a fixed token instead of OAuth refresh: an interceptor adds "Bearer
 * <token>" to every request, and the base URL is apiUrl plus "/api/v1/" with a default Gson
 * converter.
 */
package ch.abacus.android.abaclik3.api.abaninja

import ch.abacus.auth.oauth2.OAuthException

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientNinja {

    @Throws(OAuthException::class)
    fun getNinjaClient(apiUrl: String, accessToken: String?): NinjaClient {
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()

        // A null accessToken is rendered by the string template, giving "Bearer null".
        httpClient.addInterceptor {
            val original = it.request()
            val request = original.newBuilder()
                .addHeader("Authorization", "Bearer $accessToken")
                .build()
            it.proceed(request)
        }

        val client = httpClient.build()
        val retrofitBuilder = Retrofit.Builder()
            .client(client)
            .baseUrl("$apiUrl/api/v1/")
            .addConverterFactory(GsonConverterFactory.create())
        val retrofit = retrofitBuilder.build()

        return retrofit.create(NinjaClient::class.java)
    }
}
