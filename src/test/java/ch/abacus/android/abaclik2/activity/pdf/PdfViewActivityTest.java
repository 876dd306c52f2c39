package ch.abacus.android.abaclik2.activity.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ch.abacus.android.abaclik2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A PDF attachment is opened: the app's own viewer is switched off (USE_INTERNAL_PDF_VIEWER), so the PDF goes to a
 * viewer app. (Its PdfRenderer cannot run on this host.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewActivityTest {

    @Test
    public void handsAPdfToAViewerApp() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Uri pdf = Uri.parse("content://ch.abacus.android.abaclik3.provider.files/attachments/receipt.pdf");
        PdfViewActivity.openPdfViewer(caller, "Receipt", pdf, R.style.activityTheme, 1, 0);
        Intent view = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf, view.getData());
        assertEquals("application/pdf", view.getType());
    }
}
