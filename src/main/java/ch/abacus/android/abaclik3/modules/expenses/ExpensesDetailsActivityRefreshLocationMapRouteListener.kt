/*
 * Draws a directions result on the expense map. It picks the route whose distance is closest to
 * ten times the first payment's amount, colors that polyline with the expenses accent, and adds
 * markers at the owner's coordinates and at the destination. An empty route list or the not-found
 * callback leaves the map unchanged.
 */
package ch.abacus.android.abaclik3.modules.expenses

import androidx.core.content.ContextCompat
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.modules.routing.DirectionsHelper
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import ch.abacus.android.abaclik3.modules.routing.Route
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs

internal class ExpensesDetailsActivityRefreshLocationMapRouteListener(
    private val owner: LocationMapReadyCallback,
    private val googleMap: GoogleMap,
    private val destCoords: LatLng
) : DirectionsHelper.OnDirectionsListener {
    override fun onRoutesFound(routes: MutableList<Route>) {
        if (routes.isNotEmpty()) {
            var proposedRouteIdx = 0
            // This starting gap of 1,000,000 means a later route is chosen only if its gap is
            // smaller, and without a payment route 0 is kept.
            var proposedRouteDistance = 1000000
            // Pick the route whose distance best matches the entered payment amount
            if (owner.activity.item.payments[0] != null) {
                for (routeIdx in routes.indices) {
                    val proposedAmount = owner.activity.item.payments[0]?.amount!! * 10
                    val routeDistance = routes[routeIdx].distance
                    // For example, an amount of 12.5 gives 125, and routes of 3000 and 200 give
                    // gaps of 2875 and 75, so index 1 wins.
                    if (abs(proposedAmount - routeDistance).toInt() < proposedRouteDistance) {
                        proposedRouteIdx = routeIdx
                        proposedRouteDistance = abs(proposedAmount - routeDistance).toInt()
                    }
                }
            }
            val polylineOptions = routes[proposedRouteIdx].polylineOptions
            polylineOptions.color(ContextCompat.getColor(owner.activity, R.color.expenses_accent))
            googleMap.addPolyline(polylineOptions)
            googleMap.addMarker(GoogleMapsUtils.getMarker(owner.activity.applicationContext, owner.coords))
            googleMap.addMarker(GoogleMapsUtils.getMarker(owner.activity.applicationContext, destCoords))
        }
    }
    override fun onRoutesNotFound() {}
}
