/*
 * Recognises card numbers in an n-gram's strings and compares them, with "*" in the other payload
 * acting as a wildcard.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure

fun ScanCardNumber.matches(other: ScanTagPayload) =
    if (other is ScanCardNumber) when {
        cardNumber != other.cardNumber && other.cardNumber != "*" -> false
        else -> true
    } else false

fun ScanCardNumber.description() = "ScanCardNumber { cardNumber : $cardNumber }"

// the last matching string and pattern wins
fun ScanCardNumber(ngram: ScanNGram, structure: ScanStructure) =
    structure.strings(ngram)
        .filter { it.length >= 8 }
    .flatMap { string ->
        if (string.filter { it.isDigit() }.length >= 4)
          // Only strings of eight or more characters with four or more digits are tried, and every
          // pattern is applied to them. A match counts only with at least four card letters, and
          // the last result across strings and patterns is returned.
          CreditCardRegex.patterns.mapNotNull { regex ->
              regex.match(string)?.takeIf { match ->
                  match.value.count { ScanCardNumber.isCardLetter(it) }>=4
              }?.let {
                  ScanCardNumber(matchedString = string, cardNumber = it.value)
              }
            }
            else emptyList()
        }.lastOrNull()

fun ScanCardNumber.Companion.isCardLetter(c: Char) =
 c == '#' || c == 'C' || c == 'K'
     || c == 'X' || c == 'x' || c == 'N' || c == 'O'
