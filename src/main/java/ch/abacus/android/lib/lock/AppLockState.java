package ch.abacus.android.lib.lock;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import org.koin.java.KoinJavaComponent;

import ch.abacus.android.lib.manager.preference.AndroidPreferenceManager;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Whether the app is locked. The app locks when it returns to the foreground after being in the
 * background longer than the configured timeout, and when the process starts.
 */
public class AppLockState {

	private final AppLockConfig config;
	private boolean locked = true;
	private boolean suppressed;
	private long backgroundSince = -1;

	public AppLockState() {
		this(new AppLockConfig());
	}

	public AppLockState(AppLockConfig config) {
		this.config = config;
	}

	/**
	 * The next time the app goes to the background (e.g. to take a photo or pick a file) and
	 * returns, it does not lock.
	 */
	public synchronized void suppressTemporarily() {
		suppressed = true;
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	public synchronized void unlock() {
		locked = false;
	}

	synchronized void onBackground() {
		backgroundSince = SystemClock.elapsedRealtime();
	}

	synchronized void onForeground() {
		if (suppressed) {
			suppressed = false;
		} else if (backgroundSince >= 0 && SystemClock.elapsedRealtime() - backgroundSince >= config.timeoutMillis) {
			locked = true;
		}
		backgroundSince = -1;
	}

	/**
	 * @return whether the lock is turned on in the app's preferences
	 */
	public boolean isEnabled(Context context) {
		final AndroidPreferenceManager preferenceManager = getPreferenceManager();
		final String key = getEnabledPreferenceKey(context);
		return preferenceManager != null && key != null && preferenceManager.getBoolean(key);
	}

	void setEnabled(Context context, boolean enabled) {
		final AndroidPreferenceManager preferenceManager = getPreferenceManager();
		final String key = getEnabledPreferenceKey(context);
		if (preferenceManager != null && key != null) {
			preferenceManager.putBoolean(key, enabled);
		}
	}

	@Nullable
	private String getEnabledPreferenceKey(Context context) {
		final int id = context.getResources().getIdentifier(config.enabledPreferenceKeyName, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : null;
	}

	@Nullable
	private static AndroidPreferenceManager getPreferenceManager() {
		return KoinJavaComponent.getKoin().getOrNull(JvmClassMappingKt.getKotlinClass(AndroidPreferenceManager.class), null, null);
	}
}
