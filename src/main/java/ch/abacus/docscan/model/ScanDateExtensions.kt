/*
 * Turns text read from a scanned page into date candidates and later picks one of them. The ngram
 * builder keeps strings of 7 to 20 characters that pass ScanDateRegex.dateStartRegex. It then
 * tries each ScanDateRegex pattern, and the match builder passes capture groups 0, 2 and 4 to
 * dateValues. That function reads those three elements under every DateFormat order, yielding one
 * DateValues per order that survives. bestDate then keeps only the candidates that validate
 * against the page metadata, which must carry a non-null timeZone and locale, and returns the
 * latest of them.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanDate.DateFormat
import ch.abacus.docscan.model.payloads.ScanDate.DateValues
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.captures
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

//
// MARK: - Helpers
//

fun ScanDate.DateFormat.reorder(strings: List<String>): List<String> {
    // Expects at least three elements, read as they appear in the text, and returns them as day,
    // month, year; for example Year_Month_Day turns ["2023","05","17"] into ["17","05","2023"].
    return when (this) {
        ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Day_Month_Year -> listOf(strings[0], strings[1], strings[2])
        ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Month_Day_Year -> listOf(strings[1], strings[0], strings[2])
        ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Year_Month_Day -> listOf(strings[2], strings[1], strings[0])
    }
}

/**
 * Only the country code decides: "us" or "US" allows Month_Day_Year but rules out Day_Month_Year,
 * any other code does the reverse, and a null country accepts every format.
 */
fun ScanDate.DateFormat.isCompatibleWithCountry(country: String?): Boolean {
    if (country != null) {
        return when (this) {
            ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Day_Month_Year -> !listOf("US").contains(country.uppercase(Locale.getDefault()))
            ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Month_Day_Year -> listOf("US").contains(country.uppercase(Locale.getDefault()))
            ch.abacus.docscan.model.payloads.ScanDate.DateFormat.Year_Month_Day -> true
        }
    } else {
        return true
    }
}

/**
 * Returns the latest valid candidate at midnight in the page time zone, or null when none
 * validates; a null metadata timeZone throws before any filtering.
 */
fun ScanDate.bestDate(metadata: ScanPageMetaData): Date? {
    val timeZoneIdentifier = metadata.timeZone
    val timeZone = TimeZone.getTimeZone(timeZoneIdentifier!!)
    val val_best_dates = dates.filter { it.validate(metadata) }
    val maybeBestDate = val_best_dates.maxByOrNull { it.time(timeZone) }

    return maybeBestDate?.date(timeZone)
}

private fun DateValues.validate(data: ScanPageMetaData): Boolean
{
    val timeZoneIdentifier = data.timeZone
    val timeZone = TimeZone.getTimeZone(timeZoneIdentifier!!)
    // A null locale throws here, so validation needs both time zone and locale in the metadata.
    val country = data.locale()!!.country
    // A value is accepted when daysBefore the capture date is at most 730, daysBefore now is at
    // least zero, and its format suits the page country.
    return this.daysBefore(data.captureDate, timeZone) <= 365 * 2 && this.format.isCompatibleWithCountry(country) && this.daysBefore(Date(), timeZone) >= 0
}

/**
 * Returns 0 for a null date, so a missing capture date never fails the 730-day check in validate.
 */
private fun DateValues.daysBefore(date: Date?, zone: TimeZone): Long
{
    if (date == null) {
        return 0
    }

    val calendar = Calendar.getInstance(zone)
    // Calendar months are zero-based, hence month - 1; hour and minute are set to 0.
    calendar.set(this.year, this.month - 1, this.day, 0, 0)
    val valueDate = calendar.time
    // days from this value to the given date, positive when this value lies before it
    return TimeUnit.DAYS.convert(date.time - valueDate.time, TimeUnit.MILLISECONDS)
}

/**
 * Used only as the ordering key in bestDate, so a later calendar day gives a larger value.
 */
private fun DateValues.time(zone: TimeZone): Long
{
    val calendar = Calendar.getInstance(zone)
    calendar.set(this.year, this.month - 1, this.day, 0, 0)
    return calendar.timeInMillis
}

/**
 * Builds the same calendar moment as time(), but returns it as a Date for the caller of bestDate.
 */
fun DateValues.date(timeZone: TimeZone): Date
{
    val calendar = Calendar.getInstance(timeZone)
    calendar.set(year, month - 1, day, 0, 0)
    return calendar.time
}

/**
 * Keys are uppercase, including accented forms written as escapes, because dateValues uppercases a
 * text month before the lookup; each read of this property builds a new map.
 */
val ScanDate.Companion.monthLookupDict: Map<String, Int>
    get() = mapOf(
        "ENE" to 1,
        "JAN" to 1,
        "ENERO" to 1,
        "JANUAR" to 1,
        "JANVIER" to 1,
        "JANUARY" to 1,
        "GEN" to 1,
        "GENNAIO" to 1,
        "FEB" to 2,
        "FEBRERO" to 2,
        "F\u00c9V" to 2,
        "FEBRUAR" to 2,
        "FEBRUARY" to 2,
        "F\u00c9VRIER" to 2,
        "FEBBRAIO" to 2,
        "MAR" to 3,
        "M\u00c4R" to 3,
        "MARS" to 3,
        "MARZO" to 3,
        "M\u00c4RZ" to 3,
        "MARCH" to 3,
        "ABR" to 4,
        "ABRIL" to 4,
        "AVR" to 4,
        "AVRIL" to 4,
        "APR" to 4,
        "APRIL" to 4,
        "APRILE" to 4,
        "MAI" to 5,
        "MAY" to 5,
        "MAYO" to 5,
        "MAG" to 5,
        "MAGGIO" to 5,
        "JUN" to 6,
        "JUNI" to 6,
        "JUNIO" to 6,
        "JUI" to 6,
        "JUIN" to 6,
        "JUNE" to 6,
        "GIU" to 6,
        "GIUGNO" to 6,
        "JUL" to 7,
        "JULI" to 7,
        "JULY" to 7,
        "JUIL" to 7,
        "JULIO" to 7,
        "JUILLET" to 7,
        "LUG" to 7,
        "LUGLIO" to 7,
        "AGO" to 8,
        "AUG" to 8,
        "AGOSTO" to 8,
        "AO\u00db" to 8,
        "AO\u00dbT" to 8,
        "AUGUST" to 8,
        "SEP" to 9,
        "SEPTEMBER" to 9,
        "SEPTEMBRE" to 9,
        "SEPTIEMBRE" to 9,
        "SET" to 9,
        "SETTEMBRE" to 9,
        "OCT" to 10,
        "OCTUBRE" to 10,
        "OCTOBER" to 10,
        "OCTOBRE" to 10,
        "OKT" to 10,
        "OKTOBER" to 10,
        "OTT" to 10,
        "OTTOBRE" to 10,
        "NOV" to 11,
        "NOVIEMBRE" to 11,
        "NOVEMBRE" to 11,
        "NOVEMBER" to 11,
        "DEC" to 12,
        "DIC" to 12,
        "DICIEMBRE" to 12,
        "DEZ" to 12,
        "DEZEMBER" to 12,
        "DICEMBRE" to 12,
        "DECEMBER" to 12,
        "D\u00c9C" to 12,
        "D\u00c9CEMBRE" to 12
    )

//
// MARK: - Matchable
//
fun ScanDate.matches(other: ScanTagPayload) = other is ScanDate

/**
 * Returns the first date found, checking strings in order and, for each string, the patterns in
 * order; returns null if no string yields a date.
 */
fun ScanDate(ngram: ScanNGram, structure: ScanStructure): ScanDate? {
    val data_dates = structure.strings(ngram).filter { it.count() in 7..20 }
    for (data_date in data_dates) {
        if (ScanDateRegex.dateStartRegex.containsMatchIn(data_date)) {
            for (dateRegex in ScanDateRegex.patterns) {
                val result = dateRegex.match(data_date)
                if (result != null) {
                    val date = ScanDate(result, data_date)
                    if (date != null) {
                        return date
                    }
                }
            }
        }
    }
    return null
}

/**
 * Can return up to three candidates for one ambiguous text, one per DateFormat; an empty list
 * means no reading passed every check.
 */
fun ScanDate.Companion.dateValues(dateElements: List<String>): List<DateValues> {
    val result = mutableListOf<DateValues>()
    for (format in DateFormat.values()) {
        val matchDay = Regex(ScanDateRegex.matchDay, setOf(RegexOption.IGNORE_CASE))
        val matchMonthString = Regex(ScanDateRegex.matchMonth, setOf(RegexOption.IGNORE_CASE))
        val matchMonthNumeric = Regex(ScanDateRegex.matchNumericMonth, setOf(RegexOption.IGNORE_CASE))
        val matchYear = Regex(ScanDateRegex.matchYear, setOf(RegexOption.IGNORE_CASE))

        val reordered_from = format.reorder(dateElements)
        // The month check uses matchMonth, and a numeric month is told apart only afterwards by
        // matchNumericMonth.
        if (!matchDay.matches(reordered_from[0])) continue
        if (!matchMonthString.matches(reordered_from[1])) continue
        if (!matchYear.matches(reordered_from[2])) continue

        val day = reordered_from[0].toInt()
        val monthNumeric = if (matchMonthNumeric.matches(reordered_from[1])) reordered_from[1].toInt() else null
        // A numeric month takes precedence; otherwise the uppercased text is looked up, and an
        // unknown word gives null, which Disq. 1 rejects.
        val month = monthNumeric ?: monthLookupDict[reordered_from[1].uppercase(Locale.getDefault())]
        var shortYear = reordered_from[2].toInt()

        // Disq. 1 - not all numeric or text
        if (monthNumeric == null && month == null) continue

        // Disq. 2 - a text month is not accepted in year-first order
        if (monthNumeric == null && format == DateFormat.Year_Month_Day) continue

        // Disq. 3 - sanity check the short year.
        if (format == DateFormat.Year_Month_Day && shortYear < 2000) continue

        // Two-digit and four-digit years from 2000 to 3999 agree: "23" gives 2023 and "2023" gives
        // 2000 + 23 = 2023.
        val newYear = 2000 + (shortYear % 2000)
        // The non-null assertion holds because Disq. 1 has already skipped a null month.
        result.add(DateValues(newYear, month!!, day, format))
    }
    return result
}

/**
 * Groups 0, 2 and 4 must all be present, or the non-null assertions throw; returns null when
 * dateValues yields no candidate.
 */
fun ScanDate(match: MatchResult, matchedText: String): ScanDate? {
    // day, month and year elements in the order they were matched
    val dateMatchAttempt = listOf(
        match.captures[0]!!, match.captures[2]!!, match.captures[4]!!
    )

    val dates = ScanDate.dateValues(dateMatchAttempt)
    if (dates.isEmpty()) return null
    return ScanDate(sourceString = matchedText, dates = dates.toMutableList())
}

/**
 * Always returns this fixed text, with no field values.
 */
fun ScanDate.description(): String = "ScanDate { }"
