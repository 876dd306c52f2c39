/*
 * Callback interface with a single method, signalling that initialization has finished.
 */
package ch.abacus.android.abaclik3.libs.helpers

interface InitFinishedListener {

    fun onInitFinished()

}
