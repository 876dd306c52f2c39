/*
 * Reads the locale and layout direction from a context's resource configuration rather than from
 * the JVM default.
 */
package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * Helpers for the resources' locale.
 */
public final class LocaleUtils {

	private LocaleUtils() {
	}

	/**
	 * @return the first locale of the context's configuration
	 */
	public static Locale getPrimaryResourceLocale(Context context) {
		final Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
		// Falls back to the JVM default locale when the configuration's locale list has no first
		// entry.
		return locale != null ? locale : Locale.getDefault();
	}

	public static boolean isRTL(Context context) {
		return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
}
