/*
 * Passes the row layout and the view ids for icon, tag and message unchanged to MessageAdapter,
 * and adds no behaviour of its own.
 */
package ch.abacus.android.abaclik2.activity.log;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import ch.abacus.android.abaclik2.log.MessageAdapter;

/**
 * The rows of the log viewer.
 */
public class LogMessageAdapter extends MessageAdapter {

    public LogMessageAdapter(Context context, @LayoutRes int layout, @IdRes int iconId, @IdRes int tagId, @IdRes int messageId) {
        super(context, layout, iconId, tagId, messageId);
    }
}
