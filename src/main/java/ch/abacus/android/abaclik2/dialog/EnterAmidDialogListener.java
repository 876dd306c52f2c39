package ch.abacus.android.abaclik2.dialog;

/**
 * Host of {@link EnterAmidDialogFragment}: checks the AMIDs typed in and receives the one the user
 * confirmed.
 */
public interface EnterAmidDialogListener {
    /**
     * Checks a complete AMID; the result goes to the listener.
     */
    void onCheckAmid(String amid, CheckAmidTaskListener listener);

    void onSetAmid(String amid);
}
