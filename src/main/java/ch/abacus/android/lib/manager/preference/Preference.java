/*
 * Gives one key of a PreferenceManager a typed view. get and set convert through the Type and go
 * through the manager. One manager listener, registered when the first local listener is added,
 * filters change notices by key and forwards the freshly read value to each listener added here.
 */
package ch.abacus.android.lib.manager.preference;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One preference of a {@link PreferenceManager}. Listeners added here are told of the preference's
 * changes until {@link #unregister()} is called.
 */
public class Preference<T> {

	public interface ChangeListener<T> {
		void onPreferenceChanged(String key, T value);
	}

	private final PreferenceManager manager;
	private final PreferenceManager.Type<T> type;
	private final String key;
	private final CopyOnWriteArrayList<ChangeListener<T>> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Registered with no key filter, so it hears every key and compares the key itself; the value
	 * is read once per notice and shared by all listeners.
	 */
	private final PreferenceManager.ChangeListener managerListener = new PreferenceManager.ChangeListener() {
		@Override
		public void onPreferenceChanged(String changedKey) {
			if (key.equals(changedKey)) {
				final T value = get();
				for (ChangeListener<T> l : listeners) {
					l.onPreferenceChanged(key, value);
				}
			}
		}
	};

	Preference(PreferenceManager manager, PreferenceManager.Type<T> type, String key) {
		this.manager = manager;
		this.type = type;
		this.key = key;
	}

	public T get() {
		return manager.get(type, key);
	}

	public void set(T value) {
		manager.put(type, key, value);
	}

	/**
	 * Registers with the manager only while the list is empty, so after unregister the next
	 * listener registers again; a listener already present is not added twice.
	 */
	public void addChangeListener(ChangeListener<T> listener) {
		if (listeners.isEmpty()) {
			manager.addChangeListener(managerListener);
		}
		listeners.addIfAbsent(listener);
	}

	/**
	 * Stops telling this preference's listeners of changes.
	 */
	public void unregister() {
		listeners.clear();
		manager.removeChangeListener(managerListener);
	}
}
