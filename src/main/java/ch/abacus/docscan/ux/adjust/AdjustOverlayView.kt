/*
 * Draws the four-corner crop outline over an image that is shown centred and fitted inside a view,
 * and maps touches back to image coordinates. perimeter holds the corners in image pixels;
 * scaledPoint converts them to view pixels for drawing and hit testing, while unscaledPoint and
 * normalizedPoint convert touch positions back. imageSize must be set before imageViewSize,
 * because the imageViewSize setter derives the displayed area, realImageViewSize, that every
 * conversion depends on.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Size
import android.view.View

import androidx.core.content.ContextCompat

import ch.abacus.docscan.R
import ch.abacus.docscan.model.minus
import ch.abacus.docscan.model.mod
import ch.abacus.documentscanner.model.structure.CGPoint

class AdjustOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    lateinit var imageSize: Size
    lateinit var realImageViewSize: Size
    val density = context.resources.displayMetrics.density

    private val strokePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.true_blue)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 2f * density
        isAntiAlias = true
    }

    private val fillPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.true_blue)
        style = Paint.Style.FILL
        isAntiAlias = true
    }


    var imageViewSize: Size = Size(1,1)
        set(value) {
            field = value
            // With ratio 1.5 and a 1080 x 1920 view, the first branch gives 1280 x 1920 and the
            // second gives 1080 x 1620.
            val ratio = imageSize.aspectRatio()
            // Compare to destination image view aspect ratio and determine the actual displayed image view size
            realImageViewSize = if (ratio > imageViewSize.aspectRatio()) {
                // Image occupies full height, area left and right
                Size((field.height / ratio).toInt(), field.height)
            } else {
                // Image occupies full width, area above and below
                Size(field.width, (field.width * ratio).toInt())
            }

        }
    var perimeter: List<CGPoint> = mutableListOf()
        set(value) {
            field = value
            this.invalidate()
        }

    private fun scaledPoint(point: CGPoint) : CGPoint {
        // The scale comes from widths alone, so one factor serves both axes. An image of 3000 x
        // 4000 shown at 1080 x 1440 in a 1080 x 1920 view gives 0.36, and image point (1500, 2000)
        // maps to (540, 240 + 720 = 960).
        val scale = realImageViewSize.width / imageSize.width.toFloat()
        return CGPoint( (this.width - realImageViewSize.width) /2 + point.x * scale, (this.height - realImageViewSize.height) /2 + point.y * scale)
    }

    private fun unscaledPoint(point: CGPoint) : CGPoint {
        val scale = imageSize.width / realImageViewSize.width.toFloat()
        return CGPoint( (point.x - (this.width - realImageViewSize.width) /2) * scale, (point.y - (this.height - realImageViewSize.height) /2) * scale)
    }

    /**
     * Divides the image-pixel result by the image size, so a touch inside the displayed image
     * yields values from 0 to 1 on each axis.
     */
    fun normalizedPoint(point: CGPoint) : CGPoint {
        val selectedPoint = unscaledPoint(point)
        return CGPoint ( selectedPoint.x / imageSize.width, selectedPoint.y / imageSize.height)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (perimeter.size != 4) {
            return
        }

        val scaledPerimeter = perimeter.map {scaledPoint(it)}

        var prevPoint: CGPoint? = null
        val path = Path()
        // Corners are joined in list order, and close() adds the last edge back to the first
        // corner.
        scaledPerimeter.forEach {
            val current = prevPoint
            if (current == null) {
                path.moveTo(it.x, it.y)
            }
            else {
                path.lineTo(it.x, it.y)
            }
            prevPoint = it
        }
        path.close()
        canvas?.drawPath(path, strokePaint)
        val buttonRadius = 6f * density
        scaledPerimeter.forEach {
            canvas?.drawOval(it.x - buttonRadius , it.y - buttonRadius, it.x + buttonRadius, it.y + buttonRadius, fillPaint)
        }
    }

    fun pointIndexForPoint(cgPoint: CGPoint, context: Context): Int {
        val scaledPerimeter = perimeter.map {scaledPoint(it)}
        var index = -1
        var minDistance: Float = Float.MAX_VALUE
        // Strict less-than keeps the lower index on ties. With an empty perimeter, minDistance
        // stays at Float.MAX_VALUE and the threshold below returns -1.
        scaledPerimeter.forEachIndexed { i, it ->
            val distance = mod(cgPoint - it)
            if (distance < minDistance)
            {
                minDistance = distance
                index = i
            }
        }

        val metrics = context.resources.displayMetrics
        // The pixel distance is converted to dp: at density 3, 120 px is 40 dp and selects the
        // corner, while 150 px is 50 dp and gives -1.
        if (minDistance / metrics.density > 44f)
            return -1
        return index
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun movePoint(i: Int, cgPoint: CGPoint) {
        (perimeter as MutableList<CGPoint>)[i] = unscaledPoint(cgPoint)
        invalidate()
    }
}
