package ch.abacus.android.abainbox.util;

import android.graphics.Bitmap;

/**
 * One page of a PDF opened by a {@link SafePdfRenderer}.
 */
public interface SafePdfPage
{
    void close();

    int getHeight();

    int getIndex();

    int getWidth();

    void render(Bitmap bitmap);

    Bitmap render();

    Bitmap render(int reqWidth, int reqHeight);
}
