/*
 * One address-list entry whose type, isCompany flag and id are non-null, with optional names and a
 * nullable list of NinjaAddress values.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.address

data class NinjaAddressList (
    val type: String,
    val isCompany: Boolean,
    val id: Long,
    val label: String?,
    val firstName: String?,
    val lastName: String?,
    val customerNumber: String?,
    val addresses: ArrayList<NinjaAddress>?
)
