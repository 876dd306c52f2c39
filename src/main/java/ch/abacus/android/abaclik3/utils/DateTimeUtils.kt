/*
 * Converts "HH:mm" strings to milliseconds, and formats hour values and minute counts as signed
 * "HH:mm" text or as decimal hours.
 */
package ch.abacus.android.abaclik3.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Class hosting code for converting and formatting times and durations
 */
object DateTimeUtils {
    /**
     * Needs at least two colon-separated integer parts. With fewer parts it throws
     * IndexOutOfBoundsException, and with non-numeric parts it throws NumberFormatException. Any
     * seconds or further parts are ignored.
     */
    fun timeToMillis(time: String): Long {
        val tokens = time.split(":")
        return TimeUnit.HOURS.toMillis(tokens[0].toLong()) + TimeUnit.MINUTES.toMillis(
            tokens[1].toLong()
        )
    }

    fun totalTimeToTimeFormat(totalTime: Float): String {
        val restTime = abs(totalTime) - abs(totalTime).toInt()
        // Rounding the fraction can reach 60 minutes. For example, 1.999 gives 0.999 × 60 = 59.94,
        // which rounds to 60, so carry is 1, hours become 02, and minutes become 60 % 60 = 00.
        val carry = (restTime * 60).roundToInt() / 60
        val hours = (abs(totalTime).toInt() + carry).toString().padStart(2, '0')
        val minutes = if (restTime != 0.0f) ((restTime * 60).roundToInt() % 60).toString()
            .padStart(2, '0') else "00"
        return if (totalTime < 0) "-$hours:$minutes" else "$hours:$minutes"
    }

    fun formatMinutes(minutes: Int, onlyDecimals: Boolean = false): String {
        return if (!onlyDecimals) {
            val hours = (abs(minutes) / 60).toString().padStart(2, '0')
            val mins = (abs(minutes) % 60).toString().padStart(2, '0')
            if (minutes < 0) "-$hours:$mins" else "$hours:$mins"
        } else {
            // Decimal mode drops the sign, so -90 and 90 both give 1.50.
            BigDecimal(abs(minutes) / 60.0).setScale(2, RoundingMode.HALF_UP).toPlainString()
        }
    }
}
