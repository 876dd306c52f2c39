package ch.abacus.android.auth.authenticator;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.OAuthErrorResponse;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.auth.state.AuthState;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OAuth2 / OpenID Connect on Android: the authorization code flow with PKCE in the browser, and token refresh.
 * <p>
 * A flow starts with {@link #startAuthorizationCodeFlow}, which opens the provider's login page. The provider
 * redirects to {@link AuthorizationRedirectActivity}, which exchanges the code for tokens and starts the given
 * component again; that component passes its intent to {@link #handleResultIntent} to get the outcome. Until the
 * redirect comes back, the request is kept in the app's preferences.
 */
public class AndroidAuthenticator {
	static final String EXTRA_AUTH_STATE = "ch.abacus.android.auth.extra.AUTH_STATE";
	static final String EXTRA_TOKEN_RESPONSE = "ch.abacus.android.auth.extra.TOKEN_RESPONSE";
	static final String EXTRA_ERROR_INFO = "ch.abacus.android.auth.extra.ERROR_INFO";
	private static final String PENDING_PREFERENCES = "ch.abacus.android.auth.pending";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Context context;
	private final Settings settings;
	private final Map<URI, OpenIDConfiguration> configurations = new ConcurrentHashMap<>();

	public AndroidAuthenticator(Context context) {
		this(context, null);
	}

	public AndroidAuthenticator(Context context, Settings settings) {
		this.context = context;
		this.settings = settings;
	}

	/**
	 * Opens the login page of the provider at {@code issuer}. Reads the provider's configuration, so it must not run
	 * on the main thread.
	 *
	 * @param redirectUri    the URI the provider redirects to; {@link AuthorizationRedirectActivity} must receive it
	 * @param scopes         the scopes the tokens must grant
	 * @param optionalScopes further scopes to ask for, or null
	 * @param component      the component that gets the outcome in its intent
	 * @param intentFlags    flags of the intent that starts {@code component}
	 * @param userData       handed back to the callbacks with the outcome
	 * @param forceLogin     asks the provider to show the login even if the user is signed in already
	 * @throws OAuthException if the provider's configuration cannot be read or no browser is installed
	 */
	public void startAuthorizationCodeFlow(URI issuer, URI redirectUri, String clientId, Set<String> scopes, Set<String> optionalScopes,
	                                       ComponentName component, int intentFlags, Bundle userData, boolean forceLogin) throws OAuthException {
		startFlow(issuer, redirectUri, clientId, scopes, optionalScopes, component, intentFlags, userData, forceLogin ? "login" : null);
	}

	/**
	 * Like {@link #startAuthorizationCodeFlow}, but opens the provider's page to create a new user
	 * ({@code prompt=create}).
	 */
	public void startRegistrationFlow(URI issuer, URI redirectUri, String clientId, Set<String> scopes, Set<String> optionalScopes,
	                                  ComponentName component, int intentFlags, Bundle userData, boolean forceLogin) throws OAuthException {
		startFlow(issuer, redirectUri, clientId, scopes, optionalScopes, component, intentFlags, userData, forceLogin ? "create login" : "create");
	}

	private void startFlow(URI issuer, URI redirectUri, String clientId, Set<String> scopes, Set<String> optionalScopes,
	                       ComponentName component, int intentFlags, Bundle userData, String prompt) throws OAuthException {
		AuthState authState = new AuthState();
		authState.configuration = getConfiguration(issuer);
		if (authState.configuration.authorizationEndpoint == null)
			throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no authorization endpoint", null);
		Set<String> allScopes = new LinkedHashSet<>(scopes);
		if (optionalScopes != null)
			allScopes.addAll(optionalScopes);
		authState.state = randomToken();
		authState.codeVerifier = randomToken();
		authState.clientId = clientId;
		authState.redirectUri = redirectUri.toString();
		authState.scope = String.join(" ", allScopes);
		authState.component = component;
		authState.intentFlags = intentFlags;
		authState.userData = userData;

		Uri.Builder url = Uri.parse(authState.configuration.authorizationEndpoint.toString()).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", clientId)
				.appendQueryParameter("redirect_uri", authState.redirectUri)
				.appendQueryParameter("scope", authState.scope)
				.appendQueryParameter("state", authState.state)
				.appendQueryParameter("code_challenge", codeChallenge(authState.codeVerifier))
				.appendQueryParameter("code_challenge_method", "S256");
		if (prompt != null)
			url.appendQueryParameter("prompt", prompt);

		savePendingState(authState);
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, url.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			removePendingState(authState.state);
			throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no browser to sign in with", e);
		}
	}

	/**
	 * Completes the flow that {@code response} (the redirect from the provider) belongs to: exchanges its code for
	 * tokens. Runs the network request, so not on the main thread.
	 *
	 * @return the intent that starts the flow's component with the outcome, or null if the redirect belongs to no
	 * pending flow (unknown or already used state)
	 */
	Intent completeAuthorization(Uri response) {
		AuthState authState = removePendingState(response.getQueryParameter("state"));
		if (authState == null)
			return null;
		Intent result = new Intent().setComponent(authState.component).addFlags(authState.intentFlags).putExtra(EXTRA_AUTH_STATE, authState);
		try {
			if (response.getQueryParameter("error") != null) {
				OAuthErrorResponse error = new OAuthErrorResponse();
				error.error = response.getQueryParameter("error");
				error.errorDescription = response.getQueryParameter("error_description");
				error.errorUri = response.getQueryParameter("error_uri");
				throw new OAuthException(new ErrorInfo(AuthErrorType.OAUTH_AUTHORIZATION_ERROR, error.errorDescription, error), null);
			}
			TokenAuthorizationRequest request = new TokenAuthorizationRequest();
			request.grantType = OAuth2.GRANT_TYPE_AUTHORIZATION_CODE;
			request.code = response.getQueryParameter("code");
			if (request.code == null)
				throw new OAuthException(AuthErrorType.INVALID_RESPONSE, "redirect without code", null);
			request.clientId = authState.clientId;
			request.redirectUri = URI.create(authState.redirectUri);
			request.codeVerifier = authState.codeVerifier;
			TokenResponse tokens = createClient().getToken(authState.configuration, request);
			result.putExtra(EXTRA_TOKEN_RESPONSE, tokens);
		} catch (OAuthException e) {
			result.putExtra(EXTRA_ERROR_INFO, e.getErrorInfo());
		}
		return result;
	}

	/**
	 * Delivers the outcome of an authorization flow that {@code intent} carries to {@code callbacks}. The intent keeps
	 * the outcome, so a recreated component gets it again.
	 *
	 * @return true if the intent carried an outcome
	 */
	public boolean handleResultIntent(Intent intent, AndroidAuthenticatorCallbacks callbacks) {
		AuthState authState = intent != null ? intent.getParcelableExtra(EXTRA_AUTH_STATE) : null;
		if (authState == null)
			return false;
		ErrorInfo error = (ErrorInfo) intent.getSerializableExtra(EXTRA_ERROR_INFO);
		if (error != null)
			callbacks.onError(authState, error, authState.userData);
		else
			callbacks.onTokenReceived(authState, (TokenResponse) intent.getSerializableExtra(EXTRA_TOKEN_RESPONSE), authState.userData);
		return true;
	}

	/**
	 * Gets new tokens for {@code refreshToken} from the provider at {@code issuer}. Runs network requests, so not on
	 * the main thread.
	 *
	 * @param clientSecret the client's secret, or null for a public client
	 * @throws OAuthException with {@link AuthErrorType#MISSING_CREDENTIALS} if refreshToken is null, else if the
	 *                        provider cannot be reached or refuses the refresh
	 */
	public TokenRefreshResponse refreshToken(URI issuer, String clientId, Set<String> scopes, String clientSecret, String refreshToken) throws OAuthException {
		if (refreshToken == null)
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, "no refresh token", null);
		TokenRefreshRequest request = new TokenRefreshRequest();
		request.grantType = OAuth2.GRANT_TYPE_REFRESH_TOKEN;
		request.clientId = clientId;
		request.clientSecret = clientSecret;
		request.scope = scopes;
		request.refreshToken = refreshToken;
		return createClient().refreshToken(getConfiguration(issuer), request);
	}

	/**
	 * Forgets the provider configurations read so far.
	 */
	public void destroy() {
		configurations.clear();
	}

	private OpenIDConfiguration getConfiguration(URI issuer) throws OAuthException {
		OpenIDConfiguration configuration = configurations.get(issuer);
		if (configuration == null) {
			configuration = createClient().getConfiguration(issuer);
			configurations.put(issuer, configuration);
		}
		return configuration;
	}

	private OpenID1Client createClient() {
		return new SpringRestOpenID1Client(settings);
	}

	private SharedPreferences pendingStates() {
		return context.getSharedPreferences(PENDING_PREFERENCES, Context.MODE_PRIVATE);
	}

	private void savePendingState(AuthState authState) {
		Parcel parcel = Parcel.obtain();
		try {
			authState.writeToParcel(parcel, 0);
			pendingStates().edit().putString(authState.state, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
		} finally {
			parcel.recycle();
		}
	}

	private AuthState removePendingState(String state) {
		String saved = state != null ? pendingStates().getString(state, null) : null;
		if (saved == null)
			return null;
		pendingStates().edit().remove(state).apply();
		byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			return AuthState.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	private static String randomToken() {
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private static String codeChallenge(String codeVerifier) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
