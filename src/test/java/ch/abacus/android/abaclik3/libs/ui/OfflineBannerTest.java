package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** The expense screen's offline banner shows when the default network is lost and hides when one is available again. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBannerTest {

    @Test
    public void followsTheNetwork() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        View banner = screen.findViewById(R.id.offline_banner);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(network);
        Launcher.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(network);
        Launcher.idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** A connected network whose radio is idle is online: the banner stays hidden. */
    @Test
    public void idleRadioIsOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        Launcher.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.offline_banner).getVisibility());
    }
}
