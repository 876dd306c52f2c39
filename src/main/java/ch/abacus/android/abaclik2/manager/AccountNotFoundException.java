package ch.abacus.android.abaclik2.manager;

/**
 * Thrown when an account (an app account or the Android account it stands for) cannot be found or
 * used.
 */
public class AccountNotFoundException extends Exception {
    private final Object account;

    public AccountNotFoundException(Object account, String message) {
        super(message);
        this.account = account;
    }

    /** The account (or account name) that was looked for. */
    public Object getAccount() {
        return account;
    }
}
