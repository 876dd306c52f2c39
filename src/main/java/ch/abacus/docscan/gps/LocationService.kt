/*
 * Runs a foreground service that records GPS positions once a bound client calls startTracking.
 * Each fix's latitude and longitude are stored through the Koin-injected LocationRepository.
 * onCreate promotes the service to the foreground with a silent ongoing notification on its own
 * channel. Clients reach the instance through the binder returned by onBind. startTracking first
 * unregisters any earlier listener so only one listener receives updates, and stopTracking or
 * onDestroy unregisters it. The LocationManager is fetched lazily and cached for later calls.
 */
package ch.abacus.docscan.gps

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import ch.abacus.docscan.room.gps.LocationRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

class LocationService() : Service(), KoinComponent {

    companion object {
        private const val TAG = "BackgroundLocationServi"
        /**
         * Minimum time between GPS updates in milliseconds: 1000 * 60 * 5 = 300000 ms, five
         * minutes.
         */
        private const val LOCATION_INTERVAL = 1000 * 60 * 5
        /**
         * Minimum movement in metres before a new fix is delivered; it is passed to
         * requestLocationUpdates as a float.
         */
        private const val LOCATION_DISTANCE = 10
    }

    private val locationRepository: LocationRepository by inject()
    /**
     * Set only after requestLocationUpdates succeeds, so startTracking and onDestroy can
     * unregister the listener that is currently active.
     */
    private var locationListener: LocationListener? = null
    private var locationManager: LocationManager? = null

    private val binder = LocationServiceBinder()

    /**
     * A bound client casts the IBinder from onBind to this type and calls getService to reach
     * startTracking and stopTracking directly.
     */
    inner class LocationServiceBinder : Binder() {
        fun getService(): LocationService = this@LocationService
    }

    override fun onBind(arg0: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // With START_NOT_STICKY, if the system kills the process, the service is not recreated
        // until it is started again.
        return START_NOT_STICKY
    }

    override fun onCreate() {
        Log.i(TAG, "onCreate")
        // Promotes the service to the foreground with the ongoing notification built by
        // getNotification.
        startForeground(12345678, getNotification())
    }

    override fun onDestroy() {
        super.onDestroy()
        if (locationManager != null) {
            try {
                // Failures during removal are logged and ignored, so destruction continues.
                locationManager?.removeUpdates(locationListener!!)
            } catch (ex: Exception) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex)
            }

        }
    }

    private fun initializeLocationManager() {
        if (locationManager == null) {
            locationManager =
                applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
    }

    fun startTracking() {
        initializeLocationManager()
        // Unregisters the previous listener so that repeated calls leave a single active listener.
        this.locationListener?.let { locationManager?.removeUpdates(it) }

        val locationListener = LocationListener(LocationManager.GPS_PROVIDER)

        try {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, LOCATION_INTERVAL.toLong(),
                LOCATION_DISTANCE.toFloat(), locationListener
            )
            // Stored only on success. A SecurityException (for example, missing location
            // permission) or an IllegalArgumentException leaves tracking off and logs nothing.
            this.locationListener = locationListener
        } catch (ex: java.lang.SecurityException) {
        } catch (ex: IllegalArgumentException) {
        }
    }

    fun stopTracking() {
        // Unregisters the listener through onDestroy. The service itself keeps running in the
        // foreground.
        onDestroy()
    }

    private fun getNotification(): Notification {

        // Notification channels exist only from Android O (API 26), so older versions build the
        // notification without creating one.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel("my_service", "Receipt Location Tracker Service")
            } else {
                ""
            }

        val notificationBuilder = NotificationCompat.Builder(this, channelId )
        // Ongoing, minimum priority and the service category keep the notification persistent but
        // low in the shade.
        return notificationBuilder.setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        // IMPORTANCE_NONE and private lock-screen visibility keep the channel silent. The id is
        // returned so the builder can use it.
        val importance = NotificationManager.IMPORTANCE_NONE
        val chan = NotificationChannel(channelId, channelName, importance)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(chan)
        return channelId
    }


    /**
     * Receives fixes from the GPS provider and writes each fix's latitude and longitude to the
     * repository. Provider and status changes are only logged.
     */
    private inner class LocationListener(provider: String) : android.location.LocationListener {

        private val TAG = "LocationListener"
        private var lastLocation = Location(provider)

        override fun onLocationChanged(location: Location) {
            lastLocation = location
            Log.i(TAG, "LocationChanged: $location")
            val locationEntity = LocationEntity()
            locationEntity.latitude = location.latitude
            locationEntity.longitude = location.longitude
            locationRepository.insertLocation(locationEntity)
        }

        override fun onProviderDisabled(provider: String) {
            Log.e(TAG, "onProviderDisabled: $provider")
        }

        override fun onProviderEnabled(provider: String) {
            Log.e(TAG, "onProviderEnabled: $provider")
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            Log.e(TAG, "onStatusChanged: $status")
        }
    }
}
