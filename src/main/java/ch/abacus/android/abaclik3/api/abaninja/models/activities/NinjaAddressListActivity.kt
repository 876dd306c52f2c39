/*
 * Holds a person or company entry whose type, company flag and id are required, while the names,
 * label, customer number and single address may be null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.activities

import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddress

data class NinjaAddressListActivity(
    val type: String,
    val isCompany: Boolean,
    val id: Long,
    val label: String?,
    val firstName: String?,
    val lastName: String?,
    val customerNumber: String?,
    val addresses: NinjaAddress?
)
