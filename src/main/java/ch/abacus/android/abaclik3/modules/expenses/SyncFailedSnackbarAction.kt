/*
 * Retry button handler: a tap asks the runnable's activity to upload the item again.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.view.View

internal class SyncFailedSnackbarAction(private val runnable: SyncFailedSnackbarRunnable) : View.OnClickListener {
    override fun onClick(v: View) {
        runnable.activity.uploadItem()
    }
}
