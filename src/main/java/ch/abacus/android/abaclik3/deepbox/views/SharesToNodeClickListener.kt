/*
 * When a shared user's initials badge is tapped, shows that share's display name as a notification
 * on the info dialog's root view.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.view.View
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.libs.ui.AbaNotification

class SharesToNodeClickListener(
    private val share: Share?,
    private val observer: SharesToNodeObserver,
    private val resource: Resource<ShareData>
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // A null share or a null display name makes the tap do nothing.
        share?.displayName?.let { name ->
            AbaNotification.showNotification(observer.dialog.binding.rootView, name)
        }
    }
}
