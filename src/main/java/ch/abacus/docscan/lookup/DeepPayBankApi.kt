/*
 * Retrofit interface for the bank lookup: one GET with the IBAN as path segment and
 * caller-supplied headers.
 */
package ch.abacus.docscan.lookup

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

interface DeepPayBankApi {
    @GET("/ebanking/v1/discovery/institutes/{iban}")
    fun getBankDetails(@HeaderMap headerMap: Map<String,String>, @Path("iban") iban: String): Call<DPBank>
}
