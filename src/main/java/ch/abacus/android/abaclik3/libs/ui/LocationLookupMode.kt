/*
 * Lists the three modes a location lookup can run in.
 */
package ch.abacus.android.abaclik3.libs.ui

enum class LocationLookupMode {
    DEFAULT,
    NEARBY,
    NEAR_RECEIPT
}
