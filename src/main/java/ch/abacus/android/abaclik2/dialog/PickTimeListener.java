package ch.abacus.android.abaclik2.dialog;

/**
 * Host of {@link PickTimeDialogFragment}: receives the picked time text, or
 * {@code PickTimeDialogFragment.TIME_VALUE_ERROR} when the input was invalid.
 */
public interface PickTimeListener {
    void onSetTime(String time);
}
