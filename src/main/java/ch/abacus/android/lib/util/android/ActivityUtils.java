package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.view.View;

/**
 * Helpers for activities.
 */
public class ActivityUtils {

	protected ActivityUtils() {
	}

	/**
	 * @return the view holding the activity's content ({@code android.R.id.content}), or null before it exists
	 */
	public static View getContentView(Activity activity) {
		return activity.getWindow() != null ? activity.findViewById(android.R.id.content) : null;
	}
}
