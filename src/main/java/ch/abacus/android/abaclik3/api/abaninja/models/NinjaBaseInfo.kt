/*
 * Holds a name, currency and framework id; only the id is non-null.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaBaseInfo(
    val name: String?,
    val currency: String?,
    val accounting_framework_id: Int,
)
