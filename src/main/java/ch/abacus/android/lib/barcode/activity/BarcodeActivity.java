/*
 * Hosts a scanner view that decodes one barcode. The result starts as canceled, and only a
 * successful decode replaces it with OK and the text. The camera runs only between onResume and
 * onPause, and only once permission is granted. A denied request closes the activity.
 */
package ch.abacus.android.lib.barcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * Scans one barcode with the camera and returns its text in EXTRA_BARCODE. Without camera
 * permission, or when the user goes back, the result is RESULT_CANCELED.
 */
public class BarcodeActivity extends AppCompatActivity {
    public static final String EXTRA_BARCODE = BarcodeActivity.class.getName() + ".EXTRA_BARCODE";
    private static final int REQUEST_CAMERA = 1;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // Set before scanning so that any exit other than a decode, such as going back or a denied
        // permission, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        // decodeSingle delivers one result and then stops, so onBarcode runs once per scan.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onBarcode(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /**
     * Returns the scanned text to the caller and closes the scanner.
     */
    protected void onBarcode(String barcode) {
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, barcode));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the request is made again on each resume; the system dialog pauses
        // the activity, so the resume after a grant starts the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array means the request was interrupted, and it is treated like a denial;
        // finish then keeps the preset RESULT_CANCELED.
        if (requestCode == REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }
}
