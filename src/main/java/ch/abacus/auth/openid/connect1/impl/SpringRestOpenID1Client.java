/*
 * Talks to an OpenID Connect provider over HTTP: each public method builds a URL and, for the two
 * token grants, a URL-encoded form, then passes them to call. call sends the request and turns the
 * failures RestTemplate reports into an OAuthException with an AuthErrorType. parse then reads the
 * JSON text with one shared Jackson mapper. The RestTemplate is built once in the constructor and
 * has only a UTF-8 string converter, so bodies always travel as text and are mapped here, not by
 * Spring.
 */
package ch.abacus.auth.openid.connect1.impl;

import ch.abacus.api.util.uri.URIUtils;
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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * {@link OpenID1Client} on a Spring {@link RestTemplate}: discovery, code and refresh token grants and userinfo.
 */
public class SpringRestOpenID1Client implements OpenID1Client {
	private static final String DISCOVERY_PATH = ".well-known/openid-configuration";
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final RestTemplate restTemplate;

	public SpringRestOpenID1Client() {
		this(null);
	}

	/**
	 * Null settings, or a null timeout in them, leave the request factory's default for that
	 * timeout.
	 */
	public SpringRestOpenID1Client(Settings settings) {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		if (settings != null && settings.connectTimeout != null)
			requestFactory.setConnectTimeout(settings.connectTimeout);
		if (settings != null && settings.readTimeout != null)
			requestFactory.setReadTimeout(settings.readTimeout);
		StringHttpMessageConverter converter = new StringHttpMessageConverter(Charset.forName("UTF-8"));
		// Keeps the converter from adding an Accept-Charset header that lists every charset the
		// JVM knows to each request.
		converter.setWriteAcceptCharset(false);
		// false skips Spring's default converters; the next line makes the string converter the
		// only one.
		restTemplate = new RestTemplate(false, requestFactory);
		restTemplate.setMessageConverters(Collections.<HttpMessageConverter<?>>singletonList(converter));
	}

	@Override
	public OpenIDConfiguration getConfiguration(URI issuer) throws OAuthException {
		// GET with no token and no body; a 404 here comes out of call as NOT_SUPPORTED.
		return parse(call(URIUtils.appendPath(issuer.toString(), DISCOVERY_PATH), HttpMethod.GET, null, null), OpenIDConfiguration.class);
	}

	@Override
	public TokenResponse getToken(OpenIDConfiguration configuration, TokenAuthorizationRequest request) throws OAuthException {
		StringBuilder form = new StringBuilder();
		// A null grant type falls back to authorization_code; appendParam leaves out every other
		// null value, e.g. no code_verifier without PKCE.
		appendParam(form, "grant_type", request.grantType != null ? request.grantType : OAuth2.GRANT_TYPE_AUTHORIZATION_CODE);
		appendParam(form, "code", request.code);
		appendParam(form, "redirect_uri", request.redirectUri != null ? request.redirectUri.toString() : null);
		appendParam(form, "client_id", request.clientId);
		// joinScope gives null for a null or empty set, so no scope parameter is sent then.
		appendParam(form, "scope", joinScope(request.scope));
		appendParam(form, "code_verifier", request.codeVerifier);
		return parse(call(tokenEndpoint(configuration), HttpMethod.POST, null, form.toString()), TokenResponse.class);
	}

	@Override
	public TokenRefreshResponse refreshToken(OpenIDConfiguration configuration, TokenRefreshRequest request) throws OAuthException {
		// Checked before any request, so a missing token fails as MISSING_CREDENTIALS without
		// contacting the server.
		if (request.refreshToken == null)
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, "no refresh token", null);
		StringBuilder form = new StringBuilder();
		appendParam(form, "grant_type", request.grantType != null ? request.grantType : OAuth2.GRANT_TYPE_REFRESH_TOKEN);
		appendParam(form, "refresh_token", request.refreshToken);
		appendParam(form, "client_id", request.clientId);
		appendParam(form, "client_secret", request.clientSecret);
		appendParam(form, "scope", joinScope(request.scope));
		return parse(call(tokenEndpoint(configuration), HttpMethod.POST, null, form.toString()), TokenRefreshResponse.class);
	}

	@Override
	public ObjectNode getUserInfo(OpenIDConfiguration configuration, String accessToken) throws OAuthException {
		// Raised before any request, like a missing token endpoint; the access token goes in a
		// Bearer header, not a body.
		if (configuration.userinfoEndpoint == null)
			throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no userinfo endpoint", null);
		return parse(call(configuration.userinfoEndpoint, HttpMethod.GET, accessToken, null), ObjectNode.class);
	}

	/**
	 * Shared by both token grants so a discovery document without a token endpoint gives
	 * NOT_SUPPORTED before any request is sent.
	 */
	private static URI tokenEndpoint(OpenIDConfiguration configuration) throws OAuthException {
		if (configuration.tokenEndpoint == null)
			throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no token endpoint", null);
		return configuration.tokenEndpoint;
	}

	/**
	 * Sends the request and returns the body of a 2xx answer. An error answer carrying an OAuth2 error becomes
	 * {@link AuthErrorType#OAUTH_TOKEN_ERROR}, a 404 {@link AuthErrorType#NOT_SUPPORTED}, a failed connection
	 * {@link AuthErrorType#IO_ERROR}.
	 */
	private String call(URI url, HttpMethod method, String accessToken, String form) throws OAuthException {
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		if (accessToken != null)
			headers.set("Authorization", "Bearer " + accessToken);
		// Content-Type is set only when a form body is present, so GET requests carry no body
		// type.
		if (form != null)
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		try {
			// A 4xx or 5xx answer makes the default error handler throw HttpStatusCodeException,
			// so only other answers return here; an empty body comes back as null and parse
			// rejects it.
			return restTemplate.exchange(url, method, new HttpEntity<>(form, headers), String.class).getBody();
		} catch (HttpStatusCodeException e) {
			OAuthErrorResponse error = null;
			try {
				// A body that is not JSON, or is not shaped like an error, leaves error null and
				// falls through to the status checks.
				error = MAPPER.readValue(e.getResponseBodyAsString(), OAuthErrorResponse.class);
			} catch (IOException | RuntimeException ignored) {
				// not an OAuth2 error body
			}
			// An OAuth2 error body wins over the status, so even a 404 carrying an error member
			// becomes OAUTH_TOKEN_ERROR, with error_description as the message.
			if (error != null && error.error != null)
				throw new OAuthException(new ErrorInfo(AuthErrorType.OAUTH_TOKEN_ERROR, error.errorDescription, error), e);
			if (e.getStatusCode() == HttpStatus.NOT_FOUND)
				throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "not found: " + url, e);
			// Any other status, e.g. 500 without an OAuth2 body, becomes INVALID_RESPONSE, which
			// ErrorInfo.isFatal treats as not fatal.
			throw new OAuthException(AuthErrorType.INVALID_RESPONSE, "HTTP " + e.getStatusCode() + " from " + url, e);
		} catch (ResourceAccessException e) {
			// Timeouts and refused connections arrive as ResourceAccessException and become
			// IO_ERROR.
			throw new OAuthException(AuthErrorType.IO_ERROR, e.getMessage(), e);
		} catch (RestClientException e) {
			// Must come after the two catches above, as both exception types are subclasses of
			// RestClientException.
			throw new OAuthException(AuthErrorType.INVALID_RESPONSE, e.getMessage(), e);
		}
	}

	private static <T> T parse(String body, Class<T> type) throws OAuthException {
		try {
			// A null body and a body Jackson reads as null, such as the JSON literal null, both
			// end as 'empty response'.
			T result = body != null ? MAPPER.readValue(body, type) : null;
			if (result == null)
				throw new OAuthException(AuthErrorType.INVALID_RESPONSE, "empty response", null);
			return result;
		} catch (IOException e) {
			// Malformed JSON or a type mismatch, e.g. a token_endpoint that is not a valid URI,
			// becomes INVALID_RESPONSE with Jackson's message.
			throw new OAuthException(AuthErrorType.INVALID_RESPONSE, e.getMessage(), e);
		}
	}

	private static String joinScope(Set<String> scope) {
		return scope == null || scope.isEmpty() ? null : String.join(" ", scope);
	}

	private static void appendParam(StringBuilder form, String name, String value) {
		if (value == null)
			return;
		try {
			// '&' goes before each pair after the first; URLEncoder turns spaces into '+', so
			// scope 'openid profile' is sent as scope=openid+profile.
			form.append(form.length() > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
}
