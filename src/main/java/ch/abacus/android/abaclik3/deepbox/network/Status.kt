/*
 * Lists result states; Resource's factories never produce EMPTY.
 */
package ch.abacus.android.abaclik3.deepbox.network

@Suppress("ktlint:standard:enum-entry-name-case")
enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
