/*
 * Formats account and card numbers for display by masking or grouping.
 */
package ch.abacus.android.abaclik3.api.abaninja.utils

object StringUtils {

    /**
     * Replaces all but the last four characters with a single " *", so "123456789" gives " *6789";
     * input under five characters is unchanged.
     */
    fun formatStringToPaymentFormat(inputString: String?): String? = when {
        inputString.isNullOrEmpty() || inputString.length < 5 -> {
            inputString
        }
        else -> inputString.replaceRange(0, inputString.length-4, " *")
    }

    /**
     * Inputs longer than 16 characters are returned unchanged.
     */
    fun formatCreditCardNumber(inputString: String?): String? {
        return when {
            inputString.isNullOrEmpty() || inputString.length > 16 -> {
                inputString
            }
            else -> {
                // Adds a space after every fourth character, so "12345678" gives "1234 5678 " with
                // a trailing space.
                inputString.fold(Pair("", 0)) { (value, index), next -> Pair(value + if (index % 4 == 3) "$next " else next, index + 1) }.first
            }
        }
    }

    /**
     * Groups by four like the card formatter, with no length limit: "12345" gives "1234 5".
     */
    fun formatIbanNumber(inputString: String?): String? {
        return when {
            inputString.isNullOrEmpty() -> {
                inputString
            }
            else -> {
                inputString.fold(Pair("", 0)) { (value, index), next -> Pair(value + if (index % 4 == 3) "$next " else next, index + 1) }.first
            }
        }
    }

}
