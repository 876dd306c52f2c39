/*
 * Observes share data for a node and rebuilds the dialog's row of shared users on success. It
 * clears the container, inflates one initials badge per share and attaches a listener that shows
 * the share's name when tapped.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.ShareData
import ch.abacus.android.abaclik3.deepbox.network.Resource
import ch.abacus.android.abaclik3.deepbox.network.Status

class SharesToNodeObserver(val dialog: DeepBoxInfoDialog) : Observer<Resource<ShareData>> {

    override fun onChanged(resource: Resource<ShareData>?) {
        // A null resource or any status other than SUCCESS is ignored, so the earlier badges stay
        // in place.
        when (resource?.status) {
            Status.SUCCESS -> {
                if (resource?.data?.shares?.isNotEmpty() == true) {
                    dialog.binding.noSharesTextView.visibility = View.GONE
                }
                // Clearing first keeps repeated successes from stacking duplicate badges.
                dialog.binding.sharedUsersContainer.removeAllViews()

                resource?.data?.shares?.forEach { share ->
                    val headerView = dialog.layoutInflater.inflate(
                        R.layout.view_deepbox_initials,
                        dialog.binding.sharedUsersContainer,
                        false
                    )
                    headerView?.findViewById<TextView>(R.id.headerInitials)?.text =
                        share?.withUser?.initials
                    headerView.setOnClickListener(SharesToNodeClickListener(share, this, resource))
                    // The badge is added here because the inflate call passes false for attaching
                    // it to the container.
                    dialog.binding.sharedUsersContainer.addView(headerView)
                }
            }
            else -> {}
        }
    }
}
