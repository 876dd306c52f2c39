package ch.abacus.auth;

/**
 * Kinds of failure of an OAuth2 / OpenID Connect operation.
 */
public enum AuthErrorType {
	/** No refresh token or other credential is available for the request. */
	MISSING_CREDENTIALS,
	/** The server does not offer what was asked (no discovery document, endpoint or scope). */
	NOT_SUPPORTED,
	/** The token endpoint answered with an OAuth2 error. */
	OAUTH_TOKEN_ERROR,
	/** The authorization endpoint redirected back with an OAuth2 error. */
	OAUTH_AUTHORIZATION_ERROR,
	/** The server could not be reached or the connection failed. */
	IO_ERROR,
	/** The server answered with something that is not a valid response. */
	INVALID_RESPONSE
}
