/*
 * Pairs a list of OCR status entries with a NinjaMeta value.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.ocr

import ch.abacus.android.abaclik3.api.abaninja.models.NinjaMeta

data class NinjaOcrStatusContainer (
    val data: ArrayList<NinjaOcrStatus>,
    val meta: NinjaMeta,
)
