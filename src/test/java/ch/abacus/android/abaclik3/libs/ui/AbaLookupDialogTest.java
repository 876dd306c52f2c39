/*
 * Shows an AbaLookupDialog, with a delegate that lists nothing, over a minimal AppCompat host
 * activity. The test checks that a fragment with the dialog's tag exists, recreates the activity
 * the way a rotation does, and checks that no fragment with that tag remains.
 */
package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik3.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The lookup sheet of the pickers (currencies, contacts, products), shown over the screen that picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbaLookupDialogTest {

    /**
     * A bare host activity; it sets the app theme before super.onCreate because an AppCompat
     * activity needs its theme in place before it builds its window.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.activityTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** A rotation while the sheet is open rebuilds the screen; the sheet it had is closed. */
    @Test
    public void anOpenSheetIsClosedWhenTheScreenIsRebuilt() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        new AbaLookupDialog.Builder(new LookupDataDelegate() {
            @Override
            public int getItemLayout() {
                return R.layout.dialog_lookup_item;
            }

            @Override
            public long getInitialSelection() {
                return -1L;
            }

            @Override
            public List<LookupListItemModel> filterWith(String query) {
                return Collections.emptyList();
            }
        }).build().display(controller.get());
        // Idling commits the fragment transaction, so the dialog can be found by its tag.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(AbaLookupDialog.TAG) instanceof AbaLookupDialog);

        // recreate destroys the activity and builds it again from its saved state, which is the
        // point where a restored sheet would come back.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(AbaLookupDialog.TAG));
    }
}
