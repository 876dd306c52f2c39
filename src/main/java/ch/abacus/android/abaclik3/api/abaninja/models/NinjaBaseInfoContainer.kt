/*
 * Pairs a required NinjaMeta with one required NinjaBaseInfo.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

data class NinjaBaseInfoContainer(val meta: NinjaMeta, val data: NinjaBaseInfo)
