/*
 * Lets the user place a circular zone on a Google map. It keeps a chosen centre and radius, draws
 * them as one circle with a labelled marker, and moves the camera to a zoom that fits the radius.
 * The object is handed to the map as its ready callback, and until onMapReady stores the map the
 * setters only record values. Once the map is ready, the device's last known location is fetched.
 * That fix becomes the centre only if none was chosen yet or setLocalLocation asked for it.
 */
package ch.abacus.android.abaclik3.modules.routing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color

import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik2.activity.zone.trigger.GeofenceDisabledUtils
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik3.R

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.log10

class ZoneEditor(private val context: Context) : OnMapReadyCallback {
    private var selectedLocation: LatLng? = null
    private var currentLocation: LatLng? = null
    /**
     * Set by setLocalLocation so the next fetched location replaces an existing centre; it is
     * cleared once used.
     */
    private var forceLocalLocation = false

    private var map: GoogleMap? = null

    private var currentRadius = 100.0
    private var currentZoom = 17f
    /**
     * Marker title, rebuilt only by setZoneRadius, so it stays empty until that is called.
     */
    private var radiusLabel = ""

    /**
     * Needs context to be an Activity, because the success listener is bound to it; with neither
     * location permission granted it returns without fetching.
     */
    private fun getCurrentPosition() {
        val fusedLocationClient = FusedLocationProviderClient(context)

        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        fusedLocationClient.lastLocation
            .addOnSuccessListener(context as Activity) { location ->
                if (location == null) return@addOnSuccessListener
                // A null last location leaves everything unchanged; otherwise the fix is stored
                // and may become the centre.
                currentLocation = LatLng(location.latitude, location.longitude)

                if (selectedLocation == null || forceLocalLocation) {
                    forceLocalLocation = false
                    selectedLocation = currentLocation
                    refreshMap()
                }
            }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        if (googleMap == null)
            return

        map = googleMap
        map!!.mapType = GoogleMap.MAP_TYPE_NORMAL

        // The fetch is asynchronous, so a preset centre is drawn right away below and is replaced
        // later only if setLocalLocation was called.
        getCurrentPosition()

        if (selectedLocation != null) {
            refreshMap()
        }
    }

    fun setZoneRadius(value: Double) {
        currentRadius = value
        // Formats only the whole-metre part with the default locale's grouping, e.g. 1500.7
        // becomes "1,500" in an English locale.
        val radiusText = (
            NumberFormat.getInstance(Locale.getDefault()) as DecimalFormat
        ).format(currentRadius.toInt())
        radiusLabel = context.getString(R.string.label_geofence_radius, radiusText)

        refreshMap()
    }

    fun getZoneRadius(): Double {
        return currentRadius
    }

    fun setZoneLocation(value: LatLng?) {
        selectedLocation = value
        refreshMap()
    }

    fun getZoneLocation(): LatLng? {
        return selectedLocation
    }

    fun setZoneTrigger(zoneTrigger: ZoneTrigger?) {
        if (zoneTrigger != null) {
            // A null trigger is ignored; otherwise the dialog is shown and the trigger's centre
            // and radius are applied and drawn.
            GeofenceDisabledUtils.showGeoFenceDisabledDialog(context)
            setZoneTrigger(
                LatLng(
                    zoneTrigger.geofenceLatitude,
                    zoneTrigger.geofenceLongitude
                ),
                zoneTrigger.geofenceRadius.toDouble()
            )
        }
    }

    fun setLocalLocation() {
        forceLocalLocation = true
        getCurrentPosition()
    }

    private fun setZoneTrigger(location: LatLng, radius: Double) {
        selectedLocation = location
        currentRadius = radius
        refreshMap()
    }

    private fun refreshMap() {
        val entityLatLng = selectedLocation ?: return
        val googleMap = map ?: return

        // Clearing first keeps a single circle and marker on the map.
        googleMap.clear()

        val circle = CircleOptions()
        circle.center(entityLatLng)
        circle.radius(currentRadius)
        circle.strokeColor(Color.argb(102, 255, 165, 0))
        circle.fillColor(Color.argb(51, 255, 165, 0))

        googleMap.addCircle(circle)

        val marker = MarkerOptions()
        marker.position(entityLatLng)
        marker.title(radiusLabel)

        // Opens the label at once instead of waiting for a tap on the marker.
        googleMap.addMarker(marker)?.showInfoWindow()

        // Move camera
        currentZoom = (19 - (log10(currentRadius / 25) / log10(2.0)).toInt()).toFloat()
        // Each doubling of the radius lowers the zoom by one, so the circle keeps a similar size
        // on screen: 100 gives 19 - log2(4) = 17, 200 gives 16, and 10 gives 19 - (-1) = 20
        // because toInt truncates toward zero.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(entityLatLng, currentZoom))
    }

    constructor(
        context: Context,
        defaultLoc: LatLng?
    ) : this(context) {
        // A preset centre is kept when the location fix arrives, unless setLocalLocation is
        // called.
        this.selectedLocation = defaultLoc
    }

    companion object {
        val DEFAULT_MAP_VIEW_CENTER_LOCATION: LatLng = LatLng(26.487007, -6.01652)
    }
}
