/*
 * Tests how GooglePlacesProxy turns proxy replies into results: place details into a GooglePlace,
 * autocomplete predictions into suggestions, and an HTTP 500 into an error message. A
 * MockWebServer on port 8080 answers each call with one queued response. Every listener callback
 * writes its argument into the shared answer slot. await pumps the main looper until that slot is
 * filled, and each test casts whatever arrived to the type it expects. A wrong callback therefore
 * surfaces as a ClassCastException or a failed assertion.
 */
package ch.abacus.android.abaclik3.api.googleproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Place lookups through the Google proxy (R.string.url_googleproxy, on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlacesProxyTest {

    /**
     * Started on the fixed port in setUp with no retry, so a port already in use makes setUp fail.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Single result slot shared by all callbacks. JUnit builds a new test instance for each test,
     * so it starts as null each time, and null is what await treats as no answer yet.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        server.start(8080);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A fresh proxy whose listener funnels every kind of result, including errors, into answer.
     */
    private GooglePlacesProxy proxy() {
        GooglePlacesProxy proxy = new GooglePlacesProxy(RuntimeEnvironment.getApplication());
        proxy.setOnAPICallListener(new GooglePlacesProxy.OnAPICallListener() {
            @Override public void onPlaceFound(GooglePlacesProxy.GooglePlace place) { answer[0] = place; }
            @Override public void onPredictionsFound(List<GooglePlacesProxy.GoogleSuggestion> predictions) { answer[0] = predictions; }
            // Only the call id is kept, not the response body.
            @Override public void onGeoNearbyFound(UUID callId, ResponseBody response) { answer[0] = callId; }
            @Override public void onGeoRawPredictionsFound(ResponseBody response) { answer[0] = response; }
            @Override public void onNearbyFound(List<GooglePlacesProxy.GoogleSuggestion> foundList) { answer[0] = foundList; }
            @Override public void onCallError(String message) { answer[0] = message; }
        });
        return proxy;
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper so callbacks
     * posted there run; returns null if nothing arrived in time.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @Test
    public void placeDetailsBecomeAnAddress() throws Exception {
        // Address components are matched by type. The assertions expect the street from route, the
        // number from street_number, the town from locality, and the country's short_name CH
        // rather than its long_name.
        server.enqueue(new MockResponse().setBody("{\"result\":{\"name\":\"Cafe\",\"geometry\":{\"location\":{\"lat\":47.5,\"lng\":9.1}},"
                + "\"address_components\":[{\"long_name\":\"12\",\"types\":[\"street_number\"]},"
                + "{\"long_name\":\"Bahnhofstrasse\",\"types\":[\"route\"]},{\"long_name\":\"Wil\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"9500\",\"types\":[\"postal_code\"]},{\"long_name\":\"Switzerland\",\"short_name\":\"CH\",\"types\":[\"country\"]}]}}"));

        proxy().getPlace("p1");

        // Throws ClassCastException if an error message or another kind of result arrived instead.
        GooglePlacesProxy.GooglePlace place = (GooglePlacesProxy.GooglePlace) await();
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        // The id is sent as the place_id query parameter of the details endpoint under the /proxy
        // prefix.
        assertTrue(request.getPath(), request.getPath().startsWith("/proxy/maps/api/place/details/json?place_id=p1"));
        assertEquals("Cafe", place.getName());
        assertEquals("Bahnhofstrasse", place.getAddress());
        assertEquals("12", place.getNumber());
        assertEquals("9500", place.getPostCode());
        assertEquals("Wil", place.getTown());
        assertEquals("CH", place.getCountry());
        // Longitude is a double, compared within 0.0001.
        assertEquals(9.1, place.getLng(), 0.0001);
    }

    @Test
    public void suggestionsCarryTheirPlaceIds() throws Exception {
        // One prediction whose structured_formatting parts become the suggestion's label and
        // sublabel; its place_id becomes the suggestion's id.
        server.enqueue(new MockResponse().setBody("{\"predictions\":[{\"place_id\":\"a\",\"description\":\"Wil, CH\","
                + "\"structured_formatting\":{\"main_text\":\"Wil\",\"secondary_text\":\"Switzerland\"}}]}"));

        proxy().getSuggestions("Wil");

        @SuppressWarnings("unchecked")
        List<GooglePlacesProxy.GoogleSuggestion> found = (List<GooglePlacesProxy.GoogleSuggestion>) await();
        assertEquals(1, found.size());
        assertEquals("a", found.get(0).getPlaceId());
        assertEquals("Wil", found.get(0).getLabel());
        assertEquals("Switzerland", found.get(0).getSublabel());
    }

    @Test
    public void aServerErrorIsReportedAsError() throws Exception {
        // A bare 500 status with no body.
        server.enqueue(new MockResponse().setResponseCode(500));

        proxy().getNearby(47.5, 9.1);

        // Passes only if onCallError delivered a message starting with Error!; a timeout leaves
        // null, which String.valueOf turns into the text null and so fails the check.
        assertTrue(String.valueOf(answer[0]), String.valueOf(await()).startsWith("Error!"));
    }
}
