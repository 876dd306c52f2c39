package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

/**
 * A ButterKnife view holder without listener that remembers the view type it was created for.
 */
public abstract class SimpleButterKnifeViewHolder<T> extends ButterKnifeViewHolder<T, Void> {
    private final int viewType;

    public SimpleButterKnifeViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
