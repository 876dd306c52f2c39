package ch.abacus.auth.oauth2;

/**
 * Names of the OAuth2 protocol (RFC 6749).
 */
public final class OAuth2 {
	public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
	public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	private OAuth2() {
	}

	/**
	 * Error codes of the token and authorization endpoints (RFC 6749 sections 4.1.2.1 and 5.2).
	 */
	public enum TokenError {
		INVALID_REQUEST("invalid_request"),
		INVALID_CLIENT("invalid_client"),
		INVALID_GRANT("invalid_grant"),
		INVALID_SCOPE("invalid_scope"),
		ACCESS_DENIED("access_denied"),
		SERVER_ERROR("server_error"),
		TEMPORARILY_UNAVAILABLE("temporarily_unavailable");

		public final String code;

		TokenError(String code) {
			this.code = code;
		}

		/**
		 * @return the error with this code, or null for null or an unknown code
		 */
		public static TokenError forCode(String code) {
			for (TokenError error : values()) {
				if (error.code.equals(code))
					return error;
			}
			return null;
		}
	}
}
