/*
 * Describes a circular area by its center latitude, longitude and an integer radius, compared by
 * value. The MINIMUM_RADIUS and MAXIMUM_RADIUS limits are not applied by this class. Without
 * arguments it sits at 0,0 with DEFAULT_RADIUS 100.
 */
package ch.abacus.android.abaclik3.libs.data

import com.google.android.gms.maps.model.LatLng

class GeoFenceItem {

    var lat: Double = 0.toDouble()
    var lon: Double = 0.toDouble()
    var radius = DEFAULT_RADIUS

    /**
     * @param center center of the GeoFence
     * @param radius radius of the GeoFence
     */
    constructor(center: LatLng, radius: Int) {
        this.lat = center.latitude
        this.lon = center.longitude
        this.radius = radius
    }

    constructor() {}

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as GeoFenceItem?

        if (java.lang.Double.compare(that!!.lat, lat) != 0) return false
        return if (java.lang.Double.compare(that.lon, lon) != 0) false else radius == that.radius
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        temp = java.lang.Double.doubleToLongBits(lat)
        // Folds the 64 bits of the double into an int by XOR-ing the high half onto the low half.
        // Each further field is mixed in with the factor 31.
        result = (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(lon)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        result = 31 * result + radius
        return result
    }

    override fun toString(): String {
        return "GeoFence{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", radius=" + radius +
                '}'.toString()
    }

    companion object {

        const val DEFAULT_RADIUS = 100
        const val MINIMUM_RADIUS = 10
        const val MAXIMUM_RADIUS = 1000
    }
}
