/*
 * Lists the DeepPay environments with their base URLs; invoke maps a stored Int back to an
 * environment, or null when none matches.
 */
package ch.abacus.docscan.lookup

typealias DeepPayBankEnvironmentRawValue = Int
enum class DeepPayBankEnvironment(val rawValue: DeepPayBankEnvironmentRawValue)
{
    DEV(0),
    INT(1),
    PROD(2);

    val server: String
        get() = when (this) {
            DEV ->  "https://api.dev.deeppay.swiss"
            INT ->  "https://api.int.deeppay.swiss"
            PROD -> "https://api.deeppay.swiss"
        }

    companion object {
        operator fun invoke(rawValue: DeepPayBankEnvironmentRawValue) = values().find { it.rawValue == rawValue }
    }
}
