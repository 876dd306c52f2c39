package ch.abacus.android.client.dto.directory;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The directory's entry of a client (AMID): its server, mandant and the app configurations it offers by app id.
 */
public class DirectoryClientResponse {
	public String url;
	public String client;
	public String description;
	public Map<String, List<AppConfigRef>> appConfigs;

	/**
	 * Reference to one app configuration; its url is relative to the directory.
	 */
	public static class AppConfigRef {
		public String id;
		public String url;
		@SerializedName("default")
		public boolean isDefault;
	}
}
