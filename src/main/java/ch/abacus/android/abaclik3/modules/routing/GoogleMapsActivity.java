/*
 * Lets the user pick a start point on a MapView and, when routing is allowed, an end point too. It
 * then fetches up to three routes between them and returns the chosen origin, destination,
 * distance and route index to the caller as an activity result. Callers build the launch Intent
 * with createLbsIntent, and onCreate reads its extras, with NaN and -1 marking absent coordinates
 * and distance. The two-slot waypoints array, the routes array and selectedRoute are the shared
 * state: setWaypoint fills a slot and places a marker, and updateMap asks DirectionsHelper for
 * routes once both slots are set. showRoutes draws the routes and lets a map tap pick one, and
 * setRoute packs the result and finishes, while back reports a cancel.
 */
package ch.abacus.android.abaclik3.modules.routing;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.api.googleproxy.GooglePlacesProxy;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.ui.AbaAutocompletePlaces;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.utils.AbaExtensionsKt;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.List;

/**
 * An activity that displays a Google map with routes.
 */
public class GoogleMapsActivity extends AppCompatActivity {

    /**
     * Passed as the request code only on the first location-permission check of an instance;
     * onRequestPermissionsResult reruns init whatever code comes back.
     */
    public static final int ROUTING_PERMISSION_REQUEST = 1971;

    /**
     * Fallback origin stored by setCurrentLocation when location permission is missing;
     * setWaypoint then shows it at zoom 7 without a marker.
     */
    private static final Double DEFAULT_LAT = 46.8182;
    private static final Double DEFAULT_LON = 8.2275;

    /**
     * Indices into waypoints and the locationId argument of setWaypoint and setPlaceAutocomplete:
     * 0 is the start slot and 1 the end slot.
     */
    public static final int LOCATION_START = 0;
    public static final int LOCATION_END = 1;

    private MapView mapView;
    private GoogleMap map;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Launch coordinates read in onCreate, NaN when the extra was absent. Without permission,
     * setCurrentLocation overwrites the origin pair with the fallback coordinates.
     */
    private Double latitudeOrigin, latitudeDestination;
    private Double longitudeOrigin, longitudeDestination;
    private Long itemId;
    private String defaultRoute;
    /**
     * Distance from the launch Intent, -1 when absent; any other value makes onRoutesFound
     * preselect the route whose distance is closest to it.
     */
    private Long distance;

    public static final String LBS_EXTRA_ORIGIN_LATITUDE = "LBS_LATITUDE";
    public static final String LBS_EXTRA_ORIGIN_LONGITUDE = "LBS_LONGITUDE";
    public static final String LBS_EXTRA_DESTINATION_LATITUDE = "LBS_EXTRA_DESTINATION_LATITUDE";
    public static final String LBS_EXTRA_DESTINATION_LONGITUDE = "LBS_EXTRA_DESTINATION_LONGITUDE";
    public static final String LBS_EXTRA_COLOR = "LBS_EXTRA_COLOR";
    public static final String LBS_EXTRA_DISTANCE = "LBS_EXTRA_DISTANCE";
    public static final String LBS_EXTRA_ROUTE = "LBS_EXTRA_ROUTE";
    public static final String LBS_EXTRA_ORIGIN_ADDRESS = "LBS_EXTRA_ORIGIN_ADDRESS";
    public static final String LBS_EXTRA_DESTINATION_ADDRESS = "LBS_EXTRA_DESTINATION_ADDRESS";
    public static final String LBS_EXTRA_ALLOW_ROUTING = "LBS_EXTRA_ALLOW_ROUTING";
    public static final String LBS_EXTRA_ROUND_TRIP = "LBS_ROUND_TRIP";

    public static final String PLACE_NUMBER = "PLACE_NUMBER";
    public static final String PLACE_STREET = "PLACE_STREET";
    public static final String PLACE_POSTCODE = "PLACE_POSTCODE";
    public static final String PLACE_CITY = "PLACE_CITY";
    public static final String PLACE_COUNTRY = "PLACE_COUNTRY";

    private static final float ROUTE_WIDTH = 15;
    private static final boolean ROUTE_ALWAYS_SHOW_LABEL = false;
    private static final boolean ROUTE_AUTO_SELECT = false;
    /**
     * Static and overwritten in onCreate with the launch colour, so it holds the colour of the
     * most recently created instance; the highlighted route's polyline is painted with it.
     */
    private static int ACTIVE_ROUTE_COLOR = Color.BLUE;
    private static final int INACTIVE_ROUTE_COLOR = Color.GRAY;
    /**
     * Cap on routes kept from one directions search: five found routes give an array of three, two
     * give an array of two.
     */
    private static final int MAX_ROUTES = 3;

    private boolean allowRouting;
    /**
     * isDefaultLocationSet stays true while the start comes from the fallback coordinates; picking
     * a place from autocomplete resets it.
     */
    private boolean isRoundTrip = false, isDefaultLocationSet = false;
    /**
     * Reset only in onCreate, so each activity instance passes the permission request code once.
     */
    private boolean hasAskedPermission;
    /**
     * 1 for a one-way trip and 2 for a round trip; formatDistance and setRoute multiply route
     * distances by it.
     */
    private float returnModifier;
    /**
     * Index into routes of the highlighted route; clearRoutes sets it to -1, meaning none is
     * selected.
     */
    private int selectedRoute;

    /**
     * Static intent creation method for simplified creation of parent (i.e. without initial locations)
     *
     * @param context        The parent context
     * @param backgroundcolor The colour to use
     * @return A ready to use Intent
     */
    public static Intent createLbsIntent(Context context, int backgroundcolor) {
        // No coordinates, distance or route are given, so onCreate finds a NaN origin and init
        // starts a lookup of the current location.
        return createLbsIntent(context, null, null, null, null, backgroundcolor, false, false);
    }

    /**
     * Static intent creation method for simplified creation of parent (i.e. without initial locations)
     *
     * @param context        The parent context
     * @param backgroundcolor The colour to use
     * @param allowRouting    Whether a destination may be set
     * @param isRoundTrip     Whether the route is a round trip
     * @return A ready to use Intent
     */
    public static Intent createLbsIntent(Context context, int backgroundcolor, boolean allowRouting, boolean isRoundTrip) {
        return createLbsIntent(context, null, null, null, null, backgroundcolor, allowRouting, isRoundTrip);
    }

    /**
     * Static intent creation method for creation
     *
     * @param context        The parent context
     * @param coordsOrigin      The origin coordinates
     * @param coordsDestination The destination coordinates
     * @param distance          The active distance value
     * @param defaultRoute      the active route
     * @param backgroundcolor        The colour to use
     * @param allowRouting      Whether a destination may be set
     * @param isRoundTrip       Whether the route is a round trip
     * @return A ready to use Intent
     */
    public static Intent createLbsIntent(Context context, LatLng coordsOrigin, LatLng coordsDestination, Long distance, String defaultRoute, int backgroundcolor, boolean allowRouting, boolean isRoundTrip) {
        // Only non-null coordinates, distance and route and a non-zero colour are put; the missing
        // ones are read back in onCreate as NaN, -1, null and the built-in default colour.
        Intent i = new Intent(context, GoogleMapsActivity.class);
        if (coordsOrigin != null) {
            i.putExtra(LBS_EXTRA_ORIGIN_LATITUDE, coordsOrigin.latitude);
            i.putExtra(LBS_EXTRA_ORIGIN_LONGITUDE, coordsOrigin.longitude);
        }
        if (coordsDestination != null) {
            i.putExtra(LBS_EXTRA_DESTINATION_LATITUDE, coordsDestination.latitude);
            i.putExtra(LBS_EXTRA_DESTINATION_LONGITUDE, coordsDestination.longitude);
        }
        if (distance != null) {
            i.putExtra(LBS_EXTRA_DISTANCE, distance);
        }

        if (backgroundcolor != 0) {
            i.putExtra(LBS_EXTRA_COLOR, backgroundcolor);
        }

        if (defaultRoute != null) {
            i.putExtra(LBS_EXTRA_ROUTE, defaultRoute);
        }
        i.putExtra(LBS_EXTRA_ALLOW_ROUTING, allowRouting);
        i.putExtra(LBS_EXTRA_ROUND_TRIP, isRoundTrip);
        return i;
    }

    public static final int LBS_REQUEST = 123;

    // UI references
    private FrameLayout destinationPanel;
    private RelativeLayout resultPanel;
    private TextView distanceView;
    private FloatingActionButton buttonDestination;
    private ImageView buttonSet, buttonSwitch;
    private ImageView buttonReturn, buttonLocate;
    private AbaAutocompletePlaces pacStart, pacEnd;

    /**
     * Tracks whether the end-point panel is shown; the destination button toggles it through
     * setEnableDestination.
     */
    private boolean destinationEnabled;
    /**
     * Filled by onRoutesFound with at most MAX_ROUTES entries. clearRoutes removes their map
     * objects but keeps the array, so it stays non-null once a search has succeeded.
     */
    private Route[] routes;
    /**
     * Slot LOCATION_START holds the start and LOCATION_END the end; a null slot means that point
     * is unset, and updateMap searches only when both are set.
     */
    private final Waypoint[] waypoints = new Waypoint[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasAskedPermission = false;

        setContentView(R.layout.activity_google_maps_activity);

        // The Places SDK is initialised with the key from resources only when it is not yet
        // initialised in this process, so recreating the activity does not initialise it again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.key_googlemaps));
        }
        isRoundTrip = getIntent().getBooleanExtra(LBS_EXTRA_ROUND_TRIP, false);
        allowRouting = getIntent().getBooleanExtra(LBS_EXTRA_ALLOW_ROUTING, false);
        latitudeOrigin = getIntent().getDoubleExtra(LBS_EXTRA_ORIGIN_LATITUDE, Double.NaN);
        longitudeOrigin = getIntent().getDoubleExtra(LBS_EXTRA_ORIGIN_LONGITUDE, Double.NaN);
        latitudeDestination = getIntent().getDoubleExtra(LBS_EXTRA_DESTINATION_LATITUDE, Double.NaN);
        longitudeDestination = getIntent().getDoubleExtra(LBS_EXTRA_DESTINATION_LONGITUDE, Double.NaN);
        distance = getIntent().getLongExtra(LBS_EXTRA_DISTANCE, -1);
        defaultRoute = getIntent().getStringExtra(LBS_EXTRA_ROUTE);

        // -1 stands for no colour extra; createLbsIntent leaves the extra out when the colour is
        // 0, so that also ends in the default.
        int color = getIntent().getIntExtra(LBS_EXTRA_COLOR, -1);
        if (color == -1) {
            // default colour
            color = Color.parseColor("#de3232");
        }

        distanceView = findViewById(R.id.txt_distance_value);
        // Starts one-way; init switches it to 2 when the launch Intent asked for a round trip.
        returnModifier = 1;

        Toolbar toolbar = findViewById(R.id.routing_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(allowRouting ? R.string.route_title : R.string.location_title));

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The toolbar arrow finishes without calling setResult, unlike back, which reports
        // RESULT_CANCELED explicitly.
        toolbar.setNavigationOnClickListener((view) -> finishActivityWithAnimation());

        buttonSet = findViewById(R.id.imgSetLocation);
        buttonSet.setOnClickListener((view) -> setRoute());
        buttonSwitch = findViewById(R.id.b_switch);
        // Swaps the start and end waypoints together with their markers and shows their addresses
        // in the swapped fields; updateMap then clears the old routes and searches again in the
        // new direction.
        buttonSwitch.setOnClickListener((view) -> {
            Waypoint wp = waypoints[LOCATION_START];
            waypoints[LOCATION_START] = waypoints[LOCATION_END];
            waypoints[LOCATION_END] = wp;
            pacStart.setText(waypoints[LOCATION_START] == null ? "" : waypoints[LOCATION_START].getAddress());
            pacEnd.setText(waypoints[LOCATION_END] == null ? "" : waypoints[LOCATION_END].getAddress());
            selectedRoute = selectedRoute;
            updateMap();
        });

        ACTIVE_ROUTE_COLOR = color;
        buttonReturn = (findViewById(R.id.b_return));
        // Toggles between one-way and round trip. Only the displayed distance and the selected
        // route's label are refreshed and no new search runs, because the factor is applied when
        // formatting and when returning the result.
        buttonReturn.setOnClickListener((view) -> {
            if (returnModifier == 1) {
                buttonReturn.setImageResource(R.drawable.ic_route_arrow_right_left);
                returnModifier = 2;
                isRoundTrip = true;
            } else {
                buttonReturn.setImageResource(R.drawable.ic_route_arrow_right);
                returnModifier = 1;
                isRoundTrip = false;
            }
            if (routes != null && selectedRoute > -1) {
                if (routes[selectedRoute] != null) {
                    distanceView.setText(formatDistance(routes[selectedRoute].getDistance()));
                    if (routes[selectedRoute].getLabel() != null) {
                        routes[selectedRoute].getLabel().remove();
                        // Removing the label, re-adding it from the route's label options and
                        // reopening its info window refreshes it on the map.
                        routes[selectedRoute].setLabel(map.addMarker(routes[selectedRoute].getLabelOptions()));
                        routes[selectedRoute].getLabel().showInfoWindow();
                    }
                }
            }
        });

        buttonLocate = findViewById(R.id.b_locate);
        buttonLocate.setOnClickListener((view) -> {
            // hasPermissions passes a request code only on its first call in this instance, so
            // once it has been asked, a tap without permission just shows the settings hint.
            if (hasPermissions()) {
                setCurrentLocation();
            } else {
                AbaNotification.showNotification(findViewById(R.id.map_main), R.string.app_location_permission_settings);
            }
        });

        resultPanel = findViewById(R.id.lay_resultpanel);
        destinationPanel = findViewById(R.id.lay_destination);
        buttonDestination = findViewById(R.id.b_setdestination);

        if (allowRouting) {
            buttonDestination.setBackgroundTintList(ColorStateList.valueOf(color));
            buttonDestination.setOnClickListener((view) -> setEnableDestination(!destinationEnabled));
        } else {
            // Hide routing features
            buttonDestination.setVisibility(View.GONE);
        }
        // Runs before init has assigned pacEnd, so it only hides the result and destination panels
        // and sets the add icon; nothing is cleared yet.
        setEnableDestination(false);

        mapView = findViewById(R.id.map_main);
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously; until then map is null and setWaypoint stores waypoints
        // without placing markers or moving the camera.
        mapView.getMapAsync((googleMap) -> {
            GoogleMapsActivity.this.map = googleMap;

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Launch coordinates seed the start, and the end as well when routing is allowed; with
            // both set, setEnableDestination(true) shows the end panel and updateMap starts a
            // directions search.
            if (!Double.isNaN(latitudeOrigin) && !Double.isNaN(longitudeOrigin)) {
                setWaypoint(latitudeOrigin, longitudeOrigin, LOCATION_START);
                if (allowRouting) {
                    if (!Double.isNaN(latitudeDestination) && !Double.isNaN(longitudeDestination)) {
                        setWaypoint(latitudeDestination, longitudeDestination, LOCATION_END);
                        setEnableDestination(true);
                    }
                }
                updateMap();
            } else {
                // location not known yet -> do not init any map
            }
        });
    }

    @Override
    public void onStart() {
        // init runs on every start, before super.onStart, so both autocomplete fields are rebound
        // and, while the origin is still NaN, the current location is requested again.
        init();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Maps SDK requires the hosting activity to forward its lifecycle calls to the
        // MapView.
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code or outcome, init runs again; with permission now granted and
        // the origin still NaN, setCurrentLocation asks for the last known location.
        init();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller always receives an explicit cancel with
        // an empty Intent.
        setCancelled();
    }

    private void init() {
        // Both fields are rebound on each call, each listener tied to its own waypoint slot.
        pacStart = setPlaceAutocomplete(LOCATION_START, R.id.pac_start, R.string.route_txt_start_hint);
        pacEnd = setPlaceAutocomplete(LOCATION_END, R.id.pac_end, R.string.route_txt_end_hint);
        // Icons are reset to one-way first; a round-trip launch then switches the icon and the
        // factor to 2.
        buttonReturn.setImageResource(R.drawable.ic_route_arrow_right);
        buttonSwitch.setImageResource(R.drawable.routing_switch);
        buttonLocate.setImageResource(R.drawable.routing_locate);
        if (isRoundTrip) {
            buttonReturn.setImageResource(R.drawable.ic_route_arrow_right_left);
            returnModifier = 2;
        }

        // Only a missing origin triggers a lookup; once the fallback has been stored in the origin
        // fields, later calls skip it.
        if (Double.isNaN(this.latitudeOrigin) || Double.isNaN(longitudeOrigin)) {
            setCurrentLocation();
        }
    }

    private void finishActivityWithAnimation() {
        finish();
        // 0 gives the activity underneath no entering animation, while this one slides down.
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void setRoute() {

        // With no waypoint there is nothing to return, so the activity stays open.
        if (this.waypoints[LOCATION_START] == null && this.waypoints[LOCATION_END] == null) {
            return;
        }

        // We have only END location. Move to START
        if (this.waypoints[LOCATION_START] == null && this.waypoints[LOCATION_END] != null) {
            this.waypoints[LOCATION_START] = this.waypoints[LOCATION_END];
            this.waypoints[LOCATION_END] = null;
        }

        // Because routes stays non-null after clearRoutes, once any search has succeeded, tapping
        // set with only a start point hides the button and keeps the activity open; before any
        // search the start point alone is returned.
        if (routes != null && this.waypoints[LOCATION_END] == null) {
            // Only a start location is left: hide the set button and return immediately
            if (buttonSet != null) {
                buttonSet.setVisibility(View.GONE);
            }
            return;
        }

        LatLng originLocation = this.waypoints[LOCATION_START].getCoords();
        String originAddress = this.waypoints[LOCATION_START].getAddress();

        LatLng destinationLocation = null;
        String destinationAddress = null;
        float distance = 0;
        String jsonRoute = null;
        GooglePlacesProxy.GooglePlace originPlace = null;
        if (routes != null && selectedRoute < 0 && routes.length >= 1) {
            // We have one route and not auto-selected
        }

        // Destination, distance, route index and the origin's structured place fields are returned
        // only for a selected route; a selected route distance of 8000 on a round trip is returned
        // as 16000.
        if (routes != null && selectedRoute > -1 && routes[selectedRoute] != null) {
            // User has selected one of the routes, return its data
            destinationLocation = this.waypoints[LOCATION_END].getCoords();
            destinationAddress = this.waypoints[LOCATION_END].getAddress();
            distance = (routes[selectedRoute].getDistance() * returnModifier);
            jsonRoute = routes[selectedRoute].getJSON();
            originPlace = waypoints[LOCATION_START].getPlace() == null ? null : waypoints[LOCATION_START].getPlace();
        }
        // When the start waypoint has no coordinates no result is set, so the caller receives the
        // platform default RESULT_CANCELED after finishing.
        if ((originLocation != null)) {
            Intent i = new Intent();

            i.putExtra(LBS_EXTRA_ORIGIN_LATITUDE, originLocation.latitude);
            i.putExtra(LBS_EXTRA_ORIGIN_LONGITUDE, originLocation.longitude);
            i.putExtra(LBS_EXTRA_ORIGIN_ADDRESS, originAddress);
            if (originPlace != null) {
                i.putExtra(PLACE_NUMBER, originPlace.getNumber());
                i.putExtra(PLACE_STREET, originPlace.getAddress());
                i.putExtra(PLACE_POSTCODE, originPlace.getPostCode());
                i.putExtra(PLACE_CITY, originPlace.getTown());
                i.putExtra(PLACE_COUNTRY, originPlace.getCountry());
            }

            if ((destinationLocation != null)) {
                i.putExtra(LBS_EXTRA_DESTINATION_LATITUDE, destinationLocation.latitude);
                i.putExtra(LBS_EXTRA_DESTINATION_LONGITUDE, destinationLocation.longitude);
                i.putExtra(LBS_EXTRA_DESTINATION_ADDRESS, destinationAddress);
                i.putExtra(LBS_EXTRA_DISTANCE, distance);
                i.putExtra(LBS_EXTRA_ROUND_TRIP, isRoundTrip);
                // selectedRoute, the index into routes, is returned under the route key.
                i.putExtra(LBS_EXTRA_ROUTE, selectedRoute);
            }
            setResult(RESULT_OK, i);
        }

        finishActivityWithAnimation();
    }

    private void setCancelled() {
        setResult(RESULT_CANCELED, new Intent());
        finishActivityWithAnimation();
    }

    private void setAddressText(int resId, LatLng coords) {
        AbaAutocompletePlaces addressField = findViewById(resId);

        // Only an empty field is filled, so an address already typed or picked is kept;
        // setCurrentLocation clears the start field first so the located address can be written.
        if (coords != null && addressField.getText().length() == 0) {
            addressField.setText(GoogleMapsUtils.getAddressLine(this.getApplicationContext(), coords.latitude, coords.longitude));
        }
    }

    private AbaAutocompletePlaces setPlaceAutocomplete(final int locationId, int resId, int hintId) {
        AbaAutocompletePlaces result = findViewById(resId);
        result.setHint(getString(hintId));
        // Selecting a place replaces that slot's waypoint and searches again; clearing the search
        // removes the waypoint and its marker but starts no search, so the other point stays alone
        // on the map.
        result.setOnPlaceSelectedListener(new AbaAutocompletePlaces.OnPlaceSelectedListener() {
            @Override
            public void onPlaceSelected(GooglePlacesProxy.GooglePlace place) {
                isDefaultLocationSet = false;
                clearRoutes();
                setWaypoint(place, locationId);
                updateMap();
            }

            @Override
            public void onSearchCleared() {
                clearRoutes();
                if (waypoints[locationId] != null) {
                    if (waypoints[locationId].marker != null) {
                        waypoints[locationId].marker.remove();
                    }
                    waypoints[locationId] = null;
                }
            }
        });
        return result;
    }

    /**
     * Removes every route's polyline and label from the map and resets the selection, the set
     * button and the distance text; it does nothing before the first routes arrive, and the array
     * itself is kept.
     */
    private void clearRoutes() {
        if (routes != null) {
            for (Route r : routes) {
                if (r != null) {
                    if (r.getLabel() != null) {
                        r.getLabel().remove();
                    }
                    if (r.getPolyline() != null) {
                        r.getPolyline().remove();
                    }
                }
            }
            selectedRoute = -1;
            buttonSet.setVisibility(View.GONE);
            distanceView.setText(R.string.route_txt_distance_na);
        }
    }

    private void setEnableDestination(boolean doSet) {
        this.destinationEnabled = doSet;
        // The pacEnd check makes the first call from onCreate, made before init, change only the
        // panels; later disabling clears the end text, routes and end marker.
        if (doSet == false && pacEnd != null) {
            pacEnd.setText("");
            clearRoutes();
            if (waypoints[LOCATION_END] != null) {
                waypoints[LOCATION_END].marker.remove();
                waypoints[LOCATION_END] = null;
            }
        }
        resultPanel.setVisibility(doSet ? View.VISIBLE : View.GONE);
        buttonDestination.setImageResource(doSet ? R.drawable.ic_action_delete : R.drawable.ic_action_add);
        destinationPanel.setVisibility(doSet ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the given waypoint to the given location, using reverse geocoding to get (more!) address info.
     */
    private void setWaypoint(Double lat, Double lon, final int locationId) {
        // Turns the coordinates into an address line and that line back into coordinates, and the
        // waypoint uses the second pair; when getCoords returns null no waypoint is set.
        String address = GoogleMapsUtils.getAddressLine(this, lat, lon);
        Double[] coords = GoogleMapsUtils.getCoords(this, address);
        if (coords != null) {
            setWaypoint(address, new LatLng(coords[0], coords[1]), locationId, Source.AndroidGeocoder, null);
        }
    }

    /**
     * Sets the given waypoint to the given location, based on a Google Places result.
     */
    private void setWaypoint(GooglePlacesProxy.GooglePlace place, final int locationId) {
        // The place's name becomes the waypoint address, and the place itself is kept so setRoute
        // can return its number, street, postcode, town and country.
        setWaypoint(place.getName(), new LatLng(place.getLat(), place.getLng()), locationId, Source.GooglePlaces, place);
    }

    /**
     * Sets the given waypoint to the given location.
     */
    private void setWaypoint(String address, LatLng coords, final int locationId, Source source, GooglePlacesProxy.GooglePlace place) {
        // cleanup
        if (waypoints[locationId] != null) {
            if (waypoints[locationId].getMarker() != null) {
                waypoints[locationId].getMarker().remove();
            }
            clearRoutes();
        }
        String label = getString(locationId == LOCATION_START ? R.string.route_txt_start_label : R.string.route_txt_end_label);
        waypoints[locationId] = new Waypoint(label, address, coords, source);
        waypoints[locationId].setPlace(place);
        if (map != null) {
            // While the fallback origin is in use, the camera shows the wider area at zoom 7 with
            // no marker or address text, and the set button is hidden.
            if (isDefaultLocationSet) {
                // default location (Switzerland!)
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coords, 7.0f);
                map.animateCamera(cameraUpdate);
                buttonSet.setVisibility(View.GONE);
            } else {
                // Otherwise the address field is filled if empty, a marker named with the start or
                // end label is placed, the camera zooms to 15 and setting becomes possible.
                setAddressText(locationId == LOCATION_START ? R.id.pac_start : R.id.pac_end, coords);
                waypoints[locationId].setMarker(map.addMarker(GoogleMapsUtils.getMarker(this, coords, waypoints[locationId].getName())));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(coords, 15.0f);
                map.animateCamera(cameraUpdate);
                buttonSet.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCurrentLocation() {
        boolean permitted = hasPermissions();
        if (!permitted) {
            latitudeOrigin = DEFAULT_LAT;
            longitudeOrigin = DEFAULT_LON;
            isDefaultLocationSet = true;
        }

        // Only the fallback branch sets the start directly; with permission, the last known device
        // location is requested even when origin coordinates are already stored.
        boolean locationSet = !permitted && latitudeOrigin != null && longitudeOrigin != null
                && !Double.isNaN(latitudeOrigin) && !Double.isNaN(longitudeOrigin);

        if (locationSet) {
            setWaypoint(latitudeOrigin, longitudeOrigin, LOCATION_START);
            updateMap();
        } else {
            // Searching for location
            log("Searching for Location");
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // getLastLocation can deliver null, for example when no fix is cached; then only a log
            // line is written. Registering with the activity detaches the listener when the
            // activity stops.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(final Location location) {
                    if (location != null) {
                        log("onSuccess: Location");
                        AbaAutocompletePlaces acStart = findViewById(R.id.pac_start);
                        // Clearing the start field lets setAddressText write the located address
                        // instead of keeping the old text.
                        acStart.getText().clear();
                        setWaypoint(location.getLatitude(), location.getLongitude(), LOCATION_START);
                        updateMap();
                    } else {
                        log("location == null");
                    }
                }
            });
        }
    }

    private void updateMap() {
        // Old routes are removed even when a waypoint is missing, so a half-set journey shows no
        // route.
        clearRoutes();
        if (waypoints[LOCATION_START] != null && waypoints[LOCATION_END] != null) {
            // Get routes and show on map:
            DirectionsHelper helper = new DirectionsHelper(this);
            helper.setJourneyPoints(waypoints[LOCATION_START].coords, waypoints[LOCATION_END].coords
            );
            helper.setOnDirectionsListener(new DirectionsHelper.OnDirectionsListener() {
                @Override
                public void onRoutesFound(List<Route> foundRoutes) {
                    // Keeps at most MAX_ROUTES of the found routes, in the order DirectionsHelper
                    // delivered them; each is given both waypoint addresses.
                    routes = new Route[(foundRoutes.size() <= MAX_ROUTES ? foundRoutes.size() : MAX_ROUTES)];
                    selectedRoute = selectedRoute;
                    for (int i = 0; i < routes.length; i++) {
                        if (i < routes.length) {
                            routes[i] = foundRoutes.get(i);
                            if (routes[i] != null) {
                                routes[i].setOriginAddress(waypoints[LOCATION_START].getAddress());
                                routes[i].setDestinationAddress(waypoints[LOCATION_END].getAddress());
                            }
                        }
                    }

                    // Select the route whose distance is closest to the given distance
                    if (distance > -1) {
                        int closestDifference = 1000000;
                        int closestRoute = 0;
                        for (int i = 0; i < routes.length; i++) {
                            int difference;
                            difference = (int) Math.abs((distance * 10) - routes[i].getDistance());

                            if (difference < closestDifference) {
                                closestRoute = i;
                                closestDifference = difference;
                            }
                        }
                        selectedRoute = closestRoute;
                    }

                    // Drawing happens in showRoutes once the map reports it has loaded;
                    // selectedRoute decides which polyline is highlighted.
                    showRoutes();
                }

                @Override
                public void onRoutesNotFound() {
                    // Nothing is drawn; the routes of the previous search were already removed by
                    // clearRoutes at the start of updateMap.
                    AbaNotification.showNotificationError(GoogleMapsActivity.this, R.string.route_txt_no_routes);
                }
            });
            helper.getDirections();
        }
    }

    private void showRoutes() {
        // Drawing waits for the map-loaded callback, and this replaces any callback set by an
        // earlier search. With a single route, that route is highlighted and selected.
        map.setOnMapLoadedCallback(() -> {
            for (int i = 0; i < routes.length; i++) {
                if (routes[i] != null) {
                    routes[i].setPolyline(map.addPolyline(routes[i].getPolylineOptions()));
                    routes[i].setLabel(map.addMarker(routes[i].getLabelOptions()));
                    if (routes.length == 1 || selectedRoute == i) {
                        routes[i].getPolyline().setZIndex(1.0f);
                        routes[i].getPolyline().setColor(ACTIVE_ROUTE_COLOR);
                        selectedRoute = i;
                        distanceView.setText(formatDistance(routes[i].getDistance()));
                        buttonSet.setVisibility(View.VISIBLE);
                        if (routes[i].getLabel() != null) {
                            routes[i].getLabel().showInfoWindow();
                        }
                    }
                }
            }
            // The camera fits the first route's bounds with 50 px padding, whichever route is
            // selected.
            if (routes[0].getBounds() != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(routes[0].getBounds(), 50);
                map.animateCamera(cameraUpdate);
            }
        });

        // A tap selects a route when any of its points lies closer than getClickRadius for the
        // current zoom, measured in metres by distanceBetween. The break leaves only the point
        // loop, so a later route that also passes within the radius takes the selection.
        map.setOnMapClickListener((latLng) -> {
            for (int i = 0; i < routes.length; i++) {
                if (routes[i] != null) {
                    float[] results = new float[1];
                    for (LatLng routePoint : routes[i].getPolylineOptions().getPoints()) {
                        Location.distanceBetween(latLng.latitude, latLng.longitude, routePoint.latitude, routePoint.longitude, results);
                        if (results[0] < getClickRadius(map.getCameraPosition().zoom)) {
                            for (int j = 0; j < routes.length; j++) {
                                if (routes[j] != null) {
                                    // The tapped route moves to z-index 1 in the active colour,
                                    // and its label is re-added with the info window open; every
                                    // other route drops to z-index 0 in grey with its info window
                                    // hidden.
                                    if (i == j) {
                                        routes[i].getPolyline().setZIndex(1.0f);
                                        routes[i].getPolyline().setColor(ACTIVE_ROUTE_COLOR);
                                        if (routes[i].getLabel() != null) {
                                            routes[i].getLabel().remove();
                                        }
                                        routes[i].setLabel(map.addMarker(routes[i].getLabelOptions()));
                                        if (routes[i].getLabel() != null) {
                                            routes[i].getLabel().showInfoWindow();
                                        }
                                    } else {
                                        routes[j].getPolyline().setZIndex(0.0f);
                                        routes[j].getPolyline().setColor(INACTIVE_ROUTE_COLOR);
                                        if (routes[j].getLabel() != null) {
                                            routes[j].getLabel().hideInfoWindow();
                                        }
                                    }
                                }
                            }
                            // The distance text and set button follow the tapped route, and
                            // selectedRoute records it for setRoute and the round-trip toggle.
                            distanceView.setText(formatDistance(routes[i].getDistance()));
                            buttonSet.setVisibility(View.VISIBLE);
                            selectedRoute = i;
                            log("selectedRoute: " + selectedRoute);
                            log("distance: " + routes[selectedRoute].getDistance());
                            break;
                        }
                    }
                }
            }
        });
    }

    private void selectRouteForLabel(Marker label) {
        for (Route r : routes) {
            if (r.getLabel() == label) {

                r.getPolyline().setZIndex(0.0f);
                r.getPolyline().setColor(INACTIVE_ROUTE_COLOR);
                label.hideInfoWindow();
            } else {
                r.getPolyline().setZIndex(1.0f);
                r.getPolyline().setColor(ACTIVE_ROUTE_COLOR);
                label.showInfoWindow();
            }
        }
    }

    /**
     * Checks for the location permission; only the first call passes a request code.
     *
     * @return True if permission available, false otherwise.
     */
    private boolean hasPermissions() {

        // The first call passes ROUTING_PERMISSION_REQUEST and every later call passes null, so
        // the request code is given at most once per instance.
        Integer requestCode;
        if (!hasAskedPermission) {
            requestCode = ROUTING_PERMISSION_REQUEST;
        } else {
            requestCode = null;
        }
        boolean result = AbaExtensionsKt.hasLocationPermission(this, requestCode);
        hasAskedPermission = true;
        return result;
    }

    /**
     * A place marker
     */
    public class Waypoint {

        /**
         * A null or empty address leaves address null, which the switch button shows as an empty
         * field.
         */
        public Waypoint(String name, String address, LatLng coords, Source source) {
            this.setName(name);
            this.setCoords(coords);
            this.setSource(source);
            if (address != null && address.length() > 0) {
                this.setAddress(address);
            }
        }

        private String name;
        private String address;
        private LatLng coords;
        private Source source;
        /**
         * Read and removed directly by the activity when the waypoint is replaced, cleared or
         * swapped out.
         */
        private Marker marker;
        private GooglePlacesProxy.GooglePlace place;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public LatLng getCoords() {
            return coords;
        }

        public void setCoords(LatLng coords) {
            this.coords = coords;
        }

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }

        public GooglePlacesProxy.GooglePlace getPlace() {
            return place;
        }

        public void setPlace(GooglePlacesProxy.GooglePlace place) {
            this.place = place;
        }
    }

    private class RouteLabels {
        public View getInfoContents(Marker marker) {
            return null;
        }

        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    private String formatDistance(long distance) {
        DecimalFormat df = new DecimalFormat("#.0");
        // Scales by returnModifier and divides by 1000 with one decimal: 12345 on a round trip
        // becomes 24690 / 1000 = 24.69, shown as 24.7.
        return getString(R.string.route_txt_distance, df.format((float) distance * returnModifier / 1000));
    }


    /**
     * Maps the camera zoom to a tap radius for route selection, compared with distances in metres.
     */
    private static int getClickRadius(float zoomFactor) {
        int[] radii = {591657551, 295828775, 147914388, 73957194, 36978597, 18489298, 9244649, 4622325, 2311162, 1155581, 577791, 288895, 144448, 72224, 36112, 18056, 9028, 4514, 2257, 1128};
        // The zoom is truncated and shifted to an index, then clamped to the table: zoom 15.7
        // gives index 14, 36112 × 0.001 = 36; zooms below 1 use index 0 and above 20 use index 19.
        int zoom = (int) zoomFactor - 1;
        if (zoom < 0) {
            zoom = 0;
        } else if (zoom > 19) {
            zoom = 19;
        }
        return (int) (radii[zoom] * .001f);
    }


    /**
     * The source of a waypoint definition
     */
    public enum Source {
        /**
         * GooglePlaces marks waypoints picked from autocomplete, and AndroidGeocoder marks those
         * built from coordinates by setWaypoint(lat, lon).
         */
        GooglePlaces,
        AndroidGeocoder,
        Record,
        Unknown
    }

    //only used to display results at the log
    private static void log(Exception e) {
        // Logs only the exception's message, without the stack trace.
        GoogleMapsActivity.log(e.getMessage());
    }

    private static void log(Object o) {
        // Every line carries the same prefix so these messages can be filtered in the log output.
        AbaLog.Companion.println("[MapLog] " + o.toString());
    }
}
