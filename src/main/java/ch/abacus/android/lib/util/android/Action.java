package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * Something the user can do, shown with an icon and a label: it runs a Runnable or starts an Intent.
 */
public class Action {

	@DrawableRes
	private final Integer icon;
	@StringRes
	private final int label;
	private final Object action;
	private boolean alwaysVisible;

	public Action(@Nullable @DrawableRes Integer icon, @StringRes int label, Runnable action) {
		this.icon = icon;
		this.label = label;
		this.action = action;
	}

	public Action(@Nullable @DrawableRes Integer icon, @StringRes int label, Intent action) {
		this.icon = icon;
		this.label = label;
		this.action = action;
	}

	@Nullable
	public Integer getIcon() {
		return icon;
	}

	@StringRes
	public int getLabelId() {
		return label;
	}

	public String getLabel(Context context) {
		return context.getString(label);
	}

	/**
	 * @return the Runnable or Intent, or null
	 */
	@Nullable
	public Object getAction() {
		return action;
	}

	public boolean isAlwaysVisible() {
		return alwaysVisible;
	}

	/**
	 * @param alwaysVisible whether a menu shows the action in the app bar rather than only if there is room
	 */
	public void setAlwaysVisible(boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;
	}

	public static void invoke(Activity activity, Action action) {
		if (action.action instanceof Runnable) {
			((Runnable) action.action).run();
		} else if (action.action instanceof Intent) {
			activity.startActivity((Intent) action.action);
		}
	}

	public static void invoke(Fragment fragment, Action action) {
		if (action.action instanceof Runnable) {
			((Runnable) action.action).run();
		} else if (action.action instanceof Intent) {
			fragment.startActivity((Intent) action.action);
		}
	}
}
