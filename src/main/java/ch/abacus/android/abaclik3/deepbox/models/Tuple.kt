/*
 * Pairs a nullable id with a nullable name as one value.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Tuple(
        val id: String?,
        val name: String?
)
