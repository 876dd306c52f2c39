/*
 * Tags each line's first n-gram with phone numbers and street addresses found in that line's text.
 * The phone search runs on the line's words joined by spaces. The address search runs only on
 * lines under eight words, over the strings the structure derives from an n-gram spanning the
 * whole line. Every hit is attached to the first n-gram, with that n-gram's frame, at probability
 * 1.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.ScanResultPhoneNumber
import ch.abacus.docscan.model.ScanStreetAddress
import ch.abacus.docscan.model.addTag
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.strings
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.pipeline.BasePipelineStep

import org.koin.core.KoinComponent

class StepTagLines(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    override fun main() {
        super.main()
        structure.lines.forEach { line ->
            val firstNgram = line.let { line1 ->
                line1.words
                    .flatMap { word -> word.ngrams }
            }.firstOrNull()

            // Lines without any n-gram are skipped, since there is nowhere to attach a tag.
            if(firstNgram != null) {
                // Find and add phones
                ScanResultPhoneNumber(line.words.joinToString(separator = " ") { it.text }, null)?.let { payload ->
                    firstNgram.addTag(ScanTag(1f, payload, payload.matchedText, firstNgram, firstNgram.frame(scanPage)))
                }
                // Find and add streetAddress
                if(line.words.size < 8) {
                    // This line-wide n-gram only feeds structure.strings and is never tagged
                    // itself, so its pixelsPerCharacter of 1 is not passed into any tag.
                    ScanNGram(
                        wordIds = line.words.map { word -> word.guid },
                        line = line,
                        pixelsPerCharacter = 1f
                    ).let { lineNGram ->
                        structure.strings(lineNGram).forEach{
                                // Each string is tried on its own, so one line can add several
                                // address tags.
                                val payload = ScanStreetAddress(it)
                                payload?.let { _ ->
                                    firstNgram.addTag(
                                        ScanTag(
                                            1f,
                                            payload,
                                            payload.matchedText,
                                            firstNgram,
                                            firstNgram.frame(scanPage)
                                        )
                                    )
                                }

                        }
                    }

                }
            }
        }
        completed()
    }

}
