/*
 * Adapts a platform PdfRenderer.Page to the SafePdfPage interface. Size, index and close are
 * forwarded, and rendering goes onto new white ARGB_8888 bitmaps shrunk by an integer sample size
 * from BitmapUtils. The page must be closed when done, since the renderer can have only one page
 * open at a time.
 */
package ch.abacus.android.abainbox.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;

import androidx.annotation.RequiresApi;

import ch.abacus.android.lib.util.android.BitmapUtils;

@RequiresApi(21)
public class SafePdfPageV21 implements SafePdfPage {

    private final PdfRenderer.Page instance;

    public SafePdfPageV21(PdfRenderer.Page instance) {
        this.instance = instance;
    }

    @Override
    public void close() {
        instance.close();
    }

    @Override
    public int getHeight() {
        return instance.getHeight();
    }

    @Override
    public int getIndex() {
        return instance.getIndex();
    }

    @Override
    public int getWidth() {
        return instance.getWidth();
    }

    @Override
    public void render(Bitmap bitmap) {
        // A null clip and a null transform draw the whole page scaled to the bitmap's bounds.
        instance.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    }

    @Override
    public Bitmap render() {
        return render(getWidth(), getHeight());
    }

    @Override
    public Bitmap render(int reqWidth, int reqHeight) {
        int width = getWidth();
        int height = getHeight();

        int inSampleSize = BitmapUtils.getSampleSize(reqWidth, reqHeight, width, height);

        // Integer division: a 1224×1584 page with sample size 2 gives a 612×792 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width / inSampleSize, height / inSampleSize, Bitmap.Config.ARGB_8888);
        // The page is drawn over the existing pixels, so without this fill a page lacking its own
        // background would stay transparent.
        bitmap.eraseColor(Color.WHITE);

        render(bitmap);

        return bitmap;
    }
}
