package ch.abacus.android.abaclik2.dialog;

/**
 * Listener used by the {@link CheckAmidTask} to notify the result of the check
 */
public interface CheckAmidTaskListener {

    /**
     * Called when the returned amid was checked
     *
     * @param result result of the check
     */
    void onCheckedAmid(Integer result);
}
