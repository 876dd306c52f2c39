package ch.abacus.docscan.ux.camera;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The camera screen in QR/ESR mode starts CameraX (the host has no camera: no frame reaches the analyser). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * CameraX starts on its own threads and would outlive the test: it is shut down here, so that no start-up is left
     * to finish (or to be collected unfinished) in the test that runs next.
     */
    @After
    public void shutDownCameraX() throws Exception {
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get(30, TimeUnit.SECONDS).shutdownAsync().get(30, TimeUnit.SECONDS);
    }

    @Test
    public void opensInQrMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.ARG_ESR_QR_ENABLED, true).putExtra("esr_mode", true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's own listener on CameraX's start-up runs here, in this test.
        ProcessCameraProvider.getInstance(app).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());
    }
}
