/*
 * Opens the box selection dialog when tapped, as a coroutine in the activity's own scope.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.view.View
import kotlinx.coroutines.launch

private class BoxSelectionClickListener(private val activity: DeepBoxAccountDetailsActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.launch { activity.launchBoxSelectionDialog() }
    }
}
