package ch.abacus.auth.oauth2.dto;

/**
 * Answer of the token endpoint to a {@code refresh_token} grant.
 */
public class TokenRefreshResponse extends TokenResponse {
	private static final long serialVersionUID = 1L;
}
