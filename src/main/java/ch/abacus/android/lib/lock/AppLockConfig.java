package ch.abacus.android.lib.lock;

/**
 * Settings of the app lock.
 */
public class AppLockConfig {

	/**
	 * Name of the string resource holding the key of the boolean preference that turns the lock on.
	 */
	public String enabledPreferenceKeyName = "pref_key_app_lock";

	/**
	 * How long the app may stay in the background before it is locked, in milliseconds.
	 */
	public long timeoutMillis = 30_000L;
}
