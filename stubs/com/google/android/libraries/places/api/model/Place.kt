// Stand-in for Google Places' Place and PlaceLikelihood (not served in this form, needs Play services).
package com.google.android.libraries.places.api.model

class Place(val id: String?) {
    enum class Field { ID, NAME, ADDRESS, LAT_LNG }
}

class PlaceLikelihood(val place: Place, val likelihood: Double)
