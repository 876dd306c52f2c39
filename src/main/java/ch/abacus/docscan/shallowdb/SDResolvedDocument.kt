/*
 * Holds one analysed document's result as a required id plus nullable fields filled in by the
 * analysis.
 */
package ch.abacus.docscan.shallowdb

import com.google.gson.Gson

class SDResolvedDocument(
    var id: String,
    var type: SDDocumentType? = null,
    var invoiceCurrency: String? = null,
    var invoiceDate: java.util.Date? = null,
    var amountInvoiced: String? = null,
    var amountPaid: String? = null,
    var amountTip: String? = null,
    var vatAmount: SDResolvedVatAmount? = null,
    var vendor: SDResolvedVendor? = null) {


    /**
     * A default Gson leaves null fields out of the output and writes the date in its default
     * format.
     */
    fun json(): String {
        return Gson().toJson(this)
    }


}
