package ch.abacus.docscan.model.metadata

/**
 * The fields read from a page: vendor, address, amount, date and time, VAT number, card digits, and
 * for payment slips the account, reference and the two parties.
 */
data class ScanResult(
    var taskId: String? = null,
    var scanPageId: String? = null,
    var guid: String? = null,
    var cardSuffix: String? = null,
    var name: String? = null,
    var streetAddress: String? = null,
    var postCode: String? = null,
    var areaAddress: String? = null,
    var country: String? = null,
    var amount: String? = null,
    var currency: String? = null,
    var vatAmount: String? = null,
    var date: Date? = null,
    var time: Time? = null,
    var vatCode: String? = null,
    var lineItems: List<String> = arrayListOf(),
    var expenseTypeId: Int = 0,
    var source: Source? = null,
    var account: String? = null,
    var reference: String? = null,
    var invoiceDate: Date? = null,
    var creditor: Contact? = null,
    var debtor: Contact? = null,
    var vatRates: List<String> = emptyList()
) {
    data class Date(val year: Int, val month: Int, val day: Int)

    data class Time(val hour: Int, val minute: Int)

    data class Contact(
        val name: String?,
        val street: String?,
        val buildingNo: String?,
        val postcode: String?,
        val town: String?,
        val country: String?
    )

    enum class Source { scan, qrSwiss, esr }
}
