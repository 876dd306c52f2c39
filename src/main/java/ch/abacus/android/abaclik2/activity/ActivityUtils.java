/*
 * Carries per-activity theme and transition choices through Intent extras, and maps item types to
 * section themes. applyTheme is called on an outgoing intent so that the launched screen inherits
 * the caller's theme. The enter and leave helpers read animation ids from extras and pair each
 * with its counterpart animation through applyTransitions. pickTheme does not touch intents and
 * only chooses a style resource from an item type.
 */
package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.annotation.AnimRes;
import androidx.annotation.StyleRes;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.base.AbaLog;

public class ActivityUtils extends ch.abacus.android.lib.util.android.ActivityUtils {
    private static final String TAG = ActivityUtils.class.getName();
    /**
     * The extra keys are prefixed with the class name so they cannot collide with other extras in
     * the same intent.
     */
    public static final String EXTRA_THEME = ActivityUtils.class.getName() + ":theme";
    public static final String EXTRA_TRANSITION_ENTER = ActivityUtils.class.getName() + ":transitionEnter";
    public static final String EXTRA_TRANSITION_LEAVE = ActivityUtils.class.getName() + ":transitionLeave";

    public static void applyTheme(Activity activity, Intent intent) {
        // A theme already set on the outgoing intent wins and is never overwritten.
        if (intent.hasExtra(EXTRA_THEME)) return;
        int theme = activity.getIntent().getIntExtra(EXTRA_THEME, 0);
        // With no inherited theme, the fallback to this activity's manifest theme is used only
        // when the target activity declares no theme of its own; if the target declares one, theme
        // stays 0 and no extra is added.
        if (theme == 0) {
            try {
                if (intent.getComponent() != null) {
                    ActivityInfo ai = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                    if (ai != null && ai.theme == 0) {
                        ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
                        theme = ai.theme;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "failed to lookup theme resource id", e);
            }
        }
        // A zero theme means none was found, so the intent is left untouched.
        if (theme != 0) {
            intent.putExtra(EXTRA_THEME, theme);
        }
    }

    /**
     * Maps each of the four supported enter or exit animations to the animation it is paired with;
     * any other id throws AssertionError, so the transition extras may hold only these ids.
     */
    private static void applyTransitions(Activity activity, @AnimRes int anim) {
        switch (anim) {
            case R.anim.fade_activity_in:
                activity.overridePendingTransition(anim, R.anim.force_activity);
                break;
            case R.anim.fade_activity_out:
                activity.overridePendingTransition(R.anim.force_activity, anim);
                break;
            case R.anim.slide_activity_left_in:
                activity.overridePendingTransition(anim, R.anim.slide_activity_left_out);
                break;
            case R.anim.slide_activity_right_in:
                activity.overridePendingTransition(anim, R.anim.slide_activity_right_out);
                break;
            default:
                throw new AssertionError();
        }
    }

    public static void applyTransitionsOnEnter(Activity activity, Intent intent) {
        applyTransitions(activity, intent.getIntExtra(EXTRA_TRANSITION_ENTER, R.anim.fade_activity_in));
    }

    public static void applyTransitionsOnLeave(Activity activity) {
        // Reads the leave animation from the intent that started this activity, and defaults to a
        // fade out.
        applyTransitions(activity, activity.getIntent().getIntExtra(EXTRA_TRANSITION_LEAVE, R.anim.fade_activity_out));
    }

    public static @StyleRes int pickTheme(Item.Type type) {
        return pickTheme(type, false);
    }

    public static @StyleRes int pickTheme(Item.Type type, boolean timesheetSection) {
        // Null maps to the base theme, ACTIVITY items get the timesheet style only when the flag
        // is set, and any type not listed throws.
        if (type == null) return R.style.activityTheme;
        switch(type) {
            case IN_OUT:
                return R.style.activityTheme_section_presence;
            case ACTIVITY:
                if (timesheetSection) {
                    return R.style.activityTheme_section_timesheets;
                } else {
                    return R.style.activityTheme_section_activities;
                }
            case EXPENSE:
            case TRIP_EXPENSE:
                return R.style.activityTheme_section_expenses;
            case DEEPBOX:
                return R.style.activityTheme_section_documents;
            default:
                throw new AssertionError();
        }
    }
}
