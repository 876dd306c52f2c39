/*
 * Static helpers for a map screen. LocationData unpacks origin, destination, distance and trip
 * options from an Intent, and the result methods turn that data into a saved GeoObject or Item.
 * The Geocoder wrappers translate between coordinates and addresses; they block while the lookup
 * runs and turn an IOException into an empty or null result instead of throwing. Missing
 * coordinates arrive as NaN, and the destination is checked for NaN before it is geocoded or
 * stored on an Item. getMarker renders the app's pin drawable into a bitmap for map markers.
 */
package ch.abacus.android.abaclik3.modules.routing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.db.DBHelper;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapsUtils {

	/**
	 * Mutable holder whose fields are all filled by its constructor.
	 */
	public static class LocationData {
		public Double latOrigin;
		public Double lonOrigin;
		public Address originAddress;
		public Double latDestination;
		public Double lonDestination;
		public Address destinationAddress;
		public Float distance;
		public int routeId;
		public String addOrigin;
		public String addDestination;
		public Boolean roundTrip;
		public String label;

		/**
		 * Geocodes the origin and, when present, the destination, so construction blocks on
		 * Geocoder lookups.
		 */
		public LocationData(Intent intent, Context context) {
			this.latOrigin = intent.getDoubleExtra(GoogleMapsActivity.LBS_EXTRA_ORIGIN_LATITUDE, Double.NaN);
			this.lonOrigin = intent.getDoubleExtra(GoogleMapsActivity.LBS_EXTRA_ORIGIN_LONGITUDE, Double.NaN);
			this.addOrigin = intent.getStringExtra(GoogleMapsActivity.LBS_EXTRA_ORIGIN_ADDRESS);
			this.originAddress = GoogleMapsUtils.getAddress(context, this.latOrigin, this.lonOrigin);

			this.latDestination = intent.getDoubleExtra(GoogleMapsActivity.LBS_EXTRA_DESTINATION_LATITUDE, Double.NaN);
			this.lonDestination = intent.getDoubleExtra(GoogleMapsActivity.LBS_EXTRA_DESTINATION_LONGITUDE, Double.NaN);
			this.addDestination = intent.getStringExtra(GoogleMapsActivity.LBS_EXTRA_DESTINATION_ADDRESS);
			// -1 when the Intent carries no route extra.
			this.routeId = intent.getIntExtra(GoogleMapsActivity.LBS_EXTRA_ROUTE, -1);

			if ( !this.latDestination.isNaN() && !this.lonDestination.isNaN()) {
				this.destinationAddress = GoogleMapsUtils.getAddress(context, this.latDestination, this.lonDestination);
			} else {
				this.destinationAddress = null;
			}


			// Divided by ten: an extra of 125 becomes 12.5, and a missing extra becomes 0.
			this.distance = (intent.getFloatExtra(GoogleMapsActivity.LBS_EXTRA_DISTANCE,0) / 10f);
			this.roundTrip = intent.getBooleanExtra(GoogleMapsActivity.LBS_EXTRA_ROUND_TRIP, false);

			// Joins the two addresses, so "A" and "B" give "A --> B", or "A <--> B" for a round
			// trip; without a destination the label is the origin address alone.
			this.label = this.addOrigin;
			if (this.addDestination != null) {
				if (this.roundTrip) {
					this.label = this.label + " <--> " + this.addDestination;
				} else {
					this.label = this.label + " --> " + this.addDestination;
				}
			}
		}
	}

	/**
	 * Stores the origin together with the trip label through insertOrUpdateGeoObject and returns
	 * that same object.
	 */
	public static GeoObject getSelectionResult(DBHelper mDbHelper, LocationData data) {

		GeoObject geoObject = new GeoObject();
		geoObject.setLatitude(data.latOrigin);
		geoObject.setLongitude(data.lonOrigin);
		geoObject.setStreet(data.addOrigin);
		geoObject.setName(data.label);

		mDbHelper.insertOrUpdateGeoObject(geoObject);

		return geoObject;
	}

	/**
	 * Zero is returned as null, so callers can tell "no distance" apart from a real value.
	 */
	public static Float getDistanceResult(LocationData data) {

		if (data.distance.floatValue() == 0) {
			return null;
		}

		return data.distance;
	}

	public static void setDestinationData(Item item, DBHelper mDbHelper, LocationData data) {

		if(data == null || item == null) return;
		// Without destination coordinates the item is left unchanged and is not saved.
		if(Double.isNaN(data.latDestination.doubleValue())) return;
		if(Double.isNaN(data.lonDestination.doubleValue())) return;

		item.setDestLat(data.latDestination);
		item.setDestLon(data.lonDestination);
		item.setQuantityUnitCode("km");
		// longValue truncates, so a distance of 12.9 is stored as 12.
		item.setQuantity(data.distance.longValue());

		mDbHelper.insertOrUpdateItem(item);
	}

	/**
	 * Returns the first address line of the best match, or an empty string when nothing is found
	 * or the lookup fails.
	 */
	public static String getAddressLine(Context context, Double lat, Double lon) {
		String addressLine = "";
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> list = geocoder.getFromLocation(lat, lon, 1);
			if (list != null && list.size() > 0) {
				Address addr = list.get(0);
				addressLine = addr.getAddressLine(0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			AbaLog.Companion.println("[GeoError] " + e.getMessage());
			return "";
		}
		return addressLine;
	}

	/**
	 * Same lookup as getAddressLine, but returns the whole Address, or null.
	 */
	public static Address getAddress(Context context, Double lat, Double lon) {
		Address address = null;
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> list = geocoder.getFromLocation(lat, lon, 1);
			if (list != null && list.size() > 0) {
				address = list.get(0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			AbaLog.Companion.println("[GeoError] " + e.getMessage());
			return null;
		}
		return address;
	}

	/**
	 * Looks up free text and returns {latitude, longitude} of the best match, or null when there
	 * is no match or the lookup fails.
	 */
	public static Double[] getCoords(Context context, String message) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> list = geocoder.getFromLocationName(message,1);
			if (list != null && list.size() > 0) {
				return new Double[]{list.get(0).getLatitude(), list.get(0).getLongitude()};
			}

		} catch (IOException e) {
			e.printStackTrace();
			AbaLog.Companion.println("[GeoError] " + e.getMessage());
			return null;
		}
		return null;
	}

	public static MarkerOptions getMarker(Context context, LatLng latlong) {
		return getMarker(context, latlong, null);
	}

	public static MarkerOptions getMarker(Context context, LatLng latlong, String label) {

		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_pin_map);
		// Draws the pin at its intrinsic size into a new bitmap, because the marker icon is
		// supplied as a bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		drawable.draw(canvas);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlong);
		// Centres the icon on the position instead of using the default bottom-centre anchor.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

		// Without a label the marker gets no title.
		if (label != null) {
			markerOptions.title(label);
		}

		return markerOptions;
	}
}
