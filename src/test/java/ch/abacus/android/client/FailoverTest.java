/*
 * Two mock servers stand in for an ordered list of directory URLs. lookUp passes both to
 * Failover.callWithFailover, which calls getClientEntry with one URL at a time. A 503 from the
 * first server moves on to the second, while a 404 ends the lookup with its exception. A third
 * test checks how getAccountConfig chooses the active configuration when the current choice is no
 * longer offered.
 */
package ch.abacus.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.web.client.HttpClientErrorException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FailoverTest {
	private final MockWebServer first = new MockWebServer();
	private final MockWebServer second = new MockWebServer();
	private final AbacusConnector connector = new AbacusConnector(new AbacusRestClient(new Gson())) {
	};

	@Before
	public void setUp() throws Exception {
		first.start();
		second.start();
	}

	@After
	public void tearDown() throws Exception {
		first.shutdown();
		second.shutdown();
	}

	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
	}

	/**
	 * List order is try order: first, then second, both with the /directory/v1/ base.
	 */
	private DirectoryClientResponse lookUp(String amid) throws Exception {
		return Failover.callWithFailover(RuntimeEnvironment.getApplication(),
				Arrays.asList(first.url("/directory/v1/").toString(), second.url("/directory/v1/").toString()),
				url -> connector.getClientEntry(url, amid));
	}

	@Test
	public void directoryLookupMovesOnWhenAServerIsDown() throws Exception {
		// 503 counts as an outage, so the lookup retries on the second server.
		first.enqueue(new MockResponse().setResponseCode(503));
		second.enqueue(json("{\"url\":\"http://localhost/erp/\",\"client\":\"7777\",\"appConfigs\":{\"abaclik2\":[{\"id\":\"a\",\"url\":\"configs/a\"}]}}"));

		DirectoryClientResponse entry = lookUp("AM 1");

		assertEquals("7777", entry.client);
		assertEquals("configs/a", entry.appConfigs.get("abaclik2").get(0).url);
		// The amid is appended under clients/ and encoded, e.g. "AM 1" becomes "AM+1".
		assertEquals("/directory/v1/clients/AM+1", second.takeRequest().getPath());
	}

	@Test
	public void lookupStopsAtAnAnswerThatIsNoOutage() throws Exception {
		// 404 is an answer rather than an outage: it is thrown as HttpClientErrorException and the
		// second server is never asked.
		first.enqueue(new MockResponse().setResponseCode(404));
		try {
			lookUp("unknown");
			fail();
		} catch (HttpClientErrorException e) {
			assertEquals(0, second.getRequestCount());
		}
	}

	@Test
	public void accountConfigFallsBackToDefaultWhenChoiceIsGone() throws Exception {
		// Answers are served in order: "Field" to the first request, "Office" to the second.
		first.enqueue(json("{\"description\":\"Field\"}"));
		first.enqueue(json("{\"description\":\"Office\"}"));
		DirectoryClientResponse.AppConfigRef field = new DirectoryClientResponse.AppConfigRef();
		field.id = "field";
		field.url = "configs/field";
		DirectoryClientResponse.AppConfigRef office = new DirectoryClientResponse.AppConfigRef();
		office.id = "office";
		office.url = "configs/office";
		office.isDefault = true;
		AccountConfig current = new AccountConfig();
		// "removed" matches neither ref id, so the current choice cannot be used.
		current.currentConfig = new JsonPrimitive("removed");

		// The base has no trailing slash, yet the refs still resolve to /directory/v1/configs/….
		// The active configuration ends up as "Office", the second answer, matching the ref marked
		// isDefault, while currentConfig keeps "removed".
		AccountConfig config = connector.getAccountConfig(first.url("/directory/v1").uri(), Arrays.asList(field, office), current);

		assertEquals("/directory/v1/configs/field", first.takeRequest().getPath());
		assertEquals("removed", config.currentConfig.getAsString());
		assertEquals("Office", config.getActiveAppConfiguration().get("description").getAsString());
	}
}
