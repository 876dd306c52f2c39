/*
 * Pairs a list of transactions with an optional transport string.
 */
package ch.abacus.android.abaclik3.api.abaninja.models.transaction

import java.util.ArrayList

data class NinjaTransactionContainer(val transportData: String?, val statements: ArrayList<NinjaTransaction>)
