/*
 * Holds a location's address, premise parts, coordinates and name, all of them nullable.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaLocation (
    val address: NinjaAddressExpense?,
    val premise: String?,
    val subpremise: String?,
    val longitude: Double?,
    val latitude: Double?,
    val name: String?
)
