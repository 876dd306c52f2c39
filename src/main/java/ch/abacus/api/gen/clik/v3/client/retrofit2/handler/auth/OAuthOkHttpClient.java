/*
 * Bridges Oltu's OAuth client to OkHttp: execute turns an Oltu token request into an OkHttp call,
 * then hands the response body, content type, status code and headers to Oltu's response factory,
 * which builds the response class asked for.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.handler.auth;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.oltu.oauth2.client.HttpClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.response.OAuthClientResponseFactory;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * Sends Oltu's token requests with OkHttp.
 */
public class OAuthOkHttpClient implements HttpClient {

  private OkHttpClient client;

  public OAuthOkHttpClient() {
    this.client = new OkHttpClient();
  }

  /**
   * Lets the caller pass an OkHttpClient that is already set up, so token calls use its settings.
   */
  public OAuthOkHttpClient(OkHttpClient client) {
    this.client = client;
  }

  @Override
  public <T extends OAuthClientResponse> T execute(OAuthClientRequest request, Map<String, String> headers,
      String requestMethod, Class<T> responseClass) throws OAuthSystemException, OAuthProblemException {

    // JSON is the body type unless the headers give a Content-Type; that entry becomes the body's
    // media type instead of an added header.
    MediaType mediaType = MediaType.parse("application/json");
    Request.Builder requestBuilder = new Request.Builder().url(request.getLocationUri());

    if (headers != null) {
      for (Entry<String, String> entry : headers.entrySet()) {
        if (entry.getKey().equalsIgnoreCase("Content-Type")) {
          mediaType = MediaType.parse(entry.getValue());
        } else {
          requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
      }
    }

    RequestBody body = request.getBody() != null ? RequestBody.create(request.getBody(), mediaType) : null;
    requestBuilder.method(requestMethod, body);

    try {
      Response response = client.newCall(requestBuilder.build()).execute();
      return OAuthClientResponseFactory.createCustomResponse(
          response.body().string(),
          response.body().contentType() != null ? response.body().contentType().toString() : null,
          response.code(),
          response.headers().toMultimap(),
          responseClass);
    } catch (IOException e) {
      // Network failures are wrapped because execute may throw only Oltu's exception types.
      throw new OAuthSystemException(e);
    }
  }

  /**
   * Nothing is released here; the OkHttpClient stays open.
   */
  @Override
  public void shutdown() {
    // Nothing to do here
  }
}
