package ch.abacus.android.lib.viewmodel.validation;

/**
 * Thrown when a value lies outside the domain of the model.
 */
public class DomainError extends Exception {
    public DomainError(String message) {
        super(message);
    }
}
