/*
 * Follows a receipt from a new expense screen through the document scanner and back. The test taps
 * the receipt panel's gallery entry and opens the scan activity from the recorded intent. It
 * answers the scanner's image pick with a PNG served by the shadow content resolver, waits for the
 * pipeline to finish, confirms, and hands the scanner's result back to the expense screen. Results
 * are passed between activities by hand, since Robolectric records started activities without
 * running them. The database is reset after the test.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.docscan.pipeline.Pipeline;
import ch.abacus.docscan.ux.main.ScanActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a new expense the receipt panel's gallery entry opens the scanner, which asks for an image; the picked image
 * comes back, is confirmed, and Save stores the expense with the receipt's scan session, shown on the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseAttachmentTest {

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    /**
     * Polls up to 1500 times, idling the main looper and sleeping 20 ms each round, so a condition
     * gets about 30 seconds; the closing assertion fails the test if it still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void attachesAGalleryReceiptAndStoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted before the screen is built, so the gallery flow runs
        // with them from the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpensesDetailsActivity screen = Launcher.open(new Intent(app, ExpensesDetailsActivity.class).putExtra(ExpensesDetailsActivity.EXTRA_ID, -1L));
        ViewPager pager = screen.findViewById(R.id.receiptPager);
        View page = pager.getChildAt(0);
        page.findViewById(R.id.fab).performClick();
        Launcher.idle();
        View gallery = null;
        for (TextView entry : Launcher.all(page.findViewById(R.id.horizontalScrollView), TextView.class))
            if (entry.getText().toString().equals(screen.getString(R.string.expenses_fab_gallery))) gallery = entry;
        // gallery stays null if no entry has the gallery text, and this click then fails the test
        // with a NullPointerException.
        gallery.performClick();
        Launcher.idle();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(40);
        canvas.drawText("TOTAL CHF 7.20", 40, 150, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a fresh stream on each call, so the image can be opened more than
        // once under this URI.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Pipeline pipeline = KoinJavaComponent.get(Pipeline.class);
        await(() -> {
            Pipeline.State state = pipeline.getCurrentState().getValue();
            // The pipeline counts as done when it has a state, is no longer active and its scan
            // page has finished processing; only then is confirm pressed.
            return state != null && !state.getActive() && state.getScanPage().getProcessingComplete();
        });
        scanner.findViewById(R.id.buttonConfirm).performClick();
        // The scanner's result code and intent are delivered to the expense screen by hand,
        // matched to the scan intent it started.
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Waiting for both the session id and the visible thumbnail makes sure the receipt reached
        // the item and the panel before saving.
        await(() -> !screen.item.getPayments().get(0).getDocScannerSessionIds().isEmpty()
                && pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.imgReceiptThumb).getVisibility() == View.VISIBLE);
        String session = screen.item.getPayments().get(0).getDocScannerSessionIds().get(0);

        screen.findViewById(R.id.btn_save).performClick();
        Launcher.idle();
        ExpenseItem stored = KoinJavaComponent.get(ExpensesManager.class).getExpenseItems().get(0);
        // The stored expense is compared against the session id read from the screen before
        // saving.
        assertEquals(session, stored.getPayments().get(0).getDocScannerSessionIds().get(0));
    }
}
