/*
 * Tests ApiClientFactory.getClikApi against one MockWebServer standing in for the whole gateway.
 * With a refresh token, the first API call is preceded by an OpenID discovery request at the
 * well-known path and a refresh-token request naming mandant 7777. The API call is then sent with
 * the returned access token, and the new token pair is passed to the listener. Without a refresh
 * token, getClikApi throws OAuthException with MISSING_CREDENTIALS before any request reaches the
 * server.
 */
package ch.abacus.api.impl.clik.v4.client_retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Replaces the manifest's application class with the plain Application for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientFactoryTest {
	private final MockWebServer gateway = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		gateway.start();
	}

	@After
	public void tearDown() throws Exception {
		gateway.shutdown();
	}

	/**
	 * Marks each reply as JSON so the clients parse the body.
	 */
	private static MockResponse json(String body) {
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
	}

	@Test
	public void clikApiSignsInWithRefreshTokenAndReportsNewTokens() throws Exception {
		String base = gateway.url("/").toString();
		// The discovery document points the issuer and the token endpoint back at the same server,
		// so the discovery request, the token request and the API call all land on it, in that
		// order.
		gateway.enqueue(json("{\"issuer\":\"" + base + "\",\"token_endpoint\":\"" + base + "token\"}"));
		gateway.enqueue(json("{\"access_token\":\"a1\",\"token_type\":\"Bearer\",\"refresh_token\":\"r2\",\"expires_in\":300}"));
		// An empty settings object is enough for readSettings to succeed.
		gateway.enqueue(json("{}"));
		List<BasicOAuthToken> tokens = new ArrayList<>();

		ClikApi api = ApiClientFactory.getClikApi(SpringRestOpenID1Client.class, base, "api/clik/v4", "7777", "r1", null, null, tokens::add, null);

		assertTrue(api.readSettings("7777").execute().isSuccessful());
		assertEquals("/.well-known/openid-configuration", gateway.takeRequest().getPath());
		String tokenRequest = gateway.takeRequest().getBody().readUtf8();
		// The body is passed as the failure message; the colon in the mandant scope value arrives
		// percent-encoded as %3A.
		assertTrue(tokenRequest, tokenRequest.contains("refresh_token=r1") && tokenRequest.contains("abacus.mandant%3A7777"));
		RecordedRequest call = gateway.takeRequest();
		assertEquals("/api/clik/v4/7777/settings", call.getPath());
		assertEquals("Bearer a1", call.getHeader("Authorization"));
		// The listener's first token carries r2, the refresh token from the token response.
		assertEquals("r2", tokens.get(0).getRefreshToken());
	}

	@Test
	public void clikApiNeedsRefreshToken() {
		try {
			// The refresh token argument is null here; every other argument is the same as in the
			// first test.
			ApiClientFactory.getClikApi(SpringRestOpenID1Client.class, gateway.url("/").toString(), "api/clik/v4", "7777", null, null, null, null, null);
			fail();
		} catch (OAuthException e) {
			assertEquals(AuthErrorType.MISSING_CREDENTIALS, e.getErrorInfo().getErrorType());
			// A request count of zero shows the missing refresh token is rejected before discovery
			// is attempted.
			assertEquals(0, gateway.getRequestCount());
		}
	}
}
