/*
 * Turns null or any casing of "null" into an empty string.
 */
package ch.abacus.android.abaclik3.libs.helpers

internal val cleanString = { item: String? ->
    item?.let {
        if (it.lowercase() == "null") {
            ""
        } else {
            it
        }
    } ?: ""
}
