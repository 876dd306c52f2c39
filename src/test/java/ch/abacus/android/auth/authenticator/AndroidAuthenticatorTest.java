/*
 * Runs AndroidAuthenticator against a MockWebServer acting as an OpenID provider. Its discovery
 * document points at /realm/auth and /realm/token. The refresh tests check the exact token request
 * and how failures map to an ErrorInfo type and fatality. The flow tests start a login, feed the
 * provider's redirect through AuthorizationRedirectActivity via redirect(), and check the code
 * exchange, the PKCE challenge and what reaches the Recorder callbacks. Responses must be queued
 * in the order the authenticator asks for them: discovery first, then token.
 */
package ch.abacus.android.auth.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidAuthenticatorTest {
	/**
	 * Custom-scheme redirect URI, used both to start the flow and to build the redirect intent in
	 * redirect().
	 */
	private static final URI REDIRECT = URI.create("ch.abaclik://oauth2/redirect");
	/**
	 * Insertion order is kept, so the scope parameter comes out exactly as "openid
	 * offline_access", which the assertions compare as whole strings.
	 */
	private static final Set<String> SCOPES = new LinkedHashSet<>(Arrays.asList("openid", "offline_access"));

	private final MockWebServer server = new MockWebServer();
	private Application context;
	private URI issuer;

	@Before
	public void setUp() throws Exception {
		server.start();
		context = RuntimeEnvironment.getApplication();
		// The issuer includes /realm, so discovery is fetched from
		// /realm/.well-known/openid-configuration.
		issuer = URI.create(server.url("/realm").toString());
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private static MockResponse json(int code, String body) {
		return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
	}

	private void enqueueDiscovery() {
		// Both endpoints are derived from the issuer, e.g. issuer + "/token" gives the
		// /realm/token path checked below.
		server.enqueue(json(200, "{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/auth\",\"token_endpoint\":\""
				+ issuer + "/token\",\"scopes_supported\":[\"openid\"]}"));
	}

	@Test
	public void refreshTokenSendsRefreshGrantToDiscoveredEndpoint() throws Exception {
		enqueueDiscovery();
		server.enqueue(json(200, "{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"token_type\":\"Bearer\",\"id_token\":\"h.p.s\"}"));

		TokenRefreshResponse response = new AndroidAuthenticator(context).refreshToken(issuer, "abaclik", SCOPES, null, "r1");

		assertEquals("a2", response.accessToken);
		assertEquals("r2", response.refreshToken);
		assertEquals("h.p.s", response.getAdditionalPropertyAsString("id_token"));
		// takeRequest returns requests in arrival order: the discovery fetch first, then the token
		// call.
		assertEquals("/realm/.well-known/openid-configuration", server.takeRequest().getPath());
		RecordedRequest token = server.takeRequest();
		assertEquals("/realm/token", token.getPath());
		// Form body in a fixed order; the space between the scopes is form-encoded as "+".
		assertEquals("grant_type=refresh_token&refresh_token=r1&client_id=abaclik&scope=openid+offline_access", token.getBody().readUtf8());
	}

	@Test
	public void refusedRefreshIsFatalTokenError() {
		enqueueDiscovery();
		server.enqueue(json(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Token is not active\"}"));
		try {
			new AndroidAuthenticator(context).refreshToken(issuer, "abaclik", SCOPES, null, "r1");
			fail();
		} catch (OAuthException e) {
			ErrorInfo error = e.getErrorInfo();
			assertEquals(AuthErrorType.OAUTH_TOKEN_ERROR, error.getErrorType());
			assertEquals(OAuth2.TokenError.INVALID_GRANT, error.getOAuthError());
			assertEquals("Token is not active", error.getOAuthErrorResponse().errorDescription);
			// A refused refresh (invalid_grant) is fatal, unlike the unreachable provider in the
			// next test.
			assertTrue(error.isFatal());
		}
	}

	@Test
	public void unreachableProviderIsNotFatal() throws Exception {
		// With no server listening, the first connection fails, which maps to a non-fatal
		// IO_ERROR.
		server.shutdown();
		try {
			new AndroidAuthenticator(context).refreshToken(issuer, "abaclik", SCOPES, null, "r1");
			fail();
		} catch (OAuthException e) {
			assertEquals(AuthErrorType.IO_ERROR, e.getErrorInfo().getErrorType());
			assertFalse(e.getErrorInfo().isFatal());
		}
	}

	@Test
	public void missingRefreshTokenFailsWithoutRequest() {
		try {
			new AndroidAuthenticator(context).refreshToken(issuer, "abaclik", SCOPES, null, null);
			fail();
		} catch (OAuthException e) {
			assertEquals(AuthErrorType.MISSING_CREDENTIALS, e.getErrorInfo().getErrorType());
			// Zero requests shows the missing refresh token is rejected before even the discovery
			// fetch.
			assertEquals(0, server.getRequestCount());
		}
	}

	@Test
	public void authorizationCodeFlowDeliversTokensToStartingComponent() throws Exception {
		enqueueDiscovery();
		ComponentName component = new ComponentName(context, Activity.class);
		Bundle userData = new Bundle();
		userData.putString("title", "Account");

		// "email" is added after the fixed scopes, and with the last argument true the login URL
		// carries prompt=login.
		new AndroidAuthenticator(context).startAuthorizationCodeFlow(issuer, REDIRECT, "abaclik", SCOPES, Collections.singleton("email"),
				component, 0, userData, true);

		// The login URL is the data of the activity the authenticator starts, as recorded by
		// Robolectric.
		Uri login = shadowOf(context).getNextStartedActivity().getData();
		assertEquals("/realm/auth", login.getPath());
		assertEquals("openid offline_access email", login.getQueryParameter("scope"));
		assertEquals("login", login.getQueryParameter("prompt"));
		// Consumes the discovery request, so the next takeRequest returns the token exchange.
		server.takeRequest();

		// Queued before the redirect, because handling the redirect exchanges the code at the
		// token endpoint.
		server.enqueue(json(200, "{\"access_token\":\"a1\",\"refresh_token\":\"r1\"}"));
		// The state must echo the value from the login URL for the redirect to be accepted.
		Intent result = redirect("code=c1&state=" + login.getQueryParameter("state"));
		assertEquals(component, result.getComponent());

		String tokenRequest = server.takeRequest().getBody().readUtf8();
		// Only a prefix is checked, because code_verifier follows at the end of the form.
		assertTrue(tokenRequest, tokenRequest.startsWith("grant_type=authorization_code&code=c1&redirect_uri=ch.abaclik%3A%2F%2Foauth2%2Fredirect&client_id=abaclik"));
		// Parsing the form body as a query string is just a way to pull out code_verifier.
		String verifier = Uri.parse("http://localhost/?" + tokenRequest).getQueryParameter("code_verifier");
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
		// PKCE S256: the challenge is the URL-safe, unpadded Base64 of SHA-256 over the verifier's
		// ASCII bytes, and it must equal the challenge sent at login.
		assertEquals(login.getQueryParameter("code_challenge"), Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));

		Recorder recorder = new Recorder();
		// The result intent alone carries the tokens and the start-time Bundle; a new
		// authenticator instance decodes them, and true means the intent was handled.
		assertTrue(new AndroidAuthenticator(context).handleResultIntent(result, recorder));
		assertEquals("a1", recorder.token.accessToken);
		assertEquals("Account", recorder.callbackData.getString("title"));
	}

	@Test
	public void deniedAuthorizationDeliversErrorOnce() throws Exception {
		enqueueDiscovery();
		new AndroidAuthenticator(context).startAuthorizationCodeFlow(issuer, REDIRECT, "abaclik", SCOPES, null,
				new ComponentName(context, Activity.class), 0, new Bundle(), false);
		String state = shadowOf(context).getNextStartedActivity().getData().getQueryParameter("state");

		Recorder recorder = new Recorder();
		new AndroidAuthenticator(context).handleResultIntent(redirect("error=access_denied&state=" + state), recorder);
		assertEquals(OAuth2.TokenError.ACCESS_DENIED, recorder.error.getOAuthError());
		// Replaying the same state starts nothing, so an answer for one login is delivered only
		// once.
		assertNull(redirect("error=access_denied&state=" + state));
		// Only the discovery request was made; a denied login never reaches the token endpoint.
		assertEquals(1, server.getRequestCount());
	}

	/**
	 * Opens the redirect activity with the provider's redirect and returns the intent it starts, or null if it
	 * finishes without starting one.
	 */
	private Intent redirect(String query) throws InterruptedException {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?" + query));
		AuthorizationRedirectActivity activity = Robolectric.buildActivity(AuthorizationRedirectActivity.class, view).create().get();
		// Polls for up to 10 s, idling the main looper every 10 ms, because the activity finishes
		// only after work it posts back to the main looper has run.
		for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Keeps what the callbacks receive, so the tests can check it after handleResultIntent.
	 */
	private static class Recorder extends AndroidAuthenticatorCallbacks {
		TokenResponse token;
		ErrorInfo error;
		Bundle callbackData;

		@Override
		public void onTokenReceived(AuthState authState, TokenResponse result, Bundle callbackData) {
			// Each delivered token must come with a non-null state.
			assertNotNull(authState.state);
			token = result;
			this.callbackData = callbackData;
		}

		@Override
		public void onError(AuthState authState, ErrorInfo error, Bundle callbackData) {
			this.error = error;
		}

		/**
		 * The code and refresh callbacks are not reached in these flows.
		 */
		@Override
		public void onCodeReceived(AuthState authState, CodeResponse result, Bundle callbackData) {
		}

		@Override
		public void onTokenRefreshed(AuthState authState, TokenRefreshResponse result, Bundle callbackData) {
		}
	}
}
