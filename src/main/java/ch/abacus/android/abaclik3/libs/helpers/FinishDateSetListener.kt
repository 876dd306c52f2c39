/*
 * Callback for storing a finish date, either with its data or an optional error.
 */
package ch.abacus.android.abaclik3.libs.helpers

interface FinishDateSetListener {
    fun onFinishDateSuccess(finishDateData: FinishDateData)
    fun onFinishDateError(throwable: Throwable?)
}
