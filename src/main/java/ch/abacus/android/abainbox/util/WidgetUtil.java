/*
 * Shows notifications to the user, turns an EditText into a date field backed by a picker dialog,
 * and parses EditText contents as dates or numbers. The readers share one contract: blank text
 * gives null for dates and zero for numbers. Text that fails to parse shows an error on the view
 * and returns null, so for numbers null never means empty. Dates are written and read in the
 * device's short date format, so text produced by the picker can be parsed back by readAsDate.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class WidgetUtil {

    public static void showException(Activity activity, Throwable t) {
        // The warning is logged under the activity's class name before the exception message is
        // shown.
        AbaLog.Companion.w(activity.getClass().getSimpleName(), t);
        AbaNotification.showNotificationError(activity, t.getMessage());
    }

    public static void showInfo(Activity activity, String text) {
        AbaNotification.showNotification(activity, text);
    }

    public static void showError(Activity activity, String text) {
        AbaNotification.showNotificationError(activity, text);
    }

    public static void showError(View view, String text) {
        AbaNotification.showNotificationError(view, text);
    }

    public static void initDatePickerDialog(final EditText editText) {
        // Removing the key listener stops keyboard input, so the date can only be set through the
        // picker.
        editText.setKeyListener(null);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus opens the picker only on an empty field, so moving into a filled field
                // does not pop it up again. A click always opens it.
                if (v.equals(editText) && hasFocus && StringUtil.isBlank(editText.getText().toString())) {
                    WidgetUtil.showDatePicker(editText);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.showDatePicker(editText);
            }
        });
    }

    private static void showDatePicker(final EditText editText) {
        // The picker starts on today, or on the date parsed from the field in the device's short
        // date format.
        final Calendar calendar = Calendar.getInstance();
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(editText.getContext());
        try {
            if (!StringUtil.isBlank(editText.getText().toString())) {
                calendar.setTime(dateFormat.parse(editText.getText().toString()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // When the text cannot be parsed the calendar is still today, so the dialog starts one
            // day later.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Setting fields on the shared calendar keeps its time of day. Only the date part
                // changes before the text is rewritten in the same format.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                editText.setText(dateFormat.format(calendar.getTime()));
            }
        };
        final DatePickerDialog dialog = new DatePickerDialog(editText.getContext(),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)) {
        };
        // The neutral Today button sends the current date through the same listener. Then cancel
        // closes the dialog without the dialog's own date-set callback.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, editText.getContext().getText(R.string.button_today), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Calendar cal = Calendar.getInstance();
                dateSetListener.onDateSet(dialog.getDatePicker(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }

    @Nullable
    public static Date readAsDate(EditText view) {
        if (StringUtil.isBlank(view.getText().toString())) {
            return null;
        }
        // DateFormat.parse reads from the start of the text and ignores anything after a valid
        // date. Text with no leading date throws, and the error is reported on the view.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(view.getContext());
        try {
            return dateFormat.parse(view.getText().toString());
        } catch (ParseException e) {
            WidgetUtil.showError(view, e.getMessage());
            return null;
        }
    }

    @Nullable
    public static Number readAsNumber(EditText view) {
        if (StringUtil.isBlank(view.getText().toString())) {
            // Blank returns 0 rather than null, so a null result only signals a parse error
            // already shown to the user.
            return 0;
        }
        // Uses the default locale's grouping and decimal marks. In English, "1,234.5" gives the
        // Double 1234.5 and "12" gives the Long 12.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        try {
            return numberFormat.parse(view.getText().toString());
        } catch (ParseException e) {
            WidgetUtil.showError(view, e.getMessage());
            return null;
        }
    }

    @Nullable
    public static Integer readAsInteger(EditText view) {
        if (StringUtil.isBlank(view.getText().toString())) {
            return 0;
        }
        try {
            // Integer.valueOf accepts no spaces or grouping. " 12", "1,000" and values beyond int
            // range such as "3000000000" all fail and return null.
            return Integer.valueOf(view.getText().toString());
        } catch (NumberFormatException e) {
            WidgetUtil.showError(view, e.getMessage());
            return null;
        }
    }

    @Nullable
    public static Long readAsLong(EditText view) {
        if (StringUtil.isBlank(view.getText().toString())) {
            return 0L;
        }
        try {
            // Same rules as readAsInteger, with long range.
            return Long.valueOf(view.getText().toString());
        } catch (NumberFormatException e) {
            WidgetUtil.showError(view, e.getMessage());
            return null;
        }
    }
}
