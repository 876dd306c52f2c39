/*
 * Wraps the REST client with PUT and POST calls to the signing service that retry. Each call makes
 * up to five attempts. On a failure, handleFailure either throws at once or, for a 503 before the
 * last attempt, returns so the loop can sleep with exponential backoff and try again. The
 * constructor sets the message converters so that responses of any type fall back to Gson.
 * getHttpStatusCode reads the status code back out of a thrown SigningServerException.
 */
package ch.abacus.android.abaclik2.signing.client;

import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.utils.AbaApiUtils;
import ch.abacus.android.rest.rest.RestClient;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.net.URI;
import java.util.List;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

public class SigningRestClient extends RestClient {

    /**
     * 503 is the only status that handleFailure lets the loops retry.
     */
    public static final int HTTP_STATUS_CODE_DOCUMENT_NOT_AVAILABLE_YET = 503;

    protected final static String CLIENT_ID_HEADER_NAME = "X-Abacus-UserId";

    private static final String TAG = SigningRestClient.class.getName();

    /**
     * Attempts are counted 0 to 4. handleFailure throws on attempt 4, so the backoff sleep runs at
     * most four times per call.
     */
    private static final int MAX_RETRIES = 5;
    private static final Random random = new Random();
    private static final int MAXIMUM_BACKOFF_TIME = 32000;

    /**
     * Sleeps 2^numRetries seconds plus up to 1000 ms of random jitter, capped at 32 s. For
     * numRetries 0 to 3 that is 1–2 s, 2–3 s, 4–5 s and 8–9 s. An interrupt ends the sleep early,
     * is logged and is set again on the thread, so the caller can see it.
     */
    private static void waitBackoffAlgorithm(int numRetries) {
        int milliseconds = random.nextInt(1001);
        try {
            Thread.sleep(Math.min(getWaitTimeExp(numRetries) + milliseconds, MAXIMUM_BACKOFF_TIME));
        } catch (final InterruptedException e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "Wait backoff algorithm", e);
            Thread.currentThread().interrupt();
        }
    }

    private static long getWaitTimeExp(int retryCount) {
        // Whole seconds as milliseconds: retryCount 3 gives 1 << 3 = 8, times 1000 = 8000 ms.
        return (1 << retryCount) * 1000;
    }


    public SigningRestClient(final Gson gson) {
        // Spring uses the first converter whose canRead accepts the target type. Resources, form
        // maps and byte arrays therefore keep their own converters. Gson comes last and accepts
        // every class and media type, so it reads all other bodies as JSON, whatever Content-Type
        // the server sends.
        List<HttpMessageConverter<?>> messageConverters = ImmutableList.<HttpMessageConverter<?>>of(
                new ResourceHttpMessageConverter(),
                new FormHttpMessageConverter(),
                new ByteArrayHttpMessageConverter(),
                new GsonHttpMessageConverter() {
                    {
                        setGson(gson);
                    }

                    @Override
                    public boolean canRead(Class<?> clazz, MediaType mediaType) {
                        return true;
                    }
                });

        setMessageConverters(messageConverters);
    }


    /**
     * Either returns after one successful PUT or throws. On attempt 4, handleFailure throws even
     * for a 503, so the loop never ends without a result.
     */
    public void putWithRetries(URI url, Object entity) throws SigningException {
        int numRetries = 0;
        do {
            try {
                put(url, entity);
                // Pushes the counter past the limit so the while test ends the loop after a
                // success.
                numRetries = MAX_RETRIES;
            } catch (RestClientException restClientException) {
                handleFailure(numRetries, restClientException);
                waitBackoffAlgorithm(numRetries);
            }
        } while (++numRetries < MAX_RETRIES);
    }

    /**
     * POSTs requestBody with the user id header and the shared Abacus headers, and repeats while
     * no body has arrived. A successful response whose body is null is requested again at once,
     * without a wait. After five such attempts the method returns null.
     */
    public <REQUEST_TYPE, RESPONSE_TYPE> RESPONSE_TYPE postForObjectWithRetries(final String userId, String fullPath, REQUEST_TYPE requestBody, Class<REQUEST_TYPE> requestClass, Class<RESPONSE_TYPE> responseClass) throws SigningException {
        int numRetries = 0;
        RESPONSE_TYPE responseObject = null;
        do {
            try {

                HttpHeaders headers = new HttpHeaders();
                // Set before setAll, so a header of the same name among the shared Abacus headers
                // would replace the user id.
                headers.set(CLIENT_ID_HEADER_NAME, userId);
                headers.setAll(AbaApiUtils.INSTANCE.getAbacusHeaders());

                HttpEntity<REQUEST_TYPE> requestEntity = new HttpEntity<>(requestBody, headers);
                // For a malformed path, URI.create throws IllegalArgumentException. That is not a
                // RestClientException, so the method ends without retrying.
                ResponseEntity<RESPONSE_TYPE> responseEntity = exchange(URI.create(fullPath), HttpMethod.POST, requestEntity, responseClass);
                responseObject = responseEntity.getBody();
            } catch (RestClientException restClientException) {
                handleFailure(numRetries, restClientException);
                waitBackoffAlgorithm(numRetries);
            }
        } while (responseObject == null && ++numRetries < MAX_RETRIES);

        return responseObject;
    }

    /**
     * Same retry loop as the header variant, but through postForObject with no extra headers. A
     * null result is likewise repeated without waiting.
     */
    public <T> T postForObjectWithRetries(URI url, Object requestObject, Class<T> responseType) throws SigningException {
        int numRetries = 0;
        T responseObject = null;
        do {
            try {
                responseObject = postForObject(url, requestObject, responseType);
            } catch (RestClientException restClientException) {
                handleFailure(numRetries, restClientException);
                waitBackoffAlgorithm(numRetries);
            }
        } while (responseObject == null && ++numRetries < MAX_RETRIES);

        return responseObject;
    }

    /**
     * Returns the HTTP status only when the cause is a server error, and -1 otherwise, so a
     * comparison with 503 is false for any other cause.
     */
    public static int getHttpStatusCode(SigningServerException signingServerException) {
        Throwable cause = signingServerException.getCause();
        if (cause instanceof HttpServerErrorException) {
            return ((HttpServerErrorException) cause).getStatusCode().value();
        }
        return -1;
    }


    /**
     * Decides for each failure whether to retry. A client error (4xx) or any other REST failure,
     * such as I/O, throws SigningException at once. A server error is logged and throws
     * SigningServerException, except a 503 before the last attempt, where the method returns and
     * the caller waits and repeats.
     */
    private void handleFailure(int numRetries, RestClientException e) throws SigningException {
        if (e instanceof HttpServerErrorException) {

            final HttpServerErrorException exception = (HttpServerErrorException) e;

            logHttpServerErrorException(exception);
            final int httpStatusCode = exception.getStatusCode().value();
            // only "not available yet" is retried, and not on the last attempt
            if (numRetries >= (MAX_RETRIES - 1) || httpStatusCode != HTTP_STATUS_CODE_DOCUMENT_NOT_AVAILABLE_YET) {
                throw new SigningServerException("Signing server exception", e);
            }
        } else if (e instanceof HttpClientErrorException) {

            throw new SigningException("Http client exception", e);
        } else {

            throw new SigningException("Rest client exception", e);
        }
    }

    private void logHttpServerErrorException(HttpServerErrorException exception) {
        final String responseBody = exception.getResponseBodyAsString();
        final int statusCode = exception.getStatusCode().value();
        AbaLog.Companion.e(TAG, String.format("Signing server exception - HTTP Status code %d - %s", statusCode, responseBody));
    }
}
