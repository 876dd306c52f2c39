/*
 * Writes a 40 by 60 red PNG into the application's cache directory and opens
 * AttachmentViewActivity on that file. It waits until the attachment pager holds an ImageView,
 * then reads the bitmap that view draws and checks its height and its centre pixel against the
 * file written.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import static ch.abacus.android.abaclik2.activity.Screens.await;
import static ch.abacus.android.abaclik2.activity.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ch.abacus.android.abaclik2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A receipt photo opened full screen. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewActivityTest {

    @Test
    public void showsTheImageOfTheAttachment() throws Exception {
        // The cache directory is writable under Robolectric, so the activity can read the file
        // back from there.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        // Height 60 differs from width 40, so the later height check can only pass if the image
        // keeps its orientation.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Try-with-resources closes the stream, so the whole PNG is on disk before the activity
        // opens it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the shown pixel can be compared exactly with Color.RED.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AttachmentViewActivity viewer = Robolectric.buildActivity(AttachmentViewActivity.class,
                AttachmentViewActivity.createIntent(RuntimeEnvironment.getApplication(), photo, R.style.activityTheme)).setup().get();
        // The image view may not be in the pager right after setup, so the check waits until find
        // locates one.
        assertTrue(await(() -> find(viewer.findViewById(R.id.attachmentPager), ImageView.class) != null));
        Bitmap shown = ((BitmapDrawable) find(viewer.findViewById(R.id.attachmentPager), ImageView.class).getDrawable()).getBitmap();
        assertEquals(60, shown.getHeight());
        // (20, 30) is the centre of the 40 by 60 bitmap, well inside the red area.
        assertEquals(Color.RED, shown.getPixel(20, 30));
    }
}
