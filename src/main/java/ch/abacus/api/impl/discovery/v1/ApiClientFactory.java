package ch.abacus.api.impl.discovery.v1;

import ch.abacus.api.common.retrofit2.OkHttpConfig;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.api.DiscoveryApi;
import ch.abacus.api.util.uri.URIUtils;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the client of a server's API discovery service, which lists the APIs the server offers.
 */
public final class ApiClientFactory {
	private ApiClientFactory() {
	}

	/**
	 * @param baseUrl      the server's URL
	 * @param apiPath      the path of the discovery API below it, ending with '/'
	 * @param interceptors added to the HTTP client, or null
	 */
	public static DiscoveryApi getApiDiscoveryApi(String baseUrl, String apiPath, List<Interceptor> interceptors) {
		OkHttpClient client = OkHttpConfig.setHttpClientConfiguration(new OkHttpClient.Builder(), null, interceptors).build();
		return new Retrofit.Builder()
				.baseUrl(URIUtils.appendPath(baseUrl, apiPath).toASCIIString())
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(DiscoveryApi.class);
	}
}
