package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.DialogSwitchBarcodeBinding;

/**
 * Asks whether a barcode scanned on an item that already has one starts a new item for it. "Yes"
 * hands the barcode (argument KEY_BARCODE) to the activity's SwitchBarcodeListener; "No" keeps
 * the current item.
 */
public class SwitchBarcodeDialogFragment extends AppCompatDialogFragment {

    public static final String KEY_BARCODE = "barcode";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.switch_barcode_title);
        DialogSwitchBarcodeBinding binding = DialogSwitchBarcodeBinding.inflate(getLayoutInflater());
        dialog.setContentView(binding.getRoot());
        binding.buttonSwitchNo.setOnClickListener(v -> dismiss());
        binding.buttonSwitchYes.setOnClickListener(v -> {
            String barcode = getArguments() != null ? getArguments().getString(KEY_BARCODE) : null;
            if (barcode != null && getActivity() instanceof SwitchBarcodeListener) {
                ((SwitchBarcodeListener) getActivity()).onSwitchBarcode(barcode);
            }
            dismiss();
        });
        return dialog;
    }
}
