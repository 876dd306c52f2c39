/*
 * Runs the Geo helper against a MockWebServer on local port 8080, which the place search reaches.
 * The listener stores the suggested places in a one-slot array. await polls that slot while idling
 * the main looper, so tasks queued there can run before the answer reaches the listener. The test
 * calls init once before the location permissions are granted and once after them, then checks
 * that a search still answers.
 */
package ch.abacus.android.abaclik3.libs.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import ch.abacus.android.abaclik3.libs.data.EntityItem;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The location lookup's Geo helper, with place searches through the Google proxy (R.string.url_googleproxy,
 * on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * A one-slot holder that the anonymous listener can write to; null means no answer has arrived
     * yet.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        // A fixed port, so the proxy address used by the app reaches this server; setUp fails if
        // the port is already taken.
        server.start(8080);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Tries at most 100 rounds of 20 ms sleep plus a main-looper idle, about 2 seconds in all; on
     * timeout it returns null and the assertNotNull reports it.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    /** Started before the user grants location access and again after it, the search answers. */
    @Test
    public void initAfterTheGrantDeliversSuggestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Geo geo = new Geo(app);
        geo.setOnLocationListener(new OnLocationListener() {
            @Override public void onPermissionMissing() { }
            @Override public void onLocationChanged(double latitude, double longitude) { }
            @Override public void onNearbyPlaces(List<GooglePlace> foundList) { }
            @Override public void onPlacesSuggested(List<GooglePlace> foundList) { answer[0] = foundList; }
            @Override public void onPlaceFound(EntityItem placeItem) { }
            @Override public void onCurrentPlaceUpdated(EntityItem placeItem) { }
        });
        geo.init();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The second init runs with both location permissions granted; the first ran without them.
        geo.init();
        // Queued before the search so the first request gets this body; its single prediction's
        // description, "Wil, CH", is the place name asserted below.
        server.enqueue(new MockResponse().setBody("{\"predictions\":[{\"place_id\":\"a\",\"description\":\"Wil, CH\"}]}"));

        geo.getPlaces("Wil");

        @SuppressWarnings("unchecked")
        List<GooglePlace> found = (List<GooglePlace>) await();
        assertNotNull("no suggestions arrived", found);
        assertEquals(1, found.size());
        assertEquals("Wil, CH", found.get(0).getPlaceName());
    }
}
