/*
 * Replaces the process-wide default SSL socket factory of HttpsURLConnection with one whose trust
 * manager accepts every certificate chain, and later puts the saved factory back. Repeated install
 * calls do nothing until uninstall, and uninstall without a prior install does nothing.
 */
package ch.abacus.android.lib.https;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Turns off the checking of server certificates for all HttpsURLConnections (for test servers with
 * self-signed certificates), and back on.
 */
public class IgnoreHttpsCertificateHackInstaller {

	/**
	 * Holds the factory to restore, and is non-null exactly while the trust-all factory is
	 * installed, so it also serves as the installed flag.
	 */
	private SSLSocketFactory originalFactory;

	@SuppressLint("TrustAllX509TrustManager")
	private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	public synchronized void install() {
		if (originalFactory != null) {
			return;
		}
		try {
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[]{TRUST_ALL}, null);
			// The current default is saved only after the context has been initialised, so a
			// GeneralSecurityException leaves both this field and the default unchanged and
			// install can be called again.
			originalFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Failed to install the trust-all TLS context", e);
		}
	}

	public synchronized void uninstall() {
		if (originalFactory != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(originalFactory);
			originalFactory = null;
		}
	}
}
