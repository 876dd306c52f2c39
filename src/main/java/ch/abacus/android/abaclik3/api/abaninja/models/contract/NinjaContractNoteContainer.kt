/*
 * Pairs a non-null, mutable list of contract notes with one required NinjaMeta value.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.contract

import ch.abacus.android.abaclik3.api.abaninja.models.NinjaMeta

data class NinjaContractNoteContainer(
    val data: ArrayList<NinjaContractNote>,
    val meta: NinjaMeta
)
