/*
 * Checks how process screens are reached from InboxActivity. A startable definition saved in
 * ProcessDefinitionStore appears as a tile that launches StartProcessActivity. A waiting instance
 * saved in ProcessInstanceStore is reached through a badge entry, then the task list and a row's
 * slider, and ends in ContinueProcessActivity. The find helper walks the view tree, and next reads
 * started intents from the application shadow, so it sees intents started by any activity.
 */
package ch.abacus.android.abainbox.activities.peng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.widget.Badge;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.inbox.InboxItemsActivity;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process steps as the app opens them: a startable process from its dashboard tile, a waiting instance from
 * the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessScreensTest {
    /**
     * This depth-first walk adds every view of the given type to found, in tree order. A non-null
     * text is allowed only when type is TextView or a subclass, because matching views are cast to
     * TextView.
     */
    private static void find(View view, Class<?> type, String text, List<View> found) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, text, found);
        }
    }

    /**
     * This reads from the application shadow instead of one activity's shadow, and each call
     * removes the intent it returns.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aDeviceProcessStartsFromItsDashboardTile() {
        AbaCliKAccount account = InboxAccounts.create(null);
        ResponseDownloadStartableProcesses.Item trip = new ResponseDownloadStartableProcesses.Item();
        trip.id = "P2";
        trip.name = "Trip";
        trip.context = "atk-mobile_device";
        get(ProcessDefinitionStore.class).saveServerItems(account, Collections.singletonList(trip));
        Activity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        List<View> titles = new ArrayList<>();
        find(inbox.getWindow().getDecorView(), TextView.class, "Trip", titles);
        // This is the first TextView reading Trip; the loop below climbs from it to the nearest
        // ancestor with a click listener.
        View tile = titles.get(0);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        Intent intent = next();

        assertEquals(StartProcessActivity.class.getName(), intent.getComponent().getClassName());
        // The tile passes the definition's server id P2 to the start screen as an extra.
        assertEquals("P2", intent.getStringExtra(ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID));
        StartProcessActivity screen = Robolectric.buildActivity(StartProcessActivity.class, intent).setup().get();
        // The start screen takes its title from the definition's name.
        assertEquals("Trip", screen.getTitle().toString());
    }

    @Test
    public void aWaitingInstanceContinuesFromTheTaskList() {
        AbaCliKAccount account = InboxAccounts.create(null);
        ProcessInstanceItem item = new ProcessInstanceItem();
        item.id = "I1";
        item.name = "Leave";
        item.status = "Waiting";
        item.unread = true;
        // The instance gets one continue action, with id OK and caption Send.
        ProcessInstanceItem.ContinueAction send = new ProcessInstanceItem.ContinueAction();
        send.id = "OK";
        send.caption = "Send";
        item.continueActions.add(send);
        get(ProcessInstanceStore.class).saveServerItems(account, Collections.singletonList(item));
        Activity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        List<View> entries = new ArrayList<>();
        // The badges are collected in tree order, and the parent of the second one is clicked, so
        // this index depends on the dashboard's layout order.
        find(inbox.getWindow().getDecorView(), Badge.class, null, entries);
        ((View) entries.get(1).getParent()).performClick();
        Intent intent = next();
        // That entry opens the task list through the ACTION_SHOW_TASKS action.
        assertEquals(InboxItemsActivity.ACTION_SHOW_TASKS, intent.getAction());
        InboxItemsActivity list = Robolectric.buildActivity(InboxItemsActivity.class, intent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.activity_inbox_items_recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout then gives the list 1000 by 2000
        // pixels so its first row is bound.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // The first row is the single saved instance, and its slider starts the continue screen.
        recycler.getChildAt(0).findViewById(R.id.slider).performClick();
        intent = next();

        assertEquals(ContinueProcessActivity.class.getName(), intent.getComponent().getClassName());
        ContinueProcessActivity screen = Robolectric.buildActivity(ContinueProcessActivity.class, intent).setup().get();
        assertEquals("Leave", screen.getTitle().toString());
        // Opening the continue screen leaves an item in the outbox whose response data names
        // instance I1.
        assertTrue(get(ProcessOutboxItemStore.class).loadAll().get(0).getResponseData().contains("I1"));
    }
}
