/*
 * Builds the ordered map of Abacus info headers that name the product and the Android SDK level.
 */
package ch.abacus.android.abaclik3.utils

import android.os.Build

object AbaApiUtils {

    fun getAbacusHeaders(): Map<String, String> {
        return linkedMapOf(
            "X-Abacus-Info-Product" to "AbaClik3/",
            "X-Abacus-Info-Platform" to "Android/" + "SDK-" + Build.VERSION.SDK_INT,
            "X-Abacus-Info-License" to ""
        )
    }
}
