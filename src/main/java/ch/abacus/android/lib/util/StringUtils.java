package ch.abacus.android.lib.util;

import androidx.annotation.Nullable;

/**
 * String helpers.
 */
public final class StringUtils {

	/**
	 * Appends one element to a builder.
	 */
	public interface Appender<T> {
		void append(StringBuilder builder, T object);
	}

	private StringUtils() {
	}

	public static boolean isNullOrEmpty(@Nullable CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrBlank(@Nullable CharSequence s) {
		return s == null || s.toString().trim().isEmpty();
	}

	/**
	 * @return null for a blank string, else the string
	 */
	@Nullable
	public static String blankToNull(@Nullable String s) {
		return isNullOrBlank(s) ? null : s;
	}

	/**
	 * Appends the elements to output, separated by separator, each written by appender.
	 */
	public static <T> StringBuilder implode(StringBuilder output, Iterable<T> elements, CharSequence separator, Appender<? super T> appender) {
		boolean first = true;
		for (T element : elements) {
			if (!first) {
				output.append(separator);
			}
			appender.append(output, element);
			first = false;
		}
		return output;
	}

	/**
	 * @return the elements, separated by separator, each written by appender
	 */
	public static <T> String implode(Iterable<T> elements, CharSequence separator, Appender<? super T> appender) {
		return implode(new StringBuilder(), elements, separator, appender).toString();
	}

	/**
	 * @return the elements (as by String.valueOf), separated by separator
	 */
	public static CharSequence implodeToCharSequence(Iterable<?> elements, CharSequence separator) {
		return implode(new StringBuilder(), elements, separator, (builder, o) -> builder.append(o));
	}

	public static <T> CharSequence implodeToCharSequence(Iterable<T> elements, CharSequence separator, Appender<? super T> appender) {
		return implode(new StringBuilder(), elements, separator, appender);
	}

	/**
	 * Appends the values to output, separated by separator; separator and escape characters inside a
	 * value are preceded by escape.
	 */
	public static void implode(CharSequence[] values, StringBuilder output, char escape, char separator) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				output.append(separator);
			}
			final CharSequence value = values[i];
			for (int j = 0; value != null && j < value.length(); j++) {
				final char c = value.charAt(j);
				if (c == escape || c == separator) {
					output.append(escape);
				}
				output.append(c);
			}
		}
	}
}
