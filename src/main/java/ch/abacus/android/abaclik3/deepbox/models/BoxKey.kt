/*
 * A key for a box, tied to its deepbox and box node ids. validUntil is kept as a raw string, and
 * created holds a TimeUserContext.
 */
package ch.abacus.android.abaclik3.deepbox.models

data class BoxKey (val keyId: String?,
                   val deepBoxNodeId: String?,
                   val boxNodeId: String?,
                   val boxKey: String?,
                   val validUntil: String?,
                   val created: TimeUserContext?,
                   val description: String?
)
