/*
 * Turns lookup listener replies into one companyInfo call: a company search passes its first
 * result, while VAT replies, errors and null or empty lists pass null.
 */
package ch.abacus.android.abaclik3.libs.helpers

import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB

class CompanyInfoCallback(private val companyInfoInterface: DocScanner.CompanyInfoInterface
) : ShallowDB.OnAPICallListener{
    override fun onCompanySearchResponse(response: List<ShallowDB.CompanyResult>?) {
        val companyInfo = if (response != null && response.isNotEmpty()) { response.first() } else { null }
        companyInfoInterface.companyInfo(companyInfo)

    }

    override fun onVATSearchResponse(response: ShallowDB.VATResult?) {
        companyInfoInterface.companyInfo(null)
    }

    override fun onCallError(error: String?) {
        companyInfoInterface.companyInfo(null)
    }
}
