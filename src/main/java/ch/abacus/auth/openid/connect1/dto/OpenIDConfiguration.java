/*
 * Jackson maps a discovery document onto these fields and skips unknown members, so an absent
 * member stays null; the token and userinfo calls check their endpoint for null first. Being
 * Serializable lets AuthState carry it inside a Parcel.
 */
package ch.abacus.auth.openid.connect1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * The members of an OpenID Connect discovery document ({@code .well-known/openid-configuration}) the clients use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenIDConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("issuer")
	public String issuer;
	@JsonProperty("authorization_endpoint")
	public URI authorizationEndpoint;
	@JsonProperty("token_endpoint")
	public URI tokenEndpoint;
	@JsonProperty("userinfo_endpoint")
	public URI userinfoEndpoint;
	@JsonProperty("scopes_supported")
	public List<String> scopesSupported;
}
