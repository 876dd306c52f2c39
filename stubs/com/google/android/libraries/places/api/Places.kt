// Stand-in for Google Places (com.google.android.libraries.places; the served 6.x lacks this API and
// it needs Play services): initialisation and a client that never finds a current place.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var initialized = false

    @JvmStatic fun isInitialized(): Boolean = initialized

    @JvmStatic fun initialize(context: Context, apiKey: String) { initialized = true }

    @JvmStatic fun createClient(context: Context): PlacesClient = PlacesClient()
}
