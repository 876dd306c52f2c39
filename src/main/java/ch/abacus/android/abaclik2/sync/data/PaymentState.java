package ch.abacus.android.abaclik2.sync.data;

/**
 * The state the server reports for an uploaded item (see ItemManager.updateFromServer).
 */
public class PaymentState {

    public String identifier;
    public String state;
    public String message;
}
