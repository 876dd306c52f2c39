package ch.abacus.auth.oauth2.dto;

import java.net.URI;
import java.util.Set;

/**
 * Token request exchanging a code for tokens ({@code authorization_code} or a code grant of the server's own).
 */
public class TokenAuthorizationRequest {
	public String clientId;
	public String code;
	public String grantType;
	public URI redirectUri;
	public Set<String> scope;
	/** PKCE code verifier (RFC 7636) of the authorization request, if one was sent. */
	public String codeVerifier;
}
