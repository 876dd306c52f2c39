/*
 * Decides whether a date falls outside the booking window held in the settings.
 */
package ch.abacus.android.abaclik3.utils

import ch.abacus.android.abaclik3.modules.settings.AbacusSettings

import java.util.Date

object AbaSettingsUtils {

    fun isWithinAbacusBookingLock(settings: AbacusSettings?, date: Date): Boolean {
        if (settings != null) {
            // Equal times are not locked, and a null settings object or a null bound never locks.
            val isBookingFromTimeLocked =
                settings.getBookingFrom()?.let { it.time > date.time } == true

            val isBookingToTimeLocked = settings.getBookingTo()?.let { it.time < date.time } == true

            if (isBookingFromTimeLocked || isBookingToTimeLocked) {
                return true
            }
        }
        return false
    }
}
