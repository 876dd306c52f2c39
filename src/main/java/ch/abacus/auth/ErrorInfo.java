package ch.abacus.auth;

import java.io.Serializable;

import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.dto.OAuthErrorResponse;

/**
 * What went wrong in an OAuth2 operation: the kind of failure, a message and the OAuth2 error
 * response sent by the server (empty when the server sent none).
 */
public class ErrorInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final AuthErrorType errorType;
	private final String message;
	private final OAuthErrorResponse oauthErrorResponse;

	public ErrorInfo(AuthErrorType errorType, String message, OAuthErrorResponse oauthErrorResponse) {
		this.errorType = errorType;
		this.message = message;
		this.oauthErrorResponse = oauthErrorResponse != null ? oauthErrorResponse : new OAuthErrorResponse();
	}

	public AuthErrorType getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public OAuthErrorResponse getOAuthErrorResponse() {
		return oauthErrorResponse;
	}

	/**
	 * @return the OAuth2 error code of the server's response, or null if there is none or it is not a known code
	 */
	public OAuth2.TokenError getOAuthError() {
		return OAuth2.TokenError.forCode(oauthErrorResponse.error);
	}

	/**
	 * @return true if repeating the same request cannot succeed: credentials are missing or were refused, or the
	 * server does not support the request. Connection problems and temporary server errors are not fatal.
	 */
	public boolean isFatal() {
		switch (errorType) {
			case MISSING_CREDENTIALS:
			case NOT_SUPPORTED:
				return true;
			case OAUTH_TOKEN_ERROR:
			case OAUTH_AUTHORIZATION_ERROR:
				OAuth2.TokenError error = getOAuthError();
				return error != OAuth2.TokenError.TEMPORARILY_UNAVAILABLE && error != OAuth2.TokenError.SERVER_ERROR;
			default:
				return false;
		}
	}

	@Override
	public String toString() {
		return errorType + (oauthErrorResponse.error != null ? " (" + oauthErrorResponse.error + ")" : "") + (message != null ? ": " + message : "");
	}
}
