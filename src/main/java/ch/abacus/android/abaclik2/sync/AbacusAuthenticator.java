/*
 * Account authenticator for a single account type. Adding an account or updating credentials
 * returns an intent to an activity, and the intent carries the framework's response object.
 * getAuthToken only reads a token already cached by the Android AccountManager and never logs in
 * or refreshes. Feature queries always answer false.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.StringUtil;

import org.koin.java.KoinJavaComponent;

public class AbacusAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = AbacusAuthenticator.class.getName();

    /**
     * The intent extra keys are prefixed with the class name to keep them apart from other extras.
     */
    public static final String EXTRA_AUTHTOKEN_TYPE = TAG + ":authToken";
    public static final String EXTRA_USERNAME = TAG + ":username";
    public static final String OAUTH_ACCESS_TOKEN_TYPE = TAG + ":oauthAccessToken";
    public static final String OAUTH_REFRESH_TOKEN_TYPE = TAG + ":oauthRefreshToken";

    AccountManager androidAccountManager = KoinJavaComponent.get(AccountManager.class);

    public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);

    private final Context context;

    public AbacusAuthenticator(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle bundle) throws NetworkErrorException {
        // Any other account type fails with IllegalArgumentException. requiredFeatures and the
        // options bundle are not read.
        if (!"ch.abacus.android.abaclik3.account".equals(accountType)) {
            throw new IllegalArgumentException("unsupported accountType");
        }

        final Intent intent = AddAccountActivity.getIntent(context);

        intent.putExtra(EXTRA_AUTHTOKEN_TYPE, authTokenType);
        // The response object travels with the intent so the activity can report the result or an
        // error back to the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle bundle) {
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) throws NetworkErrorException {
        final Bundle result = new Bundle();

        // The token type must equal the account type string, not one of the token-type constants
        // above. Any other type gets an empty bundle with no token.
        if (!"ch.abacus.android.abaclik3.account".equals(authTokenType)) {
            return result;
        }

        // peekAuthToken reads only the cached token and returns null if none is stored. Nothing
        // here contacts a server.
        String token = androidAccountManager.peekAuthToken(account, authTokenType);
        Bundle resultBundle = new Bundle();
        resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);

        // A blank token is reported as null, so callers see a single form for "no token".
        if (!StringUtil.isBlank(token)) {
            resultBundle.putString(AccountManager.KEY_AUTHTOKEN, token);
        } else {
            resultBundle.putString(AccountManager.KEY_AUTHTOKEN, null);
        }

        return resultBundle;
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) {
        final Intent intent = new Intent(context, AccountDetailsActivity.class);
        intent.putExtra(EXTRA_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        // The user name is added only when the account name is non-empty.
        if (!TextUtils.isEmpty(account.name)) {
            intent.putExtra(EXTRA_USERNAME, account.name);
        }

        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // No features are supported, so every query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

        return result;
    }
}
