package ch.abacus.android.abaclik2.signing.client;

/**
 * A call of the signing service failed.
 */
public class SigningException extends Exception {

    public SigningException(String message) {
        super(message);
    }

    public SigningException(String message, Throwable cause) {
        super(message, cause);
    }
}
