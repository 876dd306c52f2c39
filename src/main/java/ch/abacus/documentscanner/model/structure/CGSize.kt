package ch.abacus.documentscanner.model.structure

data class CGSize(val width: Float, val height: Float) {
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())
    constructor(width: Double, height: Double) : this(width.toFloat(), height.toFloat())

    companion object {
        val zero: CGSize
            get() = CGSize(0f, 0f)
    }
}
