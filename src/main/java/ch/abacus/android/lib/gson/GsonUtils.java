package ch.abacus.android.lib.gson;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads optional values from a JSON tree.
 */
public final class GsonUtils {

	private GsonUtils() {
	}

	/**
	 * @param path member names leading from root to the value
	 * @return the value at path converted to type, or null if a member on the path is missing or null
	 */
	@Nullable
	public static <T> T optJsonObject(Gson gson, @Nullable JsonElement root, Class<T> type, String... path) {
		final JsonElement element = find(root, path);
		return element != null ? gson.fromJson(element, type) : null;
	}

	/**
	 * Like {@link #optJsonObject}, for a type given as a {@link Type} (e.g. a parameterized type).
	 */
	@Nullable
	public static Object optAbstractJsonObject(Gson gson, @Nullable JsonElement root, Type type, String... path) {
		final JsonElement element = find(root, path);
		return element != null ? gson.fromJson(element, type) : null;
	}

	@Nullable
	private static JsonElement find(@Nullable JsonElement element, String... path) {
		for (String name : path) {
			if (element == null || !element.isJsonObject()) {
				return null;
			}
			element = element.getAsJsonObject().get(name);
		}
		return element == null || element.isJsonNull() ? null : element;
	}
}
