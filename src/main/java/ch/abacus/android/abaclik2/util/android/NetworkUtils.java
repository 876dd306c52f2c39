package ch.abacus.android.abaclik2.util.android;

import android.content.Context;

import ch.abacus.android.client.AbacusConnector;

import org.koin.java.KoinJavaComponent;

/**
 * Whether the device can reach a network now.
 */
public class NetworkUtils {

    private final Context context = KoinJavaComponent.get(Context.class);

    public boolean isConnected() {
        return AbacusConnector.isNetworkAvailable(context);
    }
}
