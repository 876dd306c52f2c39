package ch.abacus.docscan.shallowdb

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the analysed document to [callback]: the body of a successful response, else null.
 */
open class AnalyzeReceiptCallback(private val callback: (SDResolvedDocument?) -> Unit) : Callback<SDResolvedDocument> {
    override fun onResponse(call: Call<SDResolvedDocument>, response: Response<SDResolvedDocument>) {
        callback(if (response.isSuccessful) response.body() else null)
    }

    override fun onFailure(call: Call<SDResolvedDocument>, t: Throwable) {
        callback(null)
    }
}

class AnalyzeInvoiceCallback(callback: (SDResolvedDocument?) -> Unit) : AnalyzeReceiptCallback(callback)
