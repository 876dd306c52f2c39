package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as a signature input component to draw signatures and save them as drawing or bitmap.
 */
public class DrawView extends View {

    private static final String TAG = DrawView.class.getName();

    // when ACTION_MOVE move is small then avoid that the path is updated
    private static final float TOLERANCE = 5;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private static final int GEOMETRIC_OBJECT_POINT = 1;
    private static final int GEOMETRIC_OBJECT_LINE = 2;

    /**
     * This canvas draws straight into canvasBitmap, so strokes are rendered as they happen and
     * onDraw only copies the finished bitmap to the screen.
     */
    private final Canvas canvas = new Canvas();
    private final Paint paint = new Paint();
    private final Paint dashedPaint = new Paint();
    private final ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(getGrayColorMatrix());
    private final Path drawPath = new Path();
    private final Path dashedPath = new Path();
    /**
     * canvas holds the bitmap on which the draw and the background image is drawn
     */
    private Bitmap canvasBitmap;
    /**
     * (optional) original background image that must be drawn
     */
    private Bitmap bitmap;
    /**
     * flag for background bitmap if a bitmap needs to be drawn or not
     */
    private boolean isBitmapSet = false;
    /**
     * the y position of the dashed line
     */
    private int fontBaseLine;
    /**
     * used to calculate the last point in ACTION_MOVE
     */
    private float touchXPoint, touchYPoint;
    /**
     * used to decide to draw a point or a line when ACTION_UP is called
     */
    private int drawnGeometricObject;

    public DrawView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4);

        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.DKGRAY);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
        dashedPaint.setStrokeWidth(2);
    }

    /**
     * Must only be called after onSizeChanged has created canvasBitmap. Resetting drawPath alone
     * would leave the old strokes in the bitmap.
     */
    public void clearCanvas() {
        isBitmapSet = false;
        drawPath.reset();
        // clear path only, bitmap must be clear also
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * A null bitmap still marks the view as non-empty. Nothing is drawn, and getCroppedBitmap then
     * returns null.
     */
    public void setBitmap(Bitmap bitmap) {
        isBitmapSet = true;
        this.bitmap = bitmap;
        fitBitmapToCanvas();
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    /**
     * @return a new image that is cropped to its content
     */
    public Bitmap getCroppedBitmap() {
        // A background bitmap and strokes never coexist, because the next touch down clears the
        // background, so the stored image is returned as is.
        if (isBitmapSet) {
            return this.bitmap;
        }

        final Rect cropRect = getCropRect();
        return Bitmap.createBitmap(canvasBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    public boolean isEmpty() {
        return drawPath.isEmpty() && !isBitmapSet;
    }

    public Path getDrawPath() {
        return drawPath;
    }

    public void saveBitmap(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file, false);
            try {
                if (!getCroppedBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    AbaLog.Companion.e(TAG, "Failed to compress signature bitmap");
                }
            }
            finally {
                out.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG,"Failed to save signature bitmap", e);
        }
    }

    public void loadBitmap(File file) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.createBitmap(file, Integer.MAX_VALUE, Integer.MAX_VALUE, true, null);
        }
        catch (IOException e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "failed to load bitmap from file: " + file, e);
        }
        // On a load failure this is reached with null.
        setBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only down, move and up are handled. Returning true is required to keep receiving the
        // moves and the up of a gesture that began with a down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                moveTouch(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                upTouch();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (h < getMinimumHeight()) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // The current strokes are cropped from the old canvasBitmap and kept as the background.
        // This must happen before canvasBitmap is replaced, or the strokes are lost on resize.
        if (!drawPath.isEmpty()) {
            setBitmap(getCroppedBitmap());
        }

        // The dashed line sits at two thirds of the height. For example, h = 300 gives 300 - 100 =
        // 200.
        fontBaseLine = h - (h / 3);

        dashedPath.reset();
        dashedPath.moveTo(20, fontBaseLine);
        dashedPath.lineTo(w - 20, fontBaseLine);

        canvas.drawColor(Color.TRANSPARENT);
        // we provide a bitmap canvas where we can draw and then get the image representation
        canvasBitmap = Bitmap.createBitmap(w, h, BITMAP_CONFIG);
        canvas.setBitmap(canvasBitmap);

        // Redraws the background into the fresh, fully transparent bitmap at the new size.
        fitBitmapToCanvas();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On each touch event we only draw immediately on the input canvas
        canvas.drawBitmap(canvasBitmap, 0, 0, paint);
        // add a dashed line
        canvas.drawPath(dashedPath, dashedPaint);
    }

    /**
     * Any new stroke after a background image has been set erases that image completely.
     */
    private void startTouch(float x, float y) {
        if (isBitmapSet) {
            // erase image
            clearCanvas();
        }
        drawPath.moveTo(x, y);
        touchXPoint = x;
        touchYPoint = y;
        drawnGeometricObject = GEOMETRIC_OBJECT_POINT;
    }

    private void moveTouch(float x, float y) {
        // Moves under TOLERANCE (5 px) on both axes are skipped. The last point is kept, so small
        // moves add up until the threshold is reached.
        final float dx = Math.abs(x - touchXPoint);
        final float dy = Math.abs(y - touchYPoint);
        if (dx >= TOLERANCE || dy >= TOLERANCE) {

            // create quadratic bezier curves to smooth the curve instead of lineTo();
            drawPath.quadTo(touchXPoint, touchYPoint, (x + touchXPoint)/2, (y + touchYPoint)/2);

            touchXPoint = x;
            touchYPoint = y;
            drawnGeometricObject = GEOMETRIC_OBJECT_LINE;
            canvas.drawPath(drawPath, paint);
        }
    }

    private void upTouch() {
        // Closes the remaining half segment up to the last accepted point.
        if (drawnGeometricObject == GEOMETRIC_OBJECT_LINE) {
            // draw a line
            drawPath.lineTo(touchXPoint, touchYPoint);
        }
        else {
            // draw a point
            drawPath.addCircle(touchXPoint, touchYPoint, 2, Path.Direction.CW);
        }
        canvas.drawPath(drawPath, paint);
    }

    /**
     * resizes background bitmap that it fits in canvas area without any skew
     */
    private void fitBitmapToCanvas() {
        // Called from both setBitmap and onSizeChanged. Whichever comes first returns here, and
        // the second one draws.
        if (this.bitmap == null || this.canvasBitmap == null) {
            return;
        }

        final int canvasWidth = canvasBitmap.getWidth();
        int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        Bitmap scaledBitmap = bitmap;

        // Only scales down, so the image fits above the dashed line and within the width. For
        // example, a 400x100 image on a 200-wide canvas with the baseline at 200 gives scale
        // max(0.5, 2) = 2, so the result is 200x50.
        if (imageHeight > fontBaseLine || imageWidth > canvasWidth) {
            final float scale = Math.max((float)imageHeight / fontBaseLine, (float)imageWidth / canvasWidth);
            // A scale larger than a side would make that side round to 0 px. In that case the
            // image is not drawn at all.
            if (scale > imageHeight || scale > imageWidth) {
                return;
            }
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(imageWidth / scale), (int)(imageHeight / scale), false);
            imageWidth = scaledBitmap.getWidth();
        }

        int baseLine = calculateBaseLine(scaledBitmap);

        final int imageLeft = (canvasWidth - imageWidth) / 2;
        // align the image's baseline with the dashed line
        final int imageTop = fontBaseLine - baseLine;

        // remove colors because additional touches are drawn in black
        paint.setColorFilter(grayColorFilter);
        canvas.drawBitmap(scaledBitmap, imageLeft, imageTop, paint);
        // The same paint draws the strokes and onDraw's bitmap, so the filter must be removed
        // right away.
        paint.setColorFilter(null);
        invalidate();
    }

    /**
     *
     * @return gray version of original image
     */
    private ColorMatrix getGrayColorMatrix() {
        // Adds 200 to red, green and blue, with results clamped at 255, and keeps alpha. Black
        // becomes (200,200,200), and any channel of 55 or more turns into 255.
        return new ColorMatrix(new float[] {
            1, 0, 0, 0, 200,
            0, 1, 0, 0, 200,
            0, 0, 1, 0, 200,
            0, 0, 0, 1, 0
        });
    }

    /**
     * @return a rect, where the image should be cropped
     */
    @NonNull
    private Rect getCropRect() {
        Rect cropRect;
        if (drawPath.isEmpty()) {
            cropRect = new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
        } else {
            RectF pathBounds = new RectF();
            // The bounds cover the path geometry only, without the stroke width. They are clamped
            // so the crop stays inside the bitmap, and roundOut widens them to whole pixels.
            drawPath.computeBounds(pathBounds, true);
            if (pathBounds.left < 0) {
                pathBounds.left = 0;
            }
            if (pathBounds.top < 0) {
                pathBounds.top = 0;
            }
            if (pathBounds.right > canvasBitmap.getWidth()) {
                pathBounds.right = canvasBitmap.getWidth();
            }
            if (pathBounds.bottom > canvasBitmap.getHeight()) {
                pathBounds.bottom = canvasBitmap.getHeight();
            }
            cropRect = new Rect();
            pathBounds.roundOut(cropRect);
        }
        return cropRect;
    }

    /**
     * @return identify the font ascent based on the drawn path's bounds
     */
    private int getFontAscent() {
        Rect cropRect = getCropRect();
        return fontBaseLine - cropRect.top;
    }

    /**
     * @return identify the font descent based on the drawn path's bounds
     */
    private int getFontDescent() {
        Rect cropRect = getCropRect();
        return cropRect.bottom - fontBaseLine;
    }

    /**
     * @param bitmap to find baseline for
     * @return the baseline that is next to the baseline of the fully black path
     */
    @SuppressWarnings("SameParameterValue")
    private int calculateBaseLine(@NonNull Bitmap bitmap) {
        // Samples every third column and scans from the bottom row up to, but not including, the
        // middle row. For each column, the lowest pixel that is exactly opaque black is counted
        // for its row. The row hit by the most columns wins, and on a tie the row that reached the
        // count first is kept. Anti-aliased or gray pixels never match.
        int y;
        int absoluteMaxCount = 0; // counts all pixels within the base line
        int baseLine = 0;
        // offset added to the found row, and horizontal step between sampled columns
        final int offsetY = 15;
        final int intervalX = 3;

        int[] baseLineCandidate = new int[bitmap.getHeight()];

        // we search from bottom to top, in the lower half of the image only
        int middle = bitmap.getHeight() / 2;

        for (int x = 0; x < bitmap.getWidth(); x += intervalX) {
            for (y = bitmap.getHeight() - 1; y > middle; y--) {
                if (bitmap.getPixel(x,y) == Color.BLACK) {
                    baseLineCandidate[y] = baseLineCandidate[y] + 1;
                    if (absoluteMaxCount < baseLineCandidate[y]) {
                        absoluteMaxCount = baseLineCandidate[y];
                        baseLine = y;
                    }

                    break;
                }
            }
        }
        // The offset places the found row 15 px below the dashed line.
        baseLine += offsetY;

        return baseLine;
    }
}
