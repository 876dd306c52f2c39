/*
 * The reverse geocoding service is tested against a MockWebServer. Before each test, the server is
 * started, and an interceptor installed on the shared RestClient rewrites every request's URL to
 * that server, keeping the path and query. The test is also registered on the EventBus. The test
 * queues one JSON answer and starts the service with the intent its factory builds. It then waits
 * until the service posts a GeoObjectDto, and checks both the request path and the mapped fields.
 * After each test the subscriber is unregistered and the server shut down.
 */
package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import static ch.abacus.android.abaclik2.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.rest.rest.RestClient;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.client.support.HttpRequestWrapper;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The reverse geocoding of a position, against a geo server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NominatimServiceTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * This holds the last dto posted on the bus; the subscriber may run on the posting thread, so
     * the test thread reads it through an AtomicReference.
     */
    private final AtomicReference<GeoObjectDto> posted = new AtomicReference<>();

    @Before
    public void redirectTheGeoServerHere() throws Exception {
        server.start();
        // the service's fixed host is sent to the local server instead
        KoinJavaComponent.get(RestClient.class).setInterceptors(Collections.singletonList((request, body, execution) ->
                execution.execute(new HttpRequestWrapper(request) {
                    @Override
                    public URI getURI() {
                        URI original = request.getURI();
                        // For example, a request to any host at /reverse/v1/47.378/8.54 goes to
                        // the same path on the local server; "?" and the query are appended only
                        // when the request has a query.
                        return server.url(original.getRawPath() + (original.getRawQuery() != null ? "?" + original.getRawQuery() : "")).uri();
                    }
                }, body)));
        // Without the unregister in stop, the bus would keep this finished test instance as a
        // subscriber and go on delivering to it.
        KoinJavaComponent.get(EventBus.class).register(this);
    }

    @After
    public void stop() throws Exception {
        KoinJavaComponent.get(EventBus.class).unregister(this);
        server.shutdown();
    }

    @Subscribe
    public void onGeoObject(GeoObjectDto dto) {
        posted.set(dto);
    }

    @Test
    public void postsTheAddressOfAPosition() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"place_id\":\"42\",\"name\":\"Station\",\"address\":{\"road\":\"Bahnhofplatz\",\"house_number\":\"1\","
                        + "\"postcode\":\"8001\",\"city\":\"Zurich\",\"country\":\"Switzerland\",\"country_code\":\"ch\"}}"));
        Intent intent = NominatimService.createReverseGeocodingIntent(RuntimeEnvironment.getApplication(), 47.378, 8.54);
        // This checks that the intent resolves to a service declared in the manifest, not just
        // that the class can be built directly.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0));
        // Flags 0 and start id 1 are passed to onStartCommand.
        Robolectric.buildService(NominatimService.class, intent).create().startCommand(0, 1);

        // await polls the condition, so the test waits until the service has posted its result.
        assertTrue(await(() -> posted.get() != null));
        RecordedRequest request = server.takeRequest();
        // The latitude and longitude given to the intent appear as path segments of the request
        // the service sent.
        assertEquals("/reverse/v1/47.378/8.54", request.getPath());
        assertEquals("Bahnhofplatz", posted.get().street);
        assertEquals("Zurich", posted.get().locality);
        // The answer's country_code "ch" arrives upper-cased as "CH".
        assertEquals("CH", posted.get().countryCode);
        assertEquals(47.378, posted.get().coordinate.latitude, 0);
    }
}
