/*
 * Checks SwitchBarcodeDialogFragment inside a bare AppCompat host that records the barcode passed
 * to onSwitchBarcode. The show helper opens the dialog with barcode "4711" and runs the main
 * looper so the dialog exists. The test presses the no button first, then shows the dialog again
 * on the same host and presses yes. No must pass nothing on, while yes must pass "4711" on and
 * remove the fragment.
 */
package ch.abacus.android.abaclik2.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.abaclik2.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A barcode scanned on an item that already has one: "yes" starts a new item for it, "no" keeps
 * the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchBarcodeDialogFragmentTest {

    /**
     * A minimal host activity, so the fragment can reach a SwitchBarcodeListener without starting
     * the app's screens.
     */
    public static class Host extends AppCompatActivity implements SwitchBarcodeListener {
        /**
         * Stays null until the dialog passes a barcode on.
         */
        String switched;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme has to be set before super.onCreate, or AppCompat rejects the
            // activity.
            setTheme(R.style.activityTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSwitchBarcode(String barcode) {
            switched = barcode;
        }
    }

    private SwitchBarcodeDialogFragment show(Host host) {
        Bundle args = new Bundle();
        args.putString(SwitchBarcodeDialogFragment.KEY_BARCODE, "4711");
        SwitchBarcodeDialogFragment fragment = new SwitchBarcodeDialogFragment();
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "switch");
        // Showing is a fragment transaction, so the looper has to run before requireDialog can
        // return the dialog.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void yesHandsTheBarcodeOnAndNoKeepsTheItem() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // After "no" nothing may have been passed on.
        show(host).requireDialog().findViewById(R.id.button_switch_no).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(host.switched);

        // The dialog is shown again on the same host, whose switched field is still null from the
        // "no" step.
        show(host).requireDialog().findViewById(R.id.button_switch_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("4711", host.switched);
        // The fragment has removed itself as well, so nothing is left under its tag.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("switch"));
    }
}
