/*
 * The dialog shows three choices, each tied to a process id. A tap closes the dialog and passes
 * that id to the host activity, if the activity implements SelectSystemProcessListener. The view
 * is inflated with the activity's inflater and placed in a plain AlertDialog.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.abacus.android.abaclik2.databinding.DialogSelectProcessBinding;

/**
 * Lets the user choose which of the employee's data to change; the activity starts the system
 * process of that name.
 */
public class SelectSystemProcessFragment extends DialogFragment
{
    /**
     * Each of these ids is handed to onStartNewProcess unchanged.
     */
    public static final String PROCESS_CHANGE_ADDRESS = "ESS_ChangeAddress";
    public static final String PROCESS_CHANGE_MARITAL_STATE = "ESS_ChangeMaritalState";
    public static final String PROCESS_CHILD_ALLOWANCE = "ESS_ChildAllowance";

    public interface SelectSystemProcessListener
    {
        void onStartNewProcess(String id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogSelectProcessBinding binding = DialogSelectProcessBinding.inflate(requireActivity().getLayoutInflater());
        binding.processChangeAddress.setOnClickListener(v -> select(PROCESS_CHANGE_ADDRESS));
        binding.processChangeMaritalstate.setOnClickListener(v -> select(PROCESS_CHANGE_MARITAL_STATE));
        binding.processChildAllowance.setOnClickListener(v -> select(PROCESS_CHILD_ALLOWANCE));
        // The dialog has no buttons; it closes through a choice or the usual dismiss gestures.
        return new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
    }

    private void select(String processId)
    {
        dismiss();
        // When the host activity does not implement the listener, the choice is dropped.
        if (getActivity() instanceof SelectSystemProcessListener)
        {
            ((SelectSystemProcessListener) getActivity()).onStartNewProcess(processId);
        }
    }
}
