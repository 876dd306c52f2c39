/*
 * Walks from the dashboard through the drawer's Help entry to the privacy dialog, taps two
 * options, confirms, and checks the stored choice. Launcher starts the dashboard, opens the
 * activities that clicks start and runs pending main-thread work.
 */
package ch.abacus.android.abaclik3.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.base.PrivacySettingsManager;
import ch.abacus.android.abaclik3.modules.Launcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's Help opens the help screen; its privacy row opens the privacy dialog, and the option tapped last (its text or its radio button) and confirmed there is kept. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsDialogFragmentTest {

    @Test
    public void keepsTheConfirmedOption() throws Exception {
        FragmentActivity home = Launcher.dashboard();
        FragmentActivity help = Launcher.open(Launcher.click(home.findViewById(R.id.menu_item_help)));
        help.findViewById(R.id.open_privacy_settings_dialog).performClick();
        Launcher.idle();
        List<Fragment> fragments = help.getSupportFragmentManager().getFragments();
        // The dialog was added last, so it is the last fragment the help screen lists.
        PrivacySettingsDialogFragment dialog = (PrivacySettingsDialogFragment) fragments.get(fragments.size() - 1);

        // The text of the comp data option is tapped first, then the no-data radio; the last tap
        // must be the one kept.
        dialog.requireView().findViewById(R.id.compDataText).performClick();
        dialog.requireView().findViewById(R.id.noDataRadio).performClick();
        dialog.requireView().findViewById(R.id.confirmButton).performClick();
        Launcher.idle();

        assertTrue(KoinJavaComponent.get(PrivacySettingsManager.class).isCurrentOptionNone());
        // After confirming, both the manager and the privacy_prefs file hold NONE under the
        // privacy_option key.
        assertEquals("NONE", RuntimeEnvironment.getApplication().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                .getString("privacy_option", null));
    }
}
