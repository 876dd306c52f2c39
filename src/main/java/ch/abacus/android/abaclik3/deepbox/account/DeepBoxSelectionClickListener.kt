/*
 * Opens the DeepBox selection dialog when tapped, as a coroutine in the activity's scope.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.view.View
import kotlinx.coroutines.launch

private class DeepBoxSelectionClickListener(private val activity: DeepBoxAccountDetailsActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.launch { activity.launchDeepBoxSelectionDialog() }
    }
}
