/*
 * Draws a round button over the image button: a translucent dark disc, an optional white centre
 * disc, a steel ring, and a white arc filled clockwise from the top in proportion to progress.
 * Each setter stores its value and invalidates, so onDraw repaints from the current progress,
 * centre and tick state. Drawing order sets the stacking, with later shapes on top. With
 * tickButton set, the dark disc is left out and a tick drawable is drawn over the ring.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R

/**
 * A custom widget: button with ring indicating progress
 */
class ProgressButton : AppCompatImageButton {
    /**
     * Pixels per dp; 2 is used when no display metrics are reachable. All radii, stroke widths and
     * tick bounds below are given in dp multiplied by this.
     */
    val density = context?.resources?.displayMetrics?.density ?: 2f
    private var progress = 0f
    private var centerVisible = true
    var tickButton = false
        set(value) {
            field = value
            this.invalidate()
        }

    private val paintBlack = Paint().apply {
        color = Color.parseColor("#9a212529")
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val paintWhite = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val strokeSteel = Paint().apply {
        val color = ContextCompat.getColor(context, R.color.steel)

        this.color = color
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 3 * density
        isAntiAlias = true
    }

    private val strokeWhite = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 3 * density
        isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun getProgress(): Float {
        return progress
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        this.invalidate()
    }

    fun getCenterVisible(): Boolean {
        return centerVisible
    }

    fun setCenterVisible(centerVisible: Boolean) {
        this.centerVisible = centerVisible
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val cx = this.width / 2f
        val cy = this.height / 2f

        // sizes
        val radiusO = 26 * density
        val radiusC = 16 * density
        // The ring's 3 dp stroke is centred on 20.5 dp, so it spans about 19–22 dp, between the 16
        // dp centre disc and the 26 dp outer disc. The tick's 22 dp half-size matches the ring's
        // outer edge.
        val radiusP = 20.5f * density

        if (!tickButton) {
            // outer circle around progress
            canvas?.drawCircle(cx, cy, radiusO, this.paintBlack)
        }

        // center circle
        if (centerVisible) {

            canvas?.drawCircle(cx, cy, radiusC, this.paintWhite)
        }

        // the progress ring background
        canvas?.drawCircle(cx, cy, radiusP, this.strokeSteel)

        // Progress is a percentage. The sweep starts at 270°, the top, and runs clockwise, so 25
        // gives a 90° arc ending at the right. Values are not clamped, and zero or below draws no
        // arc.
        if (progress > 0) {
            // the progress ring filling
            canvas?.drawArc(
                cx - radiusP,
                cy - radiusP,
                cx + radiusP,
                cy + radiusP,
                270f,
                progress * 360f / 100,
                false,
                this.strokeWhite
            )
        }

        if (tickButton && canvas != null) {
            val tick = resources.getDrawable(R.drawable.ic_done_44_px, null)
            tick.invalidateSelf()
            tick.setBounds(
                (cx - 22 * density).toInt(),
                (cy - 22 * density).toInt(),
                (cx + 22 * density).toInt(),
                (cy + 22 * density).toInt(),
            )

            tick.draw(canvas)
        }
    }
}
