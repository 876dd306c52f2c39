/*
 * Keeps at most one network callback registered with ConnectivityManager for networks with Wi-Fi
 * or cellular transport. The request is built once in init. Each call to setupConnectivityManager
 * unregisters the stored callback, if there is one, then stores and registers the new one. Earlier
 * callbacks are released only when the next one comes through this method.
 */
package ch.abacus.android.abaclik3.deepbox.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import ch.abacus.android.abaclik3.base.AbaLog

class DeepBoxNetworkStatus(context: Context) {

    private val connectivityManager: ConnectivityManager
    private val networkRequest: NetworkRequest
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // With two transport types added, a network with either transport matches the request.
        networkRequest =  NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
    }

    fun setupConnectivityManager(newNetworkCallback: ConnectivityManager.NetworkCallback) {
        if (networkCallback != null) {
            // Unregistering a callback the system no longer holds throws. The exception is printed
            // and swallowed, so the new callback is still stored and registered below.
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback!!)
                AbaLog.println("registering NetworkCallback for Wi-fi")
            } catch (e: Exception) {
                e.printStackTrace()
                AbaLog.println("NetworkCallback for Wi-fi was not registered or already unregistered")
            }
        }

        networkCallback = newNetworkCallback

        if(networkCallback != null) {
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
        }
    }
}
