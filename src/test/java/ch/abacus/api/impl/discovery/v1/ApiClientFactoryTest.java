/*
 * Checks that the discovery client lists the server's APIs. It is built from a base URL with its
 * own path segment (/erp) and a relative API path, reads each entry's version, and requests the
 * joined path ending in /apis.
 */
package ch.abacus.api.impl.discovery.v1;

import static org.junit.Assert.assertEquals;

import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class ApiClientFactoryTest {
	@Test
	public void discoveryListsTheServersApis() throws Exception {
		// try-with-resources closes the server even when an assertion fails.
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
					.setBody("[{\"name\":\"clik\",\"version\":\"4.1.0\",\"url\":\"api/clik/v4\"}]"));

			// The base /erp and the relative path api/discovery/v1/ combine into
			// /erp/api/discovery/v1/, to which apis is appended.
			List<APIEntry> apis = ApiClientFactory.getApiDiscoveryApi(server.url("/erp").toString(), "api/discovery/v1/", null).listAPIs(null).execute().body();

			assertEquals("4.1.0", apis.get(0).getVersion());
			assertEquals("/erp/api/discovery/v1/apis", server.takeRequest().getPath());
		}
	}
}
