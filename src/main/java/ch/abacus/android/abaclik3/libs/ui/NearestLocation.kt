/*
 * Resolves a coordinate to a single EntityItem through a GooglePlacesProxy, using two chained
 * asynchronous calls. getNearestLocation asks the proxy for nearby suggestions, onNearbyFound
 * requests the details of the first suggestion, and onPlaceFound copies those details into an
 * EntityItem for the listener. The failure paths in the overrides (empty list, missing place id,
 * null place, call error) all report null to that same listener.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import ch.abacus.android.abaclik3.api.googleproxy.GooglePlacesProxy
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import okhttp3.ResponseBody
import java.util.UUID

class NearestLocation(context: Context) : GooglePlacesProxy.OnAPICallListener {

    var onNearestLocationListener: OnNearestLocationListener? = null

    interface OnNearestLocationListener {
        fun onNearLocationFound(item: EntityItem?)
    }

    override fun onPlaceFound(place: GooglePlacesProxy.GooglePlace?) {
        place?.let {
            val item = EntityItem()

            item.address = place.address
            item.number  = place.number
            item.postcode= place.postCode
            item.town    = place.town
            item.country = place.country
            item.coords  = GeoItem(place.lat, place.lng)
            item.name    = place.name

            onNearestLocationListener?.onNearLocationFound(item)
        } ?: run {
            onNearestLocationListener?.onNearLocationFound(null)
        }
    }

    override fun onNearbyFound(foundList: List<GooglePlacesProxy.GoogleSuggestion>) {
        // Only the first suggestion is used; a null or empty placeId is treated like no result.
        if (foundList.isNotEmpty() && !foundList[0].placeId.isNullOrEmpty()) {
            proxy.getPlace(foundList[0].placeId!!)
        } else {
            onNearestLocationListener?.onNearLocationFound(null)
        }
    }

    override fun onCallError(message: String?) {
        onNearestLocationListener?.onNearLocationFound(null)
    }
    override fun onPredictionsFound(predictions: List<GooglePlacesProxy.GoogleSuggestion>) {}
    override fun onGeoNearbyFound(callId: UUID, body: ResponseBody?) {}
    override fun onGeoRawPredictionsFound(body: ResponseBody?) {}

    /**
     * Declared after the callbacks but initialised at construction; registering this object routes
     * the proxy's results back into the overrides above.
     */
    private val proxy = GooglePlacesProxy(context).apply {
        setOnAPICallListener(this@NearestLocation)
    }

    fun getNearestLocation(latitude: Double, longitude: Double) = proxy.getNearby(latitude, longitude)
}
