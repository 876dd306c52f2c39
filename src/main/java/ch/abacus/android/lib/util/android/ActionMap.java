package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of an options menu, in order; each gets the menu item id {@code Menu.FIRST + index}.
 */
public class ActionMap {

	private final List<Action> actions = new ArrayList<>();

	public Action appendAction(Action action) {
		actions.add(action);
		return action;
	}

	public Action appendAction(@Nullable @DrawableRes Integer icon, @StringRes int label, Runnable runnable) {
		return appendAction(new Action(icon, label, runnable));
	}

	public void clear() {
		actions.clear();
	}

	/**
	 * Adds a menu item for every action.
	 *
	 * @param context      context whose theme resolves iconTintAttr
	 * @param iconTint     the icons' tint, or null to take it from iconTintAttr
	 * @param iconTintAttr a colour attribute for the icons' tint, 0 for none
	 * @param menu         the menu
	 */
	public void addEntriesToMenu(Context context, @Nullable ColorStateList iconTint, @AttrRes int iconTintAttr, Menu menu) {
		if (iconTint == null && iconTintAttr != 0) {
			final TypedArray a = context.obtainStyledAttributes(new int[]{iconTintAttr});
			iconTint = a.getColorStateList(0);
			a.recycle();
		}
		for (int i = 0; i < actions.size(); i++) {
			final Action action = actions.get(i);
			final MenuItem item = menu.add(Menu.NONE, Menu.FIRST + i, i, action.getLabel(context));
			if (action.getIcon() != null && action.getIcon() != 0) {
				Drawable icon = ContextCompat.getDrawable(context, action.getIcon());
				if (icon instanceof GradientDrawable) {
					// a placeholder shape (the art is missing) would hide the title beside it on a phone's toolbar
					icon = null;
				}
				if (icon != null && iconTint != null) {
					icon = DrawableCompat.wrap(icon.mutate());
					DrawableCompat.setTintList(icon, iconTint);
				}
				item.setIcon(icon);
			}
			item.setShowAsAction(action.isAlwaysVisible() ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	/**
	 * Runs the action of a menu item added by {@link #addEntriesToMenu}.
	 *
	 * @return whether the id belonged to an action
	 */
	public boolean invokeAction(Activity activity, int itemId) {
		final int index = itemId - Menu.FIRST;
		if (index < 0 || index >= actions.size()) {
			return false;
		}
		Action.invoke(activity, actions.get(index));
		return true;
	}
}
