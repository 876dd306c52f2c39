/*
 * Shows a Material date or time picker dialog for one held Calendar and reports the confirmed
 * value to a listener as a Date. The PickerType given to the constructor decides which dialog
 * opens. Callers set the start value with setTimestamp, register a listener, then call show with a
 * FragmentManager. On confirm, date mode builds a new Calendar that keeps the earlier hour and
 * minute, while time mode sets hour and minute on the existing Calendar and keeps its date.
 */
package ch.abacus.android.abaclik3.libs.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import ch.abacus.android.abaclik3.R;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AbaChronPicker {
	public enum PickerType {
		Date,
		Time
	}
	private PickerType type;
	/**
	 * Starts as the current local time. Date mode replaces it with a new Calendar on confirm; time
	 * mode changes it in place, so a Calendar passed to setTimestamp is changed too.
	 */
	private Calendar timestamp;
	private final Context context;
	private OnClickListener onClickListener;

	public interface OnClickListener {
		void onPositiveClick(Date timestamp);
	}

	public AbaChronPicker(final Context context, final PickerType type) {
		this.context = context;
		this.type = type;
		this.timestamp = Calendar.getInstance();
	}

	public Calendar getTimestamp() {
		return this.timestamp;
	}

	/**
	 * The caller's Calendar is stored without a copy and, in time mode, changed right here.
	 */
	public void setTimestamp(final Calendar timestamp) {
		this.timestamp = timestamp;
		// Rounds to the nearest whole minute: 10:14:45 plus 30 s is 10:15:15, which becomes
		// 10:15:00; 10:14:20 becomes 10:14:50, which becomes 10:14:00.
		if (this.type == PickerType.Time) {
			timestamp.add(Calendar.SECOND, 30);
			timestamp.set(Calendar.SECOND, 0);
			timestamp.set(Calendar.MILLISECOND, 0);
		}
	}

	public void show(@NonNull final FragmentManager fragmentManager) {
		if (this.type == PickerType.Date) {
			final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
			builder.setTitleText(this.context.getText(R.string.select_date));
			// The date picker's selection is UTC-midnight milliseconds, so the local year, month
			// and day are copied into a cleared UTC calendar; this makes the dialog show the same
			// calendar day under any local offset.
			final Calendar utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utcDay.clear();
			utcDay.set(this.timestamp.get(Calendar.YEAR), this.timestamp.get(Calendar.MONTH), this.timestamp.get(Calendar.DAY_OF_MONTH));
			builder.setSelection(utcDay.getTimeInMillis());
			final MaterialDatePicker<Long> materialDatePicker = builder.build();
			materialDatePicker.show(fragmentManager, materialDatePicker.toString());
			materialDatePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>)selection -> {
				// Reads the day back in UTC, then rebuilds it in the local zone; clear() leaves
				// seconds and milliseconds at zero before the old hour and minute are copied in.
				final Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				picked.setTimeInMillis(selection);
				final Calendar newCal = Calendar.getInstance();
				newCal.clear();
				newCal.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
				newCal.set(Calendar.HOUR_OF_DAY, this.timestamp.get(Calendar.HOUR_OF_DAY));
				newCal.set(Calendar.MINUTE, this.timestamp.get(Calendar.MINUTE));
				this.timestamp = newCal;
				if (this.onClickListener != null) {
					this.onClickListener.onPositiveClick(newCal.getTime());
				}
			});
		} else {
			// Follows the device's 12- or 24-hour setting for the clock face.
			final boolean is24Hour = DateFormat.is24HourFormat(this.context);
			final MaterialTimePicker.Builder builder = new MaterialTimePicker.Builder();
			builder.setTimeFormat(is24Hour ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H);
			builder.setHour(this.timestamp.get(Calendar.HOUR_OF_DAY));
			builder.setMinute(this.timestamp.get(Calendar.MINUTE));
			final MaterialTimePicker picker = builder.build();
			picker.addOnPositiveButtonClickListener(view -> {
				this.timestamp.set(Calendar.HOUR_OF_DAY, picker.getHour());
				this.timestamp.set(Calendar.MINUTE, picker.getMinute());
				if (this.onClickListener != null) {
					this.onClickListener.onPositiveClick(this.timestamp.getTime());
				}
			});
			picker.show(fragmentManager, picker.toString());
		}
	}
	public void setOnClickListener(final OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
