package ch.abacus.android.abaclik3.libs.helpers;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * Runs the callback once, debounceMillis after the last trigger() call. The callback runs on this
 * handler's thread.
 */
public class DebounceHandler extends Handler {

    private static final int DEBOUNCE_MESSAGE = 1989;

    private final long debounceMillis;
    private final Callback callback;

    public DebounceHandler(final long debounceMillis, @NonNull final Callback callback) {
        this.debounceMillis = debounceMillis;
        this.callback = callback;
    }

    /**
     * Use this method to trigger the debounce events. This will always call the debounced() method after a given time.
     */
    public void trigger() {
        // Dropping the pending message restarts the wait, so bursts of calls collapse into one
        // callback.
        this.removeMessages(DEBOUNCE_MESSAGE);
        this.sendEmptyMessageDelayed(DEBOUNCE_MESSAGE, this.debounceMillis);
    }

    @Override
    public void handleMessage(final @NonNull Message msg) {
        if (msg.what == DEBOUNCE_MESSAGE) {
            this.callback.debounced();
        }
    }

    /**
     * Use a Callback to implement on what the debouncer should go.
     */
    public interface Callback {
        void debounced();
    }

}
