package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * A date found in the text, with every reading of it (day-month-year, month-day-year, year-month-day).
 */
class ScanDate(
    val sourceString: String = "",
    var dates: MutableList<DateValues> = mutableListOf(),
    override val matchedText: String = sourceString
) : ScanTagPayload {
    override val payloadType = ScanPayloadType.date

    data class DateValues(val year: Int, val month: Int, val day: Int, val format: DateFormat)

    enum class DateFormat { Day_Month_Year, Month_Day_Year, Year_Month_Day }

    companion object
}
