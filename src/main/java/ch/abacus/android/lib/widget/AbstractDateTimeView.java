package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;

/**
 * A view that shows and picks a date and time.
 */
public abstract class AbstractDateTimeView extends LinearLayout {

    /**
     * Told when the user finished picking a date or time.
     */
    public interface OnDateTimeChangedListener {
        void onPickDialogFinished();
    }

    public AbstractDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the date without showing it.
     */
    public abstract void setInitialDate(Date date);

    public abstract void setDate(Date date);

    public abstract Date getDate();

    public abstract void setOnDateTimeChangedListener(OnDateTimeChangedListener listener);

    /**
     * Shows the error text, or hides it for null.
     */
    public abstract void setError(String error);
}
