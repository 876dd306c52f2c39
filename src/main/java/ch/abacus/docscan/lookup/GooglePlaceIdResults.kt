/*
 * Find-place response: a status string and a candidate list, both null when absent.
 */
package ch.abacus.docscan.lookup

data class GooglePlaceIdResults(
    val status: String? = null,
    val candidates: List<GooglePlaceIdResult>? = null
)
