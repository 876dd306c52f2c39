/*
 * Hosts one item view made by an ItemViewAdapter and keeps it bound. setAdapter swaps the old
 * adapter's listener and view for the new ones, and onItemChanged rebinds the holder whenever the
 * adapter reports a new item. getItem and setItem go through the adapter, so with none set they
 * return null and do nothing.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;

/**
 * Shows the item of its ItemViewAdapter through the adapter's view holder, and rebinds whenever
 * the item changes.
 */
public class ItemView<T> extends FrameLayout implements ItemViewAdapter.OnItemChangedListener<T> {
    private ItemViewAdapter<T> adapter;
    private ButterKnifeItemViewHolder holder;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * The old adapter stops notifying before its view is removed; the new holder is created,
     * added, registered and bound before it takes this view's enabled state.
     */
    public void setAdapter(ItemViewAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.removeOnItemChangedListener(this);
        }
        if (holder != null) {
            removeView(holder.itemView);
            holder = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            holder = adapter.createViewHolder(this);
            addView(holder.itemView);
            adapter.addOnItemChangedListener(this);
            adapter.bindViewHolder(holder);
            holder.itemView.setEnabled(isEnabled());
        }
    }

    public T getItem() {
        return adapter != null ? adapter.getItem() : null;
    }

    public void setItem(T item) {
        if (adapter != null) {
            adapter.setItem(item);
        }
    }

    @Override
    public void onItemChanged(ItemViewAdapter<T> adapter, T item) {
        // A change reported with no holder is ignored; the holder is bound by the adapter passed
        // in.
        if (holder != null) {
            adapter.bindViewHolder(holder);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
