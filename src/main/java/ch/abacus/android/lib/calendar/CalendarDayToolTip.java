/*
 * Wraps a popup holding a small dark text label, placed at an offset from an anchor view. It
 * closes on its own after two seconds, and a touch outside it also closes it.
 */
package ch.abacus.android.lib.calendar;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short note shown above a day of the calendar.
 */
public class CalendarDayToolTip {

    /**
     * Which notes a calendar shows.
     */
    public enum EventType {
        NONE,
        ALL_EVENT_TYPES
    }

    private final PopupWindow window;

    public CalendarDayToolTip(View anchor, CharSequence text) {
        final TextView view = new TextView(anchor.getContext());
        view.setText(text);
        view.setPadding(16, 8, 16, 8);
        // Colors are ARGB: a nearly opaque dark grey behind white text; the padding above is in
        // pixels, not dp.
        view.setBackgroundColor(0xEE333333);
        view.setTextColor(0xFFFFFFFF);
        window = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
    }

    public void show(View anchor, int x, int y) {
        // An anchor without a window token is not attached, and showing a popup on it fails, so
        // nothing is shown then.
        if (anchor.getWindowToken() != null) {
            final int[] location = new int[2];
            anchor.getLocationInWindow(location);
            window.showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + x, location[1] + y);
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.dismiss();
                }
            }, 2000);
        }
    }
}
