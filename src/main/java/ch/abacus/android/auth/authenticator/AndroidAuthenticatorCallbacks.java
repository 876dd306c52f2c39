package ch.abacus.android.auth.authenticator;

import android.os.Bundle;

import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

/**
 * Receives the outcome of an authorization flow from {@link AndroidAuthenticator#handleResultIntent}; each method
 * gets the request's state and the user data given when the flow was started.
 */
public abstract class AndroidAuthenticatorCallbacks {
	public abstract void onTokenReceived(AuthState authState, TokenResponse result, Bundle callbackData);

	public abstract void onError(AuthState authState, ErrorInfo error, Bundle callbackData);

	public abstract void onCodeReceived(AuthState authState, CodeResponse result, Bundle callbackData);

	public abstract void onTokenRefreshed(AuthState authState, TokenRefreshResponse result, Bundle callbackData);
}
