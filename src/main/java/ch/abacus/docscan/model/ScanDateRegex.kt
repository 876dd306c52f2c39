/*
 * Builds regular-expression sources for recognizing dates in scanned text, plus a lazily built
 * list of date patterns. The small fragments are interpolated into the anchored full-date
 * patterns, and the match* strings check a single day, month or year token.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.regex

class ScanDateRegex {

    companion object {

        /**
         * Accepts two-digit years 10–29, optionally prefixed by 20, e.g. "21" or "2021"; the
         * (?:20) prefix adds no capture group.
         */
        val year = "((?:20)?[12][0-9])"
        val monthText = "[A-Za-zÀ-ÿ]{3,8}"
        val dayOrMonthNumeric = "[0-9]{1,2}"
        val dayOrMonth = "($dayOrMonthNumeric|$monthText)"
        val dateSeparator = "(['. /-]|\\. )"

        /**
         * The empty group keeps group numbers aligned with genericDate (1 first part, 2 separator,
         * 3 second part, 4 separator, 5 year), so "Mar15/2021" splits the same way as
         * "15.03.2021".
         */
        val noGapDate = "^($monthText)()($dayOrMonthNumeric)$dateSeparator$year$"
        val noGapDate2 = "^($dayOrMonthNumeric)()($monthText)$dateSeparator$year$"
        val genericDate =
            "^$dayOrMonth$dateSeparator$dayOrMonth$dateSeparator$year$"
        val matchDay = "^(0?[0-9]|[12][0-9]|3[01])$"
        val matchNumericMonth =
            "^(0?[0-9]|1[0-2])$"
        val matchMonth =
            "^([A-Za-zÀ-ÿ]{3,8}|0?[0-9]|1[0-2])$"
        val matchYear = "^((?:20)?[12][0-9])$"

        val numericDate = """
  \\b(3[01]|[012]\\d|\\d)([-./])\\s?(0?\\d|10|11|12|[A-Za-zÀ-ÿ]{3})\\2\\s?(20[01]\\d|[01]\\d)([/]([012][0-9][:][0-5][0-9]))?
  """

        // year-first date, e.g. 2021-03-15
        val yearFirstDate = "(20[12]\\d)([.\\-\\/])(\\d{2})(\\2)(\\d{2})"

        val dateStartRegex = dayOrMonth.regex()

        val patterns by lazy {
            listOf(
                RegexPattern(ScanPayloadType.date, genericDate, true),
                RegexPattern(ScanPayloadType.date, yearFirstDate, true),
                RegexPattern(ScanPayloadType.date, noGapDate, true),
                RegexPattern(ScanPayloadType.date, noGapDate2, true)
            )
        }

    }

}
