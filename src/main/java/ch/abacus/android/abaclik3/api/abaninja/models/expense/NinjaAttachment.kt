/*
 * Pairs an attachment's uri with its id; either may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.expense

data class NinjaAttachment(val uri: String?, val id: String?)
