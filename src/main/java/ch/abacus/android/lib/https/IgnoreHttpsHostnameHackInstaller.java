package ch.abacus.android.lib.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Turns off the checking of server host names for all HttpsURLConnections (for test servers whose
 * certificate names another host), and back on.
 */
public class IgnoreHttpsHostnameHackInstaller {

	private HostnameVerifier originalVerifier;

	public synchronized void install() {
		if (originalVerifier == null) {
			originalVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
		}
	}

	public synchronized void uninstall() {
		if (originalVerifier != null) {
			HttpsURLConnection.setDefaultHostnameVerifier(originalVerifier);
			originalVerifier = null;
		}
	}
}
