package ch.abacus.android.message;

import java.io.IOException;

/**
 * Thrown when an operation needs the network and none is available.
 */
public class NetworkConnectivityException extends IOException {

	public NetworkConnectivityException() {
		super("No network connection");
	}
}
