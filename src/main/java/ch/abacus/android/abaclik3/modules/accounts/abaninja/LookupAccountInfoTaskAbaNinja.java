/*
 * Background task that checks an AbaNinja account and gathers its details into a Result. It first
 * reports a status, then gets tokens by auth type: for HMAC it uses the passed-in or stored tokens
 * and refreshes them when a refresh token exists; for NONE it gets none. Next it reads the OpenID
 * configuration and, with an access token, the user info and the Ninja base info, which set the
 * authentication status. Most failures are written into the Result instead of thrown, but
 * unsupported auth types and OpenID errors other than NOT_SUPPORTED leave execute.
 */
package ch.abacus.android.abaclik3.modules.accounts.abaninja;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.api.abaninja.ApiClientNinja;
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaBaseInfoContainer;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import java.net.HttpURLConnection;
import java.net.URI;

import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

public class LookupAccountInfoTaskAbaNinja extends BaseTask<LookupAccountInfoTaskAbaNinja.Result> {

	private static final String TAG = LookupAccountInfoTaskAbaNinja.class.getName();
	/**
	 * Resolved from Koin when each task is created; left public so they can be replaced.
	 */
	public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
	public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

	private final FormData formData;
	private final TokenResponse tokens;
	private final StatusCallback statusCallback;

	public interface StatusCallback {
		void onStatusChanged(String status);
	}

	/**
	 * Copied unchanged into Result.accountConfigurations.
	 */
	private final AccountConfig currentAccountConfigurations;

	/**
	 * Fields stay null when their step is skipped or fails; throwable is set only for an
	 * OAuthException during the token refresh.
	 */
	public static class Result {
		public AccountInfo accountInfo;
		public AccountConfig accountConfigurations;
		public TokenResponse tokens;
		public Throwable throwable;
		public String initResult;

		public AuthenticationStatus authenticationStatus;

	}

	public LookupAccountInfoTaskAbaNinja(final Context ctx, final FormData formData, @Nullable final TokenResponse tokens,
								  final StatusCallback statusCallback, @Nullable final AccountConfig currentAccountConfigurations) {
		super(ctx);
		this.formData = formData;
		this.statusCallback = statusCallback;
		this.currentAccountConfigurations = currentAccountConfigurations;
		this.tokens = tokens;
	}

	@Override
	public Result execute(final TaskCallbacks callbacks) throws Exception {
		// The status is reported before any network call.
		this.statusCallback.onStatusChanged(getContext().getString(R.string.status_connecting));

		final Result result = new Result();
		result.accountConfigurations = this.currentAccountConfigurations;

		try {
			switch (this.formData.authType) {

				case HMAC: {
					result.tokens = this.tokens == null ? loadStoredTokens(this.formData.systemAccount) : this.tokens;
					// Refreshes whenever the tokens, passed in or loaded from storage, have a
					// refresh token.
					if ((result.tokens != null ? result.tokens.refreshToken : null) != null) {
						final TokenResponse response = this.communicationUtil.refreshTokens(getContext(), URI.create(this.accountManager.getAbaSkyAuthUrls()), AbaOAuth.getScopesAbaNinja(),
								result.tokens.refreshToken);
						// Here result.tokens is the passed-in or loaded object, so those tokens are
						// updated in place. The old refresh token is kept when none is returned.
						result.tokens.accessToken = response.accessToken;
						if (response.refreshToken != null) {
							result.tokens.refreshToken = response.refreshToken;
						}
					}
					break;
				}

				case NONE:
					// nothing to do
					break;

				// This exception is not an OAuthException, so the catch below lets it leave
				// execute.
				default:
					throw new IllegalStateException("unsupported auth type: " + this.formData.authType);
			}
		} catch (final OAuthException e) {
			// A failed refresh is recorded and the lookup goes on with whatever tokens are held,
			// which may still carry the old access token.
			result.throwable = e;
		}

		final OpenID1Client openIDClient = this.communicationUtil.createOpenID1Client();
		try {
			// If this throws, accountInfo stays null in the Result.
			final OpenIDConfiguration openIDConfiguration = openIDClient.getConfiguration(URI.create(this.accountManager.getAbaSkyAuthUrls()));
			result.accountInfo = new AccountInfo();
			try {
				// Without an access token no status is set, and the userId step below is skipped.
				if (result.tokens != null && result.tokens.accessToken != null) {
					result.accountInfo.userInfo = openIDClient.getUserInfo(openIDConfiguration, result.tokens.accessToken);

					// Runs the Retrofit call synchronously on the task's thread.
					final Response<NinjaBaseInfoContainer> response = ApiClientNinja.INSTANCE.getNinjaClient(accountManager.getNinjaApiUrl(), result.tokens.accessToken).getBaseInfo().execute();
					// A 401 leaves the description unset; any other code reads the body, and an
					// exception there, for example from a missing body, falls to the catch below.
					if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						result.authenticationStatus = AuthenticationStatus.InvalidNinjaResponse;
					} else {
						result.accountInfo.description = response.body().getData().getName();
						result.authenticationStatus = AuthenticationStatus.Success;
					}

				} else {
					result.accountInfo.userInfo = null;
				}
			} catch (final Exception e) {
				// Clears the user info fetched earlier too, so a failed Ninja call also skips the
				// userId step below.
				result.accountInfo.userInfo = null;
				result.authenticationStatus = AuthenticationStatus.InvalidResponse;
				AbaLog.Companion.e(TAG, "failed to fetch OpenID user info");
			}
		} catch (final OAuthException e) {
			// Only NOT_SUPPORTED is swallowed; other OpenID errors are rethrown out of execute.
			if (e.getErrorInfo().getErrorType() != AuthErrorType.NOT_SUPPORTED) {
				throw e;
			}
			// OpenID not supported, continue without user info
		}
		if(result.accountInfo != null && result.accountInfo.userInfo != null) {
			try {
				// Takes the OpenID "sub" claim; if it is missing, the exception is printed and
				// userId and url stay null.
				result.accountInfo.userId = result.accountInfo.userInfo.get("sub").toString();
				result.accountInfo.url = accountManager.getAbaSkyAuthUrls();
				// Sets result.tokens back to the constructor's tokens, so when those were null and
				// the tokens came from storage, the Result ends with null tokens.
				result.tokens = tokens;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Returns null without an account or a stored refresh token; the access token in the result
	 * may itself be null.
	 */
	private TokenResponse loadStoredTokens(final Account account) {
		if (account != null) {
			final String accessToken = this.accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
			final String refreshToken = this.accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
			if (refreshToken != null) {
				final TokenResponse result = new TokenResponse();
				result.accessToken = accessToken;
				result.refreshToken = refreshToken;
				return result;
			}
		}
		return null;
	}

}
