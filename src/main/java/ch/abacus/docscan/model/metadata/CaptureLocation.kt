package ch.abacus.docscan.model.metadata

/**
 * Where a page was captured (or the place its postcode names). A missing coordinate becomes NaN.
 */
class CaptureLocation(var longitude: Double, var latitude: Double) {
    constructor(longitude: Float?, latitude: Float?) : this(
        longitude?.toDouble() ?: Double.NaN,
        latitude?.toDouble() ?: Double.NaN
    )
}
