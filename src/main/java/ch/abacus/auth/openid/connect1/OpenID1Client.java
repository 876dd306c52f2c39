package ch.abacus.auth.openid.connect1;

import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;

/**
 * Client of an OpenID Connect 1.0 provider.
 */
public interface OpenID1Client {
	/**
	 * Reads the provider's discovery document below {@code issuer}.
	 */
	OpenIDConfiguration getConfiguration(URI issuer) throws OAuthException;

	/**
	 * Exchanges a code for tokens at the token endpoint.
	 */
	TokenResponse getToken(OpenIDConfiguration configuration, TokenAuthorizationRequest request) throws OAuthException;

	/**
	 * Gets new tokens for a refresh token at the token endpoint.
	 */
	TokenRefreshResponse refreshToken(OpenIDConfiguration configuration, TokenRefreshRequest request) throws OAuthException;

	/**
	 * Reads the claims about the signed-in user from the userinfo endpoint.
	 */
	ObjectNode getUserInfo(OpenIDConfiguration configuration, String accessToken) throws OAuthException;
}
