package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Holds the content view of an ItemView. Fields are bound by ButterKnife on construction; the
 * ItemViewAdapter sets the item and listener before each bind.
 */
public abstract class ButterKnifeItemViewHolder<T, L> {
    public final View itemView;
    private T item;
    private L listener;

    public ButterKnifeItemViewHolder(View itemView) {
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);
    }

    public T getItem() {
        return item;
    }

    public L getListener() {
        return listener;
    }

    public void attach(T item, L listener) {
        this.item = item;
        this.listener = listener;
    }

    /**
     * Shows the item; null when nothing is selected.
     */
    public abstract void bind(T item);
}
