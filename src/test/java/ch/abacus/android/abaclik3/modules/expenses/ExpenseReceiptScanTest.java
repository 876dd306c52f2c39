package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import ch.abacus.android.abaclik3.R;
import ch.abacus.docscan.pipeline.Pipeline;
import ch.abacus.docscan.ux.camera.CameraActivity;
import ch.abacus.docscan.ux.main.ScanActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scanning a receipt from the expense screen: the scanner takes a photo of a receipt, the page runs through the
 * pipeline, and the new expense opens with the amount and VAT number read from it (text recognition by
 * tesseract). The analysis and company lookup services are not there, so the expense is built from the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseReceiptScanTest {

    private static byte[] receiptPhoto() {
        Bitmap bitmap = Bitmap.createBitmap(800, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setAntiAlias(true);
        canvas.drawText("Kiosk Zentrum", 40, 80, paint);
        canvas.drawText("CHE-116.281.710 MWST", 40, 140, paint);
        canvas.drawText("TOTAL CHF 18.40", 40, 240, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void scannedReceiptOpensANewExpenseWithItsAmount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity expenses = Robolectric.buildActivity(ExpensesListActivity.class,
                ExpensesListActivity.Companion.makeIntent(app, true)).setup().get();
        Intent scan = shadowOf(expenses).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        Uri photo = Uri.parse("content://camera/receipt.png");
        byte[] image = receiptPhoto();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(image));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.CAPTURE_DATA, photo.toString()));
        Pipeline pipeline = KoinJavaComponent.get(Pipeline.class);
        await(() -> {
            Pipeline.State state = pipeline.getCurrentState().getValue();
            return state != null && !state.getActive() && state.getScanPage().getProcessingComplete();
        });
        scanner.findViewById(R.id.buttonConfirm).performClick();

        shadowOf(expenses).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent[] details = new Intent[1];
        await(() -> {
            for (Intent next; details[0] == null && (next = shadowOf(expenses).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && ExpensesDetailsActivity.class.getName().equals(next.getComponent().getClassName())) details[0] = next;
            return details[0] != null;
        });
        ExpensesDetailsActivity expense = Robolectric.buildActivity(ExpensesDetailsActivity.class, details[0]).setup().get();
        await(() -> expense.item.getMainAmount() == 1840);
        assertEquals("CHE-116.281.710", expense.item.getTaxCode());
    }
}
