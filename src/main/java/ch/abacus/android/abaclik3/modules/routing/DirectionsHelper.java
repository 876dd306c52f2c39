/*
 * Asks a directions proxy for routes between two points and passes them to a listener as Route
 * objects ready to draw on a map. setJourneyPoints must be called before getDirections, which
 * otherwise does nothing and fires no callback. The points of each proxy route are rewritten as
 * maps with string "lat" and "lng" entries, the shape that Route parses back into coordinates.
 */
package ch.abacus.android.abaclik3.modules.routing;

import android.content.Context;

import ch.abacus.android.abaclik3.api.googleproxy.GoogleDirectionsProxy;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectionsHelper {

	private final GoogleDirectionsProxy proxy;

	/**
	 * Both stay null until setJourneyPoints is called, and getDirections checks them before
	 * requesting anything.
	 */
	GoogleDirectionsProxy.Coords originCoords = null;
	GoogleDirectionsProxy.Coords destinationCoords = null;

	private OnDirectionsListener onDirectionsListener;
	
	public interface OnDirectionsListener {
		void onRoutesFound(List<Route> routes);
		void onRoutesNotFound();
    }
	
	public DirectionsHelper(Context context) {
        proxy = new GoogleDirectionsProxy(context);
    }

    public void setJourneyPoints(LatLng origin, LatLng destination) {
        this.originCoords = new GoogleDirectionsProxy.Coords(origin.latitude, origin.longitude);
        this.destinationCoords = new GoogleDirectionsProxy.Coords(destination.latitude, destination.longitude);
	}

    public void getDirections() {
		if (originCoords != null && destinationCoords != null) {

            // The anonymous callback reads onDirectionsListener only when results arrive, so it
            // reports to whichever listener is set at that moment.
            proxy.setOnAPICallListener(new GoogleDirectionsProxy.OnAPICallListener() {
                @Override
                public void onRoutesFound(ArrayList<GoogleDirectionsProxy.Route> proxyRoutes) {

                    if (onDirectionsListener != null) {
                        // An empty result and a call error both reach the caller as
                        // onRoutesNotFound, so the caller cannot tell the two apart.
                        if (proxyRoutes.size() == 0) {
                            onDirectionsListener.onRoutesNotFound();
                        } else {
                            ArrayList<Route> routes = new ArrayList<>();
                            for (GoogleDirectionsProxy.Route route : proxyRoutes) {

                                ArrayList<HashMap<String, String>> path = new ArrayList<>();

                                for (GoogleDirectionsProxy.Coords point : route.getPoints()) {
                                    HashMap<String, String> pathPoint = new HashMap<>();
                                    pathPoint.put("lat", String.valueOf(point.getLatitude()));
                                    pathPoint.put("lng", String.valueOf(point.getLongitude()));

                                    path.add(pathPoint);
                                }

                                routes.add(new Route(path, route.getDistance()));
                            }

                            onDirectionsListener.onRoutesFound(routes);
                        }
                    }
                }

                @Override
                public void onCallError(String statusMessage) {
                    if (onDirectionsListener != null) {
                        onDirectionsListener.onRoutesNotFound();
                    }
                }
            });

            proxy.getRoutes(originCoords, destinationCoords, 5);
        }
	}
	
	public void setOnDirectionsListener(OnDirectionsListener onDirectionsListener) {
		this.onDirectionsListener = onDirectionsListener;
	}
	
}
