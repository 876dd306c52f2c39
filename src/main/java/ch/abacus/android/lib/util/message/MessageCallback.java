package ch.abacus.android.lib.util.message;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Offers actions with a message shown to the user and hears of the message being shown and dismissed.
 */
public abstract class MessageCallback {

	/**
	 * @return ids (string resources) of the actions offered with the message
	 */
	public int[] getActions() {
		return new int[0];
	}

	public CharSequence getActionLabel(Context context, @StringRes int actionId) {
		return context.getText(actionId);
	}

	/**
	 * @return whether the action was handled
	 */
	public boolean onActionClicked(Activity activity, @StringRes int actionId) {
		return false;
	}

	public void onShown() {
	}

	public void onDismissed() {
	}
}
