/*
 * Tests the expense screen's offline banner through Robolectric's connectivity shadow. The first
 * test calls onLost and then onAvailable on every registered network callback and checks the
 * banner's visibility after each. The second marks the default network inactive before the screen
 * opens and expects the banner to stay hidden. The third compares the set of registered callbacks
 * before setup, after setup and after destroy.
 */
package ch.abacus.android.abaclik3.libs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

/** The expense screen's offline banner shows when the default network is lost and hides when one is available again. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBannerTest {

    @Test
    public void followsTheNetwork() throws Exception {
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        View banner = screen.findViewById(R.id.offline_banner);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One network object with id 1, passed both to the loss and to the later availability.
        Network network = ShadowNetwork.newInstance(1);

        // Every registered callback is called, not just the screen's, because the shadow returns
        // them all without telling which one belongs to whom.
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
        // Set before the screen opens, so the banner's first check already sees the inactive
        // default network.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        ExpensesDetailsActivity screen = Launcher.open(new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class));
        Launcher.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.offline_banner).getVisibility());
    }

    /** Closing the expense screen releases the banner's network callback. */
    @Test
    public void releasesItsCallbackWhenTheScreenIsDestroyed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Copied into a set so callbacks that earlier work left registered form the baseline, and
        // later changes to the shadow's set do not alter it.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        ActivityController<ExpensesDetailsActivity> controller = Robolectric.buildActivity(ExpensesDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExpensesDetailsActivity.class)).setup();
        Launcher.idle();
        // The test asks only that setup adds at least one callback, not any particular number.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().size() > before.size());

        // Taking the activity through pause, stop and destroy is what should unregister its
        // callback.
        controller.pause().stop().destroy();
        Launcher.idle();
        // Equality with the baseline means every callback the screen added is gone and no other
        // callback was removed.
        assertEquals(before, shadowOf(connectivity).getNetworkCallbacks());
    }
}
