/*
 * Vector arithmetic on CGPoint: addition, subtraction, scaling, length and unit direction, with
 * each operation returning a new point.
 */
package ch.abacus.docscan.model

import ch.abacus.documentscanner.model.structure.CGPoint

import kotlin.math.sqrt

operator fun CGPoint.plus(other: CGPoint): CGPoint {
    return CGPoint(x + other.x, y + other.y)
}

operator fun CGPoint.minus(other: CGPoint): CGPoint {
    return CGPoint(x - other.x, y - other.y)
}

operator fun Float.times(other: CGPoint): CGPoint {
    return CGPoint(this * other.x, this * other.y)
}

fun mod(cgPoint: CGPoint): Float {
    return sqrt(cgPoint.x * cgPoint.x + cgPoint.y * cgPoint.y)
}

/**
 * Divides by the length, so (3,4) becomes (0.6,0.8). A zero point divides 0 by 0 and gives NaN
 * components.
 */
fun CGPoint.norm(): CGPoint {
    return this / mod(this)
}

/**
 * Divides the scalar by each component, so 1f div CGPoint(2,4) gives (0.5,0.25).
 */
infix fun Float.div(cgPoint: CGPoint): CGPoint {
    return CGPoint(this / cgPoint.x, this / cgPoint.y)
}

operator fun CGPoint.times(f: Float): CGPoint {
    return CGPoint(x * f, y * f)
}

operator fun CGPoint.div(f: Float): CGPoint {
    return CGPoint(x / f, y / f)
}
