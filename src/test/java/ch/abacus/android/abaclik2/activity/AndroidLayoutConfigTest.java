/*
 * Checks under Robolectric that a layout listing only some form sections reorders the container's
 * children to follow that list and hides the sections it leaves out.
 */
package ch.abacus.android.abaclik2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ch.abacus.android.data.LayoutConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form sections follow the app configuration's layout.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLayoutConfigTest {

    @Test
    public void listedSectionsAreShownInTheirOrderAndTheOthersHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        // The container gets id 1 so that configure can look it up in the activity by that id. The
        // sections get ids 10, 11 and 12, so each ViewConfig points at its own view.
        container.setId(1);
        // A LinkedHashMap keeps the insertion order project, comment, location, which is also the
        // children's starting order, so any reordering shows up against it.
        Map<String, AndroidLayoutConfig.ViewConfig> sections = new LinkedHashMap<>();
        View[] views = new View[3];
        String[] names = {"project", "comment", "location"};
        for (int i = 0; i < 3; i++) {
            views[i] = new View(activity);
            views[i].setId(10 + i);
            container.addView(views[i]);
            sections.put(names[i], new AndroidLayoutConfig.ViewConfig(names[i], 10 + i));
        }
        activity.setContentView(container);
        LayoutConfig layout = new LayoutConfig();
        // Only two of the three sections are listed, and location comes before project, the
        // reverse of their starting order.
        layout.properties = Arrays.asList("location", "project");

        AndroidLayoutConfig.configure(activity, 1, sections, layout);

        // Before configure the children were project (0), comment (1), location (2). Afterwards
        // location (views[2]) is first, project (views[0]) is second, and the unlisted comment
        // (views[1]) is GONE.
        assertEquals(views[2], container.getChildAt(0));
        assertEquals(views[0], container.getChildAt(1));
        assertEquals(View.GONE, views[1].getVisibility());
        assertEquals(View.VISIBLE, views[2].getVisibility());
    }
}
