/*
 * Shows a loupe over a bitmap. setImageBitmap wraps the bitmap in an edge-clamped shader, and
 * onDraw shifts that shader so the touched point sits at the view centre, then masks whatever lies
 * beyond the bitmap edges. touchPoint is given as fractions of the bitmap size, and setting it
 * triggers a redraw.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Size

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import ch.abacus.docscan.R
import ch.abacus.docscan.model.div
import ch.abacus.documentscanner.model.structure.CGPoint

class AdjustMagnifierView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {
    lateinit var shader: BitmapShader
    var paint: Paint = Paint()
    var imageSize: Size? = null

    var touchPoint: CGPoint = CGPoint(0f, 0f)
        set(value) {
            field = value
            invalidate()
        }

    companion object {
        const val ZOOM_SCALE = 5f
    }

    private val maskPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.adjust_bg)
        style = Paint.Style.FILL
    }

    private val fixedZoomPoint: CGPoint = CGPoint(width.toFloat(), height.toFloat()) /2f

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // bm must not be null, since the !! throws otherwise; onDraw draws nothing beyond the
        // plain image until this has stored imageSize.
        shader = BitmapShader(bm!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint!!.shader = shader
        imageSize = Size(bm.width, bm.height)
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        val size = imageSize
        if (size != null) {
            val matrix = Matrix()

            val xCenter: Float = width / 2f
            val yCenter: Float = height / 2f
            val xPoint: Float = touchPoint.x * size.width
            val yPoint: Float = touchPoint.y * size.height

            // The matrix only translates. For a 200 px wide view, a 1000 px bitmap and
            // touchPoint.x 0.05, xPoint is 50 and xOffset is 100 - 50 = 50, which places bitmap
            // pixel 50 at the view centre.
            val xOffset: Float = xCenter - xPoint
            val yOffset: Float = yCenter - yPoint
            matrix.postTranslate(xOffset, yOffset)

            paint!!.shader.setLocalMatrix(matrix)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            // Cover the parts of the view that lie outside the image
            if (xOffset > 0)
                // In that example the bitmap begins at x 50, so the strip from 0 to 50 is masked
                // instead of showing the clamp's repeated edge pixels.
                canvas.drawRect(0f, 0f, xOffset, height.toFloat(), maskPaint)
            // The bitmap's right edge lies at xOffset + size.width, so only a view wider than that
            // leaves a strip to mask; the top and bottom checks work the same way.
            if (width - xOffset > size.width)
                canvas.drawRect(xOffset + size.width, 0f, width.toFloat(), height.toFloat(), maskPaint)
            if (yOffset > 0)
                canvas.drawRect(0f, 0f, width.toFloat(), yOffset, maskPaint)
            if (height - yOffset > size.height)
                canvas.drawRect(0f, yOffset + size.height, width.toFloat(), height.toFloat(), maskPaint)
        }
    }
}
