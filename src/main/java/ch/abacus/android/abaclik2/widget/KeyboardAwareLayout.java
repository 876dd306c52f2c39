package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that notices when the soft keyboard covers part of the window and keeps the
 * focused input visible by scrolling it into the visible part.
 */
public class KeyboardAwareLayout extends FrameLayout {

    private boolean keyboardShown;

    public KeyboardAwareLayout(Context context) {
        this(context, null);
    }

    public KeyboardAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        // More than a quarter of the window hidden at the bottom means the keyboard is up.
        boolean shown = rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
        if (shown && !keyboardShown) {
            View focused = findFocus();
            if (focused != null) {
                Rect rect = new Rect();
                focused.getDrawingRect(rect);
                focused.requestRectangleOnScreen(rect);
            }
        }
        keyboardShown = shown;
    }
}
