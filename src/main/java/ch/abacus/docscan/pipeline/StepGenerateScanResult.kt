/*
 * Builds a ScanResult for one scanned page by picking the best amount, VAT code, address, date,
 * time and card number from the tags on the page's ngrams, then stores it on the page and signals
 * completion. main runs the extract methods in an order the code depends on: extractStreetAddress
 * fills scanLocation, extractTimeZone uses it to write the page's time zone, and extractDateTime
 * reads that time zone back. Most lookups take the first matching tag in structure order, so
 * position on the page decides between candidates. The page metadata fields localeCode, timeZone
 * and invalidTime are written as well.
 */
package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.logic.sqlite.TimeZone
import ch.abacus.docscan.model.bestDate
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.locale
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.stringRepresentation
import ch.abacus.docscan.model.text
import ch.abacus.docscan.model.metadata.CaptureLocation
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.room.scan.ScanPageRepository

import java.util.Calendar
import java.util.Date
import java.util.UUID

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Pipeline Step to generate the transaction.
 *
 * This class contains all the logic to find the best values for each value in the transaction.
 */
class StepGenerateScanResult(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    /**
     * Set from the postcode's coordinates in extractStreetAddress and read by extractTimeZone, so
     * it stays null unless the address step runs first and finds a postcode.
     */
    private var scanLocation: CaptureLocation? = null

    fun name() = "Generate transaction"

    private val scanPageRepository: ScanPageRepository by inject()

    /**
     * Returns the payload of the first tag of the given type on the first ngram, in structure
     * order, that carries such a tag; the ngram chosen holds at least one such tag, so the inner
     * lookup always finds one. Returns null when no ngram has one.
     */
    fun firstPayload(payloadType: ScanPayloadType): Any? = scanPage.structure.ngrams()
            .filter { it.tags.isNotEmpty() }
            .firstOrNull { g -> g.tags.any { t -> t.payloadType == payloadType } }
            ?.let { g -> g.tags.firstOrNull { t -> t.payloadType == payloadType }!!.payload }

    /**
     * Keeps every ngram that has at least one tag of the type, then returns all tags of those
     * ngrams, including tags of other types that sit on the same ngram.
     */
    fun allTags(payloadType: ScanPayloadType) = scanPage.structure.ngrams()
            .filter { it.tags.isNotEmpty() }
            .filter { g -> g.tags.any { t -> t.payloadType == payloadType } }
            .flatMap { it.tags }

    /**
     * Only amount tags with an amountDue role are kept, ordered by that role's value from highest
     * to lowest, with larger pixelsPerCharacter winning ties; for example, roles 0.8 and 0.5 put
     * the 0.8 tag first.
     */
    private fun amountDueTags(structure: ScanStructure) = structure.lines.flatMap { it.words }.flatMap { g -> g.ngrams }.flatMap { ngram -> ngram.tags }.filter { it.payloadType == ScanPayloadType.amount }.filter { it.roles[Role.amountDue] != null }.sortedWith(compareByDescending<ScanTag> { it.roles[Role.amountDue] }
            .thenByDescending { it.pixelsPerCharacter })


    /**
     * Sorted by resolved date, earliest first; dates that do not resolve count as Date(0) and so
     * come before all real dates.
     */
    private fun dateTags(page: ScanPage) = page.structure.lines.flatMap { it.words }.flatMap { g -> g.ngrams }.flatMap { ngram -> ngram.tags }.filter { it.payloadType == ScanPayloadType.date }.sortedBy {
        (it.payload as ScanDate).bestDate(page.metadata) ?: Date(0)
    }

    private fun extractAmount(result: ScanResult) {
        // The top-ranked amount-due tag is taken; if there is none, or its payload is not a
        // ScanAmount, result.amount keeps its initial value.
        val tag = amountDueTags(structure).firstOrNull()
        (tag?.payload as? ScanAmount?)?.value?.let { result.amount = it }
    }

    fun extractVatCode(scanResult: ScanResult) {
        scanPage.structure.ngrams()
                .filter { it.tags.isNotEmpty() }
                .firstOrNull { g -> g.tags.any { t -> t.payloadType == ScanPayloadType.vatCode } }
                ?.let {
                    val tag = it.tags.first { t -> t.payloadType == ScanPayloadType.vatCode }
                    scanResult.vatCode = (tag.payload as ScanResultVatCode).stringRepresentation()
                }
    }

    fun extractTimeZone(scanResult: ScanResult) {
        // The capture location's time zone is used only when the metadata says the receipt was
        // captured where it was issued.
        val capturedOnThisLocation = scanPage.metadata.captureLocation?.takeIf { scanPage.metadata.receiptCapturedOnLocation }?.let {
            TimeZone.timeZone(it, context)
        }

        var timeZone = capturedOnThisLocation

        // Fallback order is capture location, then the postcode location, then the locale's
        // country, then the device default, so the final value is never null.
        scanLocation?.let {
            timeZone = timeZone ?: TimeZone.timeZone(it, context)
        }

        scanPage.metadata.locale()?.let {
            if (timeZone == null) timeZone = it.country.let { c -> TimeZone.timeZone(c, context) }
        }

        timeZone = timeZone ?: java.util.TimeZone.getDefault()

        // The time zone goes into the page metadata, not the ScanResult, where extractDateTime
        // reads it.
        scanPage.metadata.timeZone = timeZone!!.id
    }

    fun extractDateTime(scanResult: ScanResult) {
        val locale = scanPage.metadata.locale()
        val defaultCountry = locale?.country ?: ""

        val captureDate = scanPage.metadata.captureDate
        // dateTags is ascending, so the first date that resolves is the earliest date found on the
        // page.
        val dates = dateTags(scanPage).map { it.payload as ScanDate }

        val firstDate = dates.firstOrNull { it.bestDate(scanPage.metadata) != null }
        if (firstDate != null) {
            // When no date resolves, date, time and invalidTime stay untouched.
            val best = firstDate.bestDate(scanPage.metadata) ?: return
            val timePayload = scanPage.structure.ngrams()
                    .filter { it.tags.isNotEmpty() }
                    .firstOrNull { g -> g.tags.any { t -> t.payloadType == ScanPayloadType.time } }
                    ?.tags?.firstOrNull { t -> t.payloadType == ScanPayloadType.time }?.payload


            val time = timePayload as? ScanTime?
            // best is midnight in the page's time zone, so its fields are read there. Calendar
            // months count from 0 for January.
            val calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone(scanPage.metadata.timeZone!!)).apply { this.time = best }
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            scanResult.date = ScanResult.Date(year, month, day)
            scanResult.time = time?.let { ScanResult.Time(hour = it.hour, minute = it.minute) }
            // The flag is true whenever no time tag was found, even though a date was set.
            scanPage.metadata.invalidTime = (time == null)
        }
    }

    fun extractStreetAddress(scanResult: ScanResult) {
        val locale = scanPage.metadata.locale()
        // This country from the locale may be replaced later by extractCountry.
        scanResult.country = locale?.country

        scanPage.structure.ngrams()
                .firstOrNull { g -> g.tags.any { t -> t.payloadType == ScanPayloadType.areaAddress } }
                ?.let { ngram ->
                    val tag = ngram.tags.firstOrNull { t -> t.payloadType == ScanPayloadType.areaAddress }!!
                    val payload = tag.payload as Plz
                    scanResult.postCode = payload.postcode
                    scanResult.areaAddress = payload.name
                    scanLocation = CaptureLocation(payload.lon, payload.lat)


                    // The street is searched in the lines at offsets -1 to 0 from the postcode's
                    // line, and the name is read from the line at offset -1 from the street's
                    // line.
                    scanPage.structure.lines(ngram.lineId, IntRange(-1, 0))
                            .flatMap { it.words }
                            .flatMap { it.ngrams }
                            .firstOrNull { g -> g.tags.any { t -> t.payloadType == ScanPayloadType.streetAddress } }
                            ?.let { streetNgram ->
                                scanResult.streetAddress = (streetNgram.tags.firstOrNull { t -> t.payloadType == ScanPayloadType.streetAddress }?.payload as ScanStreetAddress).street

                                val lines = scanPage.structure.lines(streetNgram.lineId, IntRange(-1, -1))
                                lines.firstOrNull()?.let {
                                    scanResult.name = structure.text(it)
                                }
                            }
                }

        // Only the first ngram of each line is checked for a phone-number tag; lines without one
        // are dropped.
        val contactTags = scanPage.structure.lines.mapNotNull { line ->
            val tag = line.words.flatMap { it.ngrams }.firstOrNull()
            tag?.tags?.firstOrNull { t -> t.payloadType == ScanPayloadType.phoneNumber }
        }

        for (tag in contactTags) {

        }
    }

    fun extractCard(scanResult: ScanResult) {
        (firstPayload(ScanPayloadType.creditCardNumber) as? ScanCardNumber?)?.let {
            scanResult.cardSuffix = it.cardNumber
        }
    }

    fun extractCountry(scanResult: ScanResult) {
        val localeCode = scanPage.metadata.localeCode
        // takeLast(2) reads the country from the end of the code, so "de_CH" and the default "_CH"
        // both give "CH"; a shorter code leaves the country unchanged.
        val country = localeCode?.takeLast(2) ?: ""

        if (country.length == 2) {
            scanResult.country = country
        }
    }

    override fun main() {
        // A fresh random taskId is generated on every run, so repeated runs on one page give
        // different ids.
        val result = ScanResult(taskId = UUID.randomUUID().toString(), scanPageId = scanPage.id, expenseTypeId = -1)
        // The default is set before any extraction so that locale lookups and extractCountry
        // always have a code to work with.
        scanPage.metadata.localeCode = scanPage.metadata.localeCode ?: "_CH"
        extractAmount(result)
        extractVatCode(result)
        extractStreetAddress(result)
        extractTimeZone(result)
        extractDateTime(result)
        extractVendor(result)
        extractCard(result)
        extractCountry(result)

        // The result is attached to the page before completed() is called.
        scanPage.scanResult = result

        completed()
    }

    fun extractVendor(transaction: ScanResult) {
    }
}
