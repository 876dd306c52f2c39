/*
 * The notification manager is fetched from Koin first, so it exists before the account change it
 * reacts to. One server message is then stored for a new inbox account, and the account is updated
 * through the account manager. The main looper is idled so posted work runs, and the application's
 * sent broadcasts are scanned for the badge update to check its count.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.store.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The launcher badge, which the notification manager sets on every account change.
 */
@RunWith(RobolectricTestRunner.class)
public class AbaClikNotificationManagerTest {

    /** After an account change the badge shows the one new message, as its launcher receives it. */
    @Test
    public void theBadgeCountsTheNewMessages() {
        get(AbaClikNotificationManager.class);
        AbaCliKAccount account = InboxAccounts.create(null);
        get(MessageStore.class).saveServerItems(account, Collections.singletonList(InboxAccounts.item("M1", "Message", "Hello")));
        get(AbaCliKAccountManager.class).update(account);
        // Idling runs whatever the account update posted to the main looper, so the badge
        // broadcast has been sent before the broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent badge = null;
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Each matching intent overwrites the last, so the check reads the most recent badge
        // broadcast.
        for (Intent intent : broadcasts) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) badge = intent;
        }
        // If no badge broadcast was sent, badge is still null and this line fails with a
        // NullPointerException.
        assertEquals(Integer.valueOf(1), badge.getExtras().get("badge_count"));
    }
}
