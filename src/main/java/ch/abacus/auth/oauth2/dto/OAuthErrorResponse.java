/*
 * Jackson reads an OAuth2 error answer into these three fields by their JSON names and skips other
 * members; ErrorInfo keeps an empty instance when the server sent none.
 */
package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Error answer of an OAuth2 endpoint (RFC 6749 sections 4.1.2.1 and 5.2).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthErrorResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@JsonProperty("error")
	public String error;
	@JsonProperty("error_description")
	public String errorDescription;
	@JsonProperty("error_uri")
	public String errorUri;
}
