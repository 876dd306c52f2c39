/*
 * Fills a process step the app cannot display with a centred text view holding the not-supported
 * message. It skips the base class's binding and resource loading entirely.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;

import com.google.gson.Gson;

/**
 * Shown for process steps the app cannot display.
 */
public class NotSupportedFragment extends BaseProcessActivityFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.error_process_step_not_supported);
        return text;
    }

    /**
     * Left empty so that neither ButterKnife binding nor loading and parsing the resource runs.
     * The factory also picks this fragment when the resource could not be read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState)
    {
    }
}
