/*
 * Tests the generated v4 Retrofit client against a MockWebServer that is started and stopped
 * around each test. The api helper points a given ApiClient at the server's /api/clik/v4/ base and
 * creates the service, so each test can configure its own client first. The tests cover reading
 * entries as the subclass named by their type field and serialising only the fields set on an
 * entry. They also cover the OAuth case where a 401 leads to one refresh-token request, after
 * which the original call is repeated with the new token.
 */
package ch.abacus.api.gen.clik.v4.client.retrofit2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.abacus.api.gen.clik.v4.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v4.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.token.BasicOAuthToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Response;

public class ClikApiTest {
  private MockWebServer server;

  @Before
  public void setUp() throws Exception {
    server = new MockWebServer();
    server.start();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /**
   * Takes a client the caller has already set up, for example with authorisation and a token, and
   * only adds the base URL before creating the service.
   */
  private ClikApi api(ApiClient client) {
    client.getAdapterBuilder().baseUrl(server.url("/api/clik/v4/"));
    return client.createService(ClikApi.class);
  }

  @Test
  public void listEntriesReadsEachEntryAsTheClassOfItsType() throws Exception {
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("["
        + "{\"type\":\"expense\",\"id\":\"e1\",\"status\":\"processed\",\"amount\":12.50,\"currency\":\"CHF\"},"
        + "{\"type\":\"activity\",\"id\":\"a1\",\"quantity\":2,\"unit\":{\"code\":\"h\"},\"userFields\":{\"u1\":true}}]"));

    Response<List<Entry>> response = api(new ApiClient())
        .listEntries("7", null, Collections.singletonList(EntryType.EXPENSE), null, "2024-01-01T00:00:00Z").execute();

    // The casts check the type discriminator: expense becomes Expense and activity becomes
    // Activity. BigDecimal.equals compares scale, so 12.50 must keep both decimals; a value read
    // as 12.5 would fail.
    Expense expense = (Expense) response.body().get(0);
    assertEquals(EntryStatus.PROCESSED, expense.getStatus());
    assertEquals(new BigDecimal("12.50"), expense.getAmount());
    Activity activity = (Activity) response.body().get(1);
    assertEquals(Unit.CodeEnum.H, activity.getUnit().getCode());
    // userFields is read as a map whose values keep their JSON type, here the boolean true.
    assertEquals(Boolean.TRUE, activity.getUserFields().get("u1"));
    RecordedRequest request = server.takeRequest();
    // Null arguments are dropped from the query. The single-element type list becomes
    // type=expense, and each colon in the timestamp is percent-encoded as %3A.
    assertEquals("/api/clik/v4/7/entries?type=expense&modifiedSince=2024-01-01T00%3A00%3A00Z", request.getPath());
  }

  @Test
  public void createOrUpdateEntriesSendsTheTypeAndOnlyTheSetFields() throws Exception {
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("[]"));
    // Only id, type and amount are set.
    Entry expense = new Expense().id("e1").type(EntryType.EXPENSE).amount(new BigDecimal("3.20"));

    api(new ApiClient()).createOrUpdateEntries("7", Collections.singletonList(expense)).execute();

    // The expected JSON has only those three fields, in alphabetical order, with no nulls for the
    // unset ones, and 3.20 keeps its trailing zero.
    assertEquals("[{\"amount\":3.20,\"id\":\"e1\",\"type\":\"expense\"}]", server.takeRequest().getBody().readUtf8());
  }

  @Test
  public void aRejectedTokenIsRefreshedOnceAndTheRequestRepeated() throws Exception {
    // Responses are queued in the order the client makes its calls: the first API call is rejected
    // with 401, the token endpoint answers with t2 and r2, and the repeated call gets an empty
    // list.
    server.enqueue(new MockResponse().setResponseCode(401));
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
        .setBody("{\"access_token\":\"t2\",\"refresh_token\":\"r2\",\"token_type\":\"bearer\",\"expires_in\":60}"));
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("[]"));
    // The token request uses the refresh-token grant with refresh token r1 and client id abaclik,
    // sent to the mock server's /token.
    OAuth oauth = new OAuth(OAuthClientRequest.tokenLocation(server.url("/token").toString())
        .setGrantType(GrantType.REFRESH_TOKEN).setRefreshToken("r1").setClientId("abaclik"));
    AtomicReference<BasicOAuthToken> issued = new AtomicReference<>();
    // The listener stores the last token the OAuth object reports, so the test can inspect the
    // refreshed refresh token.
    oauth.registerAccessTokenListener(issued::set);

    Response<List<Entry>> response = api(new ApiClient().addAuthorization("oauth2", oauth).setAccessToken("t1"))
        .listEntries("7", null, null, null, null).execute();

    assertTrue(response.isSuccessful());
    // takeRequest returns requests in arrival order: first the call with t1, then the token
    // request, then the retry with t2.
    assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"));
    RecordedRequest tokenRequest = server.takeRequest();
    assertTrue(tokenRequest.getBody().readUtf8().contains("refresh_token=r1"));
    assertEquals("Bearer t2", server.takeRequest().getHeader("Authorization"));
    assertEquals("r2", issued.get().getRefreshToken());
    // The token request itself carries no bearer header, although the client held a token when it
    // was sent.
    assertNull(tokenRequest.getHeader("Authorization"));
  }
}
