/*
 * Builds a floating action button inside a host ViewGroup, either alone or with a column of mini
 * sub-buttons that fades in and out above it, and reports clicks by id through
 * OnDisplayFabListener. The constructor picks the host and sets defaults. addSubFab, setFabColor
 * and setMargins must come before create(), which reads subFabs, csl and margins once, assembles
 * wrapper, subWrapper and subMenu, and attaches them to the host. A root click reports ROOT_FAB_ID
 * when there are no sub-buttons and toggles the sub-menu otherwise, while setVisibility slides a
 * lone button in or out. The static helpers map item and display types to accent color resources.
 */
package ch.abacus.android.abaclik2.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.base.AbaLog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class DisplayFab {
    private final ArrayList<FloatingActionButton> subFabs;
    private final ViewGroup host;
    private final FloatingActionButton fab;
    private final Context context;
    /**
     * Id passed to the listener for a root click when no sub-buttons exist; it is public and
     * mutable, so callers may set their own value.
     */
    public int ROOT_FAB_ID = -1;
    /**
     * Given to LayoutParams.setMargins, so the value is in pixels; create() applies it only as the
     * right and bottom margin of subWrapper.
     */
    private int margins;
    private RelativeLayout wrapper;
    private LinearLayout subWrapper;
    private LinearLayout subMenu;
    private OnDisplayFabListener onDisplayFabListener;
    /**
     * Built by setFabColor and applied only in create(), so calling setFabColor after create()
     * does not change the button's tint.
     */
    private ColorStateList csl;

    public DisplayFab(Context context, ViewGroup container) {
        this.context = context;
        subFabs = new ArrayList<FloatingActionButton>();

        // Without a container the context must be an Activity, and its content view becomes the
        // host.
        if (container == null) {
            //host configuration
            container = getRootViewGroup((Activity) context);
        }
        host = container;

        fab = new FloatingActionButton(context);
        // The id is a random number from 0 to 99999, seeded from the current time.
        fab.setId(new Random(System.currentTimeMillis()).nextInt(100000));
        setFabColor(Color.BLUE);
        setMargins(16);
    }

    public void create() {
        wrapper = new RelativeLayout(context);
        // Fills the host so subWrapper can be pinned to the bottom-right corner.
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        fab.setBackgroundTintList(csl);

        fab.setOnClickListener(view -> {
            if (subFabs.size() == 0) {
                //no sub fabs: report the click on the root fab, otherwise show menu
                if (onDisplayFabListener != null) {
                    onDisplayFabListener.onClicked(ROOT_FAB_ID);
                }
            } else {
                toggleSubMenu();
            }
        });
        subWrapper = new LinearLayout(context);
        subWrapper.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams subWrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        subWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        subWrapperParams.setMargins(0, 0, margins, margins);
        subWrapper.setLayoutParams(subWrapperParams);

        // subMenu exists only if sub-buttons were added before create(); any added later are
        // placed in no layout.
        if (subFabs.size() > 0) {
            subMenu = new LinearLayout(context);
            subMenu.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams subMenuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subMenu.setLayoutParams(subMenuParams);
            subMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            for (FloatingActionButton subFab : subFabs) {
                subMenu.addView(subFab);
            }
            subWrapper.addView(subMenu);
            subMenu.setVisibility(View.GONE);
        }
        // Added after subMenu in the vertical layout, so the sub-buttons sit above the root
        // button.
        subWrapper.addView(fab);
        wrapper.addView(subWrapper);
        host.addView(wrapper);
    }

    public void addSubFab(int id, int color, int imageResourceId) {
        addSubFab(id, null, color, imageResourceId);
    }

    public void addSubFab(final int id,  String tooltip, int color, int imageResourceId) {
        FloatingActionButton subFab = new FloatingActionButton(context);
        subFab.setImageResource(imageResourceId);
        subFab.setSize(FloatingActionButton.SIZE_MINI);

        // ColorStateList picks the first matching state set, so an enabled button gets the given
        // color and a disabled one red.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        final int[] colors = new int[]{
                color,
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };
        subFab.setBackgroundTintList(new ColorStateList(states, colors));

        LinearLayout.LayoutParams fabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin of 20 pixels spaces the stacked sub-buttons.
        fabParams.setMargins(0, 0, 0, 20);
        subFab.setLayoutParams(fabParams);
        subFab.setOnClickListener(view -> {
            if (onDisplayFabListener != null) {
                onDisplayFabListener.onClicked(id);
            }
        });
        // The tooltip is optional and is applied only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tooltip != null) {
            subFab.setTooltipText(tooltip);
        }
        // Only collected here; create() places them in subMenu.
        subFabs.add(subFab);
    }

    private void toggleSubMenu() {
        // The visibility before the animation sets its direction: a visible menu fades out, a
        // hidden one fades in.
        boolean menuVisible = subMenu.getVisibility() == View.VISIBLE;

        Animation animation = menuVisible ? new AlphaAnimation(1.0f, 0.0f) : new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(350);
        // Fill-after keeps the final alpha, so a faded-out menu stays transparent until it is
        // hidden.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // Hiding waits until the fade ends; hiding at once would skip the fade-out.
                if (menuVisible) {
                    subMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });

        // The menu is made visible before the animation starts, because a GONE view is not drawn
        // and the fade-in would not be seen.
        if (!menuVisible) {
            subMenu.setVisibility(View.VISIBLE);
        }
        subMenu.startAnimation(animation);
    }

    public void setFabColor(int color) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        final int[] colors = new int[]{
                color,
                Color.RED,
                Color.GREEN,
                Color.BLUE
        };
        csl = new ColorStateList(states, colors);
    }

    public void setMargins(int margins) {
        this.margins = margins;
    }

    public void setOnDisplayFabListener(OnDisplayFabListener onDisplayFabListener) {
        this.onDisplayFabListener = onDisplayFabListener;
    }

    /**
     * wrapper is built in create(), so this needs create() to have run.
     */
    public boolean isVisible() {
        return wrapper.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(boolean visible) {
        // debounce is 0 for no change, 1 to show and 2 to hide. For example, setVisibility(true)
        // on an already visible wrapper leaves 0 and does nothing.
        int debounce = 0;

        if (visible == true && !isVisible()) {
            debounce = 1;
        } else if (visible == false && isVisible()) {
            debounce = 2;
        }

        // Only a lone root button is animated; with sub-buttons the call changes nothing.
        if (debounce > 0 && subFabs.size() == 0) {

            boolean localVisibility = debounce == 1 ? true : false;
            // Moves the button vertically by 1.5 times its own height, from 1.5 down to 0 when
            // showing and from 0 to 1.5 when hiding.
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, localVisibility ? 1.5f : 0.0f, Animation.RELATIVE_TO_SELF, localVisibility ? 0.0f : 1.5f);
            anim.setDuration(350);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    // The wrapper is hidden only after the slide-out ends.
                    if (localVisibility == false) {
                        wrapper.setVisibility(View.GONE);
                    }
                    //Leave Visible as Animation is done
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }

            });

            // The wrapper is made visible before the slide-in so the animation is drawn.
            if (localVisibility == true) {
                wrapper.setVisibility(View.VISIBLE);
            }
            // The animation runs on fab, while visibility is switched on wrapper.
            fab.startAnimation(anim);
        }
    }

    public static ViewGroup getRootViewGroup(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Returns a color resource id, not a color value. Expense and in-out items map to their
     * display types, and every other item type maps to activity.
     */
    public static int getStyleColor(Item.Type type) {
        switch (type) {
            case EXPENSE:
                return getStyleColor(DisplayManager.Type.EXPENSES);
            case IN_OUT:
                return getStyleColor(DisplayManager.Type.INOUT);
            default:
                return getStyleColor(DisplayManager.Type.ACTIVITY);

        }

    }

    /**
     * Each of the four display types has its own accent resource; the trailing return covers any
     * other value.
     */
    public static int getStyleColor(DisplayManager.Type type) {
        switch (type) {
            case ACTIVITY:
                return R.color.accent_activities;
            case EXPENSES:
                return R.color.accent_expenses;
            case INOUT:
                return R.color.accent_presence;
            case TIMESHEET:
                return R.color.accent_timesheets;
        }

        //fallback to the activities color for any other type
        return R.color.accent_activities;
    }

    public interface OnDisplayFabListener {
        void onClicked(int id);
    }

    /**
     * Prefixes each message with "[FAB] " before passing it to AbaLog.
     */
    private static void log(String message) {
        AbaLog.Companion.println("[FAB] " + message);
    }
}
