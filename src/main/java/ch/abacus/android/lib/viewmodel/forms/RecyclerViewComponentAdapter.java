package ch.abacus.android.lib.viewmodel.forms;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.List;

/**
 * Binds a RecyclerView to a value the form keeps; a List value becomes the data of its
 * RecyclerViewAdapter, any other value leaves the adapter's data as it is.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RecyclerViewComponentAdapter extends ComponentAdapter<RecyclerView, Object> {
    private Object value;

    public RecyclerViewComponentAdapter(RecyclerView component) {
        super(component);
    }

    @Override
    public void setListAdapter(Object listAdapter) {
        component.setAdapter((RecyclerView.Adapter) listAdapter);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected void applyValue(Object value) {
        this.value = value;
        if (value instanceof List && component.getAdapter() instanceof RecyclerViewAdapter) {
            ((RecyclerViewAdapter) component.getAdapter()).setDataByRef((List) value);
        }
    }
}
