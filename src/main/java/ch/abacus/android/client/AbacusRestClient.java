package ch.abacus.android.client;

import ch.abacus.android.rest.rest.RestClient;
import ch.abacus.auth.client.Settings;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * REST client of the Abacus server and directory: form, byte[] and text bodies, JSON through the given Gson.
 */
public class AbacusRestClient extends RestClient {
	/**
	 * Response headers in which the server explains a failed request.
	 */
	private static final String[] ERROR_HEADERS = {"X-Server-Error-Message", "X-Server-Error-Reason", "X-Server-Error"};

	public AbacusRestClient(Gson gson) {
		GsonHttpMessageConverter gsonConverter = new GsonHttpMessageConverter();
		gsonConverter.setGson(gson);
		StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();
		stringConverter.setWriteAcceptCharset(false);
		setMessageConverters(new ArrayList<HttpMessageConverter<?>>(Arrays.asList(
				new FormHttpMessageConverter(), new ByteArrayHttpMessageConverter(), stringConverter, gsonConverter)));
	}

	/**
	 * Applies the connect and read timeouts of {@code settings}; null keeps the current request factory.
	 */
	public void applySettings(Settings settings) {
		if (settings == null)
			return;
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		if (settings.connectTimeout != null)
			requestFactory.setConnectTimeout(settings.connectTimeout);
		if (settings.readTimeout != null)
			requestFactory.setReadTimeout(settings.readTimeout);
		setRequestFactory(requestFactory);
	}

	public static String createErrorMessage(HttpEntity<?> entity) {
		return createErrorMessage(entity.getHeaders());
	}

	/**
	 * @return the server's error headers as "name: value" lines, or "no error details" if it sent none
	 */
	public static String createErrorMessage(HttpHeaders headers) {
		StringBuilder message = new StringBuilder();
		for (String name : ERROR_HEADERS) {
			List<String> values = headers != null ? headers.get(name) : null;
			if (values != null && !values.isEmpty())
				message.append(message.length() > 0 ? "\n" : "").append(name).append(": ").append(String.join(", ", values));
		}
		return message.length() > 0 ? message.toString() : "no error details";
	}
}
