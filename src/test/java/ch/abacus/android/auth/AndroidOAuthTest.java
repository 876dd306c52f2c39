/*
 * Checks how AndroidOAuth turns a token error into user-facing text. The title is a string
 * resource chosen from the error code or type, and the body is the server's error_description.
 */
package ch.abacus.android.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import ch.abacus.android.lib.R;
import ch.abacus.android.message.Message;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.OAuthErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidOAuthTest {
	/**
	 * Wraps an OAuth error code and description as a token error, with null for the second
	 * ErrorInfo argument.
	 */
	private static ErrorInfo tokenError(String code, String description) {
		OAuthErrorResponse response = new OAuthErrorResponse();
		response.error = code;
		response.errorDescription = description;
		return new ErrorInfo(AuthErrorType.OAUTH_TOKEN_ERROR, null, response);
	}

	@Test
	public void errorMessageNamesTheErrorAndShowsTheServersDescription() {
		Application context = RuntimeEnvironment.getApplication();

		Message message = AndroidOAuth.createErrorMessage(context, tokenError("invalid_grant", "Token is not active"));

		// Compares resolved text rather than resource ids, since the message holds the title as a
		// CharSequence.
		assertEquals(context.getText(R.string.error_oauth_invalid_grant).toString(), message.title.toString());
		assertEquals("Token is not active", message.message);
	}

	@Test
	public void unknownServerErrorHasTheUnknownTitle() {
		// An unrecognized code such as "custom_error" falls back to the unknown-error title. An
		// IO_ERROR picks its own title without any response body.
		assertEquals(R.string.error_oauth_unknown_error, AndroidOAuth.getTitleResource(tokenError("custom_error", null)));
		assertEquals(R.string.error_oauth_io_error, AndroidOAuth.getTitleResource(new ErrorInfo(AuthErrorType.IO_ERROR, "refused", null)));
	}
}
