/*
 * Looks up an account's server details during setup and returns them in a Result. It resolves the
 * directory entry for the verification code, then authenticates by the form's auth type: HMAC
 * refreshes OAuth tokens and opens a pad-token session, user/password opens a session with the
 * typed credentials, and NONE skips this step. If that yields no session, an anonymous session is
 * opened instead. When the account info holds a URL, the task downloads the account
 * configurations, reads the OpenID configuration to decide which auth methods to offer, and
 * fetches user info. The status callback is told when connecting begins.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Session;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import java.net.URI;
import java.util.Objects;

import org.koin.java.KoinJavaComponent;

public class LookupAccountInfoTask extends BaseTask<LookupAccountInfoTask.Result> {
    private static final String TAG = LookupAccountInfoTask.class.getName();

    public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    /**
     * The form is read, never written; amid, authType, infoAPIUrl, account and systemAccount steer
     * the lookup.
     */
    private final FormData formData;
    private final AccountConfig currentAccountConfigurations;

    private final StatusCallback statusCallback;
    /**
     * May be null; only tokens handed in here are refreshed, stored tokens are only passed
     * through.
     */
    private final TokenResponse tokens;

    public interface StatusCallback {
        void onStatusChanged(String message);
    }

    /**
     * Filled step by step; throwable is set only when the auth step fails with an OAuthException.
     */
    public static class Result {
        public AccountInfo accountInfo;
        public AccountConfig accountConfigurations;
        public String initResult;
        public AuthenticationStatus authenticationStatus;
        public Throwable throwable;
        public TokenResponse tokens;
    }

    public LookupAccountInfoTask(Context context, FormData formData, TokenResponse tokens, StatusCallback statusCallback, AccountConfig currentAccountConfigurations) {
        super(context);
        this.formData = formData;
        this.statusCallback = statusCallback;
        this.currentAccountConfigurations = currentAccountConfigurations;
        this.tokens = tokens;
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        // Runs on whatever thread executes the task, so the callback must be able to handle that.
        statusCallback.onStatusChanged(getContext().getString(R.string.status_connecting));

        // retrieve URL from directory
        LookupAccountInfoTask.Result info = new LookupAccountInfoTask.Result();
        // Starts from the current configurations, so they are returned unchanged if no account URL
        // is found and nothing is downloaded.
        info.accountConfigurations = currentAccountConfigurations;

        DirectoryClientResponse directoryClientResponse = communicationUtil.getClientEntry(getContext(), formData.amid);

        boolean resetConfiguration = formData.account == null || !Objects.equals(formData.amid, formData.account.getVerificationCode()) || !Objects.equals(formData.infoAPIUrl, formData.account.getUrl());

        Session session = null;
        try {
            // The inner finally closes any session the auth step opened, even on failure; the
            // outer catch turns an OAuthException into a recorded error instead of failing the
            // task.
            try {
                switch (formData.authType) {
                    case HMAC:
                        TokenResponse tokenResponse = tokens;
                        if (tokenResponse == null) {
                            // Example: with no tokens handed in but a stored refresh token,
                            // info.tokens is set, yet the refresh below is skipped and session
                            // stays null.
                            tokenResponse = loadStoredTokens(formData.systemAccount);
                        }
                        info.tokens = tokenResponse;

                        // only tokens handed in are refreshed
                        String refreshToken = tokens != null ? tokens.refreshToken : null;
                        if (refreshToken != null) {
                            // refresh access token, for update and exchange for pad token
                            TokenRefreshResponse refreshResult = communicationUtil.refreshTokens(getContext(), URI.create(formData.infoAPIUrl), AbaOAuth.getScopesWithMandant(directoryClientResponse.client), refreshToken);
                            // Here info.tokens is the same object as the tokens handed in, so the
                            // refresh also updates the caller's TokenResponse.
                            info.tokens.accessToken = refreshResult.accessToken;
                            // Keeps the old refresh token when the server does not issue a new
                            // one.
                            if (refreshResult.refreshToken != null) {
                                info.tokens.refreshToken = refreshResult.refreshToken;
                            }

                            // The pad access token is an extra property of the refresh response
                            // and is separate from the OAuth access token.
                            String accessToken = refreshResult.getAdditionalPropertyAsString("pad_access_token");

                            // True only when a token type is present and pad_bearer_auth is "true"
                            // in any case, for example "TRUE"; if the property is absent, the
                            // result is false.
                            boolean bearerAuth = refreshResult.tokenType != null && refreshResult.getAdditionalPropertyAsString("pad_bearer_auth") != null && refreshResult.getAdditionalPropertyAsString("pad_bearer_auth").toLowerCase().equals("true");
                            session = communicationUtil.createSessionWithHMAC(formData.amid, accessToken, info.tokens.accessToken, bearerAuth, directoryClientResponse);
                        }
                        break;
                    case USER_PASSWORD:
                        session = communicationUtil.createSession(formData.amid, formData.username, formData.password, directoryClientResponse);
                        break;
                    case NONE:
                        break;
                    default:
                        throw new IllegalStateException("unsupported auth type: " + formData.authType);
                }
            } finally {
                // The variable keeps pointing at the closed session, so its accountInfo and status
                // are still read further down and no anonymous session is opened.
                if (session != null) {
                    communicationUtil.closeSession(session);
                }
            }
        } catch (OAuthException ex) {
            ex.printStackTrace();
            info.throwable = ex;
        }

        // create a "real" session in order to fetch updated configurations
        if (session == null) {
            // Reached for NONE, for HMAC without a handed-in refresh token, and after an
            // OAuthException; null credentials give an anonymous session.
            session = communicationUtil.createSession(formData.amid, null, null, directoryClientResponse);
        }

        // Without a server URL the configuration download, OpenID lookup and auth method list are
        // all skipped.
        if (session.accountInfo.url != null) {
            OpenID1Client openIDClient = communicationUtil.createOpenID1Client();

            info.accountConfigurations = accountManager.downloadAccountConfigurations(info.accountConfigurations, session.accountInfo, communicationUtil);

            String openIdUrl = session.accountInfo.url;
            if (openIdUrl != null) {
                try {
                    OpenIDConfiguration openIDConfiguration = openIDClient.getConfiguration(URI.create(openIdUrl));

                    // HMAC is offered only when the OpenID provider supports the abacus.pad scope;
                    // otherwise a NOT_SUPPORTED error is thrown and swallowed below, which also
                    // skips the user info fetch.
                    if (openIDConfiguration.scopesSupported != null && openIDConfiguration.scopesSupported.contains("abacus.pad")) {
                        session.accountInfo.authMethods.add(AbaCliKAccount.AuthType.HMAC);
                    } else {
                        throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "scope \"abacus.pad\" not supported", null);
                    }

                    try {
                        // User info needs an access token; any failure to fetch it only clears it
                        // and is logged, so the lookup still succeeds.
                        if (info.tokens != null && info.tokens.accessToken != null) {
                            session.accountInfo.userInfo = openIDClient.getUserInfo(openIDConfiguration, info.tokens.accessToken);
                        } else {
                            session.accountInfo.userInfo = null;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        session.accountInfo.userInfo = null;
                        AbaLog.Companion.e(TAG, "failed to fetch OpenID user info");
                    }

                } catch (OAuthException ex) {
                    ex.printStackTrace();
                    // Any other OAuth error propagates and fails the whole task.
                    if (ex.getErrorInfo().getErrorType() != AuthErrorType.NOT_SUPPORTED) {
                        throw ex;
                    }
                }
            }
            // Offered whenever a server URL is present, whether or not HMAC was added.
            session.accountInfo.authMethods.add(AbaCliKAccount.AuthType.USER_PASSWORD);
        }

        info.initResult = session.initResult;
        info.authenticationStatus = session.authenticationStatus;
        info.accountInfo = session.accountInfo;
        if (session.accountInfo.url != null) {
            // The supported APIs are derived from the server URL after the Result already refers
            // to this accountInfo, so they still appear in it.
            session.accountInfo.supportedAPIs = AbacusAccountSync.getApiEntries(session.accountInfo.url);
        }

        return info;
    }

    /**
     * Returns null when there is no system account or no stored refresh token; the access token
     * may be null even when a refresh token exists.
     */
    private TokenResponse loadStoredTokens(Account account) {
        if (account != null) {
            String accessToken = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);

            String refreshToken = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
            if (refreshToken != null) {
                TokenResponse tokenResponse = new TokenResponse();
                tokenResponse.accessToken = accessToken;
                tokenResponse.refreshToken = refreshToken;
                return tokenResponse;
            }
        }
        return null;
    }
}
