/*
 * Runs the docscan pipeline end to end under Robolectric with native graphics. The receipt test
 * draws a four-line receipt onto a bitmap and stores it as PNG image data on a page. It then runs
 * the Koin-provided pipeline and polls the main looper until the page is complete and no steps
 * remain, failing after sixty seconds. Finally it checks the amount, post code and hour. The
 * invoice test builds an unstarted pipeline and inspects which total step it queues for an invoice
 * page.
 */
package ch.abacus.docscan.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.di.DocscanLifecycleKt;
import ch.abacus.docscan.model.structure.DocumentType;
import ch.abacus.docscan.model.structure.ScanImage;
import ch.abacus.docscan.model.structure.ScanPage;
import ch.abacus.docscan.pipeline.invoice.StepTagSparseTotals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/**
 * The whole pipeline on a receipt drawn on a bitmap: text recognition (tesseract, when the machine
 * has it), lines, tags and the receipt's fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnReceiptTest {

    /**
     * Set only when this test started Koin, so stopKoin leaves alone a context started elsewhere.
     */
    private boolean koinStarted;

    @Before
    public void startKoin() {
        // Starts Koin only when no context is running, as starting it a second time in the same
        // process would clash with the existing one.
        if (KoinContextHandler.INSTANCE.getOrNull() == null) {
            DocscanLifecycleKt.initializeKoin((Application) ApplicationProvider.getApplicationContext());
            koinStarted = true;
        }
    }

    @After
    public void stopKoin() {
        if (koinStarted) DocscanLifecycleKt.shutdownKoin();
    }

    private static byte[] drawnReceipt() {
        // 900 by 520 pixels fits four 40 px lines spaced 110 px apart, with baselines at 80, 190,
        // 300 and 410.
        Bitmap bitmap = Bitmap.createBitmap(900, 520, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(40);
        String[] lines = {"Bahnhofstrasse 12", "3011 Bern", "12.03.2024 14:35", "TOTAL CHF 23.50"};
        for (int i = 0; i < lines.length; i++) {
            // Every line starts 40 px from the left edge; the y argument is the text baseline.
            canvas.drawText(lines[i], 40, 80 + 110 * i, paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void drawnReceiptGetsItsFieldsFilled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanPage page = new ScanPage();
        page.setSourceUri("file:///receipt.png");
        page.setImage(new ScanImage());
        page.getImage().setImageData(drawnReceipt());
        // The locale code _CH has an empty language and the region CH.
        page.getMetadata().setLocaleCode("_CH");
        // captured the day after the receipt's date (a date over two years before the capture is not taken)
        page.getMetadata().setCaptureDate(new GregorianCalendar(2024, Calendar.MARCH, 13).getTime());

        // Taken from the Koin context that startKoin made sure is running.
        Pipeline pipeline = KoinJavaComponent.get(Pipeline.class);
        pipeline.process(page, activity, "session", DocumentType.receipt, Collections.singletonList(DocumentType.receipt));
        // The deadline is 60,000 ms from now, and each loop round fails the test once it has
        // passed.
        long end = System.currentTimeMillis() + 60_000;
        // Both conditions are needed: the page can be marked complete while the pipeline still
        // holds steps, or the reverse.
        while (!page.getProcessingComplete() || pipeline.hasSteps()) {
            assertTrue("pipeline finished in time", System.currentTimeMillis() < end);
            // Idling the main looper runs callbacks posted to it, which Robolectric otherwise
            // holds back; without this the loop would wait until the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background work time to progress between idles.
            Thread.sleep(20);
        }

        assertEquals("23.50", page.getScanResult().getAmount());
        assertEquals("3011", page.getScanResult().getPostCode());
        // The hour 14 comes from the drawn time on the third line.
        assertEquals(14, page.getScanResult().getTime().getHour());
    }

    @Test
    public void invoicePageGetsTheInvoiceSteps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanPage page = new ScanPage();
        page.setDocumentType(DocumentType.invoice);

        // not started: the steps stay queued
        Pipeline pipeline = new Pipeline();
        // This Pipeline is built directly rather than taken from Koin, so getAllSteps shows the
        // steps it planned for an invoice.
        pipeline.process(page, activity, "session", DocumentType.invoice, Collections.singletonList(DocumentType.invoice));

        // An invoice page queues StepTagSparseTotals and not StepTagTotals.
        assertTrue(pipeline.getAllSteps().stream().anyMatch(step -> step instanceof StepTagSparseTotals));
        assertTrue(pipeline.getAllSteps().stream().noneMatch(step -> step instanceof StepTagTotals));
    }
}
