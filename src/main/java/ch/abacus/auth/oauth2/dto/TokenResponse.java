package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Successful answer of an OAuth2 token endpoint (RFC 6749 section 5.1). Members beyond the standard ones, such as
 * {@code id_token}, are kept as additional properties.
 */
public class TokenResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("access_token")
	public String accessToken;
	@JsonProperty("refresh_token")
	public String refreshToken;
	@JsonProperty("token_type")
	public String tokenType;

	private final HashMap<String, Object> additionalProperties = new HashMap<>();

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		additionalProperties.put(name, value);
	}

	/**
	 * @return the text of the response member {@code name} that has no field of its own, or null if it is absent
	 */
	public String getAdditionalPropertyAsString(String name) {
		Object value = additionalProperties.get(name);
		return value != null ? value.toString() : null;
	}
}
