/*
 * Sets up the expense detail map once Google Maps delivers it, choosing one of three modes from
 * the coordinates and the activity's item. Without coordinates the map view is hidden. If the item
 * has a destination address, DirectionsHelper is asked for a route from the coordinates to that
 * address, its results go to a route listener that is given this callback, and the camera frames
 * both points. Otherwise a single marker is placed and the camera zooms in. In both visible modes,
 * touch scrolling is turned off so drags do not pan the map.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.view.View
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.modules.routing.DirectionsHelper
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.max
import kotlin.math.min

internal class LocationMapReadyCallback(
    internal val activity: ExpensesDetailsActivity,
    internal val coords: LatLng?,
    private val mapView: MapView
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        when {
            // GONE also frees the map's layout space, so the page closes up around it.
            coords == null -> {
                mapView.visibility = View.GONE
            }
            activity.item.destinationAddress != null -> {
                val latLonFrom = coords
                val latLonTo = LatLng(activity.item.destinationAddress!!.latitude, activity.item.destinationAddress!!.longitude)
                val directionsHelper = DirectionsHelper(activity)
                directionsHelper.setJourneyPoints(latLonFrom, latLonTo)
                // The listener gets this callback, the map and the destination, so it can draw the
                // route when directions arrive asynchronously.
                val listener = ExpensesDetailsActivityRefreshLocationMapRouteListener(this, googleMap, latLonTo)
                directionsHelper.setOnDirectionsListener(listener)
                directionsHelper.getDirections()

                // compute region from two points
                val cornerSW = LatLng(min(latLonFrom.latitude, latLonTo.latitude), min(latLonFrom.longitude, latLonTo.longitude))
                // Example: from (47.0, 8.5) to (46.9, 8.6) gives SW (46.9, 8.5) and NE (47.0,
                // 8.6), which makes the bounds valid in any direction of travel.
                val cornerNE = LatLng(max(latLonFrom.latitude, latLonTo.latitude), max(latLonFrom.longitude, latLonTo.longitude))

                val mapHeight = activity.resources.getDimensionPixelSize(R.dimen.map_height)
                val displayMetrics = activity.resources.displayMetrics
                val mapWidth = displayMetrics.widthPixels

                // Giving the pixel size explicitly lets the bounds be applied before the map is
                // laid out, and the 50 px padding keeps both ends off the edges.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(cornerSW, cornerNE), mapWidth, mapHeight, 50))

                // disable scrolling with touch
                val settings = googleMap.uiSettings
                settings.setScrollGesturesEnabled(false)
            }
            else -> {
                val marker = GoogleMapsUtils.getMarker(activity, coords)
                googleMap.addMarker(marker)
                // Zoom level 15 centres the single marker at street scale.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coords, 15f))
                // disable scrolling with touch
                val settings = googleMap.uiSettings
                settings.setScrollGesturesEnabled(false)
            }
        }
    }
}
