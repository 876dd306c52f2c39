package ch.abacus.android.lib.viewmodel.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.annotation.InjectContent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A view holder whose layout is named by the InjectContent annotation of its class. The adapter
 * hands it the element and the listener registered for its class before each bind.
 */
public abstract class InjectedViewHolder<T, L> extends RecyclerView.ViewHolder {
    private T item;
    private L listener;

    public InjectedViewHolder(View itemView) {
        super(itemView);
    }

    public T getItem() {
        return item;
    }

    public L getListener() {
        return listener;
    }

    void attach(T item, L listener) {
        this.item = item;
        this.listener = listener;
    }

    public abstract void bind(T item, int position);

    /**
     * Called when the holder's view is recycled.
     */
    public void recycle() {
        this.item = null;
    }

    /**
     * Updates the bound view from state outside the element. Does nothing unless overridden.
     */
    public void refresh() {
    }

    /**
     * Inflates the layout named by the class's InjectContent annotation into the parent and
     * constructs the holder. A non-static inner holder class gets the owner as enclosing instance.
     */
    public static <H> H create(Class<H> holderClass, Object owner, ViewGroup parent) {
        final InjectContent content = findContent(holderClass);
        if (content == null) {
            throw new IllegalArgumentException(holderClass + " has no @InjectContent layout");
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(content.value(), parent, false);
        return instantiate(holderClass, owner, view);
    }

    static InjectContent findContent(Class<?> holderClass) {
        for (Class<?> c = holderClass; c != null; c = c.getSuperclass()) {
            final InjectContent content = c.getAnnotation(InjectContent.class);
            if (content != null) {
                return content;
            }
        }
        return null;
    }

    public static <H> H instantiate(Class<H> holderClass, Object owner, View view) {
        try {
            for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
                final Class<?>[] types = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (types.length == 1 && types[0].isInstance(view)) {
                    return holderClass.cast(constructor.newInstance(view));
                }
                if (types.length == 2 && types[0].isInstance(owner) && types[1].isInstance(view)) {
                    return holderClass.cast(constructor.newInstance(owner, view));
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        throw new IllegalArgumentException(holderClass + " has no (View) constructor for " + owner);
    }
}
