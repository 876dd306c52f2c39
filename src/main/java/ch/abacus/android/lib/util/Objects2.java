package ch.abacus.android.lib.util;

/**
 * More object helpers.
 */
public final class Objects2 {

	private Objects2() {
	}

	/**
	 * @return the first value that is not null, or null
	 */
	@SafeVarargs
	public static <T> T coalesce(T... values) {
		for (T value : values) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
