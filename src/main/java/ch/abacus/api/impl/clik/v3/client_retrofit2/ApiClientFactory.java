package ch.abacus.api.impl.clik.v3.client_retrofit2;

import ch.abacus.api.common.retrofit2.OkHttpConfig;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.clik.v3.AbaOAuth;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import java.net.URI;
import java.util.List;

import okhttp3.Interceptor;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Creates clients of the clik v3 API behind an Abacus gateway, signed in with a refresh token.
 */
public final class ApiClientFactory {
	private static final String AUTHORIZATION_OAUTH2 = "oauth2";
	private static final String CLIENT_ID = "abaclik";

	private ApiClientFactory() {
	}

	/**
	 * @param oauthClientClass the OpenID client to read the gateway's configuration with; it needs a public
	 *                         constructor taking {@link Settings}
	 * @param gatewayUrl       the URL of the gateway, also the OpenID issuer
	 * @param apiPath          the path of the API below the gateway
	 * @param mandant          the mandant number the tokens are asked for
	 * @param accessToken      a current access token, or null to get one with the refresh token first
	 * @param listener         told of every token the client gets, or null
	 * @param interceptors     added to the HTTP client, or null
	 * @throws OAuthException with {@link AuthErrorType#MISSING_CREDENTIALS} if refreshToken is null, else if the
	 *                        gateway's configuration cannot be read
	 */
	public static ClikApi getClikApi(Class<? extends OpenID1Client> oauthClientClass, String gatewayUrl, String apiPath, String mandant,
	                                 String refreshToken, String accessToken, Settings settings, OAuth.AccessTokenListener listener,
	                                 List<Interceptor> interceptors) throws OAuthException {
		if (refreshToken == null)
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
		OpenIDConfiguration configuration = newOpenID1Client(oauthClientClass, settings).getConfiguration(URI.create(gatewayUrl).normalize());
		if (configuration.tokenEndpoint == null)
			throw new OAuthException(AuthErrorType.NOT_SUPPORTED, "no token endpoint", null);

		OAuthClientRequest.TokenRequestBuilder tokenRequest = OAuthClientRequest.tokenLocation(configuration.tokenEndpoint.toASCIIString())
				.setClientId(CLIENT_ID)
				.setGrantType(GrantType.REFRESH_TOKEN)
				.setRefreshToken(refreshToken)
				.setScope("abacus.pad offline_access openid " + AbaOAuth.getMandantScope(Long.valueOf(mandant)));
		OAuth oauth = new OAuth(tokenRequest);
		if (listener != null)
			oauth.registerAccessTokenListener(listener);

		ApiClient apiClient = new ApiClient().addAuthorization(AUTHORIZATION_OAUTH2, oauth).setAccessToken(accessToken);
		apiClient.setAdapterBuilder(new Retrofit.Builder()
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create(JSON.createGson().create()))
				.baseUrl(URIUtils.appendPath(gatewayUrl, apiPath.endsWith("/") ? apiPath : apiPath + "/").toASCIIString()));
		OkHttpConfig.setHttpClientConfiguration(apiClient.getOkBuilder(), settings, interceptors);
		return apiClient.createService(ClikApi.class);
	}

	private static OpenID1Client newOpenID1Client(Class<? extends OpenID1Client> oauthClientClass, Settings settings) {
		try {
			return oauthClientClass.getConstructor(Settings.class).newInstance(settings);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
