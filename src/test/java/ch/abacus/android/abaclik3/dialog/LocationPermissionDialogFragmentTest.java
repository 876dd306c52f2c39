/*
 * Follows the path from PermissionsHelper's check through the explanation dialog to the system
 * permission request, inside a bare Host activity. The first check with the ask flag set finds
 * fine location not granted and shows the dialog. Tapping its on button requests the permission
 * and closes the dialog, and a second check shows no dialog again. The main looper is idled after
 * each step because fragment transactions commit through posted work.
 */
package ch.abacus.android.abaclik3.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Asking for the location: the app explains why first, asks the system when the user agrees, and
 * explains only once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationPermissionDialogFragmentTest {

    /**
     * Minimal host activity whose theme is set before super.onCreate, so the AppCompat dialog
     * inflates with the app's theme.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.activityTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The dialog is looked up by its class name used as the fragment tag.
     */
    private static final String TAG = LocationPermissionDialogFragment.class.getName();

    @Test
    public void explainsOnceThenAsksTheSystem() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        String[] location = {PermissionsHelper.ACCESS_FINE_LOCATION};

        // Robolectric grants no permissions by default, so this returns false and, with the second
        // argument true, brings up the dialog.
        assertFalse(new PermissionsHelper(host).isPermissionGranted(location, true));
        ShadowLooper.idleMainLooper();
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag(TAG);
        assertNotNull(dialog);

        View turnOn = dialog.requireView().findViewById(R.id.onButton);
        // The dialog cannot be cancelled, so its buttons must be on screen.
        assertTrue(turnOn.getGlobalVisibleRect(new Rect()));
        turnOn.performClick();
        ShadowLooper.idleMainLooper();

        // Exactly the fine location permission reaches the system request.
        assertArrayEquals(location, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        assertNull(host.getSupportFragmentManager().findFragmentByTag(TAG));

        // The permission is still not granted, yet the second check shows no dialog, so the
        // explanation appears once.
        new PermissionsHelper(host).isPermissionGranted(location, true);
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(TAG));
    }
}
