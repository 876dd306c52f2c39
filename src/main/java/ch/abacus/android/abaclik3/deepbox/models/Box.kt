/*
 * One box with its node ids, name, policy, company id and unit id. Every field may be null.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class Box(val deepBoxNodeId: String?,
               val boxNodeId: String?,
               val name: String?,
               val boxPolicy: BoxPolicy?,
               val companyId: String?,
               val unitId: String?
                )
