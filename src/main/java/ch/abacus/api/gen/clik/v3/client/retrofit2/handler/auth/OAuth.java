package ch.abacus.api.gen.clik.v3.client.retrofit2.handler.auth;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest.TokenRequestBuilder;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.token.BasicOAuthToken;

/**
 * Adds the bearer token to every request that has no Authorization header. Without a token, or
 * when the server answers 401 or 403 for the token that was sent, a new token is requested with
 * the token request builder (e.g. a refresh-token grant) and the request is sent once more.
 */
public class OAuth implements Interceptor {

  public interface AccessTokenListener {
    void notify(BasicOAuthToken token);
  }

  private volatile String accessToken;
  private OAuthClient oauthClient;

  private TokenRequestBuilder tokenRequestBuilder;

  private AccessTokenListener accessTokenListener;

  public OAuth(OkHttpClient client, TokenRequestBuilder requestBuilder) {
    this.oauthClient = new OAuthClient(new OAuthOkHttpClient(client));
    this.tokenRequestBuilder = requestBuilder;
  }

  public OAuth(TokenRequestBuilder requestBuilder) {
    this(new OkHttpClient(), requestBuilder);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    return retryingIntercept(chain, true);
  }

  private Response retryingIntercept(Chain chain, boolean updateTokenAndRetryOnAuthorizationFailure) throws IOException {
    Request request = chain.request();

    // If the request already has an authorization (e.g. Basic auth), proceed with the request as is
    if (request.header("Authorization") != null) {
      return chain.proceed(request);
    }

    // Get the token if it has not yet been acquired
    if (getAccessToken() == null) {
      updateAccessToken(null);
    }

    if (getAccessToken() != null) {
      // Build the request
      Request.Builder rb = request.newBuilder();

      String requestAccessToken = getAccessToken();
      rb.addHeader("Authorization", "Bearer " + requestAccessToken);

      // Execute the request
      Response response = chain.proceed(rb.build());

      // 401/403 most likely indicates that access token has expired. Unless it happens two times in a row.
      if (response != null && (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) && updateTokenAndRetryOnAuthorizationFailure) {
        try {
          if (updateAccessToken(requestAccessToken)) {
            response.body().close();
            return retryingIntercept(chain, false);
          }
        } catch (Exception e) {
          response.body().close();
          throw e;
        }
      }
      return response;
    } else {
      return chain.proceed(chain.request());
    }
  }

  /**
   * Returns true if the access token has been updated.
   */
  public synchronized boolean updateAccessToken(String requestAccessToken) throws IOException {
    if (getAccessToken() == null || getAccessToken().equals(requestAccessToken)) {
      try {
        OAuthJSONAccessTokenResponse accessTokenResponse = oauthClient.accessToken(this.tokenRequestBuilder.buildBodyMessage());
        if (accessTokenResponse != null && accessTokenResponse.getAccessToken() != null) {
          setAccessToken(accessTokenResponse.getAccessToken());
          if (accessTokenListener != null) {
            accessTokenListener.notify((BasicOAuthToken) accessTokenResponse.getOAuthToken());
          }
          return !getAccessToken().equals(requestAccessToken);
        } else {
          return false;
        }
      } catch (OAuthSystemException e) {
        throw new IOException(e);
      } catch (OAuthProblemException e) {
        throw new IOException(e);
      }
    }
    return true;
  }

  public void registerAccessTokenListener(AccessTokenListener accessTokenListener) {
    this.accessTokenListener = accessTokenListener;
  }

  public synchronized String getAccessToken() {
    return accessToken;
  }

  public synchronized void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public TokenRequestBuilder getTokenRequestBuilder() {
    return tokenRequestBuilder;
  }

  public void setTokenRequestBuilder(TokenRequestBuilder tokenRequestBuilder) {
    this.tokenRequestBuilder = tokenRequestBuilder;
  }
}
