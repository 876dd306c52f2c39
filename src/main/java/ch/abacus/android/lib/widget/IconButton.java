/*
 * Turns an IconView into a button: the shorter constructors chain down to the three-argument one,
 * which defaults to the platform image button style and makes the view clickable and focusable.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A clickable icon.
 */
public class IconButton extends IconView {

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
    }
}
