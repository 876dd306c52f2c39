/*
 * Exercises a REST client's postForStream against a local MockWebServer under Robolectric. The
 * server starts before each test and shuts down after it. A shared helper posts a one-field form
 * with a custom header. The first test checks that the response body is copied into the caller's
 * stream and that the response headers are returned. The second checks that a 500 reply raises
 * HttpServerErrorException and leaves the stream empty.
 */
package ch.abacus.android.rest.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.android.client.AbacusRestClient;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Replaces the manifest's application class with the plain Application for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {
	/**
	 * JUnit creates a new test instance for each test method, so every test gets its own server
	 * with its own queued responses and recorded requests.
	 */
	private final MockWebServer server = new MockWebServer();
	private final RestClient client = new AbacusRestClient(new Gson());

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Posts form field session=s1 with header X-Client: test to /pad on the mock server, writing
	 * the response body into out and returning the response headers.
	 */
	private HttpHeaders post(ByteArrayOutputStream out) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("session", "s1");
		HttpHeaders headers = new HttpHeaders();
		headers.add("X-Client", "test");
		return client.postForStream(server.url("/pad").uri(), new HttpEntity<>(form, headers), out);
	}

	@Test
	public void postForStreamCopiesBodyAndReturnsHeaders() throws Exception {
		server.enqueue(new MockResponse().setHeader("x-job-id", "j1").setBody("%PDF-1.4"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		HttpHeaders headers = post(out);

		// The body must arrive byte for byte in out, read here as UTF-8 text.
		assertEquals("%PDF-1.4", out.toString("UTF-8"));
		assertEquals("j1", headers.getFirst("x-job-id"));
		okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
		assertEquals("test", request.getHeader("X-Client"));
		// The form field reaches the request body in the form session=s1.
		assertTrue(request.getBody().readUtf8().contains("session=s1"));
	}

	@Test
	public void postForStreamWritesNothingForErrorStatus() {
		server.enqueue(new MockResponse().setResponseCode(500).setBody("failure"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			post(out);
			fail();
		} catch (HttpServerErrorException e) {
			// The error status must stop the copy before anything is written, so the body
			// "failure" never reaches the caller's stream.
			assertEquals(0, out.size());
		}
	}
}
