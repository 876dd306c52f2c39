/*
 * Builds a client for the proj-employee v1 API of one account. It first reads the refresh token
 * stored with the account, then fetches the OpenID configuration at the account's URL to find the
 * token endpoint, and sets up an OAuth refresh-token request against that endpoint. A listener
 * stores every token set the OAuth handler receives back with the account. An interceptor adds the
 * Abacus headers to each request. The Retrofit base URL is the account's URL with the API path
 * appended.
 */
package ch.abacus.android.abaclik2.api.proj_employee.v1;

import android.accounts.Account;

import ch.abacus.api.impl.clik.v3.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.utils.AbaApiUtils;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import java.net.URI;
import java.util.Map;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients of the proj-employee v1 API of an Abacus account, signed in with the account's refresh
 * token; new tokens are stored with the account.
 */
public final class ProjV1ClientFactory
{
    private static final String AUTHORIZATION_OAUTH2 = "oauth2";
    private static final String CLIENT_ID = "abaclik";

    private ProjV1ClientFactory()
    {
    }

    /**
     * @param apiPath the path of the API below the account's URL, e.g. "api/proj-employee/v1/"
     * @throws OAuthException with {@link AuthErrorType#MISSING_CREDENTIALS} without a refresh token,
     *                        else if the gateway's configuration cannot be read
     */
    public static ApiClient getApiClient(AbaCliKAccountManager accountManager, AbaCliKAccount account, String apiPath) throws OAuthException, AccountNotFoundException
    {
        final Account systemAccount = accountManager.getSystemAccount(account);
        String refreshToken = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        // The token check comes before the OpenID configuration is fetched, so an account without
        // a refresh token fails before any network call.
        if (refreshToken == null)
        {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        Settings settings = new Settings();
        // normalize removes "." and ".." segments from the account URL before it is used as the
        // issuer for discovery.
        OpenIDConfiguration configuration = new SpringRestOpenID1Client(settings).getConfiguration(URI.create(account.getUrl()).normalize());
        // The discovered configuration may lack a token endpoint; without one no refresh request
        // can be built, so this is reported as NOT_SUPPORTED rather than as missing credentials.
        if (configuration.tokenEndpoint == null)
        {
            throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no token endpoint", null);
        }
        // Besides the fixed scopes, the request asks for the account's mandant scope, so the
        // tokens are issued for that mandant only.
        OAuthClientRequest.TokenRequestBuilder tokenRequest = OAuthClientRequest.tokenLocation(configuration.tokenEndpoint.toASCIIString())
                .setClientId(CLIENT_ID)
                .setGrantType(GrantType.REFRESH_TOKEN)
                .setRefreshToken(refreshToken)
                .setScope("abacus.pad offline_access openid " + AbaOAuth.getMandantScope(Long.valueOf(account.getMandant())));
        OAuth oauth = new OAuth(tokenRequest);
        // Each new token set goes to the account manager for the system account. A later call to
        // getApiClient can then peek the refresh token stored by this listener.
        oauth.registerAccessTokenListener(tokens -> accountManager.setCredentials(systemAccount, tokens));

        ApiClient apiClient = new ApiClient().addAuthorization(AUTHORIZATION_OAUTH2, oauth);
        // The interceptor reads the Abacus headers on every request, not once when the client is
        // built, so later changes to them reach later calls.
        apiClient.getOkBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            for (Map.Entry<String, String> header : AbaApiUtils.INSTANCE.getAbacusHeaders().entrySet())
            {
                request.addHeader(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        });
        // Retrofit rejects a base URL whose path does not end in "/". The apiPath should therefore
        // end with one, as in "api/proj-employee/v1/".
        apiClient.setAdapterBuilder(new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(URIUtils.appendPath(account.getUrl(), apiPath).toASCIIString()));
        return apiClient;
    }
}
