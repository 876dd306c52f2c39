/*
 * Body of the finish date entry; equality and copy use only finishDate, and each instance gets a
 * new random id.
 */
package ch.abacus.android.abaclik3.libs.helpers

import java.util.UUID

data class FinishDateData(
    val finishDate: String?
) {
    val id: String = UUID.randomUUID().toString()
    val type: String = "finish_date"
    val status: String = "synchronizing"
    val oldestPossibleFinishDate: String? = null
}
