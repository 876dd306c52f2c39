/*
 * Shows a count as centred text; the full number is kept in value, but the text stops at "99+".
 */
package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small counter (e.g. unread messages). Values above 99 are shown as "99+".
 */
public class Badge extends AppCompatTextView {

    private long value;

    public Badge(Context context) {
        this(context, null);
    }

    public Badge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public long getValue() {
        return value;
    }

    /**
     * A value of 150 shows "99+" while getValue still returns 150; values up to 99, negatives
     * included, are shown as they are.
     */
    public void setValue(long value) {
        this.value = value;
        setText(value > 99 ? "99+" : String.valueOf(value));
    }
}
