/*
 * Turns a Parcelable into a base-16 string and back. Writing puts the object into a pooled Parcel
 * and encodes its marshalled bytes. Reading decodes the bytes, unmarshals them into a fresh Parcel
 * and reads the object back.
 */
package ch.abacus.android.lib.util.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.common.io.BaseEncoding;

/**
 * Writes parcelables as hexadecimal strings and reads them back (in the same build of the app).
 */
public final class ParcelableUtils {

	private ParcelableUtils() {
	}

	@Nullable
	public static String parcelableToHexString(@Nullable Parcelable parcelable) {
		if (parcelable == null) {
			return null;
		}
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.writeParcelable(parcelable, 0);
			// Guava's base16 writes uppercase hex, two characters per marshalled byte.
			return BaseEncoding.base16().encode(parcel.marshall());
		} finally {
			// Recycled in finally, so the pooled parcel goes back even when writing throws.
			parcel.recycle();
		}
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public static <T extends Parcelable> T parcelableFromHexString(@Nullable String hex, @Nullable ClassLoader classLoader) {
		if (hex == null) {
			return null;
		}
		// Upper-casing first lets lowercase hex decode, since Guava's base16 alphabet is
		// uppercase.
		final byte[] bytes = BaseEncoding.base16().decode(hex.toUpperCase(java.util.Locale.ROOT));
		final Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			// Unmarshalling leaves the position at the end, so it must be rewound before reading.
			parcel.setDataPosition(0);
			return (T) parcel.readParcelable(classLoader != null ? classLoader : ParcelableUtils.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}
}
