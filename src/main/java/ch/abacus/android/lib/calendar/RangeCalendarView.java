/*
 * Builds its header, month navigation and drawn day grid in code and keeps one RangeSelection as
 * shared state. The grid's gestures call selectDay and toggleHalfDay; the header's time row calls
 * pickTime and setTime. Every change ends in update, which rewrites the texts and redraws the
 * grid. waitingForEnd remembers whether the next tap sets the last day. The shown month is
 * independent of the range, except that setRangeSelection jumps to the month of the first day.
 */
package ch.abacus.android.lib.calendar;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.abacus.android.lib.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar for picking a range of days. The first tap picks the first day, the next tap
 * on a later day the last one (an earlier day starts over). A long press on the first or last day
 * makes it a half day. The header shows the range; tapping its time line sets start and end
 * times, a long press on it goes back to whole days.
 */
public class RangeCalendarView extends LinearLayout {
    private final TextView monthText;
    private final TextView startDateText;
    private final TextView endDateText;
    private final TextView startTimeText;
    private final TextView endTimeText;
    private final MonthView monthView;
    /**
     * The month on display; only its month and year are read, and the arrows move it without
     * touching the selection.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * selectDay and the constructor store dates at local midnight, so equals and before compare
     * whole days; times are separate Date values holding the same day plus hour and minute.
     */
    private RangeSelection rangeSelection = new RangeSelection();
    private CalendarDayToolTip.EventType eventType = CalendarDayToolTip.EventType.NONE;
    /**
     * True after a first tap, when the next tap on the same or a later day closes the range.
     */
    private boolean waitingForEnd;

    public RangeCalendarView(Context context) {
        this(context, null);
    }

    public RangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        final LinearLayout header = new LinearLayout(context);
        // Ids from the library's R let these views be found with findViewById.
        header.setId(R.id.range_calendar_header_view);
        header.setOrientation(VERTICAL);
        startDateText = text(R.id.startDateTextView, 18);
        endDateText = text(R.id.endDateTextView, 18);
        startTimeText = text(R.id.startTimeTextView, 14);
        endTimeText = text(R.id.endTimeTextView, 14);
        header.addView(row(startDateText, text(R.id.dateTill, 18), endDateText));
        final View timeRow = row(startTimeText, text(R.id.timeTill, 14), endTimeText);
        // A tap opens the start-time picker, which chains into the end-time picker.
        timeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        // Clearing both times returns the range to whole days; the days and half-day flags stay as
        // they are.
        timeRow.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rangeSelection.startTime = null;
                rangeSelection.endTime = null;
                update();
                return true;
            }
        });
        header.addView(timeRow);
        addView(header);

        final LinearLayout navigation = new LinearLayout(context);
        navigation.setGravity(Gravity.CENTER_VERTICAL);
        monthText = new TextView(context);
        monthText.setGravity(Gravity.CENTER);
        // Each arrow moves the shown month by its step, -1 back or 1 forward, and update redraws
        // the grid for it.
        navigation.addView(navigationButton("\u2039", -1));
        navigation.addView(monthText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        navigation.addView(navigationButton("\u203a", 1));
        addView(navigation);

        monthView = new MonthView(context);
        // The grid is 280 dp tall and is split into seven rows: the weekday names plus six weeks.
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(280)));

        // Starts with today as a one-day range; waitingForEnd is false, so the first tap starts a
        // new range.
        final Calendar today = midnight(new Date());
        rangeSelection.startDate = today.getTime();
        rangeSelection.endDate = today.getTime();
        update();
    }

    /**
     * Converts dp to pixels for this screen; the cast truncates, so 4 dp at density 1.5 gives 6
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView text(int id, int sizeSp) {
        final TextView view = new TextView(getContext());
        view.setId(id);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setPadding(dp(4), dp(2), dp(4), dp(2));
        return view;
    }

    /**
     * The two weight-1 side cells share the width equally, which keeps the dash centered, and the
     * start text is aligned toward it.
     */
    private View row(TextView start, TextView between, TextView end) {
        final LinearLayout row = new LinearLayout(getContext());
        between.setText("\u2013");
        start.setGravity(Gravity.END);
        row.addView(start, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(between);
        row.addView(end, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private Button navigationButton(String label, final int months) {
        final Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, months);
                update();
            }
        });
        return button;
    }

    /**
     * Returns a new Calendar in the default time zone at 00:00:00.000 of the given date, so that
     * times of day never make equal days differ.
     */
    private static Calendar midnight(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns the live object, so changes the caller makes to it appear after the next update.
     */
    public RangeSelection getRangeSelection() {
        return rangeSelection;
    }

    /**
     * Shows the range and turns the calendar to its first month.
     */
    public void setRangeSelection(RangeSelection rangeSelection) {
        // Takes the caller's object as the shared state and resets the tap cycle, so the next tap
        // starts a new range.
        this.rangeSelection = rangeSelection;
        waitingForEnd = false;
        if (rangeSelection.startDate != null) {
            month.setTime(rangeSelection.startDate);
        }
        update();
    }

    public CalendarDayToolTip.EventType getEventType() {
        return eventType;
    }

    /**
     * NONE shows no notes on days; other types show a note when a day's half-day state changes.
     */
    public void setEventType(CalendarDayToolTip.EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Handles a tap on a day.
     */
    public void selectDay(Date day) {
        final Date date = midnight(day).getTime();
        // Example: after a first tap on the 3rd the range is 3–3. A tap on the 10th then makes
        // 3–10, while a tap on the 1st restarts at 1–1. Any tap after 3–10 restarts as well,
        // because waitingForEnd is false by then.
        if (!waitingForEnd || date.before(rangeSelection.startDate)) {
            rangeSelection.startDate = date;
            rangeSelection.endDate = date;
            rangeSelection.startDateHalfDay = false;
            rangeSelection.endDateHalfDay = false;
            waitingForEnd = true;
        } else {
            // Tapping the start day again closes a one-day range; the start's half-day flag is
            // kept.
            rangeSelection.endDate = date;
            rangeSelection.endDateHalfDay = false;
            waitingForEnd = false;
        }
        // Moves any set times onto the new first and last days, so their hour and minute survive
        // the change of days.
        shiftTimes();
        update();
    }

    /**
     * Makes the first or last day of the range a half day, or a whole day again. Returns false for
     * other days.
     */
    public boolean toggleHalfDay(Date day) {
        final Date date = midnight(day).getTime();
        final boolean changed;
        if (date.equals(rangeSelection.startDate)) {
            rangeSelection.startDateHalfDay = !rangeSelection.startDateHalfDay;
            // On a one-day range the end flag follows the start flag, so the single day is marked
            // half on both sides.
            if (date.equals(rangeSelection.endDate)) {
                rangeSelection.endDateHalfDay = rangeSelection.startDateHalfDay;
            }
            changed = true;
        } else if (date.equals(rangeSelection.endDate)) {
            rangeSelection.endDateHalfDay = !rangeSelection.endDateHalfDay;
            changed = true;
        } else {
            changed = false;
        }
        // Redraws even when nothing changed; the return value tells the caller whether a note may
        // be shown.
        update();
        return changed;
    }

    /**
     * Keeps the times of day when the range's days change.
     */
    private void shiftTimes() {
        // Only a full pair is moved; setTime and the time row's long press set or clear the times
        // together.
        if (rangeSelection.startTime != null && rangeSelection.endTime != null) {
            rangeSelection.startTime = onDay(rangeSelection.startDate, rangeSelection.startTime);
            rangeSelection.endTime = onDay(rangeSelection.endDate, rangeSelection.endTime);
        }
    }

    /**
     * Copies the hour and minute of time onto the midnight of day, and seconds drop to zero.
     * Example: 14:30 of any date with day the 5th gives the 5th at 14:30.
     */
    private static Date onDay(Date day, Date time) {
        final Calendar source = Calendar.getInstance();
        source.setTime(time);
        final Calendar result = midnight(day);
        result.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
        return result.getTime();
    }

    /**
     * Opens a picker seeded with the current time, or with 08:00 for the start and 17:00 for the
     * end when that time is unset.
     */
    private void pickTime(final boolean start) {
        final Calendar initial = Calendar.getInstance();
        final Date time = start ? rangeSelection.startTime : rangeSelection.endTime;
        if (time != null) {
            initial.setTime(time);
        } else {
            initial.set(Calendar.HOUR_OF_DAY, start ? 8 : 17);
            initial.set(Calendar.MINUTE, 0);
        }
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                setTime(start, hourOfDay, minute);
                // After the start is set the end picker opens at once, so one tap on the time row
                // sets both; cancelling a dialog leaves the times as they were.
                if (start) {
                    pickTime(false);
                }
            }
        }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }

    /**
     * Sets the start or end time on the first or last day; the other one, when unset, gets the
     * same time so both are always set together.
     */
    public void setTime(boolean start, int hourOfDay, int minute) {
        // The time lands on the first or last day of the range, so the matching startDate or
        // endDate must be set, because midnight reads it.
        final Calendar calendar = midnight(start ? rangeSelection.startDate : rangeSelection.endDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (start) {
            rangeSelection.startTime = calendar.getTime();
            // Example: with no times and a range 3–5, setting the start to 09:00 gives the 3rd at
            // 09:00 and the 5th at 09:00.
            if (rangeSelection.endTime == null) {
                rangeSelection.endTime = onDay(rangeSelection.endDate, calendar.getTime());
            }
        } else {
            rangeSelection.endTime = calendar.getTime();
            if (rangeSelection.startTime == null) {
                rangeSelection.startTime = onDay(rangeSelection.startDate, calendar.getTime());
            }
        }
        update();
    }

    /**
     * Missing times show as --:--, and missing dates leave their text empty.
     */
    private void update() {
        final java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(getContext());
        final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
        startDateText.setText(rangeSelection.startDate != null ? dateFormat.format(rangeSelection.startDate) : null);
        endDateText.setText(rangeSelection.endDate != null ? dateFormat.format(rangeSelection.endDate) : null);
        startTimeText.setText(rangeSelection.startTime != null ? timeFormat.format(rangeSelection.startTime) : "--:--");
        endTimeText.setText(rangeSelection.endTime != null ? timeFormat.format(rangeSelection.endTime) : "--:--");
        // Month names come from the default locale; the indexes 0–11 match Calendar.MONTH.
        monthText.setText(new DateFormatSymbols().getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
        monthView.invalidate();
    }

    /**
     * The day grid of the shown month: six weeks of seven days under the weekday names.
     */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    final Date day = dayAt(e.getX(), e.getY());
                    if (day != null) {
                        selectDay(day);
                    }
                    return day != null;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    final Date day = dayAt(e.getX(), e.getY());
                    // A note appears only for the range's first or last day and only when notes
                    // are enabled; it shows the state after the toggle, ½ or 1.
                    if (day != null && toggleHalfDay(day) && eventType != CalendarDayToolTip.EventType.NONE) {
                        // On a one-day range both flags are equal, so reading the start flag is
                        // right there too.
                        final boolean half = day.equals(rangeSelection.startDate)
                                ? rangeSelection.startDateHalfDay : rangeSelection.endDateHalfDay;
                        new CalendarDayToolTip(MonthView.this, half ? "\u00bd" : "1").show(MonthView.this, (int) e.getX(), (int) e.getY());
                    }
                }
            });
        }

        /**
         * Example: for a month starting on a Wednesday (4) with Monday (2) as the first weekday,
         * the offset is (4 - 2 + 7) % 7 = 2, so the grid starts on the Monday two days before the
         * 1st.
         */
        private Calendar firstCell() {
            final Calendar cell = midnight(month.getTime());
            cell.set(Calendar.DAY_OF_MONTH, 1);
            final int offset = (cell.get(Calendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek() + 7) % 7;
            cell.add(Calendar.DAY_OF_MONTH, -offset);
            return cell;
        }

        private float cellWidth() {
            return getWidth() / 7f;
        }

        private float cellHeight() {
            // Seven rows: row 0 holds the weekday names and rows 1–6 hold the 42 days.
            return getHeight() / 7f;
        }

        /**
         * Example: on a 700×700 view the cells are 100 px, so a touch at (250, 180) is column 2 in
         * week row 0, the third day of the grid; touches in the weekday row return null.
         */
        Date dayAt(float x, float y) {
            final int column = (int) (x / cellWidth());
            final int row = (int) (y / cellHeight()) - 1;
            if (row < 0 || row > 5 || column < 0 || column > 6) {
                return null;
            }
            final Calendar cell = firstCell();
            cell.add(Calendar.DAY_OF_MONTH, row * 7 + column);
            return cell.getTime();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Lets the detector see every event; the super call runs only when it declines one.
            return gestures.onTouchEvent(event) || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final float w = cellWidth();
            final float h = cellHeight();
            paint.setTextSize(h * 0.4f);
            final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            final Calendar cell = firstCell();
            for (int column = 0; column < 7; column++) {
                // Maps a grid column to a Calendar weekday number 1–7, starting at the locale's
                // first day. Example: with Monday (2) first, column 6 gives (2 - 1 + 6) % 7 + 1 =
                // 1, Sunday, which indexes the short name array directly.
                final int weekday = (cell.getFirstDayOfWeek() - 1 + column) % 7 + 1;
                paint.setColor(0xFF757575);
                canvas.drawText(weekdays[weekday], w * column + w / 2, h * 0.65f, paint);
            }
            for (int i = 0; i < 42; i++) {
                final float left = w * (i % 7);
                final float top = h * (i / 7 + 1);
                final Date day = cell.getTime();
                // A day is in the range when it lies between start and end inclusive; the cells
                // are midnight values from firstCell, so they compare as whole days.
                final boolean inRange = rangeSelection.startDate != null && rangeSelection.endDate != null
                        && !day.before(rangeSelection.startDate) && !day.after(rangeSelection.endDate);
                if (inRange) {
                    paint.setColor(0xFF1E88E5);
                    final boolean halfStart = day.equals(rangeSelection.startDate) && rangeSelection.startDateHalfDay;
                    final boolean halfEnd = day.equals(rangeSelection.endDate) && rangeSelection.endDateHalfDay;
                    final RectF rect = new RectF(left + 2, top + 2, left + w - 2, top + h - 2);
                    // A half start fills only the right half of its cell and a half end only the
                    // left half; when one day is both, the right half is kept.
                    if (halfStart || halfEnd) {
                        rect.left = halfStart ? left + w / 2 : rect.left;
                        rect.right = halfEnd && !halfStart ? left + w / 2 : rect.right;
                    }
                    canvas.drawRect(rect, paint);
                }
                // Day numbers are white on the range, dark in the shown month and light grey for
                // the days of neighbouring months.
                paint.setColor(inRange ? 0xFFFFFFFF : cell.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? 0xFF212121 : 0xFFBDBDBD);
                canvas.drawText(String.valueOf(cell.get(Calendar.DAY_OF_MONTH)), left + w / 2, top + h * 0.65f, paint);
                // The same Calendar walks all 42 cells one day at a time; the weekday row before
                // it only read its first weekday.
                cell.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }
}
