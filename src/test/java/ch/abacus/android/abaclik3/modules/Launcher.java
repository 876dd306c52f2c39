package ch.abacus.android.abaclik3.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.dashboard.DashboardTile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's path to the module screens: the dashboard tiles, and the intents they start. */
public final class Launcher {
    public static final String EXPENSES = "{155A9844-740F-4C3C-86F2-19A95B32620D}";
    public static final String ACTIVITIES = "{9358F84D-9DEF-4833-AC9F-D5924A6F40E1}";
    public static final String TIMESHEETS = "{968A9F57-C238-4E1C-9EC7-E6F118061DF5}";
    public static final String IN_OUT = "{E71D900F-E4E4-4CB8-B2EA-F3AE4B1942FE}";

    private Launcher() {
    }

    public static InboxActivity dashboard() {
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The tile of the dashboard with the given id, or null. */
    public static View tile(View view, String id) {
        if (view.getTag() instanceof DashboardTile && id.equals(((DashboardTile) view.getTag()).getId())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = tile(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views of the given type under view. */
    public static <T extends View> java.util.List<T> all(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Clicks the view and returns the intent the click started. */
    public static Intent click(View view) {
        drain();
        view.performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Long-presses the view and returns the intent the press started. */
    public static Intent longClick(View view) {
        drain();
        view.performLongClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far (the screens' own background starts). */
    public static void drain() {
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Builds and starts the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the options menu entry with the given label, as the user does. */
    public static void menu(Activity activity, int label) {
        menu(activity, activity.getString(label));
    }

    public static void menu(Activity activity, String label) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (label.contentEquals(menu.getItem(i).getTitle())) {
                // as the window does: an entry the activity does not handle starts its intent
                if (!activity.onOptionsItemSelected(menu.getItem(i)) && menu.getItem(i).getIntent() != null) {
                    activity.startActivity(menu.getItem(i).getIntent());
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
