package ch.abacus.android.abaclik3.modules.activities

import java.util.Calendar
import java.util.Date

/**
 * The same day at midnight, local time: the key the day lists group their items by.
 */
fun Date.resetTimePart(): Date = Calendar.getInstance().apply {
    time = this@resetTimePart
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time

@JvmName("resetTimePartOf")
fun resetTimePart(date: Date): Date = date.resetTimePart()
