/*
 * Plain holder for type, title, numeric status, detail and instance values.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models

data class ProblemDetails(
    val type: String,
    val title: String,
    val status: Int,
    val detail: String,
    val instance: String
)
