/*
 * OK button handler for the sync success snackbar. It finishes the listener's activity with
 * RESULT_OK and an empty Intent.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.app.Activity
import android.content.Intent
import android.view.View

internal class SyncItemSnackbarAction(private val listener: SyncItemExecutionListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent()
        listener.activity.setResult(Activity.RESULT_OK, intent)
        listener.activity.finish()
    }
}
