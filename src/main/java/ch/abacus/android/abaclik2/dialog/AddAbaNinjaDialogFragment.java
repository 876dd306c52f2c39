/*
 * Shows a title-less dialog with three buttons and reports the user's choice to the hosting
 * Activity through AddAbaNinjaDialogListener. onCreateDialog inflates the layout and binds the
 * button fields and click handlers. Each option's click handler then forwards to the listener and
 * closes the dialog, while cancel only closes it.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;

public class AddAbaNinjaDialogFragment extends AppCompatDialogFragment {

    private AddAbaNinjaDialogListener listener;

    @BindView(R.id.button_create_company)
    Button buttonCreateCompany;
    @BindView(R.id.button_existing_account)
    Button buttonExistingAccount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement AddAbaNinjaDialogListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (AddAbaNinjaDialogListener)context;
    }

    @OnClick(R.id.button_cancel)
    public void onClickButtonCancel() {
        dismiss();
    }

    @OnClick(R.id.button_create_company)
    public void onClickButtonConnect() {
        listener.onCreateCompanyClicked();
        dismiss();
    }

    @OnClick(R.id.button_existing_account)
    public void onClickButtonExistingAccount() {
        listener.onExistingAccountClicked();
        dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.setContentView(R.layout.dialog_add_abaninja);
        // Binding must follow setContentView, because it looks up the buttons in the dialog's view
        // tree and installs the click handlers on the views it finds.
        ButterKnife.bind(this, dialog);

        return dialog;
    }
}
