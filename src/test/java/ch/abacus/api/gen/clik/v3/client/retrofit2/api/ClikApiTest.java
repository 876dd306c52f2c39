/*
 * Checks that the generated v3 Retrofit client reads a mixed enumeration list. An item typed
 * service_code is deserialised as an ActivityType carrying its input format, and an item typed
 * project keeps that type. The request path is built from the base URL, the id, the enumeration
 * type and the one non-null query argument.
 */
package ch.abacus.api.gen.clik.v3.client.retrofit2.api;

import static org.junit.Assert.assertEquals;

import ch.abacus.api.gen.clik.v3.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InputFormat;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class ClikApiTest {

  @Test
  public void listEnumeratorsReadsServiceCodesAsActivityTypes() throws Exception {
    MockWebServer server = new MockWebServer();
    server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("["
        + "{\"type\":\"service_code\",\"id\":\"s1\",\"label\":\"Design\",\"inputFormat\":\"range\"},"
        + "{\"type\":\"project\",\"id\":\"p1\"}]"));
    server.start();
    ApiClient client = new ApiClient();
    // The trailing slash lets relative service paths such as 7/enumerations append after v3/
    // instead of replacing it.
    client.getAdapterBuilder().baseUrl(server.url("/api/clik/v3/"));

    List<Enumerator> enumerators = client.createService(ClikApi.class)
        .listEnumerators("7", EnumerationType.SERVICE_CODE, "p1", null, null).execute().body();

    // The cast throws ClassCastException unless the type field picked the ActivityType subclass.
    ActivityType serviceCode = (ActivityType) enumerators.get(0);
    assertEquals(InputFormat.RANGE, serviceCode.getInputFormat());
    assertEquals(EnumerationType.PROJECT, enumerators.get(1).getType());
    // The two null arguments are left out of the query, so only parentId=p1 appears.
    assertEquals("/api/clik/v3/7/enumerations/service_code?parentId=p1", server.takeRequest().getPath());
    server.shutdown();
  }
}
