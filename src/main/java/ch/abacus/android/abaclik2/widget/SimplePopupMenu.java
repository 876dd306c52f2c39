package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.List;

/**
 * A popup menu at an anchor view with one entry per element of a list.
 */
public abstract class SimplePopupMenu<T> {

    private final Context context;
    private final PopupMenu popupMenu;

    public SimplePopupMenu(Context context, View anchor, List<T> items) {
        this.context = context;
        popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < items.size(); i++) {
            menu.add(Menu.NONE, i, i, createLabel(items.get(i)));
        }
        popupMenu.setOnMenuItemClickListener(item -> onItemSelected(item.getItemId(), items.get(item.getItemId())));
    }

    public Context getContext() {
        return context;
    }

    /**
     * The label of an element's entry.
     */
    protected abstract String createLabel(T item);

    /**
     * Called when an entry is picked; returns whether the selection was handled.
     */
    protected abstract boolean onItemSelected(int index, T item);

    public void show() {
        popupMenu.show();
    }

    public void dismiss() {
        popupMenu.dismiss();
    }
}
