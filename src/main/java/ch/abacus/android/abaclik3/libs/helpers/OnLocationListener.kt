/*
 * Receives Geo's results: fix changes, nearby places sorted by distance, up to ten name
 * suggestions, and place details found by id or for the current position.
 */
package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.libs.data.EntityItem

interface OnLocationListener {

    fun onPermissionMissing()

    fun onLocationChanged(latitude: Double, longitude: Double)

    fun onNearbyPlaces(foundList: List<GooglePlace>)

    fun onPlacesSuggested(foundList: List<GooglePlace>)

    fun onPlaceFound(placeItem: EntityItem)

    fun onCurrentPlaceUpdated(placeItem: EntityItem)

}
