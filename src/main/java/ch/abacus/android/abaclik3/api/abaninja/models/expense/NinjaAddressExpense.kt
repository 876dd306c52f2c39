/*
 * Holds an expense's address; every field is nullable, so any part may be absent.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

/**
 * Email addresses and phone numbers are nullable lists, so null differs from empty.
 */
data class NinjaAddressExpense(val street: String?, val houseNumber: String?,
                               val state: String?, val city: String?,
                               val postcode: String?, val countryCode: String?,
                               val emailAdresses: List<String>?, val phoneNumbers: List<String>?,
                               val district: String?, val name: String?, val vatNumber: String?)
