package ch.abacus.docscan.model

import android.content.Context

import ch.abacus.docscan.logic.sqlite.DatabaseAccess
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.allowableDistance
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.fixBadAlphas
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.fixUmlauts
import ch.abacus.docscan.util.levenshtein
import ch.abacus.docscan.util.regex

import java.util.Locale
import kotlin.math.min

val plzRegex = regex(RegexString.zip)

/**
 * Share of this string's characters that form a common prefix with [other]; 1.0 for an empty string.
 */
fun String.prefixCoincidence(other: String) =
    if (this.isEmpty()) 1.0
    else  this.zip(other)
        .takeWhile { it.first == it.second }
        .count().toDouble() / this.length


/**
 * Matches Swiss PLZ with locations, for example
 * 8046 Zürich
 * 1950 Sitten
 */
fun Plz(string: String, context: Context): Plz? {
    val match = regex(RegexString.zip).find(string) ?: return null
    val captures = match.captures ?: return null
    // Group 3 is passed as the zip and group 5 as the name. These indices are tied to
    // RegexString.zip.
    return Plz.fetchLocation(captures[3], captures[5], null, context)
}

/**
 * Matches Swiss PLZ with locations, for example
 * Postfach 40, LU-8046 Zürich-Seebach
 * LU8046 Zürich Seebach
 * The last matching string of the n-gram wins.
 */

fun Plz(ngram: ScanNGram, structure: ScanStructure, context: Context): Plz? {
    // Strings need more than 6 characters and at least 3 digits before the regex is applied.
    val starts = structure.strings(ngram)
        .filter { it.length > 6 }
        .filter { string -> string.filter { it.isDigit() }.length >= 3 }
    // Every qualifying string is tried, and lastOrNull keeps the last hit. The result keeps the
    // whole string as matchedString.
    return starts.mapNotNull { string ->
        plzRegex.find(string)?.captures?.let { captures ->
            Plz.fetchLocation(captures[3], captures[5], null, context)?.let { string to it }
        }
    }.map { (string, location) ->
        Plz(
            matchedString = string,
            l1Code = location.l1Code,
            postcode = location.postcode,
            name = location.name,
            city = location.city,
            lat = location.lat,
            lon = location.lon
        )
    }.lastOrNull()
}

fun Plz.matches(other: ScanTagPayload): Boolean {
    return if (other is Plz) {
        when {
            // "*" in other is a wildcard; the same value on this side is not.
            l1Code != other.l1Code && other.l1Code != "*" -> false
            postcode != other.postcode && other.postcode != "*" -> false
            name != other.name && other.name != "*" -> false
            city != other.city && other.city != "*" -> false
            else -> true
        }
    } else false
}

/**
 * Looks up the locations for [zip] and picks the one whose name comes closest to [name].
 */
fun Plz.Companion.fetchLocation(zip: String, name: String, countryCode: String?, context: Context): Plz? {
    val db = DatabaseAccess.getInstance(context)
    val cleanZip = zip.fixBadNumerics()
    val cleanName = name.fixBadAlphas().fixUmlauts().uppercase(Locale.US)
    // A name with "/" gives both orders plus each half, e.g. "BIEL/BIENNE" gives "BIEL/BIENNE",
    // "BIENNE/BIEL", "BIEL" and "BIENNE". Only the first two segments are used.
    val hyphenatedCityNameVariants = cleanName.split("/").take(2).let {
        if (it.size == 2) {
            listOf("${it[0]}/${it[1]}", "${it[1]}/${it[0]}", it[0], it[1])
        } else listOf(cleanName)
    }

    // On every call, we fetch the locations that match PLZ and country from the database
    // from this list we choose the one that most closely resembles the name
    val locations = db.getLocations(cleanZip, countryCode).filter { it.name != null }
    // Each location is scored by its smallest Levenshtein distance to any name variant, and the
    // lowest score wins.
    val bestChoice = locations.minByOrNull { location ->
        hyphenatedCityNameVariants.minOfOrNull {
            levenshtein(location.name!!.fixUmlauts().uppercase(Locale.US), it)
        } ?: Integer.MIN_VALUE
    }
    // accept the choice only if its name is close enough to the searched name
    return bestChoice?.takeIf {
        val lhs = it.name!!.fixUmlauts().uppercase(Locale.US)
        // Only the first minLength characters are compared, at most 10. For example, lhs "LUZERN"
        // (6) and cleanName "LUZERN LITTAU" (13) give min(6, min(10, 13)) = 6, so a suffix after
        // the location name is ignored.
        hyphenatedCityNameVariants.any { variant ->
            val minLength = min(lhs.length, min(10, variant.length))
            levenshtein(
                variant.take(minLength),
                lhs.take(minLength)
            ) <= (it.name?.let { plzName -> plzName.allowableDistance } ?: 0)
        }
    }
}


/**
 * An exact postcode scores 1.0. Otherwise the score is the name-prefix share times 0.99, so it
 * stays below an exact postcode. A missing name becomes "", which scores 0.99.
 */
fun Plz.lexicalProximity(name: String, zip: String) =
    if (zip == this.postcode) 1.0
    else (this.name ?: "").prefixCoincidence(name) * 0.99
