/*
 * Wraps one nullable name string as the whole content of a box update.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class BoxUpdate(
    val name: String?
)
