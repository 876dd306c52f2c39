/*
 * Forwards list item clicks and long clicks to the given ListActivity, which routes them by its
 * mode.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.view.View;

import ch.abacus.android.lib.viewmodel.ListItemActionListener;

public class ListActivityItemActionListener<Item> implements ListItemActionListener<Item> {
    private final ListActivity<Item> listActivity;
	public ListActivityItemActionListener(ListActivity<Item> listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onClick(View view, Item item) {
        this.listActivity.itemClicked(view, item);
    }

    @Override
    public boolean onLongClick(View view, Item item) {
        // True only when the activity showed a popup of item actions.
        return this.listActivity.itemLongClicked(view, item);
    }

}
