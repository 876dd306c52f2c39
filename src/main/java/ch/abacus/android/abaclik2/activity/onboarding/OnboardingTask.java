/*
 * Background task behind page 2 of the onboarding wizard that registers the linked account on the
 * device. When a login secret is present, execute first trades it for an OAuth token through the
 * OpenID client and maps OAuth failures onto OnboardingException string ids. It then looks up
 * stored accounts by client token and remote user id, and either creates one account or updates
 * every match, using HMAC authentication and the token. The returned Result names the account and
 * the notification strings, and the activity reads it on completion.
 */
package ch.abacus.android.abaclik2.activity.onboarding;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import java.net.URI;
import java.util.List;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

@SuppressWarnings ( "WeakerAccess" )
public class OnboardingTask extends BaseTask < OnboardingTask.Result > {
    @SuppressWarnings ( {
            "WeakerAccess", "RedundantSuppression"
    } )
    public AbaCliKAccountManager accountManager;
    public CommunicationUtil                                      communicationUtil;
    private final Activity                                        activity;
    private final Parameters                                      parameters;
    // A new client for each task. onboard uses it for provider discovery and for the token
    // request.
    private final OpenID1Client                                   openIdClient;

    public OnboardingTask ( final Activity activity, final Parameters parameters ) {
        super ( activity );
        accountManager = KoinJavaComponent.get ( AbaCliKAccountManager.class );
        communicationUtil = KoinJavaComponent.get ( CommunicationUtil.class );
        this.activity = activity;
        this.parameters = parameters;
        openIdClient = new SpringRestOpenID1Client ( );
    }

    @Override
    public Result execute ( final TaskCallbacks callbacks ) {
        // perform onboarding via oauth token (only if login_secret is set)
        TokenResponse response = null;
        try {
            // A blank secret skips the exchange and leaves response null. When the exchange does
            // run, the token is requested with scopes built from the account's mandant.
            if ( ! StringUtil.isBlank ( parameters.loginSecret ) ) {
                response = onboard ( URI.create ( parameters.accountInfo.url ), parameters.loginSecret, "abaclik",
                                     URI.create ( "tag:abacus.ch,2018:erp/email-onboarding" ),
                                     AbaOAuth.getScopesWithMandant ( parameters.accountInfo.mandant )
                );
            }
        }
        catch ( OAuthException e ) {
            // This check runs first, so a revalidation_required error response wins over the
            // error-type test below and shows the retry message on page 3.
            if ( "revalidation_required".equals ( e.getErrorInfo ( ).getOAuthErrorResponse ( ).error ) ) {
                throw new OnboardingException ( R.string.error_onboarding_failed_revalidating );
            }
            // token exchange failed
            if ( e.getErrorInfo ( ).getErrorType ( ) == AuthErrorType.OAUTH_TOKEN_ERROR ) {
                // Any other token error reports a failed onboarding, and all remaining OAuth
                // errors fall through to error_unexpected.
                throw new OnboardingException ( R.string.error_onboarding_failed );
            }
            // all other errors
            throw new OnboardingException ( R.string.error_unexpected );
        }

        // update existing accounts or create a new account and store the oauth token (if available)
        final List < AbaCliKAccount > accounts = accountManager.loadByAmIdAndRemoteUserId ( parameters.clientToken, response == null
                ? parameters.userGuid
                : AbaOAuth.getSubject ( response.getAdditionalPropertyAsString ( "id_token" ) ) );
        // With a token, the remote user id is the value AbaOAuth.getSubject reads from the
        // id_token property; without one, it is the userGuid from the link. For example, a link
        // with no secret and userGuid u1 looks up accounts for the client token and u1, and an
        // empty list leads to doCreate.
        return accounts.isEmpty ( )
                ? doCreate ( parameters, response )
                : doUpdate ( accounts, response );
    }

    private Result doCreate ( final Parameters parameters, @Nullable final TokenResponse response ) {
        // The new account takes both its name and its description from the lookup's description,
        // and stores the client token as its verification code.
        final AbaCliKAccount account = new AbaCliKAccount ( );
        account.setBusiness ( true );
        account.setDescription ( parameters.accountInfo.description );
        account.setMandant ( parameters.accountInfo.mandant );
        account.setName ( parameters.accountInfo.description );
        account.setTypeEnum ( AbaCliKAccount.Type.ABACUS );
        account.setUrl ( parameters.accountInfo.url );
        account.setVerificationCode ( parameters.clientToken );
        account.setRemoteUserId ( response == null
                ? parameters.userGuid
                : AbaOAuth.getSubject ( response.getAdditionalPropertyAsString ( "id_token" ) ) );

        // Only a CREATED outcome counts as success; any other result from the manager fails the
        // task with error_account_cannot_create.
        if ( accountManager.updateOrCreateAccount ( activity, account, AbaCliKAccount.AuthType.HMAC, false, null, response ) != BasicAccountManager.Result.CREATED ) {
            throw new OnboardingException ( R.string.error_account_cannot_create );
        }

        final Result result = new Result ( );
        result.account = account;
        result.notificationText = R.string.notification_text_onboarding_complete_account_created;
        result.notificationTitle = R.string.notification_title_onboarding_complete;
        return result;
    }

    private Result doUpdate ( final List < AbaCliKAccount > accounts, @Nullable final TokenResponse response ) {
        // Every matching account is updated with the same response. The first result other than
        // UPDATED stops the loop and fails the task, and the loop does not revisit accounts it
        // already processed.
        for ( final AbaCliKAccount account : accounts ) {
            if ( accountManager.updateOrCreateAccount ( activity, account, AbaCliKAccount.AuthType.HMAC, false, null, response ) != BasicAccountManager.Result.UPDATED ) {
                throw new OnboardingException ( R.string.error_account_cannot_update );
            }
        }

        final Result result = new Result ( );
        // When several accounts match, the first in list order is reported and becomes the current
        // account in the activity.
        result.account = accounts.get ( 0 );
        result.notificationText = R.string.notification_text_onboarding_complete_account_updated;
        result.notificationTitle = R.string.notification_title_onboarding_complete;
        return result;
    }

    @Nullable
    private TokenResponse onboard ( @NonNull final URI server, @NonNull final String onboardingSecret, @NonNull final String clientId, @NonNull final URI redirectUri, @NonNull final Set < String > scopes ) throws OAuthException {
        // exchange onboarding secret for a token
        final TokenAuthorizationRequest mfsTokenRequest = new TokenAuthorizationRequest ( );
        mfsTokenRequest.clientId = clientId;
        mfsTokenRequest.code = onboardingSecret;
        // A custom grant type carries the onboarding secret in the code field.
        mfsTokenRequest.grantType = "tag:abacus.ch,2018:oauth/grant_type/onboarding_code";
        mfsTokenRequest.redirectUri = redirectUri;
        mfsTokenRequest.scope = scopes;
        // getConfiguration fetches the server's OpenID configuration, and getToken sends the
        // request using that configuration. An OAuthException from either call propagates to
        // execute.
        return openIdClient.getToken ( openIdClient.getConfiguration ( server ), mfsTokenRequest );
    }

    // The activity posts this on the event bus as a sticky event. Both texts are string resource
    // ids.
    public static class Result {
        public AbaCliKAccount account;
        @StringRes
        public int            notificationText;
        @StringRes
        public int            notificationTitle;
    }

    // Filled by the activity from the link's query parameters and the lookup result.
    public static class Parameters {
        public AccountInfo accountInfo;
        public String      clientToken;
        public String      loginHint;
        public String      loginSecret;
        public String      userGuid;
    }
}
