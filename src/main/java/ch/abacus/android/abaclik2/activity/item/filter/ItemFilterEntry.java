package ch.abacus.android.abaclik2.activity.item.filter;

import android.content.Context;

import androidx.annotation.StringRes;

import ch.abacus.android.abaclik2.manager.ItemManager;

/**
 * A named item filter as offered in the drawer: icon, label, the filter and the list mode flags to
 * open its items with.
 */
public class ItemFilterEntry {
    private final Object icon;
    @StringRes
    private final int label;
    private final ItemFilter filter;
    private final int flags;

    public ItemFilterEntry(Object icon, @StringRes int label, ItemFilter filter, int flags) {
        this.icon = icon;
        this.label = label;
        this.filter = filter;
        this.flags = flags;
    }

    public Object getIcon() {
        return icon;
    }

    public CharSequence getLabel(Context context) {
        return context.getText(label);
    }

    public ItemFilter getFilter() {
        return filter;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The number of items the filter matches.
     */
    public long getCount(ItemManager itemManager) {
        return itemManager.getItemCount(filter, null);
    }
}
