package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;

import static ch.abacus.android.abaclik2.activity.Screens.idle;

/** Taps as the user: on views bound by ButterKnife, and on a screen's toolbar actions. */
public final class Taps {
    private Taps() {
    }

    /**
     * Clicks the view. ButterKnife's click listeners ignore a click until the main looper has run the runnable
     * that a previous click posted; a test that ended before that leaves them disabled, so they are enabled first.
     */
    public static void tap(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("a user cannot tap the disabled " + view);
        }
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    /** Touches the middle of the view through the screen's window, as a finger does: the touch goes to whatever lies there. */
    public static void touch(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        idle();
    }

    /** Selects the toolbar action with the given label, as the options menu does. */
    public static void action(AbaCliKActivity activity, int label) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.getOptionsActionMap().addEntriesToMenu(activity, null, 0, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(label).contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + activity.getString(label));
    }

    /** Runs the main looper until the condition holds, while background tasks finish (five seconds at most). */
    public static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
