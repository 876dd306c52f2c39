/*
 * Reduces lookup replies to one VAT number string: the first company's vatInfo number when a
 * company search returns results, otherwise null, including for VAT search replies and errors.
 */
package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB

class VatNumberCallback (private val processVatResult: (String?) -> Unit) : ShallowDB.OnAPICallListener {
    override fun onCompanySearchResponse(response: List<ShallowDB.CompanyResult>?) {
        val vatResponse = if (response != null && response.isNotEmpty()) { response.first().vatInfo?.vatNumber } else { null }
        processVatResult(vatResponse)
    }

    override fun onVATSearchResponse(response: ShallowDB.VATResult?) {
        processVatResult(null)
    }

    override fun onCallError(error: String?) {
        processVatResult(null)
    }

}
