/*
 * Looks up a postal Address for a phone number through two Google Places web calls: a
 * find-by-phone request returns candidate place ids, then the first candidate's details are
 * fetched and GoogleAddressType turns them into an Address. Each call builds its own lenient Gson
 * and Retrofit service, and the synchronous lookup blocks the calling thread for both requests. A
 * separate probe checks whether a TCP connection to the API host can be opened.
 */
package ch.abacus.docscan.lookup

import android.location.Address

import ch.abacus.docscan.serialization.ScanPageGson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GooglePlacesClient {

    /**
     * Resolves the host and tries a TCP connect on port 443 with a 2000 ms timeout. Any
     * IOException, including a failed DNS lookup or a timeout, gives false, and use closes the
     * socket either way.
     */
    fun checkConnectivity(): Boolean {
        return try {
            val address = InetAddress.getByName(HOST)
            val inetSocketAddress = InetSocketAddress(address.hostAddress, 443)
            Socket().use { it.connect(inetSocketAddress, 2000) }
            true
        } catch (ex: IOException) {
            false
        }
    }

    fun getGooglePlacesIdCall(phone: String): Call<GooglePlaceIdResults> {
        // A fresh Gson() is used inside the adapter so deserializing does not call this registered
        // adapter again and recurse.
        val deserializer = JsonDeserializer<GooglePlacesResult> { json, _, _ ->
            Gson().fromJson(json, GooglePlacesResult::class.java)
        }
        val gson = GsonBuilder()
                .registerTypeAdapter(GooglePlacesResult::class.java, deserializer)
                .setLenient()
                .create()
        val googlePlacesApi = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create<GooglePlacesApi>(GooglePlacesApi::class.java)
        // The Call is only built here, not executed; its response lists candidates carrying place
        // ids.
        return googlePlacesApi.getGooglePlacesResults(KEY, "phonenumber", phone)
    }

    fun getGooglePlacesCall(id: String): Call<GooglePlacesResult> {
        val deserializer = JsonDeserializer<GooglePlacesResult> { json, _, _ ->
            Gson().fromJson(json, GooglePlacesResult::class.java)
        }
        val gson = GsonBuilder()
                .registerTypeAdapter(GooglePlacesResult::class.java, deserializer)
                .setLenient()
                .create()
        val googlePlacesApi = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create<GooglePlacesApi>(GooglePlacesApi::class.java)
        // Limits the details response to the fields that Result maps.
        return googlePlacesApi.getGooglePlacesFromId(KEY, id,
                "name,address_component,type,international_phone_number")
    }

    /**
     * Returns null when either response body is null, such as on an HTTP error status, or when
     * there are no candidates. Network failures from execute propagate as IOException.
     */
    @Throws(IOException::class)
    fun getGooglePlacesResultSync(phoneNumber: String): Address? {
        fun checkGooglePlacesCall(googlePlaceIdResult: GooglePlaceIdResults): Address? {
            return googlePlaceIdResult.let {
                it.candidates
                        ?.firstOrNull()
                        ?.let { id ->
                            getGooglePlacesCall(id.place_id)
                                    .execute()
                                    .body()
                                    ?.let { googleResults -> GoogleAddressType.toAddress(googleResults.result) }
                        }
            }
        }
        return getGooglePlacesIdCall(phoneNumber).execute().body()?.let { checkGooglePlacesCall(it) }
    }

    companion object {
        internal const val HOST = "maps.googleapis.com"
        internal const val BASE_URL = "https://$HOST/"
        internal const val KEY = "YOUR_GOOGLE_PLACES_API_KEY"

        /**
         * Function for deserialize objects with Gson
         */
        inline fun <reified T> fromJson(json: String): T {
            // The anonymous TypeToken subclass keeps the full generic type of the reified T, so a
            // type like List<Foo> keeps its element type.
            return ScanPageGson.gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        }
    }
}
