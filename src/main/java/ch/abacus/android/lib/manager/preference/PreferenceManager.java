/*
 * Keeps string values under string keys through three subclass hooks and builds typed reads and
 * writes on top of them. A read takes the stored string, else the subclass's default, then parses
 * it; a write formats the value to a string and calls doPut. A write or removal that its hook
 * reports as done notifies the change listeners, each of which may be limited to a set of keys.
 * Preference objects from getPreference use the package-private get and put, so they follow the
 * same path.
 */
package ch.abacus.android.lib.manager.preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A key/value preference store over string values. Subclasses store the values ({@link #doPut},
 * {@link #doGet}, {@link #doRemove}) and supply defaults; typed accessors parse the stored string
 * and fall back to the default value when none is stored.
 */
public abstract class PreferenceManager {

	/**
	 * Converts between a preference's stored string and its value.
	 */
	public static abstract class Type<T> {
		public abstract T parse(@NonNull String value);

		public String format(@NonNull T value) {
			return String.valueOf(value);
		}
	}

	/**
	 * Trims before parsing; Boolean.parseBoolean gives true only for "true" in any case, so "yes"
	 * or "1" read as false and never throw.
	 */
	public static final Type<Boolean> BOOLEAN = new Type<Boolean>() {
		@Override public Boolean parse(@NonNull String value) {
			return Boolean.parseBoolean(value.trim());
		}
	};

	/**
	 * Trims, so " 42 " reads as 42; any other text that is not a decimal long throws
	 * NumberFormatException, which getLongOrNull turns into null but get(Type, String) lets
	 * through.
	 */
	public static final Type<Long> LONG = new Type<Long>() {
		@Override public Long parse(@NonNull String value) {
			return Long.parseLong(value.trim());
		}
	};

	public interface ChangeListener {
		void onPreferenceChanged(String key);
	}

	private final CopyOnWriteArrayList<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
	/**
	 * Holds key filters only for listeners added with keys; a listener with no entry here hears
	 * every key.
	 */
	private final Map<ChangeListener, Set<String>> listenerKeys = new ConcurrentHashMap<>();

	protected abstract boolean doPut(@NonNull String key, @NonNull String value);

	@Nullable
	protected abstract String doGet(@NonNull String key);

	protected abstract boolean doRemove(@NonNull String key);

	public abstract boolean contains(@NonNull String key);

	@Nullable
	public abstract Map<String, String> getRawSelectableValues(@NonNull String key);

	@Nullable
	public abstract String getSelectableValueLabel(String key, String value);

	@Nullable
	public abstract String getRawDefaultValue(@NonNull String key);

	/**
	 * @param keys the keys whose changes the listener hears of; none for all keys
	 */
	public void addChangeListener(ChangeListener listener, String... keys) {
		// Adding a listener again replaces its filter, and adding it with no keys drops the filter
		// so it hears all keys; the list keeps one entry per listener.
		if (keys.length > 0) {
			listenerKeys.put(listener, new HashSet<>(Arrays.asList(keys)));
		} else {
			listenerKeys.remove(listener);
		}
		changeListeners.addIfAbsent(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
		listenerKeys.remove(listener);
	}

	/**
	 * Calls listeners on the caller's thread before the write returns; iterating the copy-on-write
	 * list lets a listener remove itself during the loop.
	 */
	protected void notifyPreferenceChanged(String key) {
		for (ChangeListener l : changeListeners) {
			final Set<String> keys = listenerKeys.get(l);
			if (keys == null || keys.contains(key)) {
				l.onPreferenceChanged(key);
			}
		}
	}

	@Nullable
	protected String getDefaultValue(@NonNull String key) {
		return getRawDefaultValue(key);
	}

	/**
	 * @return the stored value, else the default value, else null
	 */
	@Nullable
	public String getString(@NonNull String key) {
		final String value = doGet(key);
		return value != null ? value : getDefaultValue(key);
	}

	@Nullable
	public String getString(@NonNull String key, @Nullable String defaultValue) {
		final String value = getString(key);
		return value != null ? value : defaultValue;
	}

	public boolean getBoolean(@NonNull String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(@NonNull String key, boolean defaultValue) {
		final String value = getString(key);
		return value != null ? BOOLEAN.parse(value) : defaultValue;
	}

	public int getInt(@NonNull String key) {
		return getInt(key, 0);
	}

	/**
	 * Goes through getLongOrNull, so text that is not a number gives defaultValue. A value outside
	 * int range keeps only its low 32 bits: 4294967297 becomes 1.
	 */
	public int getInt(@NonNull String key, int defaultValue) {
		final Long value = getLongOrNull(key);
		return value != null ? value.intValue() : defaultValue;
	}

	public long getLong(@NonNull String key) {
		return getLong(key, 0L);
	}

	public long getLong(@NonNull String key, long defaultValue) {
		final Long value = getLongOrNull(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * @return the value, or null if there is none or it is not a number
	 */
	@Nullable
	public Long getLongOrNull(@NonNull String key) {
		final String value = getString(key);
		if (value == null) {
			return null;
		}
		try {
			return LONG.parse(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A null value removes the key instead of storing it, and listeners hear of a write only when
	 * doPut returns true.
	 */
	public void putString(@NonNull String key, @Nullable String value) {
		if (value == null) {
			remove(key);
		} else if (doPut(key, value)) {
			notifyPreferenceChanged(key);
		}
	}

	public void putBoolean(@NonNull String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	public void putInt(@NonNull String key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putLong(@NonNull String key, long value) {
		putString(key, String.valueOf(value));
	}

	/**
	 * Checks contains first, so removing a key with no value notifies no one.
	 */
	public void remove(@NonNull String key) {
		if (contains(key) && doRemove(key)) {
			notifyPreferenceChanged(key);
		}
	}

	/**
	 * @return a live view of one preference
	 */
	public <T> Preference<T> getPreference(Type<T> type, @NonNull String key) {
		return new Preference<>(this, type, key);
	}

	<T> T get(Type<T> type, String key) {
		// Gives null when nothing is stored and no default exists; a parse failure reaches the
		// caller.
		final String value = getString(key);
		return value != null ? type.parse(value) : null;
	}

	<T> void put(Type<T> type, String key, T value) {
		// A null value goes to putString as null, which removes the key.
		putString(key, value != null ? type.format(value) : null);
	}
}
