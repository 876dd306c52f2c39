package ch.abacus.docscan.ux.camera;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera screen in QR/ESR mode starts CameraX (the host has no camera: no frame reaches the analyser). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void opensInQrMode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.ARG_ESR_QR_ENABLED, true).putExtra("esr_mode", true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());
    }
}
