package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;

/**
 * A recycler view holder whose fields and click handlers are bound by ButterKnife when it is
 * constructed, so they can be used from the subclass constructor on.
 */
public abstract class ButterKnifeViewHolder<T, L> extends InjectedViewHolder<T, L> {
    private final Unbinder unbinder;

    public ButterKnifeViewHolder(View itemView) {
        super(itemView);
        unbinder = ButterKnife.bind(this, itemView);
    }

    protected Unbinder getUnbinder() {
        return unbinder;
    }
}
