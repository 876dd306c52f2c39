package ch.abacus.android.abaclik2.dialog;

/**
 * Implemented by the activity that shows a {@link SwitchBarcodeDialogFragment}: told the scanned
 * barcode when the user chooses to switch to a new item for it.
 */
public interface SwitchBarcodeListener {

    void onSwitchBarcode(String barcode);
}
