/*
 * Shows a date and a time in two text views from a configurable layout and lets the user change
 * them through date or time pickers opened by a tap. setDate is the one path that stores the value
 * and reformats both views. The picker callbacks, the server-time checkbox, system time, timezone
 * and configuration broadcasts, and changes to the date-format setting all go through it. Text
 * uses the device zone unless showServerTime is set, in which case the fixed server zone from
 * TripDateUtils applies. The receiver and observer are registered on attach and unregistered on
 * detach, so those two callbacks must stay paired.
 */
package ch.abacus.android.abaclik2.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik3.libs.ui.AbaChronPicker;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.android.lib.widget.AbstractDateTimeView;
import ch.abacus.android.lib.widget.IconView;

import java.util.Calendar;
import java.util.Date;

/**
 * A view for selecting a date and time.
 */
@RemoteViews.RemoteView
public class DateTimeView extends AbstractDateTimeView {
    private final CheckBox serverDateTimeCheckbox;
    private final LinearLayout serverDateTimeWrapper;
    private final IconView iconView;
    private final TextView dateView, timeView, errorText;
    /**
     * Current value. When it is null, setDate leaves the text views as they are and the pickers
     * start at the current time.
     */
    private Date date;
    /**
     * When true, formatting and both pickers use the server zone instead of the device zone. The
     * checkbox sets it.
     */
    private boolean showServerTime = false;
    /**
     * Called only after a pick in one of the dialogs, not on programmatic setDate calls.
     */
    private OnDateTimeChangedListener onDateTimeChangedListener = null;
    private final DateFormatStyleEnum dateFormat;
    private final SelectPickerBehaviorEnum selectPickerBehavior;

    /**
     * Re-renders on minute ticks and on clock, timezone and configuration changes, so the shown
     * text follows the device's current settings.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };
    /**
     * Re-renders when the system date format setting changes.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override public void onChange(boolean selfChange) {
            refresh();
        }
    };

    public DateTimeView(Context context) {
        this(context, null);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // Styleable indices: 0 = layout, 1 = date format, 2 = picker behavior
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimeView);
        // Without attrs the default row layout is used; otherwise the styled attribute may replace
        // it.
        int layoutResource = attrs == null ? R.layout.date_time_row : a.getResourceId(R.styleable.DateTimeView_dateTimeLayout, R.layout.date_time_row);

        LinearLayout.inflate(getContext(), layoutResource, this);

        // The style attribute's integer is mapped through fromId, with the long format as the
        // default.
        dateFormat = attrs == null ? DateFormatStyleEnum.LONG_DATE_FORMAT : DateFormatStyleEnum.fromId(a.getInteger(R.styleable.DateTimeView_dateTimeStyle, DateFormatStyleEnum.LONG_DATE_FORMAT.id));
        selectPickerBehavior = attrs == null ? SelectPickerBehaviorEnum.DEFAULT_BEHAVIOR : SelectPickerBehaviorEnum.fromId(a.getInteger(R.styleable.DateTimeView_pickerBehavior, SelectPickerBehaviorEnum.DEFAULT_BEHAVIOR.id));
        // Recycled only after every attribute read above, since the array cannot be used
        // afterwards.
        a.recycle();

        iconView = findViewById(R.id.icon);
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);

        serverDateTimeWrapper = findViewById(R.id.serverDateTimeWrapper);
        serverDateTimeCheckbox = findViewById(R.id.serverDateTimeCheckbox);
        errorText = findViewById(R.id.errorText);

        // With PREFER_NONE no touch handling is installed, so the view never opens a picker by
        // itself.
        if(!selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_NONE_PICKER_BEHAVIOR)) {
            // Being clickable makes the view consume ACTION_DOWN, so the listener below still
            // receives the later ACTION_UP.
            setClickable(true);
            setOnTouchListener((v, event) -> {
                boolean clicked = false;
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // If only one of the two views is visible, a tap opens that view's picker
                    // regardless of where it lands.
                    if(dateView.getVisibility() != View.VISIBLE && timeView.getVisibility() == View.VISIBLE) {
                        pickTime();
                    } else  if(timeView.getVisibility() != View.VISIBLE && dateView.getVisibility() == View.VISIBLE) {
                        pickDate();
                    } else {
                        // Otherwise the horizontal position decides, and in right-to-left layouts
                        // x is mirrored. Example: width 400 and a tap at x 300 in RTL gives x 100,
                        // which is below 200 and opens the date picker.
                        float x = event.getAxisValue(MotionEvent.AXIS_X);
                        if(LocaleUtils.isRTL(getContext())) {
                            x = getWidth() - x;
                        }
                        // While no value is set, a preferred picker overrides the position rule.
                        if((date == null) && (selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_DATE_PICKER_BEHAVIOR))) {
                            pickDate();
                        } else if((date == null) && (selectPickerBehavior.equals(SelectPickerBehaviorEnum.PREFER_TIME_PICKER_BEHAVIOR))) {
                            pickTime();
                        } else if(x < getWidth()/2) {
                            pickDate();
                        } else {
                            pickTime();
                        }
                    }
                    // Only ACTION_UP is reported as consumed; other actions return false.
                    clicked = true;
                }
                return clicked;
            });
        }

        // Toggling re-renders the stored instant in the newly chosen zone. The instant itself does
        // not change.
        serverDateTimeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showServerTime = isChecked;
            setDate(date);
        });
    }

    /**
     * Configures if the checkbox is visible. Also sets the value of the checkbox.
     * @param checked If true the server timezone will be displayed. If false the local will be displayed.
     */
    public void setCheckboxVisibility(boolean checked) {
        // setChecked fires the listener above when the state changes, so the text is re-rendered
        // in the chosen zone at once.
        if(checked) {
            serverDateTimeCheckbox.setChecked(true);
            serverDateTimeWrapper.setVisibility(VISIBLE);
        } else {
            serverDateTimeCheckbox.setChecked(false);
            serverDateTimeWrapper.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(broadcastReceiver, filter);

        String dateFormatSetting = Settings.System.DATE_FORMAT;
        Uri contentUri = Settings.System.getUriFor(dateFormatSetting);
        ContentResolver resolver = context.getContentResolver();
        // Passing true also reports changes on descendant URIs of the setting.
        resolver.registerContentObserver(contentUri, true, contentObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Context context = getContext();
        // Assumes onAttachedToWindow registered the receiver. Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        context.unregisterReceiver(broadcastReceiver);
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(contentObserver);
    }

    /**
     * Does nothing while the date view is hidden. The picker starts at the stored value, or at now
     * when there is none. The picked result replaces the whole value through setDate, and then the
     * listener is told the dialog finished.
     */
    public void pickDate() {
        if(dateView.getVisibility() == View.VISIBLE) {
            Calendar c = Calendar.getInstance();

            if(date != null) {
                c.setTime(date);
            }

            // Changing the zone after setTime keeps the instant, so the picker shows that
            // instant's fields as seen in the server zone.
            if(showServerTime) {
                c.setTimeZone(TripDateUtils.getServerTimeZone());
            }
            AbaChronPicker abaChronPicker = new AbaChronPicker(getContext(), AbaChronPicker.PickerType.Date);
            abaChronPicker.setTimestamp(c);
            abaChronPicker.setOnClickListener(clickedDate -> {
                // This stores the pick and updates the text views, then notifies the
                // listener.
                setDate(clickedDate);
                if(onDateTimeChangedListener != null) {
                    onDateTimeChangedListener.onPickDialogFinished();
                }
            });
            // Requires the view's context to be an AppCompatActivity; otherwise the cast throws.
            abaChronPicker.show(((AppCompatActivity) getContext()).getSupportFragmentManager());
        }
    }

    /**
     * Works like pickDate but for the time view, opening the time picker type.
     */
    public void pickTime() {
        if(timeView.getVisibility() == View.VISIBLE) {
            Calendar c = Calendar.getInstance();

            if(date != null) {
                c.setTime(date);
            }

            if(showServerTime) {
                c.setTimeZone(TripDateUtils.getServerTimeZone());
            }

            AbaChronPicker abaChronPicker = new AbaChronPicker(getContext(), AbaChronPicker.PickerType.Time);
            abaChronPicker.setTimestamp(c);
            abaChronPicker.setOnClickListener(clickedTime -> {
                setDate(clickedTime);
                if(onDateTimeChangedListener != null) {
                    onDateTimeChangedListener.onPickDialogFinished();
                }
            });
            abaChronPicker.show(((AppCompatActivity) getContext()).getSupportFragmentManager());
        }
    }

    @Override
    public void setInitialDate(Date date) {
        // Stores the value without touching the text views, unlike setDate. The views are filled
        // on the next refresh or setDate call.
        this.date = date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;

        // A null value clears the stored date but leaves the previous text in the views.
        if(date == null) return;

        java.text.DateFormat dateDf;
        // The configured style selects the system's long, medium or short date format.
        switch (dateFormat) {
            case MEDIUM_DATE_FORMAT:
                dateDf = android.text.format.DateFormat.getMediumDateFormat(getContext());
                break;
            case SHORT_DATE_FORMAT:
                dateDf = android.text.format.DateFormat.getDateFormat(getContext());
                break;
            case LONG_DATE_FORMAT:
            default:
                dateDf = android.text.format.DateFormat.getLongDateFormat(getContext());
        }
        // Without this, both formats use the device's default zone.
        if(showServerTime) {
            dateDf.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        dateView.setText(dateDf.format(date));


        java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(getContext());
        if(showServerTime) {
            df.setTimeZone(TripDateUtils.getServerTimeZone());
        }
        // The time text is rounded to the nearest minute rather than cut off: 10:14:31 shows as
        // 10:15 and 10:14:29 as 10:14. The stored value keeps its seconds.
        timeView.setText(df.format(roundToMinutes(date)));
    }

    /**
     * Adding 30 seconds before clearing seconds and milliseconds rounds half up. The device-zone
     * calendar does not change the result, because only seconds and milliseconds are altered.
     */
    private Date roundToMinutes(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date == null ? new Date() : date);
        cal.add(Calendar.SECOND, 30);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    @Override
    public Date getDate() {
        // Returns a clone, so callers cannot change the stored Date through the result.
        return date != null ? (Date) date.clone() : null;
    }

    /**
     * Runs setDate again with the current value, so the text follows the current format settings
     * and zone.
     */
    private void refresh() {
        setDate(date);
    }

    @Override
    public void setOnDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener) {
        this.onDateTimeChangedListener = onDateTimeChangedListener;
    }

    @Override
    public void setError(String error) {
        // A custom layout may lack the error view, so a missing errorText is tolerated.
        if(errorText != null) {
            ErrorView.setError(errorText, error);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also switches the icon tint and enables or disables both text views together with the
        // container.
        super.setEnabled(enabled);
        setIconColor(enabled);
        timeView.setEnabled(enabled);
        dateView.setEnabled(enabled);
    }

    private void setIconColor(boolean enabled) {
        if(enabled) {
            iconView.setIconColorRes(R.color.icon, PorterDuff.Mode.MULTIPLY);
        } else {
            iconView.setIconColorRes(R.color.icon_disabled, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Ids match the integer values of the pickerBehavior attribute. fromId indexes values()
     * directly, so each id must equal its declaration position, and out-of-range ids give null.
     */
    private enum SelectPickerBehaviorEnum {
        DEFAULT_BEHAVIOR(0),
        PREFER_TIME_PICKER_BEHAVIOR(1),
        PREFER_DATE_PICKER_BEHAVIOR(2),
        PREFER_NONE_PICKER_BEHAVIOR(3);

        public final int id;

        SelectPickerBehaviorEnum(int id) {
            this.id = id;
        }

        public static SelectPickerBehaviorEnum fromId(int id) {
            return (id >= 0 && id < SelectPickerBehaviorEnum.values().length) ?
                    SelectPickerBehaviorEnum.values()[id] :
                    null;
        }
    }

    /**
     * Uses the same id scheme for the dateTimeStyle attribute: long is 0, medium 1 and short 2.
     */
    private enum DateFormatStyleEnum {
        LONG_DATE_FORMAT(0),
        MEDIUM_DATE_FORMAT(1),
        SHORT_DATE_FORMAT(2);

        public final int id;

        DateFormatStyleEnum(int id) {
            this.id = id;
        }

        public static DateFormatStyleEnum fromId(int id) {
            return (id >= 0 && id < DateFormatStyleEnum.values().length) ?
                    DateFormatStyleEnum.values()[id] :
                    null;
        }
    }
}
