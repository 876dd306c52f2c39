/*
 * Immutable company record holding identity, VAT and pricing flags, language and postal address.
 * uuid is the only non-null string, and the three Boolean flags are also non-null, so every
 * instance carries them.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.companies

data class NinjaCompany (val uuid: String,
                          val email: String?,
                          val name: String?,
                          val subject_to_vat: Boolean,
                          val vat_number: String?,
                          val prices_inklusive: Boolean,
                          val agb_accepted: Boolean,
                          val language: String?,
                          val street: String?,
                          val postalcode: String?,
                          val city: String?,
                          val country: String?
)
