/*
 * Holds a transfer reference and a transfer URL; either may be null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class TransferResponse(
        val transferRef: String?,
        val transferUrl: String?

)
