/*
 * Identifies a box by node id and company id, with its name and a DeepBoxPolicy.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class DeepBox(
    val deepBoxNodeId: String?,
    val name: String?,
    val boxPolicy: DeepBoxPolicy?,
    val companyId: String?
)
