package ch.abacus.auth.oauth2;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;

/**
 * Failure of an OAuth2 or OpenID Connect operation; {@link #getErrorInfo()} tells what went wrong.
 */
public class OAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ErrorInfo errorInfo;

	public OAuthException(AuthErrorType errorType, String message, Throwable cause) {
		this(new ErrorInfo(errorType, message, null), cause);
	}

	public OAuthException(ErrorInfo errorInfo, Throwable cause) {
		super(errorInfo.toString(), cause);
		this.errorInfo = errorInfo;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}
}
