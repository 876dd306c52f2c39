package ch.abacus.android.abaclik2.dialog;

/**
 * Host of {@link EnterAmidDialogFragment}: receives the AMID the user confirmed.
 */
public interface EnterAmidDialogListener {
    void onSetAmid(String amid);
}
