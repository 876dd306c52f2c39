/*
 * Works out the country of a scanned page and stores it in scanPage.metadata.localeCode as an
 * underscore followed by a two-letter country code. It first reverse-geocodes the capture
 * position; that country is used directly only when the receipt was captured on location and no
 * locale is set yet. Otherwise four rules run over the tagged ngrams, turning VAT code, postal
 * code, amount and phone number tags into country tags, and the selection step then reads the
 * country tags with the highest probability. With no country tag, it either pauses behind a
 * country-selection dialog or keeps the existing locale, falling back to "_CH".
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.ux.countrySelect.CountrySelectBottomDialog
import org.koin.core.KoinComponent
import java.util.ConcurrentModificationException
import java.util.Locale

// Most frequent element of the list, or null when the list is empty.
fun List<String>.mode(): String? {
    // Groups equal strings, orders the groups by size, keeps those tied for the largest, and
    // returns the first. groupBy keeps first-appearance order and the sort is stable, so ties go
    // to the value seen first: ["DE","CH","CH"] gives "CH", ["DE","CH"] gives "DE", and an empty
    // list gives null.
    return this.groupBy { it }
        .entries
        .sortedByDescending { it.value.count() }
        .takeWhile { it.value.count() == this.groupBy { it }.entries
            .sortedByDescending { it.value.count() }.firstOrNull()?.value?.count() }
        .firstOrNull()?.value
        ?.firstOrNull()
}

class StepTagCountries(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String
) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    fun name(): String = "Extracting Country (ngram)"

    override fun main() {
        val receiptCapturedOnLocation = scanPage.metadata.receiptCapturedOnLocation
        val geocoder = Geocoder(context, Locale.getDefault())
        val address = mutableListOf<Address>()

        // Any exception from the lookup is swallowed, so address stays empty and
        // firstCaptureCountry is null.
        try {
            scanPage.metadata.captureLocation?.let {
                val entries = geocoder.getFromLocation(
                    it.latitude,
                    it.longitude,
                    1
                )
                address.addAll(entries)
            }
        } catch (e: Exception) {
        }

        // Also passed to the country dialog as its preselection, even when the receipt was not
        // captured on location.
        val firstCaptureCountry = address.firstOrNull()?.countryCode

        // Receipt captured on location: take the country of the capture position.
        if (scanPage.metadata.localeCode == null && receiptCapturedOnLocation && firstCaptureCountry != null) {
            // Only fills a missing locale; for a country code "CH" this stores "_CH".
            scanPage.metadata.localeCode = "_$firstCaptureCountry"
            completed()
            return
        }

        // Ngrams without tags are dropped, since each rule derives a country from a tag that
        // already exists.
        val ngrams = scanPage.structure.ngrams().filter { it.tags.count() > 0 }
        tagCountriesUsingVatCodeRule(ngrams)
        tagCountriesUsingZipCodeRule(ngrams)
        // Reads the language of keyword tags among these ngrams, so it depends on keyword tagging
        // done before this step.
        tagCountriesUsingAmountRule(ngrams)
        tagCountriesUsingTelephoneRule(ngrams)

        // SELECT THE BEST PROBABILITY NGRAMS
        val countries = ngrams.flatMap { it.tags }
            .filter { it.payload.payloadType == ScanPayloadType.country }
        val sortedCountries = countries.sortedByDescending { it.probability }
        val maxProbability = sortedCountries.firstOrNull()?.probability

        // Keeps every tag tied at the top probability. A VAT tag CH at 0.9 and postal code tags DE
        // at 0.9 and 0.9 give [CH, DE, DE], and mode() then picks DE.
        val bestProbabilityCountries = if (maxProbability != null) {
            sortedCountries
                .filter { it.probability >= maxProbability }
                .map { (it.payload as ScanCountry).countryCode }
        } else {
            null
        }

        // Unlike the location branch, a found country overwrites any locale that is already set.
        if (bestProbabilityCountries != null) {
            val mode = bestProbabilityCountries.mode()
            scanPage.metadata.localeCode = "_$mode"
            completed()
            return
        }

        // Reached only when no rule produced a country tag. The step returns without calling
        // completed() and is left paused while the user picks a country.
        if (scanPage.metadata.localeCode == null && !sessionGuid.isNullOrEmpty()) {
            // Ask the user to select the country
            val activity = context as? AppCompatActivity
            paused = true
            activity?.runOnUiThread {
                val dialog =
                    CountrySelectBottomDialog.newInstance(preselectedCountry = firstCaptureCountry)
                // Not cancelable, so the dialog can only be left by choosing a country.
                dialog.isCancelable = false
                val activityCtx = context as? AppCompatActivity
                // Skips showing the dialog when the activity's fragment manager is already
                // destroyed.
                if (activityCtx != null && !activityCtx.supportFragmentManager.isDestroyed) {
                    dialog.show(
                        activityCtx.supportFragmentManager,
                        "ActionBottomDialog"
                    )
                }
            }
            return
        }

        // Keeps an existing locale and uses "_CH" only when none is set.
        scanPage.metadata.localeCode = scanPage.metadata.localeCode ?: "_CH"
        completed()
    }

    /**
     * Matches the currency case-insensitively. EUR is ambiguous, so the language decides: "eur"
     * with "fr" gives "FR", "EUR" with "es" gives null. The pound sign maps to GB like "GBP".
     */
    private fun currencyCountry(amountCurrency: String?, countryCodeFromLanguage: String?): String? {
        return when (amountCurrency?.uppercase(Locale.US)) {
            "CHF" -> { "CH" }
            "EUR" -> {
                when (countryCodeFromLanguage?.uppercase(Locale.US)) {
                    "DE" -> "DE"
                    "FR" -> "FR"
                    "IT" -> "IT"
                    else -> null
                }
            }
            "USD" -> "US"
            "GBP", "\u00a3" -> "GB"
            else -> null
        }
    }

    /**
     * Wildcard fields make the descriptor match any VAT code tag. Tags below 0.5 existence
     * probability, or without a country, yield null, so that ngram gets no country tag. Otherwise
     * the country tag keeps the same probability.
     */
    private fun tagCountriesUsingVatCodeRule(ngrams: List<ScanNGram>) {
        val vatHeader = TagDescriptor(ScanResultVatCode(country = "*", value = "*"))
        Rule.tagExists(vatHeader, 1f).execute(
            ngrams,
            scanPage.structure,
            Role.country
        ) { ngram, tag, baseExistProbability ->
            val payload = tag.payload as? ScanResultVatCode
            val countryCode = payload?.country

            if (baseExistProbability < 0.5) {
                return@execute null
            }

            if (countryCode == null) {
                return@execute null
            }

            ScanTag(
                baseExistProbability,
                ScanCountry(countryCode = countryCode),
                countryCode,
                ngram,
                ngram.frame(scanPage)
            )
        }
    }

    private fun tagCountriesUsingTelephoneRule(ngrams: List<ScanNGram>) {
        // The header comes from ch.abacus.docscan.model.ScanResultPhoneNumber, while the cast
        // below uses the imported payloads class. The !! throws if that call returns null.
        val telephoneHeader = ch.abacus.docscan.model.ScanResultPhoneNumber("*", "*")!!
        val td = TagDescriptor(telephoneHeader)
        Rule.tagExists(td, 1f).execute(
            ngrams,
            scanPage.structure,
            Role.country
        ) { ngram, tag, baseExistProbability ->

            val payload = tag.payload as? ScanResultPhoneNumber
            val countryCode = payload?.country

            if (baseExistProbability < 0.5) {
                return@execute null
            }

            if (countryCode == null) {
                return@execute null
            }

            ScanTag(
                baseExistProbability,
                ScanCountry(countryCode = countryCode),
                countryCode,
                ngram,
                ngram.frame(scanPage)
            )
        }
    }

    /**
     * Same threshold and null handling as the VAT rule, with the country taken from the postal
     * code's l1Code.
     */
    private fun tagCountriesUsingZipCodeRule(ngrams: List<ScanNGram>) {
        val plzHeader = TagDescriptor(Plz(null, null, null, "*", "*", "*", "*"))
        Rule.tagExists(plzHeader, 1f).execute(
            ngrams,
            scanPage.structure,
            Role.country
        ) { ngram, tag, baseExistProbability ->

            val payload = tag.payload as? Plz
            val countryCode = payload?.l1Code

            if (baseExistProbability < 0.5) {
                return@execute null
            }

            if (countryCode == null) {
                return@execute null
            }

            // Only the last two characters are used, uppercased, so an l1Code ending in "ch"
            // yields "CH".
            val zipCountry = countryCode.takeLast(2).uppercase(Locale.US)

            ScanTag(
                baseExistProbability,
                ScanCountry(countryCode = zipCountry),
                zipCountry,
                ngram,
                ngram.frame(scanPage)
            )
        }
    }

    private fun tagCountriesUsingAmountRule(ngrams: List<ScanNGram>) {
        // AMOUNT RULE
        val amountHeader = TagDescriptor(ScanAmount(amount = "*", currency = "*"))
        val baseRule = Rule.tagExists(amountHeader, 1f)

        val languageTags = ngrams
            .flatMap { it.tags }
            .filter { it.payloadType == ScanPayloadType.keyword }
            .mapNotNull { (it.payload as ScanKeyword).language }

        // If no keyword tag carries a language, the amount rule is skipped entirely, even for
        // currencies such as CHF or USD that do not need one.
        val countryCodeFromLanguage = languageTags.mode()

        if (countryCodeFromLanguage != null) {
            // A ConcurrentModificationException during execute ends the amount rule silently; tags
            // from the other rules are unaffected.
            try {
                baseRule.execute(
                    ngrams,
                    scanPage.structure,
                    Role.country
                ) { ngram, tag, baseExistProbability ->

                    val payload = tag.payload as? ScanAmount
                    val amountCurrency = payload?.currency

                    if (baseExistProbability < 0.5) {
                        return@execute null
                    }

                    if (amountCurrency == null) {
                        return@execute null
                    }

                    val currencyCountryCode =
                        currencyCountry(amountCurrency, countryCodeFromLanguage)
                            ?: return@execute null

                    // Scales the probability down, so an amount with 0.8 existence becomes a 0.08
                    // country tag. Because selection keeps only the top probability,
                    // amount-derived countries win only when every other country tag scores lower.
                    val amountCountryMultiplier = 0.1f
                    ScanTag(
                        baseExistProbability * amountCountryMultiplier,
                        ScanCountry(countryCode = currencyCountryCode),
                        currencyCountryCode,
                        ngram,
                        ngram.frame(scanPage)
                    )
                }
            } catch (e: ConcurrentModificationException) {
            }
        }
    }
}
