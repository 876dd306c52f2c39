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

	public static <T extends Comparable<? super T>> int nullSafeCompare(T a, T b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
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
