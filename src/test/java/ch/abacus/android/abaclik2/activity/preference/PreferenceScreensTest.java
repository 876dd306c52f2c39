/*
 * Drives the settings screens through the Screens helpers and checks what gets stored. One test
 * opens the settings from the inbox, checks the account list and that the account's sync switch is
 * fully visible, then opens the log. Another types a sync interval into its field. The last
 * returns a scanned barcode to the barcode settings. Stored values are read back through the
 * AbaCliKPreferenceManager from Koin.
 */
package ch.abacus.android.abaclik2.activity.preference;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.barcode.BarcodePreferencesActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.log.LogActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.lib.barcode.activity.BarcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings from the drawer (accounts, log viewer, sync interval) and the scanned pause barcode. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    @Test
    public void listsTheAccountsAndOpensTheLog() {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // openStarted picks up the activity that this click started, here the settings screen.
        click(inbox.findViewById(R.id.menu_item_preferences));
        PreferenceActivity settings = openStarted(PreferenceActivity.class);
        assertTrue(shows(settings.findViewById(R.id.account_list), settings.getString(R.string.account_personal)));
        // the account list takes its rows' height, so the row's Synchronise switch shows whole and can be tapped
        texts(settings.getWindow().getDecorView());
        View sync = settings.findViewById(R.id.sync_enable_switch);
        Rect shown = new Rect();
        // A visible rectangle as tall as the view means no part of the switch is clipped.
        assertTrue(sync.getGlobalVisibleRect(shown) && shown.height() == sync.getHeight());
        click(settings.findViewById(R.id.show_log_button));
        openStarted(LogActivity.class);
    }

    @Test
    public void storesTheSyncIntervalTypedInItsField() {
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The interval is typed in seconds as text, and it is stored as that same string.
        type(settings, R.id.sync_download_interval, "3600");
        assertEquals("3600", KoinJavaComponent.get(AbaCliKPreferenceManager.class).getString(R.string.pref_key_sync_download_interval));
    }

    @Test
    public void storesTheScannedPauseBarcode() {
        // The controller is kept so the activity can be paused once the scan result has arrived.
        ActivityController<BarcodePreferencesActivity> controller = Robolectric.buildActivity(BarcodePreferencesActivity.class).setup();
        BarcodePreferencesActivity activity = controller.get();
        click(activity.findViewById(R.id.barcodeForPauseSlider));
        // Clicking the slider starts the scanner for a result; the test checks that the started
        // component is BarcodeActivity.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back the result a successful scan would return, carrying the code "PAUSE-1".
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarcodeActivity.EXTRA_BARCODE, "PAUSE-1"));
        // The stored value is read only after the activity has been paused.
        controller.pause();
        // With a null default, a missing value fails the assertion instead of matching a default.
        assertEquals("PAUSE-1", KoinJavaComponent.get(AbaCliKPreferenceManager.class).getString(R.string.pref_key_barcode_for_pause, null));
    }
}
