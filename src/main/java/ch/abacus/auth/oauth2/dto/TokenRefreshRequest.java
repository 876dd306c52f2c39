package ch.abacus.auth.oauth2.dto;

import java.util.Set;

/**
 * Token request of the {@code refresh_token} grant (RFC 6749 section 6).
 */
public class TokenRefreshRequest {
	public String clientId;
	public String clientSecret;
	public String grantType;
	public String refreshToken;
	public Set<String> scope;
}
