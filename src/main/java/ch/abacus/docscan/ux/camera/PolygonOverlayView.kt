/*
 * Draws a detected four-corner outline over the camera preview. Points are given in frame
 * coordinates and mapped to view pixels when they are assigned; each redraw fills the
 * quadrilateral with translucent orange and strokes a bracket at every corner. rotation and scale
 * are read only inside the points setter, so they must be set before points for a new frame.
 * Changing them, or the view size, afterwards does not remap points already stored.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.docscan.model.minus
import ch.abacus.docscan.model.norm
import ch.abacus.docscan.model.times
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGSize

class PolygonOverlayView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attributeSet, defStyleAttr) {
    var rotation: Int = 0
        set(value) {
            field = value
        }

    var scale: CGSize = CGSize(1, 1)
        set(value) {
            field = value
        }

    /**
     * Each point is scaled from a frame of size scale to the view's current size. For a quarter
     * rotation the frame is shown upright, so its width and height swap. Example: scale 1000×500,
     * rotation 90, view 1080×2160, point (250, 500) → swapped scale 500×1000 → (540, 1080).
     */
    var points: List<CGPoint> = listOf()
        set(value) {
            var scale = scale
            if (rotation == 90 || rotation == 270) {
                scale = CGSize(scale.height, scale.width)
            }

            val mappedPts: MutableList<CGPoint> = mutableListOf()
            for (p in value) {
                val np = CGPoint(
                    this.width * p.x / scale.width,
                    this.height * p.y / scale.height
                )

                mappedPts.add(np)
            }
            field = mappedPts

            this.invalidate()
        }

    private val fillPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.orange)
        style = Paint.Style.FILL
        alpha = (255f * 0.15f).toInt()

        this.pathEffect = CornerPathEffect(20f)
    }

    private val strokePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.orange)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 15f

        this.pathEffect = CornerPathEffect(20f)
    }

    /**
     * Builds an open bracket at corner b: from b − 100·norm(b − a), to b, to b − 100·norm(b − c).
     * Only the stretch of each edge next to the corner is stroked, not the whole edge.
     */
    private fun cornerPath(a: CGPoint, b: CGPoint, c: CGPoint): Path {
        var a_ = b - a
        var c_ = b - c

        a_ = 100.0f * a_.norm()
        c_ = 100.0f * c_.norm()

        a_ = b - a_
        c_ = b - c_

        val path = Path()
        path.moveTo(a_.x, a_.y)
        path.lineTo(b.x, b.y)
        path.lineTo(c_.x, c_.y)

        return path
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The fill and the four brackets index points 0–3, so any other count draws nothing.
        if (this.points.count() != 4) {
            return
        }

        // path around the points
        val path = Path()
        var lastPoint: CGPoint? = null
        for (p in points) {
            if (lastPoint == null) {
                path.moveTo(p.x, p.y)
            }
            else {
                path.lineTo(p.x, p.y)
            }

            lastPoint = p
        }
        path.close()

        canvas?.drawPath(path, this.fillPaint)

        // Each call puts the bracket on the middle point of three consecutive corners, wrapping
        // around the list, so corners 1, 2, 3 and 0 each get one.
        canvas?.drawPath(cornerPath(this.points[0], this.points[1], this.points[2]), this.strokePaint)
        canvas?.drawPath(cornerPath(this.points[1], this.points[2], this.points[3]), this.strokePaint)
        canvas?.drawPath(cornerPath(this.points[2], this.points[3], this.points[0]), this.strokePaint)
        canvas?.drawPath(cornerPath(this.points[3], this.points[0], this.points[1]), this.strokePaint)
    }
}
