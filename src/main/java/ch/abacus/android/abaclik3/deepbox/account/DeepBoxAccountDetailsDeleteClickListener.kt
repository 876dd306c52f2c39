/*
 * On click, shows the DeepBox account delete dialog, passing a delete action bound to the hosting
 * details activity.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.view.View

import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils

internal class DeepBoxAccountDetailsDeleteClickListener(private val activity: DeepBoxAccountDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        DeepBoxUIUtils.showDeepboxAccountDeleteDialog(activity, DeleteDeepBoxAccountAction(activity))
    }
}
