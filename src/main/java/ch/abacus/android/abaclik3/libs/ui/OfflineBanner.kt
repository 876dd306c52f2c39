/*
 * Shows a banner view while the device has no network and hides it once a network is reported. The
 * constructor wires the banner's button to open Wi-Fi settings, tints the icon and button text,
 * and sets the initial visibility from the active network. It then registers a connectivity
 * callback whose events update the set of available networks and the banner. setVisibility runs on
 * the UI thread and keeps isOnline the inverse of visibility, which latestStateOnline reports.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ch.abacus.android.abaclik3.R
import org.jetbrains.anko.runOnUiThread

class OfflineBanner(private val context: Context, private val root: View, @ColorRes backgroundRes: Int) {

    /**
     * Changed only inside the UI-thread block of setVisibility, so it can lag just behind a
     * callback.
     */
    private var isOnline: Boolean = true

    // Networks reported as available and not yet lost.
    private val availableNetworks = mutableSetOf<Network>()

    init {
        root.findViewById<Button>(R.id.button).setOnClickListener {
            context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        val color = ContextCompat.getColor(context, backgroundRes)
        root.findViewById<ImageView>(R.id.icon).imageTintList = ColorStateList.valueOf(color)
        root.findViewById<TextView>(R.id.button).setTextColor(color)

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                availableNetworks.add(network)
                setVisibility(false)
            }
            override fun onLost(network: Network) {
                availableNetworks.remove(network)
                // The banner is shown again only when no network remains; e.g. losing Wi-Fi while
                // mobile data is still in the set keeps it hidden.
                setVisibility(availableNetworks.isEmpty())
            }
            // Shows the banner when no network could satisfy the request.
            override fun onUnavailable()                = setVisibility(true)
        }

        val connectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        // The banner is shown while offline
        setVisibility(connectivityManager.activeNetworkInfo?.isConnected != true)

        // API 24 and up follow the default network; older versions watch any network with internet
        // capability instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } else {
            val networkRequestBuilder: NetworkRequest.Builder = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), callback)
        }

        // Registered for the host screen's life: released when it is destroyed.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = connectivityManager.unregisterNetworkCallback(callback)
        })
    }

    fun latestStateOnline(): Boolean {
        return isOnline
    }

    private fun setVisibility(isVisible: Boolean) {
        context.runOnUiThread {
            root.setVisible(isVisible)
            isOnline = !isVisible
        }
    }
}
