/*
 * Extends the CG point, size and rect types with integer factories, zero values and derived
 * geometry. A rect is treated as an origin plus a size, and br and the midpoints are computed from
 * those two values. The JvmName annotation exposes these helpers to Java as CoreGraphicsKt.
 */
@file:JvmName("CoreGraphicsKt")

package ch.abacus.docscan.homography

import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import org.opencv.core.Point
import kotlin.math.max
import kotlin.math.min

fun CGPoint.Companion.with(x: Int, y: Int): CGPoint {
    return CGPoint(x.toFloat(), y.toFloat())
}

val CGPoint.Companion.zero: CGPoint
    get() = CGPoint(0f, 0f)

fun CGPoint.cvPoint(): Point {
    return Point(x.toDouble(), y.toDouble())
}

fun CGSize.Companion.with(width: Int, height: Int): CGSize {
    return CGSize(width.toFloat(), height.toFloat())
}

val CGSize.Companion.zero: CGSize
    get() = CGSize(0f, 0f)


val CGRect.tl: CGPoint
    get() = origin

val CGRect.br: CGPoint
    get() = CGPoint(tl.x + size.width, tl.y + size.height)

val CGRect.Companion.zero: CGRect
    get() = CGRect(CGPoint.zero, CGSize.zero)

fun CGRect.isEmpty(): Boolean {
    // A zero or negative side counts as empty, which differs from isNil's NaN check.
    return size.width <= 0.0 || size.height <= 0.0
}

fun CGRect.isNil(): Boolean {
    // A NaN width or height marks a rect as absent. union uses this check to return the other rect
    // unchanged.
    return size.width.isNaN() || size.height.isNaN()
}

val CGRect.midX: Float
    get() = ((tl.x) + (br.x)) / 2

val CGRect.midY: Float
    get() = ((tl.y) + (br.y)) / 2


/**
 * Returns the bounding box of both rects. For example, (0,0,10,10) with (5,5,10,10) gives minX 0,
 * minY 0, maxX 15 and maxY 15, so the result is (0,0,15,15). Empty rects that are not NaN still
 * take part.
 */
fun CGRect.union(other: CGRect): CGRect {

    if (isNil()) {
        return other
    }

    if (other.isNil()) {
        return this
    }

    val minX = min((tl.x), (other.tl.x))
    val minY = min((tl.y), (other.tl.y))

    val maxX = max((br.x), (other.br.x))
    val maxY = max((br.y), (other.br.y))

    return CGRect(CGPoint(minX, minY), CGSize(maxX - minX, maxY - minY))
}
