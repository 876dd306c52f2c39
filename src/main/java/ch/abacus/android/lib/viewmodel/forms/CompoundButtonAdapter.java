/*
 * Binds a CompoundButton to a Boolean: getValue never returns null, and each check change is
 * reported as one user change unless it happens inside a quiet run.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Binds a check box or switch to a Boolean; null shows as unchecked.
 */
public class CompoundButtonAdapter extends ComponentAdapter<View, Boolean> {
    private final CompoundButton button;

    public CompoundButtonAdapter(View component) {
        super(component);
        button = (CompoundButton) getInputView();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifyValueChangedOnce();
            }
        });
    }

    @Override
    public Boolean getValue() {
        return button.isChecked();
    }

    @Override
    protected void applyValue(Boolean value) {
        // null and false both uncheck. setChecked calls the listener at once, inside setValue's
        // quiet run, so that change is not reported.
        button.setChecked(Boolean.TRUE.equals(value));
    }
}
