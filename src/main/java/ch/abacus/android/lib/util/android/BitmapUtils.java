package ch.abacus.android.lib.util.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Helpers for loading bitmaps no larger than needed.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * @return the largest power of two by which an image of width x height can be divided while still
	 * covering reqWidth x reqHeight (at least 1)
	 */
	public static int getSampleSize(int reqWidth, int reqHeight, int width, int height) {
		int sampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sampleSize;
		}
		while ((width / (sampleSize * 2)) >= reqWidth && (height / (sampleSize * 2)) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * Decodes a drawable resource, subsampled to about reqWidth x reqHeight.
	 *
	 * @param reuse a mutable bitmap to decode into if it fits, or null
	 */
	public static Bitmap loadFromResources(Resources resources, @DrawableRes int id, Bitmap.Config config,
										   int reqWidth, int reqHeight, @Nullable Bitmap reuse) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, id, options);
		options.inSampleSize = getSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		if (reuse != null && reuse.isMutable() && !reuse.isRecycled()) {
			options.inMutable = true;
			options.inBitmap = reuse;
		}
		try {
			return BitmapFactory.decodeResource(resources, id, options);
		} catch (IllegalArgumentException e) {
			// the bitmap to reuse did not fit
			options.inBitmap = null;
			return BitmapFactory.decodeResource(resources, id, options);
		}
	}
}
