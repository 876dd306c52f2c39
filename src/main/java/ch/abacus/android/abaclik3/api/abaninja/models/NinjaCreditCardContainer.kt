/*
 * Pairs a NinjaMeta with a mutable java.util.ArrayList of NinjaCreditCard entries.
 */
package ch.abacus.android.abaclik3.api.abaninja.models

import java.util.ArrayList

data class NinjaCreditCardContainer(val meta: NinjaMeta, val data: ArrayList<NinjaCreditCard>)
