package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

/**
 * Keeps the value of a component the form has no other adapter for; the view shows nothing of it.
 */
public class ValueComponentAdapter extends ComponentAdapter<View, Object> {
    private Object value;

    public ValueComponentAdapter(View component) {
        super(component);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    protected void applyValue(Object value) {
        this.value = value;
    }
}
