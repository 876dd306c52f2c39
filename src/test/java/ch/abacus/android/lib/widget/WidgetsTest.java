/*
 * Tests library widgets in Robolectric: an ItemView inside an InputLayout bound to a form through
 * BindListInput, a LayerSliderLayout row that opens on a leftward swipe only while it has a
 * visible action, and an OverlayView that draws through a callback and detaches itself when
 * tapped. Each test uses the activity made for its test instance and builds its views by hand or
 * from the zone_spinner layout.
 */
package ch.abacus.android.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.overlay.OverlayView;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Shared by the InputLayout and the component in Data's annotation; this is how the form finds
     * the view.
     */
    static final int CHOOSER = 0x20001;

    /**
     * Inflated from the layout named in InjectContent; bind writes the item into nameText, which
     * the test reads to see what the ItemView shows.
     */
    @InjectContent(R.layout.zone_spinner)
    public static class NameHolder extends ButterKnifeItemViewHolder<String, Void> {
        public NameHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(String item) {
            ((TextView) itemView.findViewById(R.id.nameText)).setText(item);
        }
    }

    /**
     * Gives ItemViewAdapter the holder class; this is the list adapter named in Data's annotation.
     */
    public static class NameAdapter extends ItemViewAdapter<String> {
        public NameAdapter(android.content.Context context) {
            super(context, NameHolder.class);
        }
    }

    public static class Data {
        @BindListInput(component = CHOOSER, listAdapter = NameAdapter.class)
        public String name;
    }

    /**
     * A field initialiser, so a new activity is built for each test, as JUnit creates a new
     * instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void itemViewShowsAndReportsThePickedItemToTheForm() {
        InputLayout layout = new InputLayout(activity);
        layout.setId(CHOOSER);
        ItemView<String> itemView = new ItemView<>(activity);
        layout.addView(itemView);
        activity.setContentView(layout);
        FormAdapter<Data> form = new FormAdapter<>(Data.class);
        form.bind(activity);

        // The InputLayout reports the ItemView it contains as its input view.
        assertSame(itemView, layout.getInputView());
        Data data = new Data();
        data.name = "Depot";
        form.reset(data);
        assertEquals("Depot", ((TextView) itemView.findViewById(R.id.nameText)).getText().toString());
        assertFalse(form.wasModifiedByUser());

        // Setting the item through the view's adapter acts like a user's pick: the form reads
        // Office, marks CHOOSER as modified by the user, and the view shows the new item.
        itemView.getAdapter().setItem("Office");
        assertEquals("Office", form.getData().name);
        assertTrue(form.wasModifiedByUser(CHOOSER));
        assertEquals("Office", ((TextView) itemView.findViewById(R.id.nameText)).getText().toString());
    }

    @Test
    public void sliderRevealsOnlyWhileItHasVisibleActions() {
        View row = activity.getLayoutInflater().inflate(R.layout.zone_spinner, null);
        // Measured and laid out by hand at 400 pixels wide, so the children have positions before
        // the touch events arrive and the swipe coordinates fall inside the row.
        activity.setContentView(row, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayerSliderLayout slider = (LayerSliderLayout) row;
        View clear = row.findViewById(R.id.clear_button);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 400, row.getMeasuredHeight());

        // Swiping from x 390 to 10 opens the row; reset closes it again.
        swipe(slider, 390, 10);
        assertTrue(slider.isOpen());
        slider.reset();
        assertFalse(slider.isOpen());

        // Hiding the clear button leaves the row nothing to reveal, so the same swipe keeps it
        // closed.
        slider.toggleChild(clear, false);
        swipe(slider, 390, 10);
        assertFalse(slider.isOpen());
    }

    /**
     * Sends a down at fromX, moves in 40 pixel steps toward toX and an up at toX, all at y 5; from
     * 390 to 10 that is ten moves (390, 350, … 30).
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        for (float x = fromX; x >= toX; x -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void overlayGoesAwayWhenTapped() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        OverlayView overlay = new OverlayView(activity);
        final int[] drawn = new int[1];
        // attach adds the overlay to root and hands it a draw callback, which here counts its
        // calls.
        overlay.attach(activity, root, (view, canvas) -> drawn[0]++);
        assertSame(root, overlay.getParent());

        // Drawing onto a 10×10 bitmap canvas runs the callback once.
        overlay.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals(1, drawn[0]);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap; after it the overlay has removed itself
        // from root and reports not attached.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(overlay.getParent());
        assertFalse(overlay.isAttached());
    }
}
