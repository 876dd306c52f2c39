package ch.abacus.android.abaclik3.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.widget.Badge;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.host.FreshDatabase;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.services.sync.data.ActionOperation;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A task asking for an approval: from the drawer's task list the task opens, its "Approve" entry
 * opens the approval editor, and sending queues the reply in the approval outbox and drops the task.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalReplyTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void approvesFromTheTask() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        MessagingItem task = InboxAccounts.item("T1", "Task", "Holiday request");
        MessagingItem.Attachment header = new MessagingItem.Attachment();
        header.objectType = "Approval";
        header.name = "approval";
        task.attachments.add(header);
        TaskStore tasks = get(TaskStore.class);
        tasks.saveServerItems(account, Collections.singletonList(task));
        ApprovalAttachment approval = new ApprovalAttachment();
        approval.text = "Two days off";
        approval.sentDate = "2026-03-02T08:00:00.000Z";
        approval.startDate = "2026-03-09T00:00:00.000Z";
        approval.endDate = "2026-03-10T00:00:00.000Z";
        ActionOperation approve = new ActionOperation();
        approve.id = "A1";
        approve.type = "Accept";
        approve.displayButton = "Approve";
        approve.recipientType = "None";
        approval.actionOperations.add(approve);
        tasks.insertAttachment(tasks.loadAttachmentForDownload().get(0), new Gson().toJson(approval).getBytes("UTF-8"));

        Activity home = Launcher.dashboard();
        Intent shown = null;
        for (View badge : Launcher.all(home.getWindow().getDecorView(), Badge.class)) {
            Intent intent = Launcher.click((View) badge.getParent());
            if (intent != null && InboxItemsActivity.ACTION_SHOW_TASKS.equals(intent.getAction())) shown = intent;
        }
        InboxItemsActivity list = Launcher.open(shown);
        RecyclerView rows = list.findViewById(R.id.activity_inbox_items_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        InboxItemActivity item = Launcher.open(Launcher.click(rows.getChildAt(0).findViewById(R.id.slider)));

        Launcher.menu(item, "Approve");
        ApprovalReplyEditorActivity editor = Launcher.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.activity_approval_reply_editor_edittext)).setText("Granted");
        editor.findViewById(R.id.message_editor_action_send).performClick();
        Launcher.idle();

        List<ApprovalOutboxItem> outbox = get(ApprovalOutboxItemStore.class).loadAll();
        assertEquals(1, outbox.size());
        assertTrue(outbox.get(0).getResponseData(), outbox.get(0).getResponseData().contains("Granted"));
        assertTrue(tasks.loadAll(account.getId()).isEmpty());
    }
}
