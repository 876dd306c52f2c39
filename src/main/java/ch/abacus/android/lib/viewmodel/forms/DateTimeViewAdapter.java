package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

import ch.abacus.android.lib.widget.AbstractDateTimeView;

import java.util.Date;

/**
 * Binds a date and time view (also inside an InputLayout) to a Date. A date picked by the user
 * is shown and reported as one change.
 */
public class DateTimeViewAdapter extends ComponentAdapter<View, Date> {
    private final AbstractDateTimeView dateTimeView;

    public DateTimeViewAdapter(View component) {
        super(component);
        dateTimeView = (AbstractDateTimeView) getInputView();
        dateTimeView.setOnDateTimeChangedListener(new AbstractDateTimeView.OnDateTimeChangedListener() {
            @Override
            public void onPickDialogFinished() {
                dateTimeView.setDate(dateTimeView.getDate());
                notifyValueChangedOnce();
            }
        });
    }

    @Override
    public Date getValue() {
        return dateTimeView.getDate();
    }

    @Override
    protected void applyValue(Date value) {
        dateTimeView.setDate(value);
    }
}
