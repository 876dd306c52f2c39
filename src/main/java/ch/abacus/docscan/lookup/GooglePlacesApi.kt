/*
 * Retrofit interface for Google Places: find a place id from text input, then fetch that place's
 * details for a chosen fields list.
 */
package ch.abacus.docscan.lookup

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GooglePlacesApi {
    @GET("/maps/api/place/details/json")
    fun getGooglePlacesFromId(@Query("key") apiKey: String, @Query("placeid") id: String, @Query("fields") fields: String): Call<GooglePlacesResult>

    @GET("/maps/api/place/findplacefromtext/json")
    fun getGooglePlacesResults(@Query("key") apiKey: String, @Query("inputtype") inputType: String, @Query("input") input: String): Call<GooglePlaceIdResults>
}
