/*
 * String helpers for keyword matching: an edit-distance allowance per word and trimming of
 * non-letter ends before spell lookup.
 */
@file:JvmName("StepTagKeywordsKt")

package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.payloads.ScanKeyword

import kotlin.math.max
import kotlin.math.min

val String.allowableDistance: Int
    get() {
        // Lengths up to 4 allow 0, lengths 5 and 6 allow 1, and 7 or more allow 2; negative
        // quotients for very short strings clamp to 0.
        return min(2, max(0, (this.length - 3) / 2))
    }

// Trims non-letter characters from both ends of the string.
fun String.stripNonAlpha(): String {
    // Empty or letter-free input ends with leftIdx past rightIdx and returns an empty string;
    // "--AB1-" returns "AB".
    var leftIdx = 0
    var rightIdx = this.length - 1
    var foundLetter = false
    while (leftIdx <= rightIdx) {
        val c = if (!foundLetter) this[leftIdx] else this[rightIdx]
        if (!foundLetter) {
            if (!c.isLetter()) {
                leftIdx++
            } else {
                foundLetter = true
            }
        } else {
            if (c.isLetter()) {
                break
            } else {
                rightIdx--
            }
        }
    }
    return subSequence(leftIdx, rightIdx + 1).toString()
}

val ScanKeyword.debugDescription: String
    get() = this.matchedText
