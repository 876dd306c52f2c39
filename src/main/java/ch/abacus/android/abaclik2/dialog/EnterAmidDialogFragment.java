/*
 * Lets the user type an AMID and checks it before allowing a connection. Each text change that
 * reaches the full AMID length hands the value to the host's onCheckAmid together with a callback.
 * That callback shows a status icon and error text, and enables the connect button and keyboard
 * shortcut only for status 1; shorter input resets all of that. Connect passes the typed AMID to
 * onSetAmid and dismisses, and the Done or Enter key goes the same way through the button.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AmidConverter;

public class EnterAmidDialogFragment extends AppCompatDialogFragment {

    /**
     * Set from the check callback and cleared when the AMID is incomplete. It gates the keyboard
     * Done/Enter shortcut in onEditAmid.
     */
    private boolean readyToConnect = false;

    private EnterAmidDialogListener listener;

    @BindView(R.id.button_connect)
    Button buttonConnect;
    @BindView(R.id.edit_amid)
    EditText editAmid;
    @BindView(R.id.txt_api_version_error)
    TextView txtApiVersionError;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement EnterAmidDialogListener; otherwise this cast throws
        // ClassCastException on attach.
        listener = (EnterAmidDialogListener)context;
    }

    @OnTextChanged(R.id.edit_amid)
    void onChangeAmid(CharSequence s) {
        // The length filter stops input from growing past AMID_LENGTH, so every other length that
        // arrives here is shorter and takes the reset branch.
        if (s.length() == AmidConverter.AMID_LENGTH) {
            listener.onCheckAmid(s.toString(), status -> {
                // A null result becomes -2 and is reported as a failed server connection. The
                // switch below also covers the codes CheckAmidTask returns: 1 supported, -1 no
                // supported API version, 0 invalid server.
                status = status != null ? status : -2;

                readyToConnect = status == 1;

                // The valid or invalid icon is drawn at the end of the field; for example, status
                // -1 gives the invalid icon plus the minimum-server-version message.
                editAmid.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(editAmid.getContext(), status == 1 ? R.drawable.ic_edit_status_valid : R.drawable.ic_edit_status_invalid), null);

                switch (status) {
                    case -2: txtApiVersionError.setText(getString(R.string.error_server_connection_failed)); break;
                    case -1: txtApiVersionError.setText(getString(R.string.error_min_server_version)); break;
                    case 0: txtApiVersionError.setText(getString(R.string.error_invalid_server)); break;
                    default: txtApiVersionError.setText(""); break;
                }
                txtApiVersionError.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
                buttonConnect.setEnabled(status == 1);
            });
        } else {
            readyToConnect = false;
            // Clearing the compound drawables removes the status icon left by an earlier check.
            editAmid.setCompoundDrawables(null, null, null, null);
            txtApiVersionError.setVisibility(View.GONE);
            buttonConnect.setEnabled(false);
        }
    }

    @OnClick(R.id.button_cancel)
    public void onClickButtonCancel() {
        dismiss();
    }

    @OnClick(R.id.button_connect)
    public void onClickButtonConnect() {
        listener.onSetAmid(editAmid.getText().toString());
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
        dialog.setContentView(R.layout.dialog_enter_amid);
        ButterKnife.bind(this, dialog);
        // Focus together with SOFT_INPUT_STATE_VISIBLE brings up the keyboard on the AMID field
        // when the dialog opens.
        editAmid.requestFocus();
        // AllCaps upper-cases typed letters and LengthFilter caps the text at AMID_LENGTH
        // characters.
        editAmid.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(AmidConverter.AMID_LENGTH)
        });

        return dialog;
    }

    @OnEditorAction(R.id.edit_amid)
    boolean onEditAmid(int actionId, KeyEvent event) {
        boolean handled = false;

        // The Done action and a hardware Enter key-down both count only when the last check
        // returned 1; returning false otherwise leaves the action to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && readyToConnect) {
            handled = true;
        } else if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && readyToConnect) {
            handled = true;
        }

        if (handled) {
            // callOnClick runs the connect button's listener, so the shortcut takes the same
            // onClickButtonConnect path as a tap.
            buttonConnect.callOnClick();
        }

        return handled;
    }
}
