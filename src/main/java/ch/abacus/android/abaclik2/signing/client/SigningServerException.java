package ch.abacus.android.abaclik2.signing.client;

/**
 * The signing service answered with a server error (HTTP 5xx); the cause holds the response.
 */
public class SigningServerException extends SigningException {

    public SigningServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
