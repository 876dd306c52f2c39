/*
 * Map-ready route built from a list of "lat"/"lng" string maps and a distance in metres. The
 * constructor parses the points once into polyline options, a bounding box and a label marker
 * placed at the middle point. The Polyline and Marker fields hold whatever objects callers pass to
 * the setters. The option getters return the stored objects themselves, applying the gray colour
 * and the distance title again on each call.
 */
package ch.abacus.android.abaclik3.modules.routing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Route {
	private final long distance;
	private final LatLngBounds bounds;
	private final PolylineOptions polylineOptions;

	private Polyline polyline;
	private Marker label;
	
	private String json;
	private MarkerOptions labelOptions;

	private String originAddress;
	private String destinationAddress;
	
	private static final float ROUTE_WIDTH = 15.0f;
	private static final int INACTIVE_ROUTE_COLOR = Color.GRAY;
	
	/**
	 * Needs at least one point, because LatLngBounds.Builder.build throws when nothing was
	 * included; each "lat" and "lng" value must also parse as a double.
	 */
	public Route(List<HashMap<String,String>> route, long distance) {
		this.distance = distance;
		
		// Traversing through all the route and set it all together
		ArrayList<LatLng> latlngs = new ArrayList<>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (HashMap<String,String> point : route) {
			double lat = Double.parseDouble(point.get("lat"));
			double lng = Double.parseDouble(point.get("lng"));
			LatLng latlng = new LatLng(lat, lng);
			builder.include(latlng);

			// add point to line
			latlngs.add(latlng);
		}

		// set bounds
		bounds = builder.build();

		// set polyline
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.addAll(latlngs);
		polylineOptions.width(ROUTE_WIDTH);
		this.polylineOptions = polylineOptions;

		// setup label options
		List<LatLng> points = getPolylineOptions().getPoints();
	
		if (points.size() > 0) {
			// Middle point by index: with 5 points it is index 2, and with 4 points it is also
			// index 2.
			LatLng point = points.get(points.size() / 2);
	
			// A new ARGB_8888 bitmap starts out fully transparent, so the label marker shows no
			// icon and only carries its title.
			Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
	
			MarkerOptions labelOptions = new MarkerOptions();
			labelOptions.title(formatDistance(distance));
			labelOptions.position(point);
			labelOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			// Drawn above markers that have a lower z-index.
			labelOptions.zIndex(1.5f);
	
			this.labelOptions = labelOptions;
		}
	 
	}

	/**
	 * Integer division rounds down, so 12,999 m gives "12 km" and anything under 1,000 m gives "0
	 * km".
	 */
	private String formatDistance(long meters) {
		return meters / 1000 + " km";
	}

	/**
	 * Returns the stored options rather than a copy, after setting the gray colour on them.
	 */
	public PolylineOptions getPolylineOptions() {
		PolylineOptions options = polylineOptions;
		options.color(INACTIVE_ROUTE_COLOR);
		return options;
	}
	
	/**
	 * Returns the stored options rather than a copy, with the title reset to the formatted
	 * distance.
	 */
	public MarkerOptions getLabelOptions() {
		MarkerOptions options = labelOptions;
		
		if(options != null)
			options.title(formatDistance(distance));
		
		return options;
	}

	public Marker getLabel() {
		return label;
	}

	public void setLabel(Marker label) {
		this.label = label;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public String getJSON() {
		return json;
	}

	public long getDistance() {
		return distance;
	}

	public Polyline getPolyline() {
		return polyline;
	}

	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}
	
	public String getOriginAddress() {
		return this.originAddress;
	}

	public void setOriginAddress(String originAddress) {
		this.originAddress = originAddress;
	}

	public String getDestinationAddress() {
		return this.destinationAddress;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	
}
