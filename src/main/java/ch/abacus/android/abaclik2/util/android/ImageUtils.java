/*
 * Decodes image files into bitmaps that are upright and sized for display. getRotation turns the
 * EXIF orientation tag into 0, 90, 180 or 270 degrees. createBitmap then swaps the target box for
 * images lying on their side and reads the image bounds in a first pass. It decodes a subsampled
 * copy, reusing the caller's canvas if it can, and applies scaling and rotation together through
 * one matrix, so at most one extra bitmap is made.
 */
package ch.abacus.android.abaclik2.util.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import ch.abacus.android.lib.util.android.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes an image file upright (after its EXIF orientation) and no larger than the requested
     * size, keeping its proportions; smaller images are scaled up only with scaleUp. A mutable
     * decodeCanvas is reused for decoding where it fits. Null when the file is no image.
     */
    public static Bitmap createBitmap(File file, int requestedWidth, int requestedHeight, boolean scaleUp, Bitmap decodeCanvas) throws IOException {
        final int degrees = getRotation(file);
        // For a quarter turn the stored width becomes the displayed height, so the box is swapped
        // before it is compared with the raw pixels; a 1000x500 request at 90 degrees becomes 500
        // wide and 1000 high.
        final boolean swap = degrees == 90 || degrees == 270;
        final int width = swap ? requestedHeight : requestedWidth;
        final int height = swap ? requestedWidth : requestedHeight;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels;
        // non-positive sizes mean the file could not be decoded, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Subsampling only cuts memory while decoding; the exact size is reached later by the
        // matrix scale.
        options.inSampleSize = BitmapUtils.getSampleSize(width, height, options.outWidth, options.outHeight);
        // A mutable result passes the isMutable check if a caller hands it back as decodeCanvas.
        options.inMutable = true;
        Bitmap bitmap = null;
        if (decodeCanvas != null && decodeCanvas.isMutable()) {
            options.inBitmap = decodeCanvas;
            try {
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
            // Cleared so the fallback decode allocates a new bitmap instead of trying the canvas
            // again.
            options.inBitmap = null;
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        if (bitmap == null) {
            return null;
        }

        // The smaller ratio fits the sampled bitmap inside the box and keeps its proportions; a
        // 2000x1500 bitmap in a 1000x1000 box gives min(0.5, 0.667) = 0.5, so 1000x750.
        final float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        final Matrix matrix = new Matrix();
        if (scale < 1 || (scaleUp && scale > 1)) {
            matrix.postScale(scale, scale);
        }
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        // With no scale and no rotation the decoded bitmap is returned as is, without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getRotation(File file) {
        try {
            // Mirrored orientations, a missing tag or a read error all give 0, so the image is
            // used as stored.
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
