/*
 * Tests that GoogleDirectionsProxy and DirectionsHelper turn proxy replies into routes, using a
 * MockWebServer on port 8080. Each test starts the server, fires an asynchronous request and then
 * polls while idling the Robolectric main looper, so listener callbacks posted there can run. The
 * success test checks the recorded request path and the parsed route from a canned directions
 * JSON. The failure test shuts the server down first, so the request cannot connect.
 */
package ch.abacus.android.abaclik3.api.googleproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.abacus.android.abaclik3.modules.routing.DirectionsHelper;
import ch.abacus.android.abaclik3.modules.routing.Route;

import com.google.android.gms.maps.model.LatLng;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The driving routes the map screen asks for (through its DirectionsHelper) from the Google proxy
 * (R.string.url_googleproxy, on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDirectionsProxyTest {

    /**
     * Created anew on every bind attempt in setUp and shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The proxy's port is fixed: wait while another test run holds it.
        for (int attempt = 0; ; attempt++) {
            // A new server on each attempt, rather than starting again the instance whose start
            // just failed.
            server = new MockWebServer();
            try {
                server.start(8080);
                return;
            } catch (BindException e) {
                // attempt runs from 0 to 60, so there are up to 61 binds about a second apart,
                // roughly a minute in all, before the last BindException is rethrown and the test
                // errors.
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 8080, which the next test's setUp would otherwise wait on.
        server.shutdown();
    }

    @Test
    public void routeFollowsTheDecodedPolyline() throws Exception {
        // One route with a single leg whose distance value is 12345 and an encoded overview
        // polyline; the assertions below expect the distance to come from the leg and the points
        // from the polyline.
        server.enqueue(new MockResponse().setBody("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":12345}}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}"));
        // A list, because the anonymous listener can only capture effectively final locals; it
        // collects every onRoutesFound call.
        List<List<GoogleDirectionsProxy.Route>> found = new ArrayList<>();
        GoogleDirectionsProxy proxy = new GoogleDirectionsProxy(RuntimeEnvironment.getApplication());
        proxy.setOnAPICallListener(new GoogleDirectionsProxy.OnAPICallListener() {
            @Override public void onRoutesFound(ArrayList<GoogleDirectionsProxy.Route> routes) { found.add(routes); }
            // An error callback throws instead of being recorded.
            @Override public void onCallError(String message) { throw new AssertionError(message); }
        });

        proxy.getRoutes(new GoogleDirectionsProxy.Coords(38.5, -120.2), new GoogleDirectionsProxy.Coords(43.252, -126.453), 5);

        // Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper each round
        // so a result posted there is delivered; stops as soon as one arrives.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits at most one second for the request the server recorded.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        // The coordinates appear as given, joined by a comma percent-encoded as %2C; startsWith
        // leaves room for further query parameters after mode=driving.
        assertTrue(request.getPath(), request.getPath().startsWith("/proxy/maps/api/directions/json?origin=38.5%2C-120.2&destination=43.252%2C-126.453&mode=driving"));
        // First route of the first callback.
        GoogleDirectionsProxy.Route route = found.get(0).get(0);
        assertEquals(12345, route.getDistance());
        // The polyline yields three points, and only the middle one is compared.
        assertEquals(3, route.getPoints().size());
        assertEquals(new GoogleDirectionsProxy.Coords(40.7, -120.95), route.getPoints().get(1));
    }

    /** A request that fails (here: no proxy answers) tells the map screen that no route was found. */
    @Test
    public void aFailedRequestReportsNoRoutes() throws Exception {
        // With the server stopped, nothing listens on the proxy port, so the request fails to
        // connect.
        server.shutdown();
        // A one-element array so the anonymous listener can set the flag.
        boolean[] notFound = {false};
        DirectionsHelper helper = new DirectionsHelper(RuntimeEnvironment.getApplication());
        // Same origin and destination as the first test, given as map LatLng values.
        helper.setJourneyPoints(new LatLng(38.5, -120.2), new LatLng(43.252, -126.453));
        helper.setOnDirectionsListener(new DirectionsHelper.OnDirectionsListener() {
            @Override public void onRoutesFound(List<Route> routes) { throw new AssertionError(); }
            @Override public void onRoutesNotFound() { notFound[0] = true; }
        });

        helper.getDirections();

        // Same polling as above, stopping once the flag is set.
        for (int i = 0; i < 100 && !notFound[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the helper did not report within about 2 seconds.
        assertTrue(notFound[0]);
    }
}
