package ch.abacus.android.abaclik2.util.android;

import android.content.Context;

import ch.abacus.android.client.AbacusConnector;

import org.koin.java.KoinJavaComponent;

/**
 * Whether the device is online now.
 */
public class NetworkUtils
{
    public boolean isConnected()
    {
        return AbacusConnector.isNetworkAvailable(KoinJavaComponent.get(Context.class));
    }
}
