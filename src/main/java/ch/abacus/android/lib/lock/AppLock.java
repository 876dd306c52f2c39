/*
 * Counts started activities to tell the lock state when the app enters and leaves the foreground.
 * On each resume of an ordinary activity while locked, it either opens the lock screen or, if the
 * lock is turned off in the preferences, unlocks. The state is fetched from Koin on first use.
 */
package ch.abacus.android.lib.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.koin.java.KoinJavaComponent;

/**
 * Shows the {@link AppLockActivity} over the app's activities while the app is locked and the lock
 * is turned on. Register it with {@link Application#registerActivityLifecycleCallbacks}.
 */
public class AppLock implements Application.ActivityLifecycleCallbacks {

	private AppLockState state;
	/**
	 * Started minus stopped activities: a change from 0 to 1 means foreground and from 1 to 0
	 * means background, so moving between two activities (1, 2, 1) reports neither.
	 */
	private int startedActivities;

	private AppLockState getState() {
		if (state == null) {
			state = KoinJavaComponent.get(AppLockState.class);
		}
		return state;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (startedActivities++ == 0) {
			getState().onForeground();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The lock activity itself is skipped, otherwise resuming it would start another lock
		// screen on top.
		if (!(activity instanceof AppLockActivity) && getState().isLocked()) {
			if (getState().isEnabled(activity)) {
				activity.startActivity(new Intent(activity, AppLockActivity.class));
			} else {
				getState().unlock();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (--startedActivities == 0) {
			getState().onBackground();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
