/*
 * Adds to PreferenceManager an overload of each key-based read, write and removal method that
 * takes a string resource id instead of a key text. Each overload resolves the id to its text
 * through the held Context and hands off to the string-keyed method, so an id and its text reach
 * the same stored value. Subclasses also supply loadDefaults.
 */
package ch.abacus.android.lib.manager.preference;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * A {@link PreferenceManager} whose keys may also be given as string resources.
 */
public abstract class AndroidPreferenceManager extends PreferenceManager {

	/**
	 * Used only to resolve resource ids to key texts, so every int-keyed call needs it to be
	 * non-null.
	 */
	protected final Context context;

	protected AndroidPreferenceManager(Context context) {
		this.context = context;
	}

	/**
	 * Loads the default values.
	 *
	 * @param onlyIfMissing store each default whose key has no value
	 * @param force         store every default, replacing stored values
	 */
	public abstract void loadDefaults(boolean onlyIfMissing, boolean force);

	/**
	 * Resolves the id on every call, with no caching; an id with no string resource makes
	 * Context.getString throw Resources.NotFoundException.
	 */
	private String key(@StringRes int key) {
		return context.getString(key);
	}

	@Nullable
	protected String getDefaultValue(@StringRes int key) {
		return getDefaultValue(key(key));
	}

	public boolean contains(@StringRes int key) {
		return contains(key(key));
	}

	@Nullable
	public String getString(@StringRes int key) {
		return getString(key(key));
	}

	@Nullable
	public String getString(@StringRes int key, @Nullable String defaultValue) {
		return getString(key(key), defaultValue);
	}

	public boolean getBoolean(@StringRes int key) {
		return getBoolean(key(key));
	}

	public boolean getBoolean(@StringRes int key, boolean defaultValue) {
		return getBoolean(key(key), defaultValue);
	}

	/**
	 * Reaches getInt(String), which reads the value as a long and keeps its low 32 bits.
	 */
	public int getInt(@StringRes int key) {
		return getInt(key(key));
	}

	public long getLong(@StringRes int key) {
		return getLong(key(key));
	}

	public long getLong(@StringRes int key, long defaultValue) {
		return getLong(key(key), defaultValue);
	}

	@Nullable
	public Long getLongOrNull(@StringRes int key) {
		return getLongOrNull(key(key));
	}

	public void putString(@StringRes int key, @Nullable String value) {
		putString(key(key), value);
	}

	public void putBoolean(@StringRes int key, boolean value) {
		putBoolean(key(key), value);
	}

	public void putInt(@StringRes int key, int value) {
		putInt(key(key), value);
	}

	public void putLong(@StringRes int key, long value) {
		putLong(key(key), value);
	}

	public void remove(@StringRes int key) {
		remove(key(key));
	}

	/**
	 * The Preference keeps the key text resolved at this call, not the resource id.
	 */
	public <T> Preference<T> getPreference(Type<T> type, @StringRes int key) {
		return getPreference(type, key(key));
	}
}
