/*
 * Lets the user choose two barcodes, one for pause and one for stop, by scanning or clearing them,
 * and keeps them in preferences. Each value lives in a field that is mirrored into a text view.
 * onResume fills a field from preferences only while it is null, and onPause writes both fields
 * back. Scan results arrive through annotated handlers that are chosen by request code.
 */
package ch.abacus.android.abaclik2.activity.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class BarcodePreferencesActivity extends AbaCliKActivity {

    @BindView(R.id.barcodeForPause) TextView barcodeForPause;
    @BindView(R.id.barcodeForPauseSlider) LayerSliderLayout barcodeForPauseSlider;

    @BindView(R.id.barcodeForStop) TextView barcodeForStop;
    @BindView(R.id.barcodeForStopSlider) LayerSliderLayout barcodeForStopSlider;

    /**
     * These request codes tell the two scan results apart, because both requests launch the same
     * scanner.
     */
    private static final int REQUEST_BARCODE_FOR_PAUSE = 0;
    private static final int REQUEST_BARCODE_FOR_STOP = 1;

    private String barcodeForPauseValue;

    private String barcodeForStopValue;

    /**
     * Keeps the label and the stored value in step: null shows the no-barcode text, but the field
     * stays null.
     */
    public void assignBarCodeForPause(String barcodeForPause) {
        this.barcodeForPause.setText(barcodeForPause != null ? barcodeForPause : getString(R.string.no_barcode));

        this.barcodeForPauseValue = barcodeForPause;
    }

    public void assignBarcodeForStop(String barcodeForStop) {
        this.barcodeForStop.setText(barcodeForStop != null ? barcodeForStop : getString(R.string.no_barcode));

        this.barcodeForStopValue = barcodeForStop;
    }

    @OnClick(R.id.clearBarcodeForPause)
    void onClearBarcodeForPause() {
        assignBarCodeForPause(null);
        barcodeForPauseSlider.close();
    }

    @OnClick(R.id.clearBarcodeForStop)
    void onClearBarcodeForStop() {
        assignBarcodeForStop(null);
        barcodeForStopSlider.close();
    }

    @OnClick(R.id.barcodeForPauseSlider)
    void onClickBarcodeForPause() {
        startActivityForResult(new Intent(this, BarcodeActivity.class), REQUEST_BARCODE_FOR_PAUSE);
    }

    @OnClick(R.id.barcodeForStopSlider)
    void onClickBarcodeForStop() {
        startActivityForResult(new Intent(this, BarcodeActivity.class), REQUEST_BARCODE_FOR_STOP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value that is already set, such as a scan result, is not overwritten by the stored
        // preference.
        if (barcodeForPauseValue == null) {
            assignBarCodeForPause(preferenceManager.getString(R.string.pref_key_barcode_for_pause, null));
        }

        if (barcodeForStopValue == null) {
            assignBarcodeForStop(preferenceManager.getString(R.string.pref_key_barcode_for_stop, null));
        }
    }

    @Override
    protected void onPause() {
        // Both values are saved on every pause, including when the scanner is launched, and null
        // values are passed on as they are.
        preferenceManager.putString(R.string.pref_key_barcode_for_pause, barcodeForPauseValue);
        preferenceManager.putString(R.string.pref_key_barcode_for_stop, barcodeForStopValue);
        super.onPause();
    }

    @OnActivityResult(REQUEST_BARCODE_FOR_PAUSE)
    public void onScannedBarcodeForPause(int resultCode, Intent data) {
        // A cancelled scan, or a result without a barcode extra, keeps the previous value.
        if (resultCode != RESULT_OK) {
            return;
        }

        String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode != null) {
            assignBarCodeForPause(barcode);
        }
    }

    @OnActivityResult(REQUEST_BARCODE_FOR_STOP)
    public void onScannedBarcodeForStop(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        String barcode = data.getStringExtra(BarcodeActivity.EXTRA_BARCODE);
        if (barcode != null) {
            assignBarcodeForStop(barcode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.barcode_preferences_activity;
    }
}
