package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Darkens the camera preview except for a clear band across the middle, where the code line of a
 * payment slip is to be held; clearRect is that band in view coordinates.
 */
class EsrOverlayView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attributeSet, defStyleAttr) {

    var clearRect = Rect()
        private set

    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val framePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val bandHeight = h / 8
        clearRect = Rect(w / 20, (h - bandHeight) / 2, w - w / 20, (h + bandHeight) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), clearRect.top.toFloat(), shadePaint)
        canvas.drawRect(0f, clearRect.bottom.toFloat(), width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, clearRect.top.toFloat(), clearRect.left.toFloat(), clearRect.bottom.toFloat(), shadePaint)
        canvas.drawRect(clearRect.right.toFloat(), clearRect.top.toFloat(), width.toFloat(), clearRect.bottom.toFloat(), shadePaint)
        canvas.drawRect(clearRect, framePaint)
    }
}
