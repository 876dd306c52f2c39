/*
 * Reads the system resources' display metrics, so results don't depend on any activity's context
 * or configuration.
 */
package ch.abacus.android.lib.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Display metrics of the device's screen.
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	public static float dpToPx(float dp) {
		// Scales by screen density, e.g. 16 dp at density 2.0 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static int getDisplayWidthPx() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeightPx() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
