package ch.abacus.android.lib.util;

import java.util.Comparator;

/**
 * Comparisons that allow null; null comes before any value.
 */
public final class Objects {

	private Objects() {
	}

	public static boolean nullSafeEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Compares comparable values by compareTo; other values are equal (0) if equals() says so, else
	 * they are ordered by their toString() results.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int nullSafeCompare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.equals(b) ? 0 : a.toString().compareTo(b.toString());
	}

	public static <T> int nullSafeCompare(Comparator<? super T> comparator, T a, T b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return comparator.compare(a, b);
	}

	/**
	 * Compares the values' toString() results.
	 */
	public static int nullSafeStringRepresentationCompare(Object a, Object b) {
		return nullSafeCompare(a != null ? a.toString() : null, b != null ? b.toString() : null);
	}
}
