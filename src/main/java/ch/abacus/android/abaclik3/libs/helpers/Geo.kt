/*
 * Tracks the device's best known location and turns it into place data through the Google Places
 * SDK and a proxy that makes the HTTP calls. init registers this class as the proxy's listener and
 * asks once for the last known fix. handleLocationChange keeps the better fix; each adopted fix
 * triggers a current-place lookup and a location callback. Nearby searches, name suggestions and
 * place-by-id lookups go out through the proxy, and their replies come back through the proxy
 * callbacks at the bottom. Parsed results are then passed on to the single OnLocationListener.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.googleproxy.GooglePlacesProxy
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.GeoItem

import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.Place.Field
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient

import java.util.ArrayList
import java.util.Comparator
import java.util.UUID

import kotlin.math.pow

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Main Geo integration class.
 */
class Geo constructor(private val context: Context) : GooglePlacesProxy.OnAPICallListener {
    /**
     * Shared by the nearby comparator and getPlaces, so whichever fix is current at comparison or
     * request time is the one used.
     */
    var currentBestLocation: Location? = null
    /**
     * Set by startNearbyCall, so it must be set before any nearby response is handled; replies
     * carrying another UUID are dropped.
     */
    lateinit private var nearbyCallUuid: UUID
    /**
     * Counts the nearby replies still due for the current call; the listener is notified when this
     * reaches zero.
     */
    private var nearbyCallNumber: Int = 0
    /**
     * Replies reach this class only after init has set it as the proxy's listener.
     */
    private val proxy: GooglePlacesProxy = GooglePlacesProxy(context)
    /**
     * Built during construction, so Places is set up with the key from resources before any
     * lookup.
     */
    private val placesClient: PlacesClient = initiateGooglePlaces()
    private var onLocationListener: OnLocationListener? = null
    /**
     * Replaced on every nearby call by a set ordered by distance from the current fix.
     */
    private var allNearby: MutableSet<GooglePlace> = sortedSetOf()
    private var lastKnownCurrentPlace: EntityItem? = null
    /**
     * Decides whether the next place reply is reported as the current place or as a normal lookup
     * result.
     */
    private var isCurrentPlaceUpdate = false
    private var initialized = false

    /**
     * Performing all initiation. Only succeeds after permission confirmation from user.
     */
    fun init() {
        // Repeated calls do nothing once a permission has been found and the lookup has started.
        if (initialized) {
            return
        }
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Either fine or coarse location access is enough here
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Set only once permission is there, so a call after the user grants it still starts.
        initialized = true
        // Asks once for the last known fix; a null result is ignored in handleLocationChange.
        fusedLocationClient.lastLocation.addOnSuccessListener({ location: Location? -> handleLocationChange(location) })
        proxy.onAPICallListener = this
    }

    /**
     * Requires both fine and coarse permission, unlike init, which accepts either one.
     */
    private fun hasPermissions(): Boolean {
        return (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun handleLocationChange(location: Location?) {
        if (location == null) {
            return
        }
        val bestLocation = this.currentBestLocation
        if (bestLocation == null) {
            this.currentBestLocation = location
        } else {
            // check if the new location is more accurate.
            val accuracyDelta = (location.accuracy - bestLocation.accuracy).toInt()
            // True for any fix with a later timestamp, by any amount.
            val isSignificantlyNewer = location.time - bestLocation.time > 0
            val isLessAccurate = accuracyDelta > 0
            val isMoreAccurate = accuracyDelta < 0
            // The difference is truncated to whole metres first, so a difference of 0.7 m counts
            // as neither more nor less accurate.
            val isSignificantlyLessAccurate = accuracyDelta > 100
            val isFromSameProvider = (location.provider == bestLocation.provider)

            // A fix more than 120000 ms newer wins even if it is less accurate. For example, a 50
            // m fix that arrives 150 s after a 10 m fix replaces it.
            if (location.time - bestLocation.time > TWO_MINUTES || isMoreAccurate) {
                currentBestLocation = location
            } else if (isSignificantlyNewer && !isLessAccurate) {
                currentBestLocation = location
            } else if (isSignificantlyNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                currentBestLocation = location
            }

        }
        // True when this fix was adopted above, so the place lookup and the callback run only for
        // fixes that became the best one.
        if ((currentBestLocation == location)) {
            getCurrentPlace()
            onLocationListener?.onLocationChanged(location.latitude, location.longitude)
        }
    }

    /**
     * Start a search for a place in relation to an entity.
     */
    fun getNearby(selectedType: NearbyType, entityItem: EntityItem) {
        // The entity must have coords, because the !! throws a NullPointerException when they are
        // null.
        val latitude = entityItem.coords!!.latitude
        val longitude = entityItem.coords!!.longitude
        getNearby(selectedType, latitude, longitude)
    }

    /**
     * Used for getting a place in relation to current geolication.
     */
    fun getNearby(selectedType: NearbyType) {
        // Does nothing when there is no fix yet.
        currentBestLocation?.run {
            getNearby(selectedType, latitude, longitude)
        }
    }

    /**
     * Given a type, latitude and longitude, search for matching place and allow for a listener
     * to follow up to this response.
     */
    private fun getNearby(type: NearbyType, latitude: Double, longitude: Double) {
        val nearbyCallId = UUID.randomUUID()
        // The expected reply count is stored before any request is sent, so even a quick reply is
        // counted against the right call.
        startNearbyCall(nearbyCallId, type.googleTypes.size)

        type.googleTypes.forEach {
            proxy.getGeoNearby(nearbyCallId, latitude, longitude, it)
        }
    }

    /**
     * Keeping track of number of search calls from nearby.
     */
    private fun startNearbyCall(nearbyCallUuid: UUID, nearbyCallNumber: Int) {
        this.nearbyCallUuid = nearbyCallUuid
        this.nearbyCallNumber = nearbyCallNumber
        // A new set drops the results of earlier calls. Because a sorted set treats equal
        // comparisons as duplicates, two places at exactly the same distance are kept only once.
        allNearby = sortedSetOf(Comparator<GooglePlace> { t1, t2 ->
            val distance1 =
                ((t1!!.latitude - (currentBestLocation?.latitude ?: 0.0)).pow(2))
                    .plus(((t1.longitude - (currentBestLocation?.longitude ?: 0.0)).pow(2)))
            // Squared planar distance in degrees: for a fix at (0,0), a place at (1,2) gives 1 + 4
            // = 5. Without a fix, both coordinates fall back to 0.0.
            val distance2 =
                ((t2!!.latitude - (currentBestLocation?.latitude ?: 0.0)).pow(2))
                    .plus(((t2.longitude - (currentBestLocation?.longitude ?: 0.0)).pow(2)))

            distance1.compareTo(distance2)
        })
    }

    /**
     * Parses response from calling geo nearby from service proxy.
     * Received by [GooglePlacesProxy.OnAPICallListener.onGeoNearbyFound]
     *
     * As the search a for one type is over, the number of nearby calls are reduced by one.
     * When number is zero, all responses have arrived and ont location listener is notified.
     *
     * @see [OnLocationListener.onNearbyPlaces]
     */
    private fun handleNearbyResponse(uuid: UUID, responseBody: ResponseBody?) {
        // Each getNearby call gets a fresh UUID, so replies from an older search cannot change the
        // current count or results.
        if (uuid != nearbyCallUuid) {
            return
        }
        // The count drops before parsing, so a null body or malformed JSON still counts as an
        // arrived reply.
        nearbyCallNumber--
        responseBody?.run {
            this.string()?.run {
                try {
                    val json = JSONObject(this).getJSONArray("results")
                    val newFound = ArrayList<GooglePlace>()
                    // An empty results array gives the range 0..-1, which adds nothing.
                    for (i in 0..(json.length() - 1)) {
                        val placeLocation = json.getJSONObject(i).getJSONObject("geometry")
                            .getJSONObject("location")
                        val id = json.getJSONObject(i).getString("place_id")
                        val name = json.getJSONObject(i).getString("name")
                        val address = json.getJSONObject(i).getString("vicinity")
                        val lat = placeLocation.getDouble("lat")
                        val lng = placeLocation.getDouble("lng")
                        newFound.add(GooglePlace(id, name, address, lat, lng))
                    }
                    allNearby.addAll(newFound)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // For a type with three Google types, the third reply triggers the callback with the
        // merged list, nearest first. A type with no Google types sets the count to 0 and sends no
        // requests, so no callback follows.
        if (nearbyCallNumber == 0) {
            onLocationListener?.onNearbyPlaces(allNearby.toList())
        }
    }

    fun getPlaces(name: String) {
        // Stays null when there is no fix, and it is then passed to the proxy as null.
        var location: String? = null
        this.currentBestLocation?.run {
            location = "${latitude},${longitude}"
        }
        // Predictions come back through onGeoRawPredictionsFound into handleSuggestionsResponse.
        proxy.getGeoNearbyPlaceSuggestions(location, name)
    }

    private fun getCurrentPlace() {
        // Both location permissions are needed; fine permission is checked again just before the
        // SDK call.
        if (!hasPermissions()) {
            return
        }

        // Create a FindCurrentPlaceRequest for the needed place fields.
        val request = FindCurrentPlaceRequest.newInstance(getPlaceFields())

        // Call findCurrentPlace and handle the response (first check that the user has granted permission).
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val placeResponse = placesClient.findCurrentPlace(request)
        placeResponse.addOnCompleteListener(object : OnCompleteListener<FindCurrentPlaceResponse> {
            override fun onComplete(task: Task<FindCurrentPlaceResponse>) {
                if (task.isSuccessful) {
                    try {
                        val response = task.getResult()
                        // Only the first place likelihood is used. Its id starts a proxy detail
                        // lookup flagged as a current-place update.
                        val place = response?.placeLikelihoods?.get(0)?.place
                        setEntityFromPlace(place)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }


    /**
     * A newly set listener is told the known fix at once instead of waiting for the next change.
     */
    fun setOnLocationListener(onLocationListener: OnLocationListener?) {
        this.onLocationListener = onLocationListener
        currentBestLocation?.let {
            onLocationListener?.onLocationChanged(it.latitude, it.longitude)
        }
    }


    private fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun initiateGooglePlaces(): PlacesClient {
        // Initialize Places.
        if (!Places.isInitialized()) {
            // Places is set up only once per process and uses the key from resources.
            val apiKey = context.getString(R.string.key_googleproxy)
            Places.initialize(context.applicationContext, apiKey)
        }
        return Places.createClient(context)
    }

    /**
     * Sets which place details the current-place request returns.
     */
    private fun getPlaceFields(): MutableList<Field> {
        val placeFields = ArrayList<Field>()

        // We need at least the address and id fields from the place
        placeFields.add(Field.ID)
        placeFields.add(Field.NAME)
        placeFields.add(Field.ADDRESS)
        placeFields.add(Field.LAT_LNG)
        return placeFields
    }

    fun getEntityFromPlaceId(placeId: String) {
        getEntityFromPlaceId(placeId, false)
    }

    /**
     * The flag is read by whichever place reply arrives next in handlePlaceResponse.
     */
    private fun getEntityFromPlaceId(placeId: String, isCurrentPlaceUpdate: Boolean) {
        this.isCurrentPlaceUpdate = isCurrentPlaceUpdate
        proxy.getPlace(placeId)
    }

    private fun handleSuggestionsResponse(responseBody: ResponseBody?) {
        responseBody?.run {
            this.string()?.run {
                try {
                    val json = JSONObject(this).getJSONArray("predictions")
                    val newFound = ArrayList<GooglePlace>()
                    for (i in 0..(json.length() - 1)) {
                        // The loop keeps running, but entries after the first ten are skipped; 15
                        // predictions give 10 suggestions.
                        if (newFound.size < MAX_SUGGESTIONS) {
                            val id = json.getJSONObject(i).getString("place_id")
                            val name = json.getJSONObject(i).getString("description")
                            // Suggestions carry only an id and a description; their address and
                            // coordinates stay empty or zero until getEntityFromPlaceId fetches
                            // the details.
                            newFound.add(GooglePlace(id, name, "", 0.0, 0.0))
                        }
                    }
                    this@Geo.onLocationListener?.onPlacesSuggested(newFound)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse error still produces a callback, with an empty list. A null body or
                    // null string produces no callback.
                    this@Geo.onLocationListener?.onPlacesSuggested(ArrayList())
                }
            }

        }
    }

    private fun handlePlaceResponse(place: GooglePlacesProxy.GooglePlace?) {
        place?.run {
            val placeItem = EntityItem()
            placeItem.address = this.address
            placeItem.number = this.number
            placeItem.postcode = this.postCode
            placeItem.town = this.town
            placeItem.country = this.country
            placeItem.coords = GeoItem(this.lat, this.lng)
            placeItem.name = this.name
            // The flag is cleared only after a current-place reply, so an ordinary lookup leaves
            // it as it was.
            if (isCurrentPlaceUpdate) {
                onLocationListener?.onCurrentPlaceUpdated(placeItem)
                isCurrentPlaceUpdate = false
                lastKnownCurrentPlace = placeItem
            } else {
                onLocationListener?.onPlaceFound(placeItem)
            }
        }
    }

    private fun setEntityFromPlace(place: Place?) {
        place?.run {
            this.id?.let {
                this@Geo.getEntityFromPlaceId(it, true)
            }
        }
    }

    /**
     * These proxy callbacks are left empty; results are taken from the raw-response and place
     * callbacks instead.
     */
    override fun onCallError(errorMessage: String?) {
    }

    override fun onPredictionsFound(predictions: MutableList<GooglePlacesProxy.GoogleSuggestion>) {
    }

    override fun onPlaceFound(place: GooglePlacesProxy.GooglePlace?) {
        handlePlaceResponse(place)
    }

    override fun onNearbyFound(foundList: MutableList<GooglePlacesProxy.GoogleSuggestion>) {
    }

    override fun onGeoRawPredictionsFound(response: ResponseBody?) {
        handleSuggestionsResponse(response)
    }

    override fun onGeoNearbyFound(callId: UUID, response: ResponseBody?) {
        handleNearbyResponse(callId, response)
    }

    companion object {
        /**
         * Compared with differences between Location.time values, which are in milliseconds: 1000
         * * 60 * 2 = 120000.
         */
        private const val TWO_MINUTES = 1000 * 60 * 2
        private const val MAX_SUGGESTIONS = 10
    }
}
