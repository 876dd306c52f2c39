/*
 * Wraps a single, possibly null, bank name in a data class.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaBank(val name: String?)
