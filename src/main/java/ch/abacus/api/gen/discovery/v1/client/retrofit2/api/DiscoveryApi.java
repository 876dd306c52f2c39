package ch.abacus.api.gen.discovery.v1.client.retrofit2.api;

import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DiscoveryApi {
  /**
   * List the APIs the server offers
   * @param name Only the APIs of this name (optional)
   * @return Call&lt;List&lt;APIEntry&gt;&gt;
   */
  @GET("apis")
  Call<List<APIEntry>> listAPIs(
    @Query("name") String name
  );
}
