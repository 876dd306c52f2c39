package ch.abacus.documentscanner.model.structure

/**
 * A point in image coordinates (pixels, origin top left).
 */
data class CGPoint(val x: Float, val y: Float) {
    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())
    constructor(x: Double, y: Double) : this(x.toFloat(), y.toFloat())

    companion object {
        val zero: CGPoint
            get() = CGPoint(0f, 0f)
    }
}
