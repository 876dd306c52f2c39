/*
 * Runs the scan screen under Robolectric with Koin set up for the test. One test serves a drawn
 * receipt PNG through a content URI and polls the Pipeline from Koin until the page is processed,
 * expecting the amount 18.40. The other test checks that recreating the screen does not launch the
 * camera screen a second time.
 */
package ch.abacus.docscan.ux.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.di.DocscanLifecycleKt;
import ch.abacus.docscan.pipeline.Pipeline;
import ch.abacus.docscan.ux.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The scan screen opened with a receipt image: the page runs through the pipeline and gets its
 * amount (text recognition by tesseract, when the machine has it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /**
     * Set only when this test started Koin, so stopKoin leaves a context that was already running
     * as it is.
     */
    private boolean koinStarted;

    @Before
    public void startKoin() {
        if (KoinContextHandler.INSTANCE.getOrNull() == null) {
            DocscanLifecycleKt.initializeKoin((Application) ApplicationProvider.getApplicationContext());
            koinStarted = true;
        }
    }

    @After
    public void stopKoin() {
        if (koinStarted) DocscanLifecycleKt.shutdownKoin();
    }

    private static byte[] receiptImage() {
        // An 800x300 white bitmap gets two text lines in the paint's default black; the second
        // line holds the amount the test looks for.
        Bitmap bitmap = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setAntiAlias(true);
        canvas.drawText("Kiosk Zentrum", 40, 80, paint);
        canvas.drawText("TOTAL CHF 18.40", 40, 200, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void openedReceiptImageGetsItsAmount() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Uri uri = Uri.parse("content://receipts/receipt.png");
        byte[] image = receiptImage();
        // The supplier builds a new stream on every call, so the URI can be opened more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        Intent intent = ScanActivity.Companion.createIntent(app, null, ScanActivity.DEFAULT_PICKER_CAMERA,
                uri.toString(), false, false, false, false);

        Robolectric.buildActivity(ScanActivity.class, intent).setup();
        Pipeline pipeline = KoinJavaComponent.get(Pipeline.class);
        long end = System.currentTimeMillis() + 60_000;
        Pipeline.State state;
        // Each round idles the main looper and sleeps 20 ms so that posted and background work can
        // progress. The loop ends once a state exists that is not active and whose page is
        // processed, and the assertion fails after 60 s.
        do {
            assertTrue("pipeline finished in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            state = pipeline.getCurrentState().getValue();
        } while (state == null || state.getActive() || !state.getScanPage().getProcessingComplete());

        assertEquals("18.40", state.getScanPage().getScanResult().getAmount());
    }

    @Test
    public void rotationDoesNotStartTheCameraAgain() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = ScanActivity.Companion.createIntent(app, null, ScanActivity.DEFAULT_PICKER_CAMERA,
                null, false, false, false, false);

        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // getNextStartedActivity also removes that intent from Robolectric's list, so the check
        // after recreate sees only starts made since then.
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // recreate destroys and rebuilds the activity as a configuration change such as a rotation
        // does.
        scan.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
