/*
 * Refreshes an account's stored server configuration and user profile during a sync. It reloads
 * the account row, downloads a new account configuration through the account manager, then
 * exchanges the stored refresh token for new OAuth tokens at the OpenID provider discovered from
 * the account URL. The new tokens are saved, and the new access token fetches the user info. The
 * account row is written back only when the configuration or the user info reports a change.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;

import org.koin.java.KoinJavaComponent;

/**
 * Downloads AbaClik Configurations from AbaClik server and also Abacus Business Software User Informations via internal token.
 */
@SuppressWarnings("squid:S110")
public class AbaClikDownloadConfigurationsHandler extends RestSyncHandler {

    public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);


    @Override
    public void onPerformSync(Context context, SyncHandler.Params params, SyncResult result, ExecutionContext executionContext) throws Exception {
        final AbaCliKAccount abaclikAccount = params.abaclikAccount;
        final AccountInfo accountInfo = params.accountInfo;
        // Reloads the account entity from the database so the type and mandant read below come
        // from the stored row, not from a possibly stale copy held in params.
        daoSession.getAbaCliKAccountDao().refresh(abaclikAccount);

        AccountConfig accountConfig = accountManager.getConfiguration(abaclikAccount);
        // The downloaded configuration is held locally and applied only after the token refresh
        // and user info calls below, so an exception from either skips setConfiguration.
        accountConfig = accountManager.downloadAccountConfigurations(accountConfig, accountInfo, communicationUtil);

        String oldRefreshToken = accountManager.peekAuthToken(params.systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        accountManager.peekAuthToken(params.systemAccount, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);

        Settings settings = new Settings();
        // One value serves as the connect, read and write timeout alike.
        Integer timeout = 30000;
        settings.connectTimeout = timeout;
        settings.readTimeout = timeout;
        settings.writeTimeout = timeout;

        SpringRestOpenID1Client client = new SpringRestOpenID1Client(settings);
        // The discovered configuration is reused by both the token refresh and the user info
        // request.
        OpenIDConfiguration configuration = client.getConfiguration(URI.create(params.accountInfo.url));
        TokenRefreshRequest refreshTokenRequest = new TokenRefreshRequest();
        refreshTokenRequest.clientId = "abaclik";
        // Scope depends on the account type; for any other type it stays unset.
        if (abaclikAccount.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            refreshTokenRequest.scope = AbaOAuth.getScopesWithMandant(params.abaclikAccount.getMandant());
        } else if (abaclikAccount.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            refreshTokenRequest.scope = AbaOAuth.getScopesAbaNinja();
        }
        refreshTokenRequest.grantType = "refresh_token";
        refreshTokenRequest.refreshToken = oldRefreshToken;

        TokenRefreshResponse tokenRefreshResponse = client.refreshToken(configuration, refreshTokenRequest);
        // The new tokens are stored at once, so they are kept even if the user info request below
        // throws.
        accountManager.setCredentials(params.systemAccount, tokenRefreshResponse);
        oldRefreshToken = tokenRefreshResponse.refreshToken;

        ObjectNode userInfo = client.getUserInfo(configuration, tokenRefreshResponse.accessToken);
        boolean changed = accountManager.setConfiguration(abaclikAccount, accountConfig);
        // The non-short-circuit |= makes both setters always run; changed is true if either
        // reports a change.
        changed |= accountManager.setUserInfo(abaclikAccount, userInfo);

        if (changed) {
            accountManager.update(abaclikAccount);
        }
    }
}
