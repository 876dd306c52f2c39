package ch.abacus.android.abaclik2.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the screen tests do as the user: open the started screen, type, read the screen, answer a dialog. */
public final class Screens {
    private Screens() {
    }

    /** Builds (create, start, resume) the activity of the class the app started next; fails when none was started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Class<T> expected) {
        idle();
        Intent intent;
        do {
            // screens started before (e.g. the first-start wizard of the launcher) are passed over
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !expected.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started");
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view as the user does. ButterKnife's click debouncer re-arms itself through the main looper, which
     * the host clears between tests, so it is re-armed first.
     */
    public static void click(View view) {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (!view.isEnabled()) throw new AssertionError("a user cannot click the disabled " + view);
        if (!view.performClick()) throw new AssertionError("nothing handles a click on " + view);
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        ((TextView) (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view)).setText(text);
    }

    /** The texts of the view's tree, each in brackets, after laying it out on a phone-sized screen. */
    public static String texts(View view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** Waits up to ten seconds, running the main looper, until the condition holds. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the view's tree shows the text, waiting up to five seconds for background loads. */
    public static boolean shows(View view, String text) {
        long end = System.currentTimeMillis() + 5000;
        while (!texts(view).contains("[" + text + "]")) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The first view of the class in the tree, or null. */
    public static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses a button of the last alert dialog shown. */
    public static void answer(int button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                ((AlertDialog) shown.get(i)).getButton(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no alert dialog shown");
    }
}
