// Stand-in for Google Places' client and its current-place request (not served in this form, needs
// Play services): without the service the task fails, so no current place is found.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.PlaceLikelihood

class PlacesClient {
    fun findCurrentPlace(request: FindCurrentPlaceRequest): Task<FindCurrentPlaceResponse> =
        Tasks.forException(IllegalStateException("Places service not available"))
}

class FindCurrentPlaceRequest private constructor(val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic fun newInstance(placeFields: List<Place.Field>) = FindCurrentPlaceRequest(placeFields)
    }
}

class FindCurrentPlaceResponse(val placeLikelihoods: List<PlaceLikelihood>)
