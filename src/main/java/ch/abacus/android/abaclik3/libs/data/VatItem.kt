/*
 * Pairs a VAT amount with its rate; both start at zero.
 */
package ch.abacus.android.abaclik3.libs.data

data class VatItem (
        var amount: Int = 0,
        var rate: Double = 0.0
)
