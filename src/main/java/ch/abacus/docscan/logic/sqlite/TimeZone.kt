/*
 * Represents one row of the time zone table. It resolves a java.util.TimeZone either from the zone
 * nearest a capture position or from the first zone listed for a country. Both lookups read the
 * cached TimeZones list, so the first call loads the table from the database.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context
import android.location.Location

import ch.abacus.docscan.model.metadata.CaptureLocation

import java.util.Locale

class TimeZone(
        val countryCode: String,
        val latitude: Float,
        val longitude: Float,
        val comments: String?,
        val zone: String) {

    fun toJavaTimezone(): java.util.TimeZone? {
        // The comparison ignores case, so a zone of "europe/zurich" resolves to "Europe/Zurich".
        // The method returns null if no available ID matches.
        val timezoneId = java.util.TimeZone.getAvailableIDs().firstOrNull { it.uppercase(Locale.US) == zone.uppercase(Locale.US) }
        timezoneId?.let { return java.util.TimeZone.getTimeZone(timezoneId) }
        return null
    }

    companion object {

        fun timeZone(location: CaptureLocation, context: Context): java.util.TimeZone? {
            // Throws if the time zone table is empty, because closestTo asserts a non-null
            // minimum.
            return closestTo(location, context).toJavaTimezone()
        }

        fun timeZone(country: String, context: Context): java.util.TimeZone? {
            return inCountry(country, context)?.toJavaTimezone()
        }

        private fun closestTo(location: CaptureLocation, context: Context): TimeZone {
            return TimeZones.getInstance(context)
                    .timeZones
                    .minByOrNull {
                            with(Location("Capture Location")) {
                                    this.latitude = location.latitude
                                    this.longitude = location.longitude
                                    distanceTo(
                                            Location("TimeZoneLocation").apply {
                                                    this.latitude = it.latitude.toDouble()
                                                    this.longitude = it.longitude.toDouble()
                                            })
                            }
                    }!!
        }

        private fun inCountry(country: String, context: Context): TimeZone? {
            return TimeZones.getInstance(context)
                    .timeZones
                    .firstOrNull { it.countryCode.uppercase(Locale.US) == country.uppercase(Locale.US) }
        }
    }
}
