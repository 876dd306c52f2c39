/*
 * Robolectric tests of the inbox message list as the home screen opens it, and of what a user does
 * with a message there: open, reply, forward, delete and refresh. The setup creates a current
 * account with one unread message "M1" through InboxAccounts and opens the home activity. It then
 * clicks the parent of the first Badge found in its views and builds the list from the intent that
 * click started. Tests find their row with row(), click a button, and build the screen it started
 * with next(). Each server command a user action queues is then read back with sentCommand() from
 * the latest outbox item.
 */
package ch.abacus.android.abaclik3.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.Badge;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView;
import ch.abacus.android.abainbox.activities.editor.AddressItem;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.util.MessageState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message list as the drawer opens it, and what the user does with a message there.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxMessagesTest {
    /**
     * The account made current in setup; stores are queried with it to look up a message by its
     * server id.
     */
    private AbaCliKAccount account;
    /**
     * The list built in setup; aForwardGoesToTheChosenRecipient replaces it with a rebuilt one.
     */
    private InboxItemsActivity list;

    @Before
    public void openTheListFromTheDrawer() {
        // Null properties give the account no extra settings, unlike the self-service test, which
        // passes a JSON string.
        account = InboxAccounts.create(null);
        get(MessageStore.class).saveServerItems(account, Collections.singletonList(InboxAccounts.item("M1", "Message", "Hello")));
        // setup() runs the activity up to resumed, so its views exist before they are searched.
        Activity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        List<View> entries = new ArrayList<>();
        // Every Badge in the decor view is collected in depth-first order; the click below takes
        // the first one, so this depends on the message entry's badge coming first.
        find(inbox.getWindow().getDecorView(), Badge.class, entries);
        ((View) entries.get(0).getParent()).performClick();
        // The click starts the list through the application, so the intent is read from the
        // application's shadow, not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This action makes the list show messages; the task test checks the tasks action instead.
        assertEquals(InboxItemsActivity.ACTION_SHOW_MESSAGES, intent.getAction());
        // Building from the started intent gives the list the same action and extras the home
        // screen sent.
        list = Robolectric.buildActivity(InboxItemsActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk that appends a view matching type before any of its children, in child
     * index order; found is filled in place, and callers rely on that order when they take index
     * 0.
     */
    private static void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Robolectric lays nothing out by itself, so the recycler has no child rows until it is
     * measured and laid out; measure(0, 0) passes unspecified specs and layout gives a 1000 by
     * 2000 box. Returns the first row, or null when the adapter has no items.
     */
    private View row() {
        RecyclerView recycler = list.findViewById(R.id.activity_inbox_items_recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.getChildAt(0);
    }

    /**
     * Takes the next intent started from the list, asserts it names type and builds that activity
     * from it; if nothing was started the null intent fails the test.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the response data of the last item that loadAll returns, so each test sees the
     * command its latest action queued; an empty outbox makes get(-1) throw.
     */
    private String sentCommand() {
        List<MessagingOutboxItem> outbox = get(MessagingOutboxItemStore.class).loadAll();
        return outbox.get(outbox.size() - 1).getResponseData();
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        // Clicking the row's slider opens the message.
        row().findViewById(R.id.slider).performClick();
        InboxItemActivity item = next(InboxItemActivity.class);

        // InboxAccounts.item sets the body to "Body of " plus the subject, so "Hello" gives "Body
        // of Hello".
        assertEquals("Body of Hello", ((android.widget.TextView) item.findViewById(R.id.activity_inbox_item_body)).getText().toString());
        Message message = get(MessageStore.class).loadByServerId(account, "M1");
        // The state is stored as a database value and turned back into a MessageState; the message
        // was saved unread, so Read shows opening changed it.
        assertEquals(MessageState.Read, MessageState.Companion.fromDatabaseValue(message.getState()));
        // Marking the message read queues a command containing "touch".
        assertTrue(sentCommand().contains("touch"));
    }

    @Test
    public void aReplyGoesToTheSenderThroughTheOutbox() {
        // The row's reply button opens the editor.
        row().findViewById(R.id.inbox_item_button_reply).performClick();
        MessageEditorActivity editor = next(MessageEditorActivity.class);
        ((EditText) editor.findViewById(R.id.message_editor_edittext_body)).setText("Thanks");
        editor.findViewById(R.id.message_editor_action_send).performClick();

        assertTrue(editor.isFinishing());
        // G1 is the guid InboxAccounts.item gives the sender; the command text is the assertion
        // message, so a failure prints it.
        assertTrue(sentCommand(), sentCommand().contains("Thanks") && sentCommand().contains("G1"));
    }

    @Test
    public void aForwardGoesToTheChosenRecipient() {
        // A message that may be forwarded but not answered, as a payslip.
        MessagingItem payslip = InboxAccounts.item("M1", "Message", "Hello");
        // Only reply is turned off; item() left forward, delete and accept allowed.
        payslip.allowReply = false;
        get(MessageStore.class).saveServerItems(account, Collections.singletonList(payslip));
        // The list is rebuilt from its own intent so it shows the message as saved again under the
        // same id.
        list = Robolectric.buildActivity(InboxItemsActivity.class, list.getIntent()).setup().get();
        row().findViewById(R.id.inbox_item_button_forward).performClick();
        MessageEditorActivity editor = next(MessageEditorActivity.class);
        List<View> to = new ArrayList<>();
        // The recipient field is looked up inside the To layout.
        find(editor.findViewById(R.id.message_editor_layout_to), AddressCompletionTextView.class, to);
        ((AddressCompletionTextView) to.get(0)).addObject(new AddressItem("G2", "bob", "Bob"));
        // Runs the work queued on the main looper so the added recipient is taken in before send
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.message_editor_action_send).performClick();

        assertTrue(editor.isFinishing());
        // The command must name G2, the recipient added above.
        assertTrue(sentCommand(), sentCommand().contains("G2"));
    }

    @Test
    public void aMessageCanBeDeletedAfterItsAttachmentWasViewed() {
        // A second message, "M2", with one attachment.
        MessagingItem item = InboxAccounts.item("M2", "Message", "Minutes");
        MessagingItem.Attachment attached = new MessagingItem.Attachment();
        attached.name = "Agenda";
        attached.objectType = "Message";
        item.attachments.add(attached);
        MessageStore messages = get(MessageStore.class);
        messages.saveServerItems(account, Collections.singletonList(item));
        // The first attachment waiting for download gets the bytes of "{}" as its content, so it
        // can be opened below.
        messages.insertAttachment(messages.loadAttachmentsToDownload().get(0), "{}".getBytes());
        // The message screen is opened directly with an InboxItem built from the stored message,
        // not through the list.
        InboxItemActivity message = Robolectric.buildActivity(InboxItemActivity.class, new Intent(list, InboxItemActivity.class)
                .putExtra("InboxItem", InboxItem.from(messages.loadByServerId(account, "M2")))).setup().get();
        ((ViewGroup) message.findViewById(R.id.activity_inbox_item_layout_attachments)).getChildAt(0).performClick();
        // The attachment viewer that the click started is answered with RESULT_CANCELED, returning
        // to the message before it is deleted.
        shadowOf(message).receiveResult(shadowOf(message).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Delete is chosen from the message's options menu.
        Launcher.menu(message, R.string.action_delete);

        // A deleted message is no longer found by its server id.
        assertEquals(null, messages.loadByServerId(account, "M2"));
    }

    /** The list asks for a sync when it opens; its spinner stops when a sync finishes, not only after the fallback. */
    @Test
    public void theSpinnerStopsWhenTheSyncFinishes() {
        get(EventBus.class).post(new SyncFinishedEvent(account.getId(), null, null));
        // Runs what handling the event posted to the main looper before the spinner is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.activity_inbox_items_refresh_layout_items)).isRefreshing());
    }

    @Test
    public void deletingAMessageRemovesItAndTellsTheServer() {
        // The row's delete button removes the message without opening it.
        row().findViewById(R.id.inbox_item_button_delete).performClick();
        // Lets the queued main-looper work run before the store and adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, get(MessageStore.class).loadByServerId(account, "M1"));
        // The adapter must be empty, since M1 was its only message.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.activity_inbox_items_recycler_view)).getAdapter().getItemCount());
        // Deleting queues a command containing "delete" for the server.
        assertTrue(sentCommand().contains("delete"));
    }
}
