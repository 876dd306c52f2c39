/*
 * Turns swipe gestures and volume-key presses into letters, keeps the latest ones in a sliding
 * buffer, and toggles the active flag and notifies every registered listener whenever the buffer
 * equals the target sequence.
 */
package ch.abacus.android.abaclik3.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Detects whether abaclik should be set into the 'god mode' state
 */
public class GodModeDetector {

	private static final String ACTIONS = "uuddlrlrba";

	/**
	 * Holds at most as many letters as the target sequence, dropping the oldest first.
	 */
	private final StringBuilder actions = new StringBuilder();
	private final Set<GodModeListener> listeners = new HashSet<GodModeListener>();

	private float startX;
	private float startY;

	private boolean active;

	public GodModeDetector(BaseApplicationProperties properties) {
		active = properties.DEBUG;
	}

	public void addListener(GodModeListener listener) {
		listeners.add(listener);
	}

	private void handleAction(final char action) {
		// With the ten-letter target, an eleventh letter makes the length 11, so the first one is
		// removed.
		if (actions.append(action).length() > ACTIONS.length()) {
			actions.deleteCharAt(0);
		}

		if (actions.toString().equals(ACTIONS)) {
			// Each full match toggles, so entering the sequence twice restores the original state.
			active = !active;
			for (GodModeListener listener : listeners) {
				listener.onChange(active);
			}
		}
	}

	public void handleEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				handleAction('b');
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				handleAction('a');
				break;

			default:
				break;
			}
		}
	}

	public void handleEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			final float dx = event.getX() - startX;
			final float dy = event.getY() - startY;

			char action;
			// The larger axis wins; a tie counts as vertical, so a tap with no movement yields
			// 'u'.
			if (Math.abs(dx) > Math.abs(dy)) {
				action = dx > 0 ? 'r' : 'l';
			} else {
				action = dy > 0 ? 'd' : 'u';
			}

			handleAction(action);
			break;

		default:
			break;
		}
	}

	public boolean isActive() {
		return active;
	}

	public void removeListener(GodModeListener listener) {
		listeners.remove(listener);
	}
}
