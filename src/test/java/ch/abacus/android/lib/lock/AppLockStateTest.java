/*
 * Checks AppLockState's timeout against Robolectric's shadow clock. A new state starts locked. A
 * background stay shorter than config.timeoutMillis keeps it unlocked, and suppressTemporarily
 * covers one background stay of any length. After that, a full timeout locks it.
 */
package ch.abacus.android.lib.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockStateTest {

	@Test
	public void locksAfterTimeoutInBackgroundUnlessSuppressed() {
		final AppLockConfig config = new AppLockConfig();
		final AppLockState state = new AppLockState(config);
		assertTrue(state.isLocked());
		state.unlock();

		state.onBackground();
		// One millisecond short of the timeout, so the state stays unlocked.
		ShadowSystemClock.advanceBy(Duration.ofMillis(config.timeoutMillis - 1));
		state.onForeground();
		assertFalse(state.isLocked());

		// Covers the next background stay even at twice the timeout, but only that one: the stay
		// after it locks again.
		state.suppressTemporarily();
		state.onBackground();
		ShadowSystemClock.advanceBy(Duration.ofMillis(config.timeoutMillis * 2));
		state.onForeground();
		assertFalse(state.isLocked());

		state.onBackground();
		// Exactly timeoutMillis is enough to lock.
		ShadowSystemClock.advanceBy(Duration.ofMillis(config.timeoutMillis));
		state.onForeground();
		assertTrue(state.isLocked());
	}
}
