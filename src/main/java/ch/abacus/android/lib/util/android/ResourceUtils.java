package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Helpers for resources named at run time and for values that are either text or a resource id.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * @param value a CharSequence, a string resource id (Integer) or null
	 * @return the text, or null
	 */
	@Nullable
	public static CharSequence getText(Context context, @Nullable Object value) {
		if (value instanceof Integer) {
			final int id = (Integer) value;
			return id != 0 ? context.getText(id) : null;
		}
		return value != null ? value.toString() : null;
	}

	/**
	 * @return the text of extras' value under key (see {@link #getText(Context, Object)}), or defaultValue
	 */
	@Nullable
	public static CharSequence getText(Context context, @Nullable Bundle extras, String key, @Nullable CharSequence defaultValue) {
		final CharSequence text = extras != null ? getText(context, extras.get(key)) : null;
		return text != null ? text : defaultValue;
	}

	/**
	 * @return the string array resource of that name, or null if there is none
	 */
	@Nullable
	public static String[] getStringArray(Resources resources, String name, String packageName) {
		final int id = resources.getIdentifier(name, "array", packageName);
		return id != 0 ? resources.getStringArray(id) : null;
	}

	/**
	 * @return the value of the resource of that name: a CharSequence (string), Boolean (bool),
	 * Integer (integer) or CharSequence[] (array); null if there is none
	 */
	@Nullable
	public static Object getAbstractResourceValue(Resources resources, String name, String packageName) {
		int id = resources.getIdentifier(name, "string", packageName);
		if (id != 0) {
			return resources.getText(id);
		}
		id = resources.getIdentifier(name, "bool", packageName);
		if (id != 0) {
			return resources.getBoolean(id);
		}
		id = resources.getIdentifier(name, "integer", packageName);
		if (id != 0) {
			return resources.getInteger(id);
		}
		id = resources.getIdentifier(name, "array", packageName);
		if (id != 0) {
			return resources.getTextArray(id);
		}
		return null;
	}
}
