/*
 * Finds times of day by running candidate strings of an n-gram through one case-insensitive
 * pattern. The first matching string becomes a ScanTime, with am and pm hours converted to 24-hour
 * form. Matching treats any two times as equal, whatever their values.
 */
package ch.abacus.docscan.model

import android.util.Log
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.emptyToNull
import java.io.IOException

val ScanTimePatterns = listOf(
    RegexPattern(ScanPayloadType.time, RegexString.time, options = setOf(RegexOption.IGNORE_CASE))
)

/**
 * Any ScanTime matches, whatever its hour, minute or second.
 */
fun ScanTime.matches(other: ScanTagPayload): Boolean {
    if (other !is ScanTime) {
        return false
    }
    return true
}

@Throws(IOException::class)
fun ScanTime(ngram: ScanNGram, structure: ScanStructure): ScanTime? {
    var result: ScanTime? = null
    // Candidates must be 4 to 8 characters long and contain at least 4 digits.
    structure.strings(ngram)
        .filter { it.count() in 4..8 }
        .forEach { possibleTimeString ->
            val digits = possibleTimeString.filter { it.isDigit() }
            if (digits.count() < 4) {
                return@forEach
            }
            // return@forEach leaves only this pattern's lambda; the result == null check keeps the
            // first matching string.
            ScanTimePatterns.forEach { pattern ->
                val match = pattern.match(possibleTimeString)
                if (match != null && result == null) {
                    result = ScanTime(match, possibleTimeString)
                    return@forEach
                }
            }
        }
    return result
}

/**
 * Captures 0 to 3 are read as hour, minute, optional second and the am/pm marker; a non-numeric
 * hour, minute or second makes toInt throw.
 */
fun ScanTime(match: MatchResult, matchedText: String): ScanTime {
    val hour = match.captures[0]
    val minute = match.captures[1]
    val second = match.captures[2].emptyToNull() ?: "00"
    // Only lowercase markers count: 3 pm becomes 15, 12 pm stays 12, and 12 am becomes 0.
    val hourShift = if (match.captures[3] == "pm" && hour.toInt() != 12) 12 else if (match.captures[3] == "am" && hour.toInt() == 12) -12 else 0
    val time = ScanTime(text = matchedText, hour = hour.toInt() + hourShift, minute = minute.toInt(), second = second.toInt())
    Log.d("ScanTimeExtensions", "*** time *** ${time.hour}:${time.minute}")
    return time
}

fun ScanTime.description() = "ScanTime { }"
