/*
 * A RecyclerViewAdapter that registers one holder class for view type 0, the type
 * getElementViewType returns unless overridden, so every element row uses it.
 */
package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;

import java.util.Comparator;

/**
 * A recycler view adapter with one element view holder class.
 */
public class SimpleRecyclerViewAdapter<T, G> extends RecyclerViewAdapter<T, G> {

    public SimpleRecyclerViewAdapter(Context context, Comparator<? super T> idComparator,
                                     Comparator<? super T> contentComparator,
                                     Class<? extends InjectedViewHolder> elementViewHolder) {
        super(context, idComparator, contentComparator);
        setElementViewHolder(0, elementViewHolder);
    }
}
