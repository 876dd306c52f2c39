/*
 * Draws a signature with one touch stroke, names it, and confirms it from the menu. The test then
 * checks that the activity finishes with RESULT_OK and returns that name and a non-empty bitmap
 * file.
 */
package ch.abacus.android.abaclik2.activity.signature;

import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import ch.abacus.android.abaclik2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A signature drawn with the finger, named and handed back to the calling form. */
@RunWith(RobolectricTestRunner.class)
public class SignatureDetailsActivityTest {

    @Test
    public void drawsASignatureAndReturnsIt() {
        SignatureDetailsActivity activity = Robolectric.buildActivity(SignatureDetailsActivity.class,
                SignatureDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), new SignatureDetailsActivity.Data())).setup().get();
        // The name field must be visible in the window before text is typed into it.
        assertTrue(activity.findViewById(R.id.signature_name).getGlobalVisibleRect(new Rect())); // below the drawing area
        texts(activity.getWindow().getDecorView());
        // Typing goes through the Screens helper into the name field.
        type(activity, R.id.signature_name, "Anna Muster");
        View pad = activity.findViewById(R.id.signature_draw_view);
        // All three events share the down time t and follow 10 ms apart: down at (10,10), a move
        // to (80,60) and up at (120,40), forming one stroke.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
        // The menu item with id Menu.FIRST triggers the confirm, which sets the result read below.
        shadowOf(activity).clickMenuItem(Menu.FIRST);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SignatureDetailsActivity.Data result = SignatureDetailsActivity.getResult(shadowOf(activity).getResultIntent());
        assertEquals("Anna Muster", result.getName());
        // The drawing was written to a temporary file, and it must not be empty.
        assertTrue(result.getTmpBitmapFile().length() > 0);
    }
}
