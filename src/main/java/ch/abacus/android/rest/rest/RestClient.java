package ch.abacus.android.rest.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * A {@link RestTemplate} that can also stream a response body into an OutputStream. It starts without message
 * converters: set them with {@link #setMessageConverters}.
 */
public class RestClient extends RestTemplate {

	public RestClient() {
		super();
	}

	/**
	 * POSTs {@code requestEntity} and copies the body of a successful response into {@code outputStream}.
	 *
	 * @return the response headers
	 * @throws RestClientException if the request fails or the server answers with an error status
	 */
	public HttpHeaders postForStream(URI url, final HttpEntity<?> requestEntity, final OutputStream outputStream) throws RestClientException {
		return execute(url, HttpMethod.POST, request -> writeEntity(request, requestEntity), response -> {
			InputStream in = response.getBody();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					outputStream.write(buffer, 0, n);
			}
			return response.getHeaders();
		});
	}

	@SuppressWarnings("unchecked")
	private void writeEntity(ClientHttpRequest request, HttpEntity<?> entity) throws IOException {
		request.getHeaders().putAll(entity.getHeaders());
		Object body = entity.getBody();
		if (body == null)
			return;
		MediaType contentType = entity.getHeaders().getContentType();
		for (HttpMessageConverter<?> converter : getMessageConverters()) {
			if (converter.canWrite(body.getClass(), contentType)) {
				((HttpMessageConverter<Object>) converter).write(body, contentType, request);
				return;
			}
		}
		throw new RestClientException("no message converter for " + body.getClass().getName() + " and " + contentType);
	}
}
