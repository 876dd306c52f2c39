/*
 * Keeps the single item of an item view, the listeners handed to view holders by holder class, and
 * a list of observers. The item, nullable and listener setters all end in setItem, so observers
 * hear of every change and can rebind. bindViewHolder attaches the item and its class's listener
 * before binding.
 */
package ch.abacus.android.lib.viewmodel.itemview;

import android.content.Context;
import android.view.ViewGroup;

import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the single item an ItemView shows and creates the view holder that shows it. Observers
 * hear of every change of the item.
 */
public class ItemViewAdapter<T> {

    public interface OnItemChangedListener<T> {
        void onItemChanged(ItemViewAdapter<T> adapter, T item);
    }

    private final Context context;
    private final Class<? extends ButterKnifeItemViewHolder> holderClass;
    /**
     * Keyed by holder class; bindViewHolder looks up the holder's exact runtime class, so a
     * listener stored under a superclass is not found.
     */
    private final Map<Class<?>, Object> listeners = new HashMap<>();
    /**
     * Copy-on-write lets an observer add or remove observers while being notified without
     * disturbing the running loop.
     */
    private final CopyOnWriteArrayList<OnItemChangedListener<T>> observers = new CopyOnWriteArrayList<>();
    private T item;
    private boolean nullable = true;

    public ItemViewAdapter(Context context, Class<? extends ButterKnifeItemViewHolder> holderClass) {
        this.context = context;
        this.holderClass = holderClass;
    }

    public Context getContext() {
        return context;
    }

    public T getItem() {
        return item;
    }

    /**
     * Sets the shown item and tells the observers.
     */
    public void setItem(T item) {
        this.item = item;
        for (OnItemChangedListener<T> observer : observers) {
            observer.onItemChanged(this, item);
        }
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Whether the item may be cleared; observers are told so they can rebind.
     */
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
        // Re-sends the same item so observers rebind with the new flag.
        setItem(item);
    }

    public void setViewHolderListener(Class<?> holderClass, Object listener) {
        listeners.put(holderClass, listener);
        // Re-sends the item so bound holders can pick up the new listener.
        setItem(item);
    }

    @SuppressWarnings("unchecked")
    public <L> L getViewHolderListener(Class<?> holderClass) {
        return (L) listeners.get(holderClass);
    }

    public void addOnItemChangedListener(OnItemChangedListener<T> listener) {
        // Adding the same observer twice keeps one entry, so it is told once per change.
        observers.addIfAbsent(listener);
    }

    public void removeOnItemChangedListener(OnItemChangedListener<T> listener) {
        observers.remove(listener);
    }

    public ButterKnifeItemViewHolder createViewHolder(ViewGroup parent) {
        // Passes this adapter as owner, which a non-static inner holder class receives as its
        // enclosing instance.
        return InjectedViewHolder.create(holderClass, this, parent);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(ButterKnifeItemViewHolder holder) {
        holder.attach(item, listeners.get(holder.getClass()));
        holder.bind(item);
    }
}
