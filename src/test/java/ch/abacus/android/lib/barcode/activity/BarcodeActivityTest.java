/*
 * Drives BarcodeActivity through its two exits. A decoded barcode finishes it with RESULT_OK and
 * the code in EXTRA_BARCODE; a refused camera permission finishes it with RESULT_CANCELED.
 */
package ch.abacus.android.lib.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {

    @Test
    public void returnsTheScannedBarcode() {
        // setup() runs the activity through create, start and resume before the scan result
        // arrives.
        ActivityController<BarcodeActivity> controller = Robolectric.buildActivity(BarcodeActivity.class).setup();
        BarcodeActivity activity = controller.get();

        // Calls the scan callback directly, standing in for a camera decode.
        activity.onBarcode("7610000000001");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7610000000001", shadowOf(activity).getResultIntent().getStringExtra(BarcodeActivity.EXTRA_BARCODE));
    }

    @Test
    public void closesWithoutResultWhenTheCameraIsRefused() {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();

        // Answers request code 1 with CAMERA denied.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        // No result was set, so Robolectric reports the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
