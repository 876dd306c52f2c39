/*
 * Builds a vertical layout whose first and last children are a hint label and an error text made
 * in the constructor. The addView override places every other child, such as those inflated from
 * XML, between them. The hint is read from android:hint, and setHint and setError hide their label
 * for null or empty text. getInputView finds the framed input by skipping both labels, and
 * setEnabled passes the state on to it.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Frames an input view (its first child from the layout) with a hint label above and an error
 * text below, like a TextInputLayout for any kind of input.
 */
public class InputLayout extends LinearLayout {
    private final TextView hintView;
    private final TextView errorView;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorView = new TextView(context);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorView.setTextColor(0xFFB00020);
        // Reads android:hint from the XML attributes; the TypedArray is recycled once the text is
        // taken.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        final CharSequence hint = a.getText(0);
        a.recycle();
        // The labels are placed at indices 0 and 1 directly, and the override below leaves them
        // where they are put.
        super.addView(hintView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(errorView, 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setHint(hint);
        setError(null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from the layout go between the hint and the error text.
        if (child != hintView && child != errorView) {
            // The caller's index counts only framed children, so it is shifted past the hint. With
            // the hint at 0, one input at 1 and the error at 2, last is 2: index 0 becomes 1,
            // index 1 becomes 2, and -1 or anything above 1 goes to 2, just before the error text.
            final int last = indexOfChild(errorView);
            index = index < 0 || index > last - 1 ? last : index + 1;
        }
        super.addView(child, index, params);
    }

    /**
     * The input view: the first child that is neither hint nor error text.
     */
    public View getInputView() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != hintView && child != errorView) {
                return child;
            }
        }
        return null;
    }

    public CharSequence getHint() {
        return hintView.getText();
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        hintView.setVisibility(hint == null || hint.length() == 0 ? GONE : VISIBLE);
    }

    public CharSequence getError() {
        return errorView.getText();
    }

    public void setError(CharSequence error) {
        errorView.setText(error);
        errorView.setVisibility(error == null || error.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the first framed child gets the new state; any later ones keep theirs.
        final View input = getInputView();
        if (input != null) {
            input.setEnabled(enabled);
        }
    }
}
