/*
 * Fetches driving routes between two coordinate pairs from a directions service behind a
 * configured proxy, and turns the JSON reply into Route objects with a distance and a list of
 * points. The constructor builds one Retrofit client and reads the log-calls preference and the
 * device language once. After that, getRoutes can be called any number of times. Each call runs
 * asynchronously and reports to onAPICallListener: onRoutesFound gets the list, and onCallError
 * goes through handleError. Set the listener before the response arrives, because a successful
 * reply that finds no listener is dropped.
 */
package ch.abacus.android.abaclik3.api.googleproxy

import android.content.Context
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik3.R
import com.google.maps.android.PolyUtil
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class GoogleDirectionsProxy(context: Context) {

    /**
     * This is resolved from Koin when the object is built, so Koin must already be started before
     * this class is constructed.
     */
    private var preferenceManager: AbaCliKPreferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager::class.java)

    /**
     * Retrofit requires a base URL that ends in a slash, and the relative path "json" on getRoute
     * resolves against it.
     */
    private val BASE_URL = context.getString(R.string.url_googleproxy) + "/maps/api/directions/"
    private val apiKey = context.getString(R.string.key_googleproxy)
    /**
     * This is replaced in init, so the empty value is never sent.
     */
    private var language = ""
    private val retrofit: Retrofit
    private val apiLib: ApiLibrary

    interface OnAPICallListener {
        fun onRoutesFound(routes: ArrayList<Route>)
        fun onCallError(message: String)
    }

    data class Coords (
        var latitude: Double,
        var longitude: Double
    ) {
       /**
        * Formats as "lat,lng" using Kotlin's Double formatting; for example, 47.5 and 8.25 give
        * "47.5,8.25".
        */
       fun getCoordsStr(): String {
           return "$latitude,$longitude"
       }
    }

    /**
     * distance holds the first leg's distance "value". points comes from the decoded overview
     * polyline, or from the step start locations when the polyline is empty.
     */
    data class Route (
        var distance: Int = 0,
        var polyline: String? = null,
        var points: ArrayList<Coords> = ArrayList()
    )

    /**
     * The call returns the raw response body as a String. onResponse parses that body with
     * org.json.
     */
    private interface ApiLibrary {
        @GET("json")
        fun getRoute(@Query("origin") origin: String,
                        @Query("destination") destination: String,
                        @Query("mode") mode: String,
                        @Query("alternatives") alternatives: String,
                        @Query("language") language: String,
                        @Query("key") key: String
        ): Call<String>
    }

    var onAPICallListener: OnAPICallListener? = null

    init {
        val builder = Retrofit.Builder()
        builder.baseUrl(BASE_URL)
        // Scalars is registered before Gson because Retrofit uses the first factory that can
        // handle a type, so Call<String> gets the raw body unparsed.
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create())

        // Only when this preference is on does Retrofit get a custom OkHttp client that logs full
        // request and response bodies. Otherwise it keeps its default client.
        if (preferenceManager.getBoolean(R.string.pref_key_log_api_calls)) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(loggingInterceptor)
            builder.client(okHttpClientBuilder.build())
        }
        // If the default locale has a blank language code, "en" is sent instead.
        language = if (Locale.getDefault().language.isNullOrBlank()) "en" else Locale.getDefault().language

        retrofit = builder.build()
        apiLib = retrofit.create(ApiLibrary::class.java)
    }

    /**
     * limit caps how many routes are passed to the listener. Any value below 1 is treated as 1.
     */
    fun getRoutes(origin: Coords, destination: Coords, limit: Int = 5) {
        // alternatives is "true" so the service may return several routes for limit to trim.
        val call_getRoute = apiLib.getRoute(origin.getCoordsStr(), destination.getCoordsStr(), "driving", "true", this.language, this.apiKey)
        call_getRoute.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, throwable: Throwable) {
                handleError(throwable.message.toString())
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (onAPICallListener == null) return
                try {
                    val routesResult = ArrayList<Route>()
                    var maxRoutes = limit
                    val resBody = response.body()
                    if (resBody != null) {
                        val jsonObj = JSONObject(resBody)
                        val routes = jsonObj.getJSONArray("routes")
                        // Worked example: with limit 2 and 3 routes, the loop leaves maxRoutes at
                        // 1, then 0, then -1, and breaks at i=2, so 2 routes are returned.
                        if (maxRoutes < 1) maxRoutes = 1
                        for (i in 0 until routes.length()) {
                            if (--maxRoutes < 0) {
                                break
                            }
                            val route = Route()
                            val legs = routes.getJSONObject(i).getJSONArray("legs")
                            // Only legs[0] is read, both for the distance and for the fallback
                            // steps.
                            route.distance = legs.getJSONObject(0).getJSONObject("distance").getInt("value")
                            route.polyline = routes.getJSONObject(i).getJSONObject("overview_polyline").getString("points")
                            // getString throws when "points" is missing, so this branch runs only
                            // for an empty string.
                            if (route.polyline.isNullOrEmpty()) {
                                // Without an overview polyline, fall back to the start locations of the first leg's steps
                                val steps = legs.getJSONObject(0).getJSONArray("steps")
                                for (s in 0 until steps.length()) {
                                    route.points.add(Coords(steps.getJSONObject(s).getJSONObject("start_location").getDouble("lat"),
                                        steps.getJSONObject(s).getJSONObject("start_location").getDouble("lng")))
                                }
                            } else {
                                val pointList = PolyUtil.decode(route.polyline)
                                for (p in pointList) {
                                    route.points.add(Coords(p.latitude, p.longitude))
                                }
                            }
                            routesResult.add(route)
                        }
                    }
                    // A null body skips parsing, and the listener gets an empty list instead of an
                    // error.
                    onAPICallListener?.onRoutesFound(routesResult)
                } catch (e: Exception) {
                    // A reply without "routes", or with any other expected key missing, throws a
                    // JSON exception here and is reported as an error.
                    handleError(e.message)
                }
            }
        })
    }

    private fun handleError(errMsg: String?) {
        // A null message becomes "Unspecified.". From onFailure, though, a null throwable message
        // arrives as the text "null".
        onAPICallListener?.onCallError("Error! " + (errMsg ?: "Unspecified."))
    }
}
