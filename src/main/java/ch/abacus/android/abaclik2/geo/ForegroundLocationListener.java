package ch.abacus.android.abaclik2.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import ch.abacus.android.abaclik3.base.AbaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for performing foreground location data requests with an adjustable timeout.
 */
public abstract class ForegroundLocationListener {

	/**
	 * Logged with every start, stop and timeout message.
	 */
	private static final String TAG = ForegroundLocationListener.class.getName();

	private final Handler handler;
	private final LocationManager locationManager;
	private final List<LocationListener> locationListeners = new ArrayList<>();

	private Runnable timeoutRunnable;

	public ForegroundLocationListener(Handler handler, Context context) {
		this.handler = handler;
		this.locationManager =
				(LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True only while at least one provider accepted registration. If every provider threw
	 * SecurityException, this stays false even right after start().
	 */
	public boolean isStarted() {
		return !locationListeners.isEmpty();
	}

	/**
	 * Starts the location listening for the given event time intervals and timeout.
	 *
	 * @param providers      the requested location providers to use for listening
	 * @param minTimeInterval minimum time interval between location update events (in milliseconds)
	 * @param minDistance    minimum distance between location update events (in meters)
	 * @param timeout        amount of time until the location data update have to be received (in milliseconds)
	 */
	public void start(List<String> providers, long minTimeInterval, float minDistance, final long timeout) {
		// Clears earlier listeners and any pending timeout, so a repeated start never leaves two
		// sets of registrations. onStop fires here only if something was active.
		stop();
		AbaLog.Companion.v(TAG, "started with minTimeInterval=" + minTimeInterval + ", minDistance=" + minDistance + ", timeout=" + timeout);
		// Called even if no provider ends up registered. In that case no onStop follows, because
		// stop() only acts on a non-empty list.
		onStart();
		for (String provider : providers) {
			final LocationListenerProxy locationListener = new LocationListenerProxy(provider);
			try {
				locationManager.requestLocationUpdates(provider, minTimeInterval, minDistance, locationListener);
				locationListeners.add(locationListener);
			} catch (SecurityException e) {
				// A provider refused for lack of permission is skipped; the remaining providers
				// are still tried.
				AbaLog.Companion.v(TAG, "Location data access not permitted", e);
			}
		}
		// A negative timeout means listening until stop() is called. No timer is posted when
		// nothing was registered.
		if (!locationListeners.isEmpty() && timeout >= 0) {
			// Created once and reused so stop() can remove the same instance from the handler.
			if (timeoutRunnable == null) {
				timeoutRunnable = new Runnable() {
					@Override
					public void run() {
						AbaLog.Companion.i(TAG, "location listener timed out after " + timeout + " ms");
						stop();
					}
				};
			}
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	/**
	 * Starts the location listening for all providers of this device with the given event time intervals and timeout.
	 *
	 * @param minTimeInterval minimum time interval between location update events (in milliseconds)
	 * @param minDistance    minimum distance between location update events (in meters)
	 * @param timeout        amount of time until the location data update have to be received (in milliseconds)
	 */
	public void start(long minTimeInterval, float minDistance, final long timeout) {
		start(locationManager.getAllProviders(), minTimeInterval, minDistance, timeout);
	}

	/**
	 * Stops the location listening by removing the active listener and timeout.
	 */
	public void stop() {
		if (!locationListeners.isEmpty()) {
			AbaLog.Companion.v(TAG, "stopped");
			if (timeoutRunnable != null) {
				handler.removeCallbacks(timeoutRunnable);
			}
			for (LocationListener locationListener : locationListeners) {
				try {
					locationManager.removeUpdates(locationListener);
				} catch (SecurityException e) {
					AbaLog.Companion.v(TAG, "Location data access not permitted", e);
				}
			}
			// Emptying the list makes isStarted() false and turns further stop() calls into
			// no-ops.
			locationListeners.clear();
			onStop();
		}
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected void onLocationChanged(String provider, Location location) {
	}

	protected void onStatusChanged(String provider, int status, Bundle extras) {
	}

	protected void onProviderEnabled(String provider) {
	}

	protected void onProviderDisabled(String provider) {
	}

	/**
	 * One proxy per provider, so location callbacks carry the provider name they were registered
	 * for.
	 */
	private class LocationListenerProxy implements LocationListener {

		private final String provider;

		public LocationListenerProxy(String provider) {
			super();
			this.provider = provider;
		}

		@Override
		public void onLocationChanged(Location location) {
			ForegroundLocationListener.this.onLocationChanged(provider, location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			ForegroundLocationListener.this.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			ForegroundLocationListener.this.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			ForegroundLocationListener.this.onProviderDisabled(provider);
		}

	}

}
