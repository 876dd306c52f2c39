/*
 * Holds the status text for an analyze request, which may be null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class AnalyzeResponse(val status: String?)
