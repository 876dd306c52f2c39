/*
 * Connects a form component to an ItemView: the form reads and writes its value as the view's
 * item, and item changes reported by the attached adapter become value-change notifications.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.ItemView;

/**
 * Binds an ItemView (also inside an InputLayout) to the item of its ItemViewAdapter. Every
 * change of the adapter's item that the form did not make is the user's.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ItemViewComponentAdapter extends ComponentAdapter<View, Object> implements ItemViewAdapter.OnItemChangedListener {
    private final ItemView itemView;

    public ItemViewComponentAdapter(View component) {
        super(component);
        // The cast requires the input view to be an ItemView; any other view throws
        // ClassCastException here.
        itemView = (ItemView) getInputView();
    }

    @Override
    public void setListAdapter(Object listAdapter) {
        // Detaching from the old adapter first stops a replaced adapter from still notifying this
        // component.
        if (itemView.getAdapter() != null) {
            itemView.getAdapter().removeOnItemChangedListener(this);
        }
        final ItemViewAdapter adapter = (ItemViewAdapter) listAdapter;
        // The new adapter takes the component's current nullability before the view receives it.
        adapter.setNullable(isNullable());
        itemView.setAdapter(adapter);
        adapter.addOnItemChangedListener(this);
    }

    @Override
    public void onItemChanged(ItemViewAdapter adapter, Object item) {
        notifyValueChangedOnce();
    }

    @Override
    public Object getValue() {
        return itemView.getItem();
    }

    @Override
    protected void applyValue(Object value) {
        itemView.setItem(value);
    }

    @Override
    public void setNullable(final boolean nullable) {
        super.setNullable(nullable);
        // The adapter is touched only when its nullability differs, so repeating the current value
        // changes nothing beyond the superclass.
        if (itemView.getAdapter() != null && itemView.getAdapter().isNullable() != nullable) {
            runQuietly(new Runnable() {
                @Override
                public void run() {
                    itemView.getAdapter().setNullable(nullable);
                }
            });
        }
    }
}
