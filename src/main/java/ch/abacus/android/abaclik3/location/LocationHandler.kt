/*
 * Tracks the device position with a ForegroundLocationListener and sends each new fix to
 * NominatimService as a reverse-geocoding request. The constructor starts listening right away
 * when the location permissions are granted; otherwise startLocationHandler has to be called
 * later. Two pieces of state are kept apart: latestLocation holds the last raw coordinates and is
 * used to skip repeated fixes, while currentLocation holds the address that handleGeoObject stores
 * from a GeoObjectDto. cleanupGeoService clears both and stops a running listener, so that a later
 * startLocationHandler builds a new one.
 */
package ch.abacus.android.abaclik3.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.geo.ForegroundLocationListener
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimService
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.persistence.Convert
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import com.google.android.gms.maps.model.LatLng
import org.koin.core.KoinComponent
import org.koin.core.inject

class LocationHandler(private val context: Context)
    : KoinComponent {
    val preferenceManager: AbaCliKPreferenceManager by inject()
    private val permissionsHelper: PermissionsHelper by inject()
    private var foregroundLocationListener: ForegroundLocationListener? = null
    private var maxLocationAge: Long = 0
    private var nominatimIntent: Intent? = null
    private var currentLocation: GeoObject? = null
    private var locationManager: LocationManager? = null
    var latestLocation: LatLng? = null
    val permissions = arrayOf<String>(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    init {
        // Without the permissions nothing is started here, and a caller must call
        // startLocationHandler once access is granted.
        if (permissionsHelper.isPermissionGranted(permissions, false)) {
            startLocationHandler()
        } else {
            AbaLog.println("*** permissions not granted")
        }
    }

    fun startLocationHandler() {
        AbaLog.println("Location: start location handler")
        // A non-null listener means setup already happened, so repeated calls do not create a
        // second listener or a second stream of updates.
        if (foregroundLocationListener == null) {
            createForegroundListener()
            startForegroundLocationListener()
        } else {
            AbaLog.println("Location: service already running, ignoring setup")
        }
    }

    /**
     * A null DTO is ignored, and the previously stored address stays in place.
     */
    fun handleGeoObject(geoObjectDto: GeoObjectDto?) {
        geoObjectDto?.let {
            currentLocation = Convert.geoObjectFromDto(geoObjectDto)
            AbaLog.println("*********** Location: " + currentLocation?.street + " " + currentLocation?.city)
        }
    }

    private fun createForegroundListener() {
        val handler = Handler(Looper.getMainLooper())
        foregroundLocationListener = object : ForegroundLocationListener(handler, context) {
            override fun onLocationChanged(provider: String, location: Location) {
                super.onLocationChanged(provider, location)

                val latLng = LatLng(location.latitude, location.longitude)
                // LatLng equality compares the exact latitude and longitude, so a fix at 47.1, 8.5
                // followed by another at 47.1, 8.5 is skipped, while any change in either value
                // starts a new lookup.
                if(latestLocation != null && latLng == latestLocation){
                    AbaLog.println("Location already found, skipping reverse geocoding")
                    return
                } else {
                    latestLocation = latLng
                }

                // Any earlier lookup is stopped first, so only the request for the newest
                // coordinates keeps running.
                if (nominatimIntent != null) {
                    context.stopService(nominatimIntent)
                }

                // fetch nearest address from nominatim
                nominatimIntent = NominatimService.createReverseGeocodingIntent(
                    context,
                    latLng.latitude,
                    latLng.longitude
                )
                // startService can throw, for example when the app may not start services from the
                // background. The error is logged, and latestLocation is cleared so the next fix
                // tries again.
                try {
                    context.startService(nominatimIntent)
                } catch (e: Exception) {
                    AbaLog.println("Location Error: ${e.message}")
                    latestLocation = null
                }
            }
        }
    }

    private fun startForegroundLocationListener() {
        // The preference is multiplied by 1000, so a stored value of 30 becomes 30000. This local
        // value shadows the field until initGeoService copies it over.
        val maxLocationAge =
            1000 * preferenceManager.getLong(R.string.pref_key_max_location_age)
        val locationManager =
            context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // This stores the listener, the manager and the age in the fields. Passing the field's own
        // listener back in leaves it unchanged.
        initGeoService(foregroundLocationListener, locationManager, maxLocationAge)

        foregroundLocationListener?.let {
            if (!it.isStarted) {
                AbaLog.println("Location: startGeoService")
                // Updates are requested from every provider the manager reports, with the interval
                // argument set to one second.
                foregroundLocationListener?.start(
                    locationManager.allProviders,
                    1 * DateUtils.SECOND_IN_MILLIS,
                    10f,
                    -1
                )
            } else {
                AbaLog.println("Location: geoService already started")
            }
        }
    }

    /**
     * The listener is stopped and dropped only when it has been started. Setting it to null lets
     * the next startLocationHandler create a fresh one.
     */
    fun cleanupGeoService() {
        AbaLog.println("Location: cleanupGeoService")
        currentLocation = null
        latestLocation = null
        foregroundLocationListener?.let {
            if (it.isStarted) {
                it.stop()
                foregroundLocationListener = null
            }
        }
    }

    private fun initGeoService(
        foregroundLocationListener: ForegroundLocationListener?,
        locationManager: LocationManager?,
        maxLocationAge: Long
    ) {
        AbaLog.println("Location: initGeoService")
        this.foregroundLocationListener = foregroundLocationListener
        this.locationManager = locationManager
        this.maxLocationAge = maxLocationAge
    }

    /**
     * This returns the geocoded address from handleGeoObject, not the raw coordinates in
     * latestLocation.
     */
    fun getLatestLocation(): GeoObject? {
        return currentLocation
    }
}
