/*
 * Builds a Retrofit NinjaClient that authorizes through an OAuth2 refresh-token grant. getClikApi
 * insists on a refresh token and puts the three AbaNinjaConfig timeouts on the given or a new
 * Settings. It then creates the supplied OpenID1Client subclass by reflection and takes the token
 * endpoint from that client's configuration for the normalized system URL. An OAuth handler
 * holding the refresh-token request is registered on an ApiClient, and converters, base URL and
 * OkHttp settings are applied before the service is created.
 */
package ch.abacus.android.abaclik3.api.abaninja

import ch.abacus.api.common.retrofit2.OkHttpConfig
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.ApiClient
import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.auth.OAuth
import ch.abacus.api.util.uri.URIUtils
import ch.abacus.auth.AuthErrorType
import ch.abacus.auth.client.Settings
import ch.abacus.auth.oauth2.OAuthException
import ch.abacus.auth.openid.connect1.OpenID1Client

import com.google.gson.GsonBuilder

import java.net.URI

import okhttp3.Interceptor

import org.apache.oltu.oauth2.client.request.OAuthClientRequest
import org.apache.oltu.oauth2.common.message.types.GrantType

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClientFactoryNinja {

    /**
     * Name under which the OAuth handler is registered on the ApiClient.
     */
    private const val AUTHORIZATION_OAUTH2 = "oauth2"

    @JvmOverloads
    @Throws(OAuthException::class)
    fun getClikApi(
        oauthClientClass: Class<out OpenID1Client>,
        systemUrl: String,
        apiPath: String,
        apiUrl: String,
        refreshToken: String?,
        accessToken: String?,
        settings: Settings?,
        listener: OAuth.AccessTokenListener?,
        interceptors: List<Interceptor?>? = null
    ): ch.abacus.android.abaclik3.api.abaninja.NinjaClient {
        // oauth2
        if (refreshToken == null) {
            // The token request below uses the refresh_token grant, so a refresh token is required
            // and this check comes before any client is built; a null accessToken is still
            // accepted.
            throw OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null)
        }
        // A non-null settings is the caller's own instance, so the timeout assignments below
        // change it in place.
        var settingsFixed: Settings = if (settings != null) settings else Settings()
        settingsFixed.connectTimeout = AbaNinjaConfig.NINJA_NETWORK_CALL_TIMEOUT_CONNECT
        settingsFixed.readTimeout = AbaNinjaConfig.NINJA_NETWORK_CALL_TIMEOUT_READ
        settingsFixed.writeTimeout = AbaNinjaConfig.NINJA_NETWORK_CALL_TIMEOUT_WRITE

        val client = newOpenID1Client(oauthClientClass, settingsFixed)
        val config = client.getConfiguration(URI.create(systemUrl).normalize())

        // The trailing "/" matters because Retrofit rejects a base URL that does not end in "/",
        // and NinjaClient paths are relative to it.
        val apiBaseUrl = URIUtils.appendPath(apiUrl, "$apiPath/")

        val authUri = config.tokenEndpoint
        val builder = OAuthClientRequest.TokenRequestBuilder(authUri.toASCIIString())
        val clientId = "abaclik"
        val scope = "openid offline_access"
        builder.setClientId(clientId)
        builder.setGrantType(GrantType.REFRESH_TOKEN)
        builder.setRefreshToken(refreshToken)
        builder.setScope(scope)

        // The handler receives the request builder and not a finished request.
        val oauth = OAuth(builder)
        if (listener != null) {
            oauth.registerAccessTokenListener(listener)
        }

        val apiClient: ApiClient = ApiClient().addAuthorization(AUTHORIZATION_OAUTH2, oauth).setAccessToken(accessToken)
        // Retrofit uses the first converter that accepts a type, so String bodies are handled as
        // plain text before Gson; serializeNulls writes null fields as JSON null instead of
        // leaving them out.
        apiClient.adapterBuilder = Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create()) // Text
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
        apiClient.adapterBuilder.baseUrl(apiBaseUrl.toASCIIString())
        OkHttpConfig.setHttpClientConfiguration(apiClient.okBuilder, settingsFixed, interceptors)
        return apiClient.createService(NinjaClient::class.java)
    }

    private fun newOpenID1Client(
        oauthClientClass: Class<out OpenID1Client>,
        fixedSettings: Settings
    ): OpenID1Client {
        try {
            // A public constructor taking only Settings is required; any failure, such as a
            // missing constructor or one that throws, becomes an IllegalArgumentException.
            return oauthClientClass.getConstructor(Settings::class.java).newInstance(fixedSettings)
        } catch (e: Exception) {
            throw IllegalArgumentException(e)
        }
    }
}
