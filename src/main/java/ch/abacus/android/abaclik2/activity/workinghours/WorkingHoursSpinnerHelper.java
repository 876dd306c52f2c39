/*
 * Wraps a time-spinner dialog so the user can pick a start and end time of day, optionally held
 * inside a boundary range, and hands the result to one registered listener in minutes. The
 * constructor builds the spinner with the context's theme, setBounds sets the limits, and launch
 * fills and shows the dialog. onTimesChosen turns the chosen milliseconds into minutes, notifies
 * the listener and dismisses. onCancel detaches this helper from the spinner and dismisses, and
 * the next launch attaches it again.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.timespinner.TimeSpinner;

import java.lang.reflect.Method;
import java.util.Date;

public class WorkingHoursSpinnerHelper implements TimeSpinner.OnTimeSpinnerListener
{
	private final TimeSpinner timeSpinner;
	private final AppConfigUtils appConfigUtils;

	private int[] bounds;

	public WorkingHoursSpinnerHelper(Context ctx, AppConfigUtils appConfigUtils, long accountId) {
		this.bounds = new int[2];
		this.appConfigUtils = appConfigUtils;
		// Stays 0 if the reflective lookup or call fails, and then the panel colour below is left
		// unset.
		int theme = 0;
		try {
			// theme resource id is not public API, read it via reflection
			Method getThemeResId = Context.class.getMethod("getThemeResId");
			getThemeResId.setAccessible(true);
			theme = (Integer) getThemeResId.invoke(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		timeSpinner = new TimeSpinner(ctx, null, theme);
		timeSpinner.setPlusOneEnabled(false);
		if (theme > 0) {
			timeSpinner.setPanelColor(ctx.getResources().getColor(R.color.account_timewheel_bg));
		}
	}

	public void setBounds(int[] bounds) {
		this.bounds = bounds;
	}

	public void launch() {
		launch(-1, -1);
	}

	public void launch(int startMinutes, int endMinutes) {
		timeSpinner.setTimesInMinutes(startMinutes, endMinutes);
		timeSpinner.setDayText("");
		timeSpinner.setProject(-1L, "");
		timeSpinner.setActivity(-1L, "");
		timeSpinner.setCropTool(false);
		
		// Plus-one is turned on only when a config is present and its resolution is exactly 1, so
		// a null config leaves it off.
		boolean plusOneEnabled = (appConfigUtils != null && appConfigUtils.getTimeSpinnerResolution() == 1);
		timeSpinner.setPlusOneEnabled(plusOneEnabled);

		timeSpinner.setOnTimeSpinnerListener(this);

		// Bounds start as {0, 0}, and setBounds(null) skips the boundary limits.
		if (bounds != null) {
			timeSpinner.setBoundryTimesInMinutes(bounds[0], bounds[1]);
		}

		timeSpinner.show(true);
	}

	public void setOnWorkingHoursSpinnerEditListener(OnWorkingHoursSpinnerEditListener onWorkingHoursSpinnerEditListener) {
		this.onWorkingHoursSpinnerEditListener = onWorkingHoursSpinnerEditListener;
	}

	@Override
	public void onTimesChosen(boolean accepted, Date chosenDate, long startTime, long endTime, long spanTime,
					long breakTimeStart,
					long breakTimeEnd, long breakSpanTime, long spanTimeChanged) {

		if (onWorkingHoursSpinnerEditListener != null) {
			// The spinner reports milliseconds, and integer division by 60000 truncates to whole
			// minutes: 8:00 arrives as 28,800,000 and becomes 480.
			onWorkingHoursSpinnerEditListener.onTimesChosen((int) (startTime / (60 * 1000)), (int) (endTime / (60 * 1000)));
		}
		timeSpinner.dismiss();
	}

	@Override
	public void onRequestCategoryUpdate(int category) {}

	@Override
	public void onSwipe(boolean swipeLeft, boolean swipeRight) {}

	@Override
	public void onCancel() {
		timeSpinner.setOnTimeSpinnerListener(null);
		timeSpinner.dismiss();
	}

	private OnWorkingHoursSpinnerEditListener onWorkingHoursSpinnerEditListener;

	public interface OnWorkingHoursSpinnerEditListener
	{
		void onTimesChosen(int startMinutes, int endMinutes);
	}
}
