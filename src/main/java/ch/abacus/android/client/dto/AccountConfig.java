package ch.abacus.android.client.dto;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The app configurations of an account by id, the id the server marks as default and the one the user chose.
 */
public class AccountConfig {
	public Map<String, JsonObject> configurations;
	public JsonPrimitive defaultConfig;
	public JsonPrimitive currentConfig;

	/**
	 * @return the chosen configuration, or the default one if none is chosen or the chosen one is gone; null if
	 * neither exists
	 */
	public JsonObject getActiveAppConfiguration() {
		if (configurations == null)
			return null;
		JsonObject current = currentConfig != null ? configurations.get(currentConfig.getAsString()) : null;
		if (current != null)
			return current;
		return defaultConfig != null ? configurations.get(defaultConfig.getAsString()) : null;
	}
}
