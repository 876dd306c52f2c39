/*
 * Shows a modal dialog in which the user sets a start time, an end time or a duration, and
 * optionally one break, by turning a knob. All times are minutes since midnight. Knob callbacks
 * arrive in onState, which maps the knob position to a minute of the hour, tracks hour wraps,
 * clamps the result to the day, the minimum duration and the boundaries, and then redraws through
 * updateUI. A separate break screen reuses the same knob to slide a break inside the period and
 * draws it with updateBreaks. The results go to an OnTimeSpinnerListener in milliseconds since
 * midnight, either when OK is pressed or when the period is split with the crop tool.
 */
package ch.abacus.android.lib.timespinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends Knob, but all of its work is done by the dialog it builds and the Knob instance found
 * inside that dialog's layout.
 */
public class TimeSpinner extends Knob implements View.OnClickListener, Knob.OnStateChanged {

    /**
     * Bit-like codes passed to onRequestCategoryUpdate to say which category the listener should
     * let the user pick.
     */
    public static class CATEGORY {
        public static final int ACTIVITY = 2;
        public static final int PROJECT = 4;
        public static final int ADDRESS = 8;
    }

    /**
     * View id that can be passed to setBarColor; coloring this bar also colors the break screen's
     * day text.
     */
    public static class BREAK_BAR {
        public static final int PERIOD = R.id.lay_workbar;
    }

    public Dialog screen;

    private static final int DEFAULT_STYLE = R.style.TimeSpinnerThemeBase;

    /**
     * Index 0 is the start time label, 1 the end time label and 2 the duration label; the index
     * matches timeSelected.
     */
    private final TextView[] timeViews = new TextView[3];
    private final Knob knob;
    /**
     * Working copy of the break as {start minute, length in minutes}, edited on the break screen
     * and copied into breakStart and breaklength on OK. It stays null until launchBreakDialog runs
     * or a saved state is restored, and the break-screen paths read it.
     */
    private int[] bTime;

    /**
     * When true, each computed time is rounded down to a multiple of 5; the +1 button clears it so
     * that a single step stays exact, and onState sets it back afterwards.
     */
    private boolean ignoreNextInc;
    /**
     * When false, the next onState call is swallowed and the flag is set back to true, so knob
     * changes made from code are not treated as user input.
     */
    private boolean updateKnob;
    private boolean showProject;
    private boolean showCropTool;
    private boolean categoriesRequired;
    /**
     * Drives the new-entry flow in onRelease: after the start is released the end gets selected,
     * and the other way round.
     */
    private boolean engageWizard = true;

    /**
     * Set for one second after a snackbar so that a fast turn does not stack up messages.
     */
    private boolean qPause;
    private boolean newEntry, breakSubScreen, plusOneEnabled;


    private final int rounds = 0;

    /**
     * A value of -1 means nothing has been chosen yet; show uses that to decide which category to
     * request.
     */
    private Long activityId, projectId, addressId;
    private int selectedTextColor;
    private final int unselectedTextColor;

    /**
     * Start and end in minutes since midnight; an end below 0 means no end is set, and the end
     * label then shows the timer text.
     */
    private final int[] times = new int[2];
    /**
     * Earliest allowed start and latest allowed end in minutes; -1 disables that limit.
     */
    private final int[] boundries = new int[] { -1, -1 };

    /**
     * The committed break; breakStart -1 with length 0 means no break.
     */
    private int breaklength;
    private int breakStart;
    private int previousTimeValue;
    /**
     * Set through setMutability; only the entries for end and duration are read, by
     * updateMutability.
     */
    private final boolean[] mutability = new boolean[] { true, true, true };

    /**
     * 480 and 720 are 08:00 and 12:00.
     */
    private static final int DEFAULT_STARTTIME = 480;
    private static final int DEFAULT_ENDTIME = 720;
    private static final int DEFAULT_BREAK_STARTTIME = -1;
    private static final int DEFAULT_SELECTEDCOLOR = Color.WHITE;

    private static final boolean DEFAULT_BREAKS = false;
    private static final boolean DEFAULT_CROPTOOL = false;
    private static final int DEFAULT_BREAK_LENGTH = 0;

    /**
     * Must stay in ascending order, since launchBreakDialog and cropTimePeriod pick options by
     * counting from the front or scanning from the back.
     */
    private static final int[] DEFAULT_BREAK_OPTIONS = new int[] { 0, 5, 10, 15, 20, 30, 45, 60 };
    private static final int DEFAULT_ROTATION_INCS = 1;
    private static final int DEFAULT_IGNORE_INCS = 5;

    /**
     * Bundle keys used by onSaveInstanceState and the restoring constructor.
     */
    private static final String STARTTIME = "STARTTIME";
    private int minimumDurationMinutes = 1;
    private static final String ENDTIME = "ENDTIME";
    private static final String BREAK_STARTTIME = "BREAK_STARTTIME";
    private static final String BREAK_LENGTH = "BREAK_LENGTH";
    private static final String BREAKS = "BREAKS";
    private static final String BREAKSCREEN = "BREAKSCREEN";
    private String timerRunningText;
    private Context context;
    private View knobDetector;

    /**
     * Which value the knob edits: 0 start, 1 end, 2 duration.
     */
    private int timeSelected;
    /**
     * Hour count of the value being edited, adjusted when the knob wraps past the top of the dial.
     */
    private int timeRotations;
    /**
     * Lengths in minutes offered by the break menu; copied from DEFAULT_BREAK_OPTIONS.
     */
    private int[] breaklengths;

    /**
     * Attached in show to the main, break and control layouts. A horizontal swipe is forwarded
     * together with whether the main screen, not the break screen, was showing; vertical swipes do
     * nothing.
     */
    private final OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(context) {
        @Override
        public void onSwipeRight() {
            if (onTimeSpinnerListener != null) onTimeSpinnerListener.onSwipe(true, !breakSubScreen);
        }

        @Override
        public void onSwipeLeft() {
            if (onTimeSpinnerListener != null) onTimeSpinnerListener.onSwipe(false, !breakSubScreen);
        }

        @Override
        public void onSwipeTop() {

        }

        @Override
        public void onSwipeBottom() {

        }
    };
    private Date day;
    private boolean isNewPeriod;

    /**
     * Uses theme id 0, which makes the other constructor look up the context's theme.
     */
    public TimeSpinner(Context context) {
        this(context, null, 0);
    }

    /**
     * Builds the dialog, wires the labels and the knob, and loads times and break settings from
     * savedInstanceState when one is given. Otherwise it loads the defaults.
     */
    public TimeSpinner(Context context, Bundle savedInstanceState, int themeID) {
        super(context);
        this.context = context;
        // Context.getThemeResId is looked up by reflection; any failure, including a missing
        // method, falls back to DEFAULT_STYLE.
        if (themeID == 0) {
            try {
                Method getThemeResId = Context.class.getMethod("getThemeResId");
                getThemeResId.setAccessible(true);
                themeID = (Integer) getThemeResId.invoke(context);
            } catch (Exception e) {
                themeID = DEFAULT_STYLE;
            }
        }
        screen = new Dialog(context, themeID);
        screen.setContentView(R.layout.timespinner1);
        // Because the dialog is not cancelable, the back key does not close it; the key listener
        // below turns back presses into leaving the break screen or onCancel.
        screen.setCancelable(false);
        screen.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts on the key-down event only, so one press does not toggle the break screen
                // twice. Returning false leaves the event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP)) {
                    if (breakSubScreen) toggleBreakManagement();
                    else if (onTimeSpinnerListener != null) onTimeSpinnerListener.onCancel();
                }
                return false;
            }
        });

        // Sets the enter and exit animation style of the dialog window.
        screen.getWindow().getAttributes().windowAnimations = R.style.TimeSpinnerTheme_Init;

        timeViews[0] = screen.findViewById(R.id.txt_time1);
        timeViews[1] = screen.findViewById(R.id.txt_time2);
        timeViews[2] = screen.findViewById(R.id.txt_durationtext);

        for (int i = 0; i < timeViews.length; i++) timeViews[i].setOnClickListener(this);

        selectedTextColor = DEFAULT_SELECTEDCOLOR;

        // Read before any label is recolored, so it captures the layout's own color for unselected
        // labels.
        unselectedTextColor = timeViews[0].getTextColors().getDefaultColor();

        this.plusOneEnabled = true;
        knob = screen.findViewById(R.id.knob);
        knob.setOnClickListener(this);
        knob.setOnStateChanged(this);

        // On a fresh start the break fields keep their defaults and bTime is left unset. A
        // restored state rebuilds bTime from the saved break.
        if (savedInstanceState == null) {
            setTimesInMinutes(DEFAULT_STARTTIME, DEFAULT_ENDTIME);
            setBreaksEnabled(DEFAULT_BREAKS);

            breakStart = DEFAULT_BREAK_STARTTIME;
            breaklength = DEFAULT_BREAK_LENGTH;
            this.breakSubScreen = false;
            this.showCropTool = DEFAULT_CROPTOOL;
        } else {
            setTimesInMinutes(savedInstanceState.getInt(STARTTIME, DEFAULT_STARTTIME),
                              savedInstanceState.getInt(ENDTIME, DEFAULT_ENDTIME));
            setBreaksEnabled(savedInstanceState.getBoolean(BREAKS, DEFAULT_BREAKS));
            breakStart = savedInstanceState.getInt(BREAK_STARTTIME, DEFAULT_BREAK_STARTTIME);
            breaklength = savedInstanceState.getInt(BREAK_LENGTH, DEFAULT_BREAK_LENGTH);
            bTime = new int[] { breakStart, breaklength };
            this.breakSubScreen = savedInstanceState.getBoolean(BREAKSCREEN, false);
        }


        // default values
        this.categoriesRequired = true;
        // Makes the first knob callback after construction count as programmatic and be ignored.
        this.updateKnob = false;
        this.ignoreNextInc = true;
        breaklengths = DEFAULT_BREAK_OPTIONS;
        this.setProject();
        this.setActivity();
        this.setAddress();
        // A restored break screen needs the coffee button visible even if breaks were saved as
        // disabled.
        if (breakSubScreen) this.setBreaksEnabled(true);
        this.setTimerRunningText("");

        // The start label is selected first.
        timeSelected = 0;
        timeViews[0].setTextColor(selectedTextColor);

    }

    /**
     * Receives the user's decisions; the dialog does not close itself on these calls.
     */
    public interface OnTimeSpinnerListener {
        void onCancel();

        /**
         * Times are milliseconds since midnight; closedFromOK is true for OK and false for a
         * cropped part. With no break, breakStart and breakEnd are both -60000, from the -1 minute
         * default.
         */
        void onTimesChosen(boolean closedFromOK, Date day, long startTime, long endTime, long breakStart, long breakEnd, long projectId, long activityId, long addressId);

        /**
         * Receives one of the CATEGORY values.
         */
        void onRequestCategoryUpdate(int category);

        /**
         * swipedOnMainScreen is false when the swipe happened on the break screen.
         */
        void onSwipe(boolean swipedRight, boolean swipedOnMainScreen);
    }

    /**
     * May be null; every call through it is checked first.
     */
    OnTimeSpinnerListener onTimeSpinnerListener;

    /**
     * Handles all buttons and the three labels. Buttons return early, and only a label click
     * reaches the selection loop at the end.
     */
    public void onClick(View v) {
        // Clears the rounding for one step and lets the callback through, so the knob's increase
        // moves the selected time by exactly one minute.
        if (R.id.b_plusone == v.getId()) {
            this.ignoreNextInc = false;

            updateKnob = true;
            knob.increaseValue();
            return;
        } else if (R.id.b_coffee == v.getId()) {
            launchBreakDialog();
            return;
        } else if (R.id.b_scissors == v.getId()) {
            cropTimePeriod();
            return;
        } else if (R.id.txt_main_project == v.getId()) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.PROJECT);
            }
            return;
        } else if (R.id.txt_main_activity == v.getId()) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ACTIVITY);
            }
            return;
        } else if (R.id.txt_main_address == v.getId()) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ADDRESS);
            }
            return;
        } else if (R.id.b_ok == v.getId()) {
            if (breakSubScreen) {
                breakStart = bTime[0];
                breaklength = bTime[1];
                if (onTimeSpinnerListener != null) {
                    onTimeSpinnerListener.onTimesChosen(true,
                                                        day,
                                                        times[0] * 60000L,
                                                        times[1] * 60000L,
                                                        breakStart * 60000L,
                                                        (breakStart + breaklength) * 60000L,
                                                        projectId,
                                                        activityId,
                                                        addressId);
                }
            } else {
                if (onTimeSpinnerListener != null) {
                    onTimeSpinnerListener.onTimesChosen(true,
                                                        day,
                                                        times[0] * 60000L,
                                                        times[1] * 60000L,
                                                        breakStart * 60000L,
                                                        (breakStart + breaklength) * 60000L,
                                                        projectId,
                                                        activityId,
                                                        addressId);
                }
            }
            return;

        }

        // Highlights the clicked label and points the knob at its value; the duration label gets
        // end minus start. The knob callback this causes is swallowed through updateKnob.
        for (int i = 0; i < timeViews.length; i++) {
            if (timeViews[i].getId() == v.getId()) {
                timeSelected = i;
                timeViews[i].setTextColor(selectedTextColor);
                updateKnob = false;
                if (i == 2) knob.setState(times[1] - times[0], true);
                else knob.setState(times[i], true);
            } else timeViews[i].setTextColor(unselectedTextColor);
        }
    }

    /**
     * Knob release callback. It flips between start and end while the wizard is on; selecting the
     * duration or being on the break screen turns the wizard off for good.
     */
    public void onRelease() {
        if (engageWizard) {
            if ((timeSelected == 0) && !breakSubScreen) onClick(timeViews[1]);
            else if ((timeSelected == 1) && !breakSubScreen) onClick(timeViews[0]);
            else engageWizard = false;
        }
    }

    /**
     * Called for each knob position. On the break screen the state is an offset in minutes from
     * the period start; on the main screen it is a minute of the hour, which is combined with the
     * tracked hour count.
     */
    @Override
    public void onState(int state) {
        // Positions past the knob's range are ignored.
        if (state > knob.getNumberOfStates()) return;
        String tooltip = null;

        // a programmatic state change is skipped once
        if (!updateKnob) {
            // The swallowed call also re-arms the flag, so only one programmatic change is
            // skipped.
            updateKnob = true;
            return;
        }

        // DEFAULT_ROTATION_INCS is 1, so this leaves the state unchanged.
        state *= DEFAULT_ROTATION_INCS;

        // A jump larger than this many states counts as a wrap past the top of the dial. With 60
        // states it is 60 * 42 / 100 = 25.
        int ignoreThreshold = (knob.getNumberOfStates() * 42) / 100;


        // Compares the old break offset with the new state to tell a real wrap from a normal move.
        if (breakSubScreen) {
            previousTimeValue = bTime[0] - times[0];

            // Jumping from near the end to near the start means the user turned past the end, so
            // the break is pinned to the last offset and the knob is reset to 0 with its callback
            // swallowed.
            if ((previousTimeValue > (knob.getNumberOfStates() - ignoreThreshold)) && (state < ignoreThreshold)) {
                tooltip = String.format(context.getString(R.string.timespinner_error_conflictend),
                                        formatTime(times[1]));
                updateKnob = false;
                knob.setState(0); // reset to 0
                bTime[0] = times[0] + knob.getNumberOfStates() - 1;
            } else if ((previousTimeValue < (ignoreThreshold)) && (state > knob.getNumberOfStates() - ignoreThreshold)) {
                tooltip = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                        formatTime(times[0]));
                updateKnob = false;
                knob.setState(0); // reset to 0
                bTime[0] = times[0] + 1;
            } else {
                // The rounding is done on the absolute time: a start of 483 and state 10 give 493,
                // which becomes 490.
                bTime[0] = state + times[0];
                bTime[0] = (bTime[0] / 5) * 5; // make easy readable
            }
            updateBreaks();

        } else {
            // With no end set, the rounding is switched off before every step, so a running timer
            // is edited minute by minute.
            if (times[1] < 0) ignoreNextInc = false;

            // calc minutes
            int minutes = (60 / knob.getNumberOfStates()) * state * DEFAULT_ROTATION_INCS;
            // minutes is the new minute of the hour; with 60 states, 60 / 60 * state equals the
            // state.
            int possibleminutes;


            // track rotations
            if (timeSelected == 2) {
                timeRotations = (times[1] - times[0]) / 60;
                previousTimeValue = (times[1] - times[0]) % 60;
            } else {
                timeRotations = getHour(times[timeSelected]);
                previousTimeValue = getMinutes(times[timeSelected]);
            }

            // The hour is carried on a wrap: from 08:55, moving to minute 2 gives hour 9; from
            // 09:03, moving to minute 58 gives hour 8.
            if ((previousTimeValue > (knob.getNumberOfStates() - ignoreThreshold)) && (minutes < ignoreThreshold))
                timeRotations++;
            else if ((previousTimeValue < (ignoreThreshold)) && (minutes > knob.getNumberOfStates() - ignoreThreshold))
                timeRotations--;

            // calc hours for possible time
            possibleminutes = timeRotations * DEFAULT_ROTATION_INCS * 60;
            possibleminutes = possibleminutes + minutes;
            // Java's remainder keeps the sign, so a turn back before 00:00 stays negative (for
            // example -60 + 55 = -5) and is caught by the checks below.
            possibleminutes = possibleminutes % 1440;

            // Continuing the example above, 9 * 60 + 2 = 542 is rounded down to 540.
            if (ignoreNextInc) possibleminutes = (possibleminutes / 5) * 5; // make easy readable
            else ignoreNextInc = true;

            int conflictingvalue = possibleminutes;
            // Clamps the candidate value; the first matching rule wins and most rules set a
            // tooltip for the snackbar.
            switch (timeSelected) {
                // Start: not before midnight, at least minimumDurationMinutes before a set end,
                // not after the latest boundary while no end is set, not before the earliest
                // boundary, and at most 23:59.
                case 0:
                    if (possibleminutes < 0) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictdaystart),
                                                formatTime(0));
                        conflictingvalue = 0;
                    } else if ((possibleminutes > (times[1] - minimumDurationMinutes)) && (times[1] > -1)) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictend),
                                                formatTime(times[1] - minimumDurationMinutes));
                        conflictingvalue = times[1] - minimumDurationMinutes;
                    } else if (boundries[1] > -1 && possibleminutes > (boundries[1]) && (times[1] < 0)) {
                        conflictingvalue = boundries[1];
                    } else if (boundries[0] > -1 && possibleminutes < boundries[0]) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictprevperiod),
                                                formatTime(boundries[0]));
                        conflictingvalue = boundries[0];
                    } else if (timeRotations > 23) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictdayend),
                                                formatTime(1439));
                        conflictingvalue = 1439;
                    } else conflictingvalue = possibleminutes;
                    break;
                // End: at most 24:00, at least minimumDurationMinutes after the start, not after
                // the latest boundary, and not negative.
                case 1:
                    if (timeRotations > 23) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictdayend),
                                                formatTime(1440));
                        conflictingvalue = 1440;
                    } else if (possibleminutes < (times[0] + minimumDurationMinutes)) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                                formatTime(times[0] + minimumDurationMinutes));
                        conflictingvalue = times[0] + minimumDurationMinutes;
                    } else if (boundries[1] > -1 && possibleminutes > boundries[1]) {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictsubsperiod),
                                                formatTime(boundries[1]));
                        conflictingvalue = boundries[1];
                    } else if (possibleminutes >= 0) {
                        conflictingvalue = possibleminutes;
                    } else {
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictdaystart),
                                                formatTime(0));
                        conflictingvalue = 0;
                    }
                    break;
                // Duration: the end it implies may not pass 24:00 or the latest boundary, and it
                // must be at least minimumDurationMinutes.
                case 2:
                    if ((timeRotations + (times[0] / 60)) > 23) {
                        conflictingvalue = 1440 - times[0];
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictdayend),
                                                formatTime(conflictingvalue));
                    } else if (possibleminutes < minimumDurationMinutes) {
                        conflictingvalue = minimumDurationMinutes;
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictstart),
                                                formatTime(conflictingvalue));
                    } else if (boundries[1] > -1 && (possibleminutes + times[0]) > boundries[1]) {
                        conflictingvalue = boundries[1] - times[0];
                        tooltip = String.format(context.getString(R.string.timespinner_error_conflictsubsperiod),
                                                formatTime(conflictingvalue));
                    } else conflictingvalue = possibleminutes;
                    break;
            }

            // A duration is stored by moving the end, so the start never changes while the
            // duration is edited.
            if (timeSelected == 2) times[1] = times[0] + conflictingvalue;
            else times[timeSelected] = conflictingvalue;


            // When the value was clamped, updateUI also moves the knob back to the clamped minute.
            updateUI(conflictingvalue, timeSelected, tooltip != null);
        }

        // Only one snackbar per second; messages during the pause are dropped.
        if ((tooltip != null) && !qPause) {
            showSnackbar(tooltip);
            quickPause(1000L); // no further snackbars for a second
        }
    }


    /**
     * Anchored on the dialog's root layout.
     */
    private void showSnackbar(String msg) {
        Snackbar.make(screen.findViewById(R.id.lay_timespinner), msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Takes flags for start, end and duration, and applies them at once through updateMutability.
     */
    public void setMutability(boolean time1, boolean time2, boolean time3) {
        mutability[0] = time1;
        mutability[1] = time2;
        mutability[2] = time3;
        updateMutability();
    }

    /**
     * Enables and selects labels from the end and duration flags: only the end flag set locks the
     * end label and selects the start; only the duration flag set locks the start and selects the
     * end; any other combination enables both and selects the start.
     */
    private void updateMutability() {
        if (mutability[1] && !mutability[2]) {
            timeViews[0].setTextColor(selectedTextColor);
            timeViews[0].setEnabled(true);
            timeViews[1].setTextColor(unselectedTextColor);
            timeViews[1].setEnabled(false);
            timeSelected = 0;
            knob.setState(times[0], true);
        } else if (!mutability[1] && mutability[2]) {
            timeViews[0].setEnabled(false);
            timeViews[0].setTextColor(unselectedTextColor);
            timeViews[1].setTextColor(selectedTextColor);
            timeViews[1].setEnabled(true);
            timeSelected = 1;
            knob.setState(times[1], true);
        } else {
            timeViews[0].setTextColor(selectedTextColor);
            timeViews[0].setEnabled(true);
            timeViews[1].setTextColor(unselectedTextColor);
            timeViews[1].setEnabled(true);
            timeSelected = 0;
            knob.setState(times[0], true);
        }
    }

    /**
     * Colors any view in the dialog by id.
     */
    public void setBarColor(int barId, int color) {
        View bar = screen.findViewById(barId);
        bar.setBackgroundColor(color);
        if (barId == BREAK_BAR.PERIOD)
            ((TextView) screen.findViewById(R.id.txt_breakdaytext)).setTextColor(color);
    }


    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    /**
     * Only the coffee button's visibility stores this setting; onSaveInstanceState reads it back
     * from there.
     */
    public void setBreaksEnabled(boolean breaks) {
        screen.findViewById(R.id.b_coffee).setVisibility(breaks ? VISIBLE : GONE);

    }


    public void setCropTool(boolean crop) {
        showCropTool = crop;
    }

    /**
     * Takes minutes since midnight; an end of -1 means no end. A start after a set end is swapped
     * without a temporary: (600, 480) becomes 1080, then the end 600, then the start 480.
     */
    public void setTimesInMinutes(int starttime, int endtime) {
        if ((starttime > endtime) && (endtime > -1)) {
            starttime = starttime + endtime;
            endtime = starttime - endtime;
            starttime = starttime - endtime;
        }
        setTime(0, getHour(starttime), getMinutes(starttime));
        setTime(1, getHour(endtime), getMinutes(endtime));
    }

    /**
     * Minutes since midnight; -1 leaves that side unlimited. Checked only in onState, not against
     * the current times.
     */
    public void setBoundryTimesInMinutes(int starttime, int endtime) {
        boundries[0] = starttime; //minimal
        boundries[1] = endtime; // maximal
    }


    /**
     * Also paints the status bar, which needs the translucent flag cleared and system bar drawing
     * turned on.
     */
    public void setPanelColor(int col) {
        screen.findViewById(R.id.lay_main).setBackgroundColor(col);
        Window window = screen.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }
    }

    /**
     * The same text is shown on the main screen and on the break screen.
     */
    public void setDayText(String daytext) {
        ((TextView) screen.findViewById(R.id.txt_daytext)).setText(daytext);
        ((TextView) screen.findViewById(R.id.txt_breakdaytext)).setText(daytext);
    }

    /**
     * -1 marks the project as not chosen, which show treats as missing.
     */
    public void setProject() {
        setProject((long) -1, "");
    }

    public void setProject(Long projectId, String projectName) {
        ((TextView) screen.findViewById(R.id.txt_main_project)).setText(projectName);
        this.projectId = projectId;
    }

    public Long getProjectId() {
        return this.projectId;
    }

    public void setActivity() {
        setActivity((long) -1, "");
    }

    public void setAddress() {
        setAddress((long) -1, "");
    }

    public void setActivity(Long activityId, String activityName) {
        ((TextView) screen.findViewById(R.id.txt_main_activity)).setText(activityName);
        this.activityId = activityId;
    }

    /**
     * addressName must not be null; an empty name hides the address label, which also stops show
     * from requesting an address.
     */
    public void setAddress(Long addressId, String addressName) {
        TextView txtAddress = screen.findViewById(R.id.txt_main_address);
        txtAddress.setText(addressName);
        this.addressId = addressId;
        if (!addressName.equals("")) txtAddress.setVisibility(VISIBLE);
        else txtAddress.setVisibility(GONE);
    }

    public Long getActivityId() {
        return this.activityId;
    }

    public String getTimerRunningText() {
        return this.timerRunningText;
    }

    public void setTimerRunningText(String timerRunningText) {
        this.timerRunningText = timerRunningText;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public Date getDay() {

        return this.day;
    }

    public void setDay(Date date) {
        this.day = date;
    }

    /**
     * A first show of a new entry also asks the listener for the first missing category.
     */
    public void show() {
        this.show(false);
    }

    public void setNewEntry(boolean newEntry) {
        this.newEntry = newEntry;
    }

    public void setPlusOneEnabled(boolean enabled) {
        this.plusOneEnabled = enabled;
    }

    public void setMinimumDurationMinutes(int minDuration) {
        this.minimumDurationMinutes = minDuration;
    }

    /**
     * On the first call it wires the listeners, applies the option flags and shows the dialog;
     * while the dialog is showing it only redraws. renew suppresses the category request for new
     * entries.
     */
    public void show(boolean renew) {
        if (!screen.isShowing()) {
            screen.findViewById(R.id.b_ok).setOnClickListener(this);
            screen.findViewById(R.id.b_plusone).setOnClickListener(this);
            screen.findViewById(R.id.b_coffee).setOnClickListener(this);
            screen.findViewById(R.id.b_scissors).setOnClickListener(this);
            screen.findViewById(R.id.txt_main_project).setOnClickListener(this);
            screen.findViewById(R.id.txt_main_address).setOnClickListener(this);
            screen.findViewById(R.id.txt_main_activity).setOnClickListener(this);
            for (int i = 0; i < timeViews.length; i++) timeViews[i].setOnClickListener(this);
            screen.findViewById(R.id.lay_main).setOnTouchListener(swipeListener);
            screen.findViewById(R.id.lay_breaks).setOnTouchListener(swipeListener);
            screen.findViewById(R.id.lay_control).setOnTouchListener(swipeListener);

            // With no end set, no break can be added.
            if (this.times[1] < 0) screen.findViewById(R.id.b_coffee).setVisibility(GONE);

            if (!showProject) {
                screen.findViewById(R.id.txt_main_project).setVisibility(GONE);
                screen.findViewById(R.id.txt_main_project).setOnClickListener(null);
            }

            if (!plusOneEnabled) {
                screen.findViewById(R.id.b_plusone).setVisibility(GONE);
                screen.findViewById(R.id.b_plusone).setOnClickListener(null);
            }
            // Passing true applies the current screen mode without flipping it.
            toggleBreakManagement(true);

            // updateBreaks needs the day bar's width, which is 0 until layout. A timer thread
            // posts to a Handler of the calling thread, and the runnable reposts itself until the
            // width is known.
            if (breakSubScreen) {
                final Handler threadHandler = new Handler();

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        threadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (screen.findViewById(R.id.lay_daybar).getWidth() == 0) {
                                    threadHandler.post(this);
                                    return;
                                }

                                updateBreaks();

                            }
                        });
                    }
                }, 0);

            }

            // Fades the content in over one second after the dialog appears.
            screen.show();

            final View v = screen.findViewById(R.id.lay_timespinner);
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1f).setDuration(1000).setListener(null);

            // Requests one category at a time, in the order project, activity, address; the
            // project and address are skipped when their labels are hidden.
            if (this.newEntry && !renew) {
                engageWizard = true;
                if (onTimeSpinnerListener != null) {
                    if (this.projectId == -1 && screen.findViewById(R.id.txt_main_project).getVisibility() == VISIBLE) {
                        onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.PROJECT);
                    } else if (this.activityId == -1) {
                        onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ACTIVITY);
                    } else if (this.addressId == -1 && screen.findViewById(R.id.txt_main_address).getVisibility() ==
                            VISIBLE) {
                        onTimeSpinnerListener.onRequestCategoryUpdate(CATEGORY.ADDRESS);
                    }
                }

            }
        } else {
            // Redraws from the stored state, for example after the caller has changed times or
            // categories.
            if (breakSubScreen) updateBreaks();
            else {
                setTime(0, getHour(times[0]), getMinutes(times[0]));
                setTime(1, getHour(times[1]), getMinutes(times[1]));
            }

            toggleBreakManagement(true);

        }
    }

    /**
     * Detaches all click and touch listeners before closing the dialog; show attaches them again.
     */
    public void dismiss() {


        screen.findViewById(R.id.b_plusone).setOnClickListener(null);
        screen.findViewById(R.id.b_ok).setOnClickListener(null);

        screen.findViewById(R.id.b_coffee).setOnClickListener(null);
        screen.findViewById(R.id.b_scissors).setOnClickListener(null);


        screen.findViewById(R.id.txt_main_project).setOnClickListener(null);
        screen.findViewById(R.id.txt_main_address).setOnClickListener(null);
        screen.findViewById(R.id.txt_main_activity).setOnClickListener(null);

        screen.findViewById(R.id.lay_main).setOnTouchListener(null);
        screen.findViewById(R.id.lay_breaks).setOnTouchListener(null);
        screen.findViewById(R.id.lay_control).setOnTouchListener(null);

        for (int i = 0; i < timeViews.length; i++) timeViews[i].setOnClickListener(null);
        screen.dismiss();
    }

    /**
     * Saves what the restoring constructor reads; the working break in bTime is not stored
     * separately.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STARTTIME, times[0]);
        outState.putInt(ENDTIME, times[1]);
        // Breaks count as enabled when the coffee button is visible.
        outState.putBoolean(BREAKS, screen.findViewById(R.id.b_coffee).getVisibility() == VISIBLE);
        outState.putInt(BREAK_STARTTIME, breakStart);
        outState.putInt(BREAK_LENGTH, breaklength);
        outState.putBoolean(BREAKSCREEN, breakSubScreen);
    }

    /**
     * state is the minute value of the component, or the duration when component is 2. A negative
     * end shows the timer text, locks the end label and hides the duration.
     */
    private void updateUI(int state, int component, boolean updateKnob) {
        // For the duration the end label is refreshed, as start plus duration.
        if (component == 2) timeViews[1].setText(formatTime(times[0] + state));
        else if (state < 0 && component == 1) {
            timeViews[component].setText(this.getTimerRunningText());
            timeViews[1].setEnabled(false);
            screen.findViewById(R.id.txt_durationtext).setVisibility(INVISIBLE);
        } else timeViews[component].setText(formatTime(state));


        // The knob shows only the minute of the hour, and its callback for this change is
        // swallowed.
        if (updateKnob) {
            this.updateKnob = false;
            knob.setState(state % 60, true);
        }


        ((TextView) screen.findViewById(R.id.txt_durationtext)).setText(String.format(context.getString(R.string.timespinner_hours), formatTime(Math.abs(times[1] - times[0]))));


    }

    /**
     * Stores hours and minutes as total minutes and redraws without touching the knob. Hour 0 with
     * minute -1 gives -1, which keeps the end unset.
     */
    private void setTime(int component, int hours, int minutes) {
        times[component] = hours * 60 + minutes;
        updateUI(times[component], component, false);
    }

    /**
     * Zero-pads hours and minutes: 545 becomes "09:05" and 1440 becomes "24:00".
     */
    private String formatTime(int minutes) {
        StringBuffer sb = new StringBuffer();
        sb.append(((minutes / 60) < 10) ? "0" : "").append(minutes / 60).append(":").append(minutes % 60 < 10 ? "0" :
                                                                                                   "").append(minutes % 60);
        return sb.toString();
    }

    /**
     * Clears the pause on the calling thread's Handler after millis, so qPause is written back on
     * the thread that set it.
     */
    private void quickPause(long millis) {
        qPause = true;
        final Handler threadHandler = new Handler();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                threadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        qPause = false;
                    }
                });
            }
        }, millis);


    }

    public boolean isCategoriesRequired() {
        return this.categoriesRequired;
    }

    public void setCategoriesRequired(boolean categoriesRequired) {
        this.categoriesRequired = categoriesRequired;
    }

    public boolean isShowProject() {
        return this.showProject;
    }

    public void setShowProject(boolean showProject) {
        this.showProject = showProject;
    }

    /*: BREAKMANAGEMENT :*/

    private void toggleBreakManagement() {
        this.toggleBreakManagement(false);
    }

    /**
     * Switches between the main screen and the break screen; true shows the current mode without
     * switching. In both cases it resets the knob range and position.
     */
    private void toggleBreakManagement(boolean forceActive) {
        // The back key and the break menu call this with false to switch the mode.
        if (!forceActive) breakSubScreen = !breakSubScreen; // invert

        screen.findViewById(R.id.lay_main).setVisibility(breakSubScreen ? GONE : VISIBLE);
        screen.findViewById(R.id.lay_breaks).setVisibility(breakSubScreen ? VISIBLE : GONE);
        screen.findViewById(R.id.b_scissors).setVisibility(breakSubScreen && showCropTool ? VISIBLE : GONE);

        // The setState calls below cause a knob callback that must not count as input.
        updateKnob = false;

        // On the break screen there is one state per possible break start: a 08:00 to 12:00 period
        // with a 30-minute break gives 240 - 30 = 210 states.
        knob.setNumberOfStates(breakSubScreen ? times[1] - times[0] - bTime[1] : 60);

        // On the break screen the knob sits at the break's offset from the period start; on the
        // main screen it shows the selected minute, or the duration.
        if (breakSubScreen) knob.setState(bTime[0] - times[0]);
        else {
            if (timeSelected == 2) knob.setState(times[1] - times[0], true);
            else knob.setState(times[timeSelected] % 60, true);
        }
    }

    /**
     * Builds a popup of the break lengths that fit and applies the chosen one to the working
     * break.
     */
    private void launchBreakDialog() {
        Resources resources = context.getResources();

        bTime = new int[] { breakStart, breaklength };

        // A saved break that lies outside the current period is dropped.
        if (bTime[0] < times[0] || bTime[0] + bTime[1] > times[1]) {
            bTime[0] = -1;
            bTime[1] = 0;
        }

        // Lengths may not exceed the time from the break start to the period end, or half the
        // period when no break is placed. For 08:00 to 12:00 with no break, that limit is 120.
        int range = times[1] - bTime[0];
        if (bTime[0] == -1) range = (times[1] - times[0]) / 2;
        int index = 0;

        // Because the options are ascending, the first index entries are exactly those that fit.
        for (int i = 0; i < breaklengths.length; i++) if (breaklengths[i] <= range) index++;
        final String[] items = new String[index];
        final int[] options = new int[index];

        // Fills the arrays in reverse, so the longest length is listed first; whole hours use the
        // hour string and the rest the minute string.
        for (int i = 0; i < index; i++) {
            if (breaklengths[i] <= range) {
                if (breaklengths[i] / 60 > 0) items[index - (i + 1)] =
                        String.format(resources.getString(R.string.timespinner_break_time_hr),
                                      breaklengths[i] / 60);
                else items[index - (i + 1)] =
                        String.format(resources.getString(R.string.timespinner_break_time_min),
                                      breaklengths[i]);
                options[index - (i + 1)] = breaklengths[i];
            }
        }

        // Menu item ids are indices into options.
        PopupMenu popup = new PopupMenu(context, screen.findViewById(R.id.b_coffee));


        // The 08:00 to 12:00 example yields eight items, from 60 down to 0.
        for (int i = 0; i < index; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, items[i]);

        }

        // With no fitting length, no popup is shown.
        if (popup.getMenu().size() > 0) {
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // A new break is placed in the middle of the period: 480 + 240 / 2 = 600.
                    if (bTime[0] == -1) bTime[0] = times[0] + ((times[1] - times[0]) / 2);
                    bTime[1] = options[item.getItemId()];
                    updateKnob = false;
                    // The knob range shrinks by the break length, so the break cannot reach past
                    // the end.
                    knob.setNumberOfStates(times[1] - times[0] - bTime[1]);
                    knob.setState(bTime[0] - times[0]);
                    // A length of -10000 clears the break start and leaves the break screen.
                    if (bTime[1] == -10000) {
                        bTime[0] = -1;
                        if (breakSubScreen) toggleBreakManagement();
                    } else {
                        // When the menu is opened from the main screen, the selection switches to
                        // the break screen and waits for the layout width before drawing, as show
                        // does.
                        if (breakSubScreen) updateBreaks();
                        else {
                            toggleBreakManagement();
                            final Handler threadHandler = new Handler();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {

                                    threadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (screen.findViewById(R.id.lay_daybar).getWidth() == 0) {
                                                threadHandler.post(this);
                                                return;
                                            }

                                            updateBreaks();
                                        }
                                    });
                                }
                            }, 0);

                        }
                    }
                    // Returning false leaves the menu's default click handling in place.
                    return false;
                }

            });
            popup.show();
        }
    }


    /*: BREAKMANAGEMENT :*/
    private void updateBreaks() {
        // Draws the period as a bar half the day bar's width, shifted so that the break's center
        // lies at the middle of the day bar, and places the start, end and break labels.
        FrameLayout dayBar = screen.findViewById(R.id.lay_daybar);
        FrameLayout activityBar = screen.findViewById(R.id.lay_workbar);
        FrameLayout breakIndicator = screen.findViewById(R.id.lay_breakbar);
        // Pixels per minute: half the bar width over the period length. A period with equal start
        // and end has no valid scale here.
        float transformationFactor = (dayBar.getWidth() / 2.0f) / (times[1] - times[0]);

        // The middle of the day bar, which is also the work bar's width.
        float startX = (dayBar.getWidth() / 2);
        int actWidth = (dayBar.getWidth() / 2);

        float indicator = (bTime[1] * transformationFactor);
        // Example: an 800 px day bar and a 240-minute period give 400 / 240 px per minute; a
        // 30-minute break at offset 120 is 50 px wide at x 200.
        float indicatorX = (bTime[0] - times[0]) * transformationFactor;

        activityBar.setLayoutParams(new FrameLayout.LayoutParams(actWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        breakIndicator.setLayoutParams(new FrameLayout.LayoutParams((int) indicator, FrameLayout.LayoutParams.MATCH_PARENT));

        breakIndicator.setX(indicatorX);

        // In the example this is 400 - 200 - 25 = 175, which puts the break's center at 175 + 200
        // + 25 = 400, the middle of the bar.
        activityBar.setX((startX - indicatorX - indicator / 2));
        screen.findViewById(R.id.lay_breaksindicator).setX(activityBar.getX() + indicatorX + (indicator / 2));

        ((TextView) screen.findViewById(R.id.txt_daystart)).setText(formatTime(times[0]));
        screen.findViewById(R.id.txt_daystart).setX(activityBar.getX());
        ((TextView) screen.findViewById(R.id.txt_dayend)).setText(formatTime(times[1]));
        // The end label starts at the work bar's right edge and is pulled left so it does not pass
        // the day bar's right edge.
        float endDayTextX = activityBar.getX() + startX;
        float endDayTextWidth = screen.findViewById(R.id.txt_dayend).getWidth();
        if (endDayTextX + endDayTextWidth > dayBar.getX() + dayBar.getWidth()) endDayTextX =
                (dayBar.getX() + dayBar.getWidth()) - endDayTextWidth;
        screen.findViewById(R.id.txt_dayend).setX(endDayTextX);

        ((TextView) screen.findViewById(R.id.txt_breakindlength)).setText(formatTime(bTime[1]));
        ((TextView) screen.findViewById(R.id.txt_breakindstart)).setText(formatTime(bTime[0]));
    }

    /**
     * Splits the period at the break's end. The part up to the break end is reported with
     * closedFromOK false, and the rest becomes the new period.
     */
    private void cropTimePeriod() {
        // Only allowed when the break starts after the period start and ends more than 5 minutes
        // before its end.
        if (((bTime[0] + bTime[1]) < times[1] - 5) && bTime[0] > times[0]) {
            if (onTimeSpinnerListener != null) {
                onTimeSpinnerListener.onTimesChosen(false,
                                                    day,
                                                    times[0] * 60000L,
                                                    (bTime[0] + bTime[1]) * 60000L,
                                                    bTime[0] * 60000L,
                                                    (bTime[0] + bTime[1]) * 60000L,
                                                    projectId,
                                                    activityId,
                                                    addressId);
            }
            // Example: 08:00 to 12:00 with a break 600 to 630 reports 480 to 630 and leaves 630 to
            // 720.
            times[0] = bTime[0] + bTime[1];
            // The break moves to the middle of the rest, 630 + 45 = 675, leaving a range of 45.
            bTime[0] = times[0] + ((times[1] - times[0]) / 2); // new spot in middle
            int range = times[1] - bTime[0];
            // A break longer than the range is shortened to the longest option that fits,
            // searching from the longest down; the 30-minute break in the example is kept.
            if (bTime[1] > range) for (int i = breaklengths.length - 1; i >= 0; i--)
                if (breaklengths[i] <= range) {
                    bTime[1] = breaklengths[i];
                    break;
                }

            // Rewrites both labels and, through breakSubScreen as forceActive, keeps the break
            // screen while resizing the knob to the new period.
            setTime(0, getHour(times[0]), getMinutes(times[0]));
            setTime(1, getHour(times[1]), getMinutes(times[1]));
            toggleBreakManagement(breakSubScreen);

            updateBreaks();
        }
    }

    /**
     * Pass null to stop all callbacks.
     */
    public void setOnTimeSpinnerListener(OnTimeSpinnerListener listener) {
        this.onTimeSpinnerListener = listener;
    }

    /**
     * The int variants take minutes since midnight: 570 gives hour 9 and minute 30.
     */
    public static int getHour(int minutes) {
        return minutes / 60;
    }

    public static int getMinutes(int minutes) {
        return minutes % 60;
    }

    /**
     * The long variants take milliseconds and convert to minutes first: 34,200,000 gives 570.
     */
    public static int getHour(long millis) {
        return getHour((int) (millis / 60000L));
    }

    public static int getMinutes(long millis) {
        return getMinutes((int) (millis / 60000L));
    }

}
