/*
 * Gson target for one find-place candidate, holding only its place_id.
 */
package ch.abacus.docscan.lookup

data class GooglePlaceIdResult(
    val place_id: String
)
