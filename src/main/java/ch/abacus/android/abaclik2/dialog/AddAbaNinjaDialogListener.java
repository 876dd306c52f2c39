package ch.abacus.android.abaclik2.dialog;

/**
 * Listener used by a Dialog Fragment to notify on the dialogs results
 */
public interface AddAbaNinjaDialogListener {

    /**
     * Called when the user decides to create a new company
     */
    void onCreateCompanyClicked();

    /**
     * Called when there already exists an abaninja account
     */
    void onExistingAccountClicked();
}
