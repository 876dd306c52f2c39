/*
 * Adapts a list of radio choices to a spinner and, when registered as that spinner's selection
 * listener, remembers the picked choice so a form can read it through getSelectedValue.
 * getPosition finds the index of a stored value so the caller can preselect it in the spinner.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataRadioValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The choices of a radio field for a spinner, by display name; it follows the spinner's selection.
 */
public class ProcessDataRadioValueAdapter extends ArrayAdapter<ProcessDataRadioValue> implements AdapterView.OnItemSelectedListener
{
    /**
     * Only changed by the listener callbacks: null until the spinner reports a selection, and
     * again when it reports none.
     */
    private ProcessDataRadioValue m_SelectedValue;

    public ProcessDataRadioValueAdapter(Activity activity, List<ProcessDataRadioValue> radioValues)
    {
        // A null list becomes an empty one, so the spinner shows no choices instead of the adapter
        // failing.
        super(activity, android.R.layout.simple_spinner_item, radioValues == null ? new ArrayList<>() : radioValues);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public ProcessDataRadioValue getSelectedValue()
    {
        return m_SelectedValue;
    }

    /**
     * @return the position of the choice with that value, or {@link AdapterView#INVALID_POSITION}
     */
    public int getPosition(String value)
    {
        for (int i = 0; i < getCount(); i++)
        {
            // Objects.equals also matches a null value with a choice whose Value is null; the
            // first match wins.
            if (Objects.equals(getItem(i).Value, value))
            {
                return i;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        m_SelectedValue = getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        m_SelectedValue = null;
    }
}
