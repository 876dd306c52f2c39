/*
 * Serializable route holding decoded path points plus the endpoints and distance of each leg. It
 * is built either from a directions client route, by decoding its overview polyline and copying
 * each leg, or from the JSON text that toString writes, so toString and the string constructor
 * form a round trip. The JSON has a "decoded_path" array of {"lat","lon"} objects and a "legs"
 * array of objects with start_lat, start_lon, end_lat, end_lon and distance_meters. encodedPath
 * holds the decoded coordinates.
 */
package ch.abacus.android.abaclik3.modules.routing;

import ch.abacus.android.abaclik3.base.AbaLog;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleRoute implements Serializable {
	ArrayList<LatLng> encodedPath = new ArrayList<>();
	ArrayList<Leg> legs = new ArrayList<>();

	public GoogleRoute(DirectionsRoute route) {
		try {
			// Converts each point from the client library's LatLng into the map library's LatLng.
			for (com.google.maps.model.LatLng point : route.overviewPolyline.decodePath()) {
				encodedPath.add(new LatLng(point.lat, point.lng));
			}
		} catch (NullPointerException e) {
			StringBuffer exceptionString = new StringBuffer(e.getMessage() + " [");
			exceptionString.append("routeNull: " + (route == null) + "][");
			exceptionString.append("overviewPolylineNull: " + (route.overviewPolyline == null) + "]");
			AbaLog.Companion.e("CLIKA-670", exceptionString.toString());
		}

	        for (DirectionsLeg leg : route.legs) {
	            Leg routeLeg = new Leg();
	            routeLeg.start_lat = leg.startLocation.lat;
	            routeLeg.start_lon = leg.startLocation.lng;
	            routeLeg.end_lat = leg.endLocation.lat;
	            routeLeg.end_lon = leg.endLocation.lng;
	            // Distances are kept in whole metres.
	            routeLeg.distance_meters = leg.distance.inMeters;
	            legs.add(routeLeg);
	        }
    }

	/**
	 * Reads the format that toString writes.
	 */
	public GoogleRoute(String clikCompatibleString) {
		try {

			JSONObject reader = new JSONObject(clikCompatibleString);

			JSONArray decodedPath = reader.getJSONArray("decoded_path");

			for (int i = 0; i < decodedPath.length(); i++) {

				// A malformed point is skipped and the remaining points are still read; legs below
				// are handled the same way.
				try {

					JSONObject path = decodedPath.getJSONObject(i);
					encodedPath.add(new LatLng(path.getDouble("lat"), path.getDouble("lon")));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			JSONArray legsArray = reader.getJSONArray("legs");

			for (int i = 0; i < legsArray.length(); i++) {

				try {
					JSONObject object = legsArray.getJSONObject(i);

					Leg leg = new Leg();
					leg.start_lat = object.getDouble("start_lat");
					leg.start_lon = object.getDouble("start_lon");
					leg.end_lat = object.getDouble("end_lat");
					leg.end_lon = object.getDouble("end_lon");
					leg.distance_meters = object.getLong("distance_meters");

					legs.add(leg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			AbaLog.Companion.println("[JSONException] " + e.getMessage());
		}
	}

	/**
	 * Returns the internal list, so changes the caller makes alter this route.
	 */
	public List<LatLng> getEncodedPath() {
		return encodedPath;
	}

	public List<Leg> getLegs() {
		return legs;
	}

	/**
	 * Coordinates in degrees and distance in metres, copied from a directions leg or read from
	 * JSON.
	 */
	public class Leg {
		public Double start_lat;
		public Double start_lon;
		public Double end_lat;
		public Double end_lon;
		public long distance_meters;
	}

	/**
	 * Writes the JSON that the string constructor reads; an entry that fails to serialise is left
	 * out instead of aborting the whole result.
	 */
	@Override
	public String toString() {

		JSONObject writer = new JSONObject();

		JSONArray decodedPath = new JSONArray();

		for (LatLng point : encodedPath) {

			try {
				JSONObject object = new JSONObject();
				object.put("lat", point.latitude);
				object.put("lon", point.longitude);

				decodedPath.put(object);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			writer.put("decoded_path", decodedPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray legsArray = new JSONArray();

		for (Leg leg : legs) {

			try {
				JSONObject object = new JSONObject();
				object.put("start_lat", leg.start_lat);
				object.put("start_lon", leg.start_lon);
				object.put("end_lat", leg.end_lat);
				object.put("end_lon", leg.end_lon);
				object.put("distance_meters", leg.distance_meters);

				legsArray.put(object);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			writer.put("legs", legsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return writer.toString();

	}
}
