/*
 * Keeps an AdapterView's selection and the form's value in step. getValue is the item at the
 * selected position, and applyValue selects the first item that matches a value. A user's
 * selection is reported as one change. A selection the form causes, by setting the adapter or a
 * value, comes back through the listener only after the call returns. So the expected position is
 * recorded and its callback is swallowed.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Comparator;
import java.util.Objects;

/**
 * Binds a Spinner or other AdapterView to the selected element of its adapter. The form's
 * converter tells which element shows a value.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdapterViewComponentAdapter extends ComponentAdapter<View, Object> {
    private final AdapterView adapterView;
    // Set by the form from the converter's compareA; without it, items match by equals.
    private Comparator<Object> comparator;
    // The position whose next selection callback comes from the form; INVALID_POSITION when none
    // is pending.
    private int programmaticPosition = AdapterView.INVALID_POSITION;

    public AdapterViewComponentAdapter(View component) {
        super(component);
        adapterView = (AdapterView) getInputView();
        adapterView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectionChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A loss of selection while no form selection is pending matches the
                // INVALID_POSITION marker and is not reported.
                selectionChanged(AdapterView.INVALID_POSITION);
            }
        });
    }

    void setComparator(Comparator<Object> comparator) {
        this.comparator = comparator;
    }

    private void selectionChanged(int position) {
        // The selection the form made arrives later from the layout pass; it is not the user's.
        if (position == programmaticPosition) {
            programmaticPosition = AdapterView.INVALID_POSITION;
            return;
        }
        // Any other position is the user's choice, and it replaces whatever form selection was
        // pending.
        programmaticPosition = AdapterView.INVALID_POSITION;
        notifyValueChangedOnce();
    }

    @Override
    public void setListAdapter(Object listAdapter) {
        adapterView.setAdapter((Adapter) listAdapter);
        // Setting the adapter lets the view pick its own first position; recording that position
        // swallows its callback.
        programmaticPosition = adapterView.getSelectedItemPosition();
    }

    @Override
    public Object getValue() {
        final int position = adapterView.getSelectedItemPosition();
        final Adapter adapter = adapterView.getAdapter();
        return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    @Override
    protected void applyValue(Object value) {
        final Adapter adapter = adapterView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Searches in adapter order, and only the first matching item is selected; with no match
        // the selection stays as it is.
        for (int i = 0; i < adapter.getCount(); i++) {
            final Object element = adapter.getItem(i);
            if (comparator != null ? comparator.compare(element, value) == 0 : Objects.equals(element, value)) {
                // Selecting the position already selected brings no callback. So the marker is set
                // only for a real move; otherwise the user's next pick of that same position would
                // be swallowed.
                if (adapterView.getSelectedItemPosition() != i) {
                    programmaticPosition = i;
                    adapterView.setSelection(i);
                }
                return;
            }
        }
    }
}
