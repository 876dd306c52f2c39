/*
 * Holds one place result: id, display name, address and coordinates.
 */
package ch.abacus.android.abaclik3.libs.helpers

data class GooglePlace(val placeId: String, val placeName: String, val placeAddress: String, val latitude: Double, val longitude: Double)
