/*
 * Robolectric tests of the inbox action flow. openEditor seeds a task with an action attachment
 * for a new inbox account, opens it from the drawer's task list, picks its Approve entry and
 * returns the editor started from it. The tests type a reply, send it, and read the approval or
 * messaging outbox stores to check what was queued. tasksFromTheDrawer finds the task-list intent
 * by clicking every badge's parent on the dashboard. The database is reset before the class and
 * after each test.
 */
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
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView;
import ch.abacus.android.abainbox.activities.editor.AddressItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.services.sync.data.AbstractActionAttachment;
import ch.abacus.android.abainbox.services.sync.data.ActionOperation;
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.services.sync.data.RequestVisumAttachment;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.TaskStore;

import com.google.gson.Gson;

import java.math.BigDecimal;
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
 * Tasks asking for an action: from the drawer's task list the task opens, the entry of its action opens the editor of
 * its kind (approval, invoice visum), and sending queues the reply in the outbox and drops the task. The list's add
 * button writes a new task.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionEditorsTest {

    @BeforeClass
    public static void before() throws Exception {
        FreshDatabase.reset();
    }

    @After
    public void after() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void approvesAnAbsenceRequest() throws Exception {
        // Approval data with its text and its sent, start and end times as ISO-8601 strings.
        // openEditor appends the Approve operation.
        ApprovalAttachment approval = new ApprovalAttachment();
        approval.text = "Two days off";
        approval.sentDate = "2026-03-02T08:00:00.000Z";
        approval.startDate = "2026-03-09T00:00:00.000Z";
        approval.endDate = "2026-03-10T00:00:00.000Z";
        // The returned activity is cast to the type the assignment expects, so a different editor
        // class fails the test with a ClassCastException.
        ApprovalReplyEditorActivity editor = openEditor("Approval", approval);
        ((EditText) editor.findViewById(R.id.activity_approval_reply_editor_edittext)).setText("Granted");
        // Idling after the send lets the queued reply and the task removal finish before the
        // stores are read.
        editor.findViewById(R.id.message_editor_action_send).performClick();
        Launcher.idle();

        List<ApprovalOutboxItem> outbox = get(ApprovalOutboxItemStore.class).loadAll();
        assertEquals(1, outbox.size());
        // The response data doubles as the failure message, so a failing run shows what was
        // queued.
        assertTrue(outbox.get(0).getResponseData(), outbox.get(0).getResponseData().contains("Granted"));
        // Uses the account set by openEditor: that account's task list must be empty after the
        // reply.
        assertTrue(get(TaskStore.class).loadAll(account.getId()).isEmpty());
    }

    @Test
    public void visesASupplierInvoice() throws Exception {
        RequestVisumAttachment visum = new RequestVisumAttachment();
        visum.invoiceNr = "R-17";
        visum.supplierName = "Paper Ltd";
        visum.amount = new BigDecimal("120.50");
        visum.currency = "CHF";
        visum.dueDate = "2026-03-31T00:00:00.000Z";
        RequestVisumEditorActivity editor = openEditor("RequestVisum", visum);
        ((EditText) editor.findViewById(R.id.activity_requestvisum_editor_edittext)).setText("Checked");
        // Here sending goes through the editor's menu, found by the action_send title, instead of
        // a view click.
        Launcher.menu(editor, R.string.action_send);

        List<MessagingOutboxItem> outbox = get(MessagingOutboxItemStore.class).loadAll();
        // The last queued messaging item comes from this send. It must hold the typed text and A1,
        // the id of the operation openEditor added.
        String sent = outbox.get(outbox.size() - 1).getResponseData();
        assertTrue(sent, sent.contains("Checked") && sent.contains("A1"));
        // The editor must be finishing once the reply is sent.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sendsANewTask() throws Exception {
        // No task is seeded; the list is opened only to reach its add button.
        account = InboxAccounts.create(null);
        InboxItemsActivity list = Launcher.open(tasksFromTheDrawer());
        TaskEditorActivity editor = Launcher.open(Launcher.click(list.findViewById(R.id.activity_inbox_items_action_add)));
        // The recipient is added straight to the first AddressCompletionTextView in the to-field,
        // without typing.
        Launcher.all(editor.findViewById(R.id.task_editor_layout_to), AddressCompletionTextView.class).get(0)
                .addObject(new AddressItem("G2", "bob", "Bob"));
        ((EditText) editor.findViewById(R.id.task_editor_edittext_subject)).setText("Order paper");
        Launcher.idle();
        editor.findViewById(R.id.task_editor_action_send).performClick();
        Launcher.idle();

        List<MessagingOutboxItem> outbox = get(MessagingOutboxItemStore.class).loadAll();
        String sent = outbox.get(outbox.size() - 1).getResponseData();
        // The queued message must contain the subject and the recipient id G2.
        assertTrue(sent, sent.contains("Order paper") && sent.contains("G2"));
    }

    /**
     * Set by sendsANewTask and openEditor. approvesAnAbsenceRequest reads it to load that
     * account's tasks.
     */
    private AbaCliKAccount account;

    /**
     * Clicks the parent of each Badge on the dashboard and keeps the last intent whose action is
     * ACTION_SHOW_TASKS. Returns null if no click yields such an intent.
     */
    private static Intent tasksFromTheDrawer() {
        Activity home = Launcher.dashboard();
        Intent shown = null;
        for (View badge : Launcher.all(home.getWindow().getDecorView(), Badge.class)) {
            Intent intent = Launcher.click((View) badge.getParent());
            if (intent != null && InboxItemsActivity.ACTION_SHOW_TASKS.equals(intent.getAction())) shown = intent;
        }
        return shown;
    }

    /** A task carrying the action data, opened from the drawer's task list; its "Approve" entry is picked. */
    private <T extends Activity> T openEditor(String objectType, AbstractActionAttachment data) throws Exception {
        // A fresh inbox account owns the task, which InboxAccounts.item builds as server item T1.
        account = InboxAccounts.create(null);
        MessagingItem task = InboxAccounts.item("T1", "Task", "Please approve");
        // A header attachment named action, with the caller's object type, is added before the
        // task is saved as a server item.
        MessagingItem.Attachment header = new MessagingItem.Attachment();
        header.objectType = objectType;
        header.name = "action";
        task.attachments.add(header);
        TaskStore tasks = get(TaskStore.class);
        tasks.saveServerItems(account, Collections.singletonList(task));
        // The Accept operation, shown as Approve with recipient type None, is appended to the
        // caller's own data object.
        ActionOperation approve = new ActionOperation();
        approve.id = "A1";
        approve.type = "Accept";
        approve.displayButton = "Approve";
        approve.recipientType = "None";
        data.actionOperations.add(approve);
        // The data is serialised with Gson to UTF-8 bytes and stored as the content of the first
        // attachment listed for download.
        tasks.insertAttachment(tasks.loadAttachmentForDownload().get(0), new Gson().toJson(data).getBytes("UTF-8"));

        InboxItemsActivity list = Launcher.open(tasksFromTheDrawer());
        RecyclerView rows = list.findViewById(R.id.activity_inbox_items_recycler_view);
        // measure(0, 0) passes unspecified specs. The layout at 1000 by 2000 then binds the rows
        // so the first child exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Clicking the first row's slider opens the task. Launcher.drain runs before the menu is
        // searched for the Approve title.
        InboxItemActivity item = Launcher.open(Launcher.click(rows.getChildAt(0).findViewById(R.id.slider)));
        Launcher.drain();
        Launcher.menu(item, "Approve");
        // The editor is the next activity started on the application after the menu pick, read
        // from the application's shadow.
        return Launcher.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
