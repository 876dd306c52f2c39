/*
 * Optional upload metadata, which AbacusDeepBoxApiHelper serializes into the json part.
 */
package ch.abacus.android.abaclik3.api.abacus.abacusdeepbox.models

import java.util.ArrayList

data class QueueData(
    val comment: String?,
    val documentType: String?,
    val attributes: ArrayList<String>?
)
