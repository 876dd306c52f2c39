/*
 * Pairs one NinjaMeta value with a mutable list of NinjaProductService entries.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaProductServicesContainer (
    val meta: NinjaMeta,
    val data: ArrayList<NinjaProductService>
)
