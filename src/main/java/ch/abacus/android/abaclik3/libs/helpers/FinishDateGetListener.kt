/*
 * Callback for reading a finish date, either with its data or an optional error.
 */
package ch.abacus.android.abaclik3.libs.helpers

interface FinishDateGetListener {
    fun onFinishDateReturned(finishDateData: FinishDateData)
    fun onFinishDateError(throwable: Throwable?)
}
