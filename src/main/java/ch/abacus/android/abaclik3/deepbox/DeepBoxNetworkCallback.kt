/*
 * Reacts to connectivity changes reported by ConnectivityManager for a DeepBoxActivity: each
 * callback logs, and availability changes toggle the activity's offline indicator image. Only
 * onAvailable also informs the activity's view model, passing true.
 */
package ch.abacus.android.abaclik3.deepbox

import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import android.widget.ImageView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog

class DeepBoxNetworkCallback internal constructor(private val activity : DeepBoxActivity) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        AbaLog.println("NetworkCallback network called from onAvailable ")

        // Connectivity callbacks arrive off the main thread, so view changes are posted to the UI
        // thread.
        activity.runOnUiThread {
            activity.findViewById<ImageView>(R.id.offlineImageView).visibility = View.INVISIBLE
        }
        // Runs on the callback thread, not inside the UI block.
        activity.viewModel.networkStateChanged(true)
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        AbaLog.println("networkcallback called from onLosing")
    }

    override fun onLost(network: Network) {
        AbaLog.println("networkcallback called from onLost")

        activity.runOnUiThread {
            activity.findViewById<ImageView>(R.id.offlineImageView).visibility = View.VISIBLE
        }
    }

    override fun onUnavailable() {
        AbaLog.println("networkcallback called from onUnvailable")

        activity.runOnUiThread {
            activity.findViewById<ImageView>(R.id.offlineImageView).visibility = View.VISIBLE
        }
    }

}
