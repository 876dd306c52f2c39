package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.List;

/**
 * Binds a RecyclerView (the component or the first one inside it) to a value the form keeps; a List value becomes the data of its
 * RecyclerViewAdapter, any other value leaves the adapter's data as it is.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RecyclerViewComponentAdapter extends ComponentAdapter<View, Object> {
    private final RecyclerView list;
    private Object value;

    /**
     * @param component the bound view
     * @param list      the list inside it, or the component itself
     */
    public RecyclerViewComponentAdapter(View component, RecyclerView list) {
        super(component);
        this.list = list;
    }

    @Override
    public void setListAdapter(Object listAdapter) {
        // an adapter the owner set on the list before binding (and keeps filling) stays
        if (list.getAdapter() == null) list.setAdapter((RecyclerView.Adapter) listAdapter);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected void applyValue(Object value) {
        this.value = value;
        if (value instanceof List && list.getAdapter() instanceof RecyclerViewAdapter) {
            ((RecyclerViewAdapter) list.getAdapter()).setDataByRef((List) value);
        }
    }
}
