package ch.abacus.android.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.api.util.uri.URIUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the clients of the Abacus directory and server: looks up a client (AMID) and its app configurations in
 * the directory, and tells whether a network is there.
 */
public abstract class AbacusConnector {
	protected final AbacusRestClient m_RestClient;

	protected AbacusConnector(AbacusRestClient restClient) {
		m_RestClient = restClient;
	}

	/**
	 * Reads the directory entry of {@code amid} from {@code clients/<amid>} below the directory URL.
	 */
	public DirectoryClientResponse getClientEntry(URI directoryUrl, String amid) {
		try {
			URI url = URIUtils.appendPath(directoryUrl.toString(), "clients/" + URLEncoder.encode(amid, "UTF-8"));
			return m_RestClient.getForObject(url, DirectoryClientResponse.class);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Downloads the app configurations {@code configRefs} from the directory. The result has these configurations,
	 * the one marked default as default and the choice of {@code current}; no references give no configurations.
	 */
	public AccountConfig getAccountConfig(URI directoryUrl, List<DirectoryClientResponse.AppConfigRef> configRefs, AccountConfig current) {
		AccountConfig result = new AccountConfig();
		result.configurations = new LinkedHashMap<>();
		result.currentConfig = current != null ? current.currentConfig : null;
		if (configRefs == null)
			return result;
		URI base = URIUtils.appendPath(directoryUrl.toString(), "/");
		for (DirectoryClientResponse.AppConfigRef ref : configRefs) {
			result.configurations.put(ref.id, m_RestClient.getForObject(base.resolve(ref.url), JsonObject.class));
			if (ref.isDefault)
				result.defaultConfig = new JsonPrimitive(ref.id);
		}
		return result;
	}

	/**
	 * @return true if a network connection is active and connected
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return true if the active network connection is WiFi and connected
	 */
	public static boolean isWifiConnectionActiveAndConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}
}
