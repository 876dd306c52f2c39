/*
 * Robolectric test that follows a task from its notification to an accepted command. It stores
 * task "T1" for a new current account and asks the notification manager to show the new tasks. It
 * then builds the list from the last intent of the notification's content intent and presses
 * accept on the first row. Finally it sends from the editor that starts and checks the outbox
 * command.
 */
package ch.abacus.android.abaclik3.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A task of the task list, as the new-task notification opens it, accepted through the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTasksTest {
    @Test
    public void aTaskIsAcceptedFromTheTaskList() {
        AbaCliKAccount account = InboxAccounts.create(null);
        get(TaskStore.class).saveServerItems(account, Collections.singletonList(InboxAccounts.item("T1", "Task", "Sign")));
        TaskStore tasks = get(TaskStore.class);
        get(AbaClikNotificationManager.class).showTaskNotification(RuntimeEnvironment.getApplication(), tasks.getNewTasks());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent holds several intents, a back stack in order; the last one is the
        // screen shown on top.
        Intent[] stack = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
        Intent intent = stack[stack.length - 1];
        // The list must open in its tasks mode.
        assertEquals(InboxItemsActivity.ACTION_SHOW_TASKS, intent.getAction());
        InboxItemsActivity list = Robolectric.buildActivity(InboxItemsActivity.class, intent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.activity_inbox_items_recycler_view);
        // Measuring and laying out makes the recycler create the row whose accept button is
        // clicked.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        recycler.getChildAt(0).findViewById(R.id.inbox_item_button_accept).performClick();
        intent = shadowOf(list).getNextStartedActivity();
        // Accept starts the editor with the action "Accept".
        assertEquals("Accept", intent.getAction());
        MessageEditorActivity editor = Robolectric.buildActivity(MessageEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.message_editor_action_send).performClick();

        assertTrue(editor.isFinishing());
        // With only this command queued, the first outbox item is the one sent.
        String sent = get(MessagingOutboxItemStore.class).loadAll().get(0).getResponseData();
        // The command must name the task and the accept step; the text is the assertion message.
        assertTrue(sent, sent.contains("T1") && sent.contains("accept"));
    }
}
