package ch.abacus.android.auth;

import android.content.Context;

import ch.abacus.android.lib.R;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuth2;

/**
 * Texts of OAuth2 errors for the user.
 */
public final class AndroidOAuth {
	private AndroidOAuth() {
	}

	/**
	 * @return an error message with the title of {@link #getTitleResource} and the server's description of the error
	 * (or the error's own message) as text
	 */
	public static Message createErrorMessage(Context context, ErrorInfo errorInfo) {
		Message message = new Message();
		message.level = LogMessage.Level.ERROR;
		message.title = context.getText(getTitleResource(errorInfo));
		String description = errorInfo.getOAuthErrorResponse().errorDescription;
		message.message = description != null ? description : errorInfo.getMessage();
		return message;
	}

	/**
	 * @return the string resource that names the error, {@code R.string.error_oauth_unknown_error} for an error that
	 * has none of its own
	 */
	public static int getTitleResource(ErrorInfo errorInfo) {
		switch (errorInfo.getErrorType()) {
			case MISSING_CREDENTIALS:
				return R.string.error_oauth_missing_credentials;
			case NOT_SUPPORTED:
				return R.string.error_oauth_not_supported;
			case IO_ERROR:
				return R.string.error_oauth_io_error;
			case INVALID_RESPONSE:
				return R.string.error_oauth_invalid_response;
			default:
				break;
		}
		OAuth2.TokenError error = errorInfo.getOAuthError();
		if (error == null)
			return R.string.error_oauth_unknown_error;
		switch (error) {
			case ACCESS_DENIED:
				return R.string.error_oauth_access_denied;
			case INVALID_GRANT:
				return R.string.error_oauth_invalid_grant;
			case SERVER_ERROR:
			case TEMPORARILY_UNAVAILABLE:
				return R.string.error_oauth_server_unavailable;
			default:
				return R.string.error_oauth_request_rejected;
		}
	}
}
