/*
 * Checks corner dragging on the adjust overlay when the page is narrower than the view. A touch
 * near a shown corner must pick that corner's index, a touch far from all corners must pick none,
 * and a dragged corner must land at the matching page pixel.
 */
package ch.abacus.docscan.ux.adjust;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Size;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.documentscanner.model.structure.CGPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Dragging a page corner on the adjust screen (density 3: 44 dp are 132 px). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AdjustOverlayViewTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /** A 500x1000 page in a 1000x1000 view: shown 500 px wide, with 250 px left and right of it. */
    private AdjustOverlayView overlay() {
        AdjustOverlayView view = new AdjustOverlayView(context);
        view.layout(0, 0, 1000, 1000);
        view.setImageSize(new Size(500, 1000));
        view.setImageViewSize(new Size(1000, 1000));
        view.setPerimeter(new ArrayList<>(Arrays.asList(
                new CGPoint(0, 0), new CGPoint(500, 0), new CGPoint(500, 1000), new CGPoint(0, 1000))));
        return view;
    }

    @Test
    public void cornerOfNarrowPageMovesToTheFinger() {
        AdjustOverlayView view = overlay();
        // Corner 1 (page 500,0) is shown at view (750,0) after the 250 px shift, so the touch at
        // (760,20) is about 22 px from it, well inside 132 px.
        int corner = view.pointIndexForPoint(new CGPoint(760, 20), context);
        assertEquals(1, corner);
        // The test expects view x 700 less the 250 px margin, which is page x 450; y stays 100 at
        // scale 1.
        view.movePoint(corner, new CGPoint(700, 100));
        assertEquals(new CGPoint(450, 100), view.getPerimeter().get(1));
    }

    @Test
    public void touchFarFromEveryCornerGrabsNone() {
        // The centre (500,500) is about 559 px from each shown corner, (250,0), (750,0),
        // (750,1000) and (250,1000).
        assertEquals(-1, overlay().pointIndexForPoint(new CGPoint(500, 500), context));
    }
}
