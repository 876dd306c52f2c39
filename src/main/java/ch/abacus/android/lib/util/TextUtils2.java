package ch.abacus.android.lib.util;

/**
 * Text helpers.
 */
public final class TextUtils2 {

	private static final String BULLET = "\u2022 ";

	private TextUtils2() {
	}

	/**
	 * @return the first value that is not null or blank, or null
	 */
	@SafeVarargs
	public static <T extends CharSequence> T coalesceNonBlank(T... values) {
		for (T value : values) {
			if (!StringUtils.isNullOrBlank(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Appends each entry as a bullet point on its own line.
	 */
	public static StringBuilder appendBulletList(StringBuilder output, Iterable<? extends CharSequence> entries) {
		for (CharSequence entry : entries) {
			if (output.length() > 0) {
				output.append('\n');
			}
			output.append(BULLET).append(entry);
		}
		return output;
	}

	public static CharSequence createBulletList(Iterable<? extends CharSequence> entries) {
		return appendBulletList(new StringBuilder(), entries);
	}
}
