package ch.abacus.api.common.retrofit2;

import ch.abacus.auth.client.Settings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Configures the OkHttp client of the generated Retrofit API clients.
 */
public final class OkHttpConfig {
	private OkHttpConfig() {
	}

	/**
	 * Sets the timeouts of {@code settings} (those that are not null) and adds the interceptors in list order.
	 */
	public static OkHttpClient.Builder setHttpClientConfiguration(OkHttpClient.Builder builder, Settings settings, List<? extends Interceptor> interceptors) {
		if (settings != null) {
			if (settings.connectTimeout != null)
				builder.connectTimeout(settings.connectTimeout, TimeUnit.MILLISECONDS);
			if (settings.readTimeout != null)
				builder.readTimeout(settings.readTimeout, TimeUnit.MILLISECONDS);
			if (settings.writeTimeout != null)
				builder.writeTimeout(settings.writeTimeout, TimeUnit.MILLISECONDS);
		}
		if (interceptors != null) {
			for (Interceptor interceptor : interceptors) {
				if (interceptor != null)
					builder.addInterceptor(interceptor);
			}
		}
		return builder;
	}
}
