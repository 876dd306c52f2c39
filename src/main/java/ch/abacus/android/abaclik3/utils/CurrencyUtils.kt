package ch.abacus.android.abaclik3.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * Class hosting code for handling BigDecimals and
 * calculating taxes out of a gross amount
 */
object CurrencyUtils {
    private val HUNDRED = BigDecimal("100")

    /**
     * Converts a text (as shown by an EditText) into a currency amount
     * by removing the decimal point (only raw absolute numbers allowed by model)
     */
    fun currencyAmountToModel(value: String): Int {
        // A comma decimal separator, as in "12,50", becomes "12.50" and then 1250 rappen. intValue
        // truncates any digits beyond two decimals. Non-numeric text throws NumberFormatException.
        return BigDecimal(value.replace(",".toRegex(), ".")).multiply(HUNDRED).toInt()
    }

    /**
     * Converts a decimal amount into a currency amount
     * in the internal currency unit (rappen)
     */
    fun currencyAmountToModel(value: Double): Int {
        // toInt drops any fraction of a rappen instead of rounding it.
        return BigDecimal(value.toString()).multiply(HUNDRED).toInt()
    }

    /**
     * Converts a model (internal currency unit (rappen))
     * into a formatted String used by EditText
     */
    fun currencyAmountToView(value: Int): String {
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 2
        nf.minimumFractionDigits = 2
        nf.isGroupingUsed = false
        return nf.format((value.toDouble() / 100))
    }

    fun currencyAmountAsFloat(value: Int): Float {
        // Division by 100 is always exact, so no rounding mode is needed.
        return BigDecimal(value).divide(HUNDRED).toFloat()
    }

    /**
     * Divide by (1 + rate / 100)
     */
    private fun getNetto(rate: Double, brutto: Int): Int {
        // The rate goes through toString, so 7.7 becomes exactly 0.077 and the divisor 1.077, not
        // the binary expansion of the double.
        val divisor = BigDecimal(rate.toString())
            .divide(HUNDRED).add(BigDecimal.ONE)
        val bruttoBD = BigDecimal(brutto)
        // The result keeps brutto's scale of 0, so netto is rounded to whole rappen. For example,
        // rate 7.7 and brutto 1077 give 1000.
        val netto = bruttoBD.divide(divisor, RoundingMode.HALF_EVEN)
        return netto.toInt()
    }

    fun getTaxFromBrutto(rate: Double, brutto: Int): Int {
        // Tax is the remainder, so netto plus tax always equals brutto (1077 gives tax 77).
        return brutto - getNetto(rate, brutto)
    }
}
