package ch.abacus.android.lib.util.android;

import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.Nullable;

/**
 * Helpers for bundles.
 */
public final class BundleUtils {

	private BundleUtils() {
	}

	/**
	 * @return "{key=value, ...}" with nested bundles written the same way, or "null"
	 */
	public static String toString(@Nullable Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			final Object value = bundle.get(key);
			sb.append(key).append('=').append(value instanceof Bundle ? toString((Bundle) value) : String.valueOf(value));
		}
		return sb.append('}').toString();
	}

	/**
	 * @return a copy sharing no mutable values with the original (through a parcel), or null
	 */
	@Nullable
	public static Bundle deepCopy(@Nullable Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.writeBundle(bundle);
			parcel.setDataPosition(0);
			return parcel.readBundle(bundle.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}
}
