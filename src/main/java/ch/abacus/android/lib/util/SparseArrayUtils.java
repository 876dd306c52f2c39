package ch.abacus.android.lib.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

/**
 * Helpers for sparse arrays.
 */
public final class SparseArrayUtils {

	private SparseArrayUtils() {
	}

	/**
	 * @return the smallest key not less than start that is not in the array
	 */
	public static int getFreeKey(SparseArray<?> array, int start) {
		int key = start;
		while (array.indexOfKey(key) >= 0) {
			key++;
		}
		return key;
	}

	public static int getFreeKey(SparseIntArray array, int start) {
		int key = start;
		while (array.indexOfKey(key) >= 0) {
			key++;
		}
		return key;
	}

	/**
	 * @return the entries as key, value, key, value, ...
	 */
	public static int[] toIntArray(SparseIntArray array) {
		final int[] ret = new int[array.size() * 2];
		for (int i = 0; i < array.size(); i++) {
			ret[2 * i] = array.keyAt(i);
			ret[2 * i + 1] = array.valueAt(i);
		}
		return ret;
	}

	/**
	 * Reverses {@link #toIntArray}; null gives an empty array.
	 */
	public static SparseIntArray fromIntArray(@Nullable int[] values) {
		final SparseIntArray array = new SparseIntArray();
		if (values != null) {
			for (int i = 0; i + 1 < values.length; i += 2) {
				array.put(values[i], values[i + 1]);
			}
		}
		return array;
	}
}
