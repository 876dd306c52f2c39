/*
 * Pipeline step that decides whether a scanned receipt was probably captured where it was issued.
 * It collects the date and time payloads already tagged on the page's n-grams and compares them
 * with the current clock. It sets the page metadata flag receiptCapturedOnLocation when a date is
 * today, or when a date combined with a time lies at most two hours in the past.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.text.format.DateUtils
import android.util.Log

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository

import java.util.GregorianCalendar

import org.koin.core.KoinComponent
import org.koin.core.inject

class StepTagDates(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid),
    KoinComponent {
    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        val dateDescriptor = TagDescriptor(
            ScanDate(matchedText = ""),
        )
        val timeDescriptor = TagDescriptor(
            ScanTime(matchedText = ""),
        )

        val foundDate = Rule.tagExists(dateDescriptor, 1f)
        val foundTime = Rule.tagExists(timeDescriptor, 1f)

        // Every date value from every accepted ScanDate is kept, duplicates included, while times
        // are deduplicated by equality below.
        val dates = ArrayList<ScanDate.DateValues>()
        val times = ArrayList<ScanTime>()

        foundDate.execute(
            scanPage.structure.ngrams().filter {
                    nGram -> nGram.tags.any { it.payload is ScanDate }
            },
            scanPage.structure,
            Role.date,
        ) { _, tag, score ->
            if (score < 0.5f) {
                // Matches scoring below 0.5 are skipped; every branch returns null, so the
                // callback serves only to collect payloads into the lists.
                null
            } else {
                val found = tag.payload as? ScanDate
                if (found != null) {
                    dates.addAll(found.dates)
                }
                null
            }
        }

        foundTime.execute(
            scanPage.structure.ngrams().filter {
                    nGram -> nGram.tags.any { it.payload is ScanTime }
            },
            scanPage.structure,
            Role.time,
        ) { _, tag, score ->
            if (score < 0.5f) {
                null
            } else {
                val found = tag.payload as? ScanTime

                if (found != null && !times.any { it == found }) {
                    times.add(found)
                }
                null
            }
        }

        for (date in dates) {
            // Without any time, only the calendar day is checked, at noon, against today in the
            // device's default time zone.
            if (times.isEmpty()) {
                try {
                    val isToday = DateUtils.isToday(GregorianCalendar(date.year, date.month, date.day, 12, 0).timeInMillis)
                    if (isToday) {
                        scanPage.metadata.receiptCapturedOnLocation = true
                        Log.d(TAG, "IT IS TODAY")
                    }
                } catch (_: Error) {
                }
            }

            for (time in times) {
                try {
                    val myTime = GregorianCalendar(date.year, date.month, date.day, time.hour, time.minute)
                    // Positive when the receipt time is in the past: a 10:00 receipt scanned at
                    // 11:30 gives 5400 s, inside the 0..7200 window, while a future time gives a
                    // negative value and is rejected.
                    val timeElapsedSeconds = (System.currentTimeMillis() - myTime.timeInMillis) / 1000
                    if (timeElapsedSeconds in 0..(2 * 60 * 60)) {
                        // The flag is only ever set to true, so one matching date, or one matching
                        // date and time pair, is enough.
                        scanPage.metadata.receiptCapturedOnLocation = true
                        Log.d(TAG, "WITHIN 2 HOURS")
                    }
                } catch (_: Error) {
                }
            }
        }

        completed()
    }

    companion object {
        const val TAG = "StepTagDates"
    }
}
