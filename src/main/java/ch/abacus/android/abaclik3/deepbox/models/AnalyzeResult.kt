/*
 * Outcome of an analysis: a success flag, the document type and an error message. Each may be
 * null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class AnalyzeResult(val success: Boolean?,
                         val documentType: String?,
                         val errorMessage: String?)
