/*
 * Checks PreferenceManager's typed reading and writing on top of string storage, using a
 * map-backed subclass. Defaults come from getRawDefaultValue, and a number that cannot be parsed
 * reads as missing. A change listener hears about a value only when the stored string actually
 * changes and only while it is registered.
 */
package ch.abacus.android.lib.manager.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PreferenceManagerTest {

	/** Stores values in a map, with one default. */
	private static class MapPreferenceManager extends PreferenceManager {
		final Map<String, String> values = new HashMap<>();

		@Override protected boolean doPut(String key, String value) {
			// Map.put returns the old value, so storing "60" over "60" reports no change, while a
			// new key compares against null and reports one.
			return !value.equals(values.put(key, value));
		}
		@Override protected String doGet(String key) { return values.get(key); }
		@Override protected boolean doRemove(String key) { return values.remove(key) != null; }
		@Override public boolean contains(String key) { return values.containsKey(key); }
		@Override public Map<String, String> getRawSelectableValues(String key) { return null; }
		@Override public String getSelectableValueLabel(String key, String value) { return null; }
		/**
		 * Only "interval" has a default, "3600"; every other key has none.
		 */
		@Override public String getRawDefaultValue(String key) { return "interval".equals(key) ? "3600" : null; }
	}

	@Test
	public void typedValuesFallBackToDefaultsAndChangesAreReported() {
		final MapPreferenceManager manager = new MapPreferenceManager();
		final Preference<Long> interval = manager.getPreference(PreferenceManager.LONG, "interval");
		final List<String> changes = new ArrayList<>();
		interval.addChangeListener((key, value) -> changes.add(key + "=" + value));

		assertEquals(3600L, manager.getLong("interval"));
		assertEquals(Long.valueOf(3600), interval.get());
		assertNull(manager.getLongOrNull("missing"));
		// A missing boolean with no default reads as false.
		assertFalse(manager.getBoolean("flag"));

		// Stores "60" and fires the listener, giving "interval=60".
		interval.set(60L);
		manager.putLong("interval", 60L); // unchanged: no second report
		manager.putBoolean("flag", true);
		// The same stored string "60" reads as an int as well as a long.
		assertEquals(60, manager.getInt("interval"));
		assertTrue(manager.getBoolean("flag"));

		// After unregistering, the fall back to 3600 on remove is not reported, so changes keeps
		// its single entry.
		interval.unregister();
		manager.remove("interval");
		assertEquals(3600L, manager.getLong("interval"));
		assertEquals(List.of("interval=60"), changes);
	}

	@Test
	public void unparseableNumberReadsAsMissing() {
		final MapPreferenceManager manager = new MapPreferenceManager();
		manager.putString("count", "many");
		// "many" cannot be parsed, so it reads as missing: null here, and the given fallback 7 for
		// getInt.
		assertNull(manager.getLongOrNull("count"));
		assertEquals(7, manager.getInt("count", 7));
	}
}
