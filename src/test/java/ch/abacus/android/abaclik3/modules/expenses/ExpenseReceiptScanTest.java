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
import ch.abacus.android.abaclik3.host.LocalServers;
import ch.abacus.docscan.pipeline.Pipeline;
import ch.abacus.docscan.ux.camera.CameraActivity;
import ch.abacus.docscan.ux.main.ScanActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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

    private static byte[] receiptPhoto(String total) {
        Bitmap bitmap = Bitmap.createBitmap(800, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setAntiAlias(true);
        canvas.drawText("Kiosk Zentrum", 40, 80, paint);
        canvas.drawText("CHE-116.281.710 MWST", 40, 140, paint);
        canvas.drawText(total, 40, 240, paint);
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

    /** Scans a photo of a receipt with the given total line from the expense list and opens the new expense. */
    private static ExpensesDetailsActivity scanReceipt(String total) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity expenses = Robolectric.buildActivity(ExpensesListActivity.class,
                ExpensesListActivity.Companion.makeIntent(app, true)).setup().get();
        Intent scan = shadowOf(expenses).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        Uri photo = Uri.parse("content://camera/receipt.png");
        byte[] image = receiptPhoto(total);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(image));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.CAPTURE_DATA, photo.toString()));
        Pipeline pipeline = KoinJavaComponent.get(Pipeline.class);
        await(() -> {
            Pipeline.State state = pipeline.getCurrentState().getValue();
            return state != null && !state.getActive() && state.getScanPage().getProcessingComplete();
        });
        // The screen's page, which confirming stores for the analysis, has its type once the page's database row is read back.
        await(() -> !scanner.viewModel.getScanPages().isEmpty()
                && scanner.viewModel.getScanPages().get(0).getDocumentType() == pipeline.getCurrentState().getValue().getScanPage().getDocumentType());
        scanner.findViewById(R.id.buttonConfirm).performClick();

        shadowOf(expenses).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent[] details = new Intent[1];
        await(() -> {
            for (Intent next; details[0] == null && (next = shadowOf(expenses).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && ExpensesDetailsActivity.class.getName().equals(next.getComponent().getClassName())) details[0] = next;
            return details[0] != null;
        });
        return Robolectric.buildActivity(ExpensesDetailsActivity.class, details[0]).setup().get();
    }

    @Test
    public void scannedReceiptOpensANewExpenseWithItsAmount() throws Exception {
        ExpensesDetailsActivity expense = scanReceipt("TOTAL CHF 18.40");
        await(() -> expense.item.getMainAmount() == 1840);
        assertEquals("CHE-116.281.710", expense.item.getTaxCode());
    }

    /** A total written with one decimal digit is 18.50 francs, not 1.85. */
    @Test
    public void aTotalWithOneDecimalDigitKeepsItsFrancs() throws Exception {
        ExpensesDetailsActivity expense = scanReceipt("TOTAL CHF 18.5");
        await(() -> expense.item.getMainAmount() == 1850);
    }

    /** An analysis (R.string.url_analysis, on this machine) that reads no amount leaves the scanned total, 18.50 francs. */
    @Test
    public void anAnalysisWithoutAmountKeepsTheScannedTotal() throws Exception {
        MockWebServer analysis = new MockWebServer();
        analysis.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/api/abaclik/v1/analyse-")
                        ? new MockResponse().setHeader("Content-Type", "application/json").setBody("{}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        analysis.start(8080);
        try {
            ExpensesDetailsActivity expense = scanReceipt("TOTAL CHF 18.5");
            await(() -> expense.item.getMainAmount() == 1850);
            assertEquals(1, analysis.getRequestCount());
        } finally {
            LocalServers.shutdown(List.of(analysis));
        }
    }
}
