/*
 * Pairs a list of OCR booking rows with a NinjaMeta value.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.ocr

import ch.abacus.android.abaclik3.api.abaninja.models.NinjaMeta

data class NinjaOcrInfoContainer (
    val data: ArrayList<NinjaOcrInfo>,
    val meta: NinjaMeta,
)
