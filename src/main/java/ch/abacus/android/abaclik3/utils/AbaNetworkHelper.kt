/*
 * Answers whether the device has a usable network, and whether it is on Wi-Fi, by asking
 * ConnectivityManager. On API 23 and later both methods look at the transports of the active
 * network, while older releases fall back to the deprecated NetworkInfo connection state. Each
 * call queries the system service afresh, so nothing is cached between calls.
 */
package ch.abacus.android.abaclik3.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class AbaNetworkHelper(
    private val context: Context,

    ) {


    /*
    Filter the supported network types and add what you need.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork

            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)

                // The network counts as available when the active network runs over Wi-Fi,
                // cellular, Ethernet or Bluetooth; missing capabilities give false.
                return capabilities?.let {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)


                } ?: false
            } else {
                false
            }
        } else {
            if (connectivityManager.activeNetworkInfo?.isConnected == true) {
                true
            } else {
                false
            }
        }
    }

    fun isWifiNetworkAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                return capabilities?.let {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                } ?: false
            } else {
                return false
            }
        } else {
            // Unlike the newer branch, this asks about the Wi-Fi network itself, so it can be true
            // while another network is the active one.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true) {
                true
            } else {
                false
            }
        }
    }
}
