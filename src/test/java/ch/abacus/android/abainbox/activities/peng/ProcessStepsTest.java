/*
 * Checks that ContinueProcessActivity shows the step named by the "type" in content.json inside
 * the instance's resource archive. `open` stores a waiting instance with one continue action, zips
 * name and content pairs into its resource, and starts the activity for it. The data-record and
 * PDF tests then act on the views alone. The prompt-list test also runs two SnapshotSyncTask jobs
 * against a MockWebServer and posts their results on the EventBus, in the order create, then
 * browse. Each test gets its own `server` field, which is shut down after the test.
 */
package ch.abacus.android.abainbox.activities.peng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Intent;
import android.widget.EditText;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.activities.peng.datarecord.EditDataRecordFragment;
import ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment;
import ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment;
import ch.abacus.android.abainbox.services.snapshot.SnapshotSyncTask;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.Session;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The steps a waiting process instance shows, by the kind its resource names: a data record to edit, a PDF, a prompt list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessStepsTest {
    /** Opens the waiting instance as the task list does, its resource a PDZ archive of the given entries. */
    static ContinueProcessActivity open(String... entries) throws Exception {
        // Every store call below uses this one account, so the instance saved, its resource and
        // the instance loaded back all belong to it.
        AbaCliKAccount account = InboxAccounts.create(null);
        ProcessInstanceItem item = new ProcessInstanceItem();
        item.id = "I1";
        item.name = "Leave";
        item.status = "Waiting";
        // One continue action, "OK" captioned "Send", is attached to the instance before it is
        // saved.
        ProcessInstanceItem.ContinueAction send = new ProcessInstanceItem.ContinueAction();
        send.id = "OK";
        send.caption = "Send";
        item.continueActions.add(send);
        ProcessInstanceStore instances = get(ProcessInstanceStore.class);
        // The instance is saved as if it came from the server, so `loadByServerId` with "I1" finds
        // it below.
        instances.saveServerItems(account, Collections.singletonList(item));
        ByteArrayOutputStream pdz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(pdz)) {
            // Arguments come in pairs, first an entry name and then its content. For example,
            // ("content.json", "{...}", "ui.json", "{...}") gives two entries. An odd count would
            // read past the array at `entries[i + 1]` and throw.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // ISO-8859-1 writes one byte per char, so the PDF text reaches the archive byte
                // for byte.
                zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        // The try block has closed the zip by now, so the archive is complete before its bytes are
        // taken.
        instances.insertResource(instances.loadByServerId(account, "I1"), pdz.toByteArray());
        // The instance is loaded again so the InboxItem carries whatever the store assigned while
        // saving it.
        InboxItem inboxItem = InboxItem.from(instances.loadByServerId(account, "I1"));
        // The activity receives its item and account through these two extras, so the keys must
        // match the ones it reads.
        Intent intent = new Intent(get(Context.class), ContinueProcessActivity.class).putExtra("InboxItem", inboxItem)
                .putExtra("AccountName", inboxItem.AccountName);
        return Launcher.open(intent);
    }

    @Test
    public void aDataRecordStepShowsItsValuesAndSendsWhatWasEntered() throws Exception {
        // content.json names the step type and points through "mobileUI" to ui.json. That file
        // defines one String field, Street, with the value "Old road 2".
        ContinueProcessActivity screen = open("content.json", "{\"type\":\"EditDataRecord\",\"mobileUI\":\"ui.json\"}",
                "ui.json", "{\"Title\":\"New address\",\"DataRecord\":{\"Fields\":[{\"ID\":\"Street\",\"DisplayName\":\"Street\",\"Type\":\"String\"}],"
                        + "\"Values\":[{\"ID\":\"Street\",\"Type\":\"String\",\"Value\":\"Old road 2\"}]}}");
        assertTrue(screen.getFragment() instanceof EditDataRecordFragment);
        // There is only one field, so this id finds the Street input.
        EditText street = screen.findViewById(R.id.field_item_edittext_field);
        assertEquals("Old road 2", street.getText().toString());

        // Setting the text is enough to change the form data: no save or send step runs before the
        // check.
        street.setText("Main street 1");
        // Form data is keyed by field ID, and the entered text is the first of that field's
        // process-engine values.
        assertEquals("Main street 1", screen.getFragment().getFormData().form1.get("Street").processEngineValues.get(0));
    }

    @Test
    public void aPdfStepShowsItsPagesOneAtATime() throws Exception {
        // Each page object lacks its number, so "3" + page reads "3 0 obj<<...>>endobj", matching
        // the Kids [3 0 R 4 0 R] of the Pages object.
        String page = " 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n";
        ContinueProcessActivity screen = open("content.json", "{\"type\":\"ShowPdf\",\"pdf\":\"leave.pdf\"}", "leave.pdf",
                "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n3" + page + "4" + page);
        // The Pages object lists two kids with Count 2, so the fragment counts two pages.
        assertEquals(2, ((ShowPdfFragment) screen.getFragment()).getPageCount());
        android.view.View next = screen.findViewById(R.id.fragment_show_pdf_button_next);
        android.view.View previous = screen.findViewById(R.id.fragment_show_pdf_button_previous);
        // On the first of two pages only "next" can be pressed.
        assertTrue(next.isEnabled() && !previous.isEnabled());

        // After the click the main looper is run, so the page change and the button states have
        // settled before the check.
        next.performClick();
        Launcher.idle();
        // The second page is the last, so "next" turns off and "previous" turns on.
        assertTrue(!next.isEnabled() && previous.isEnabled());
    }

    @Test
    public void aPromptListStepListsTheRecordsOfItsSnapshot() throws Exception {
        // ui.json names only the snapshot, SN1, that the list draws from.
        ContinueProcessActivity screen = open("content.json", "{\"type\":\"ShowPromptList\",\"mobileUI\":\"ui.json\"}", "ui.json", "{\"SnapshotId\":\"SN1\"}");
        ShowPromptListFragment list = (ShowPromptListFragment) screen.getFragment();
        // the fragment's own jobs find no session here (the account has no directory entry): they run in one on this machine
        Field caller = ShowPromptListFragment.class.getDeclaredField("m_CallerId");
        caller.setAccessible(true);
        // The answers are served in the order queued. The create request gets snapshot session X1
        // with one visible field, Name, in column 0. The browse request gets two records.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"result\":\"ok\",\"snapshot\":\"X1\",\"fields\":[{\"name\":\"Name\",\"column\":0,\"visible\":true}]}"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"result\":\"ok\",\"records\":[{\"0\":\"Zurich\"},{\"0\":\"Bern\"}]}"));
        // The server starts after its answers are queued and before `inSession` reads its url.
        server.start();
        Bundle args = new Bundle();
        // The first job creates the snapshot for SN1. Its result is posted on the EventBus, and
        // the looper is idled so the fragment handles it.
        args.putString("Action", SnapshotSyncTask.ACTION_CREATE_SNAPSHOT);
        args.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_ID, "SN1");
        args.putString(SnapshotSyncTask.EXTRA_CALLER_ID, (String) caller.get(list));
        get(EventBus.class).post(inSession(args, screen.getAccount()).execute(null));
        Launcher.idle();
        // The same Bundle is reused: the action changes to browse and the session X1 from the
        // create answer is added, while the snapshot and caller ids stay.
        args.putString("Action", SnapshotSyncTask.ACTION_BROWSE_SNAPSHOT);
        args.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_SESSION, "X1");
        get(EventBus.class).post(inSession(args, screen.getAccount()).execute(null));
        Launcher.idle();

        // Requests are taken in the order they arrived: the create request names SN1, the browse
        // request names X1.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("SN1"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("X1"));
        RecyclerView rows = screen.findViewById(R.id.fragment_show_promptlist_recycler_view);
        // Two records in the browse answer give two rows.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The instance has one continue action, yet a prompt-list step shows no action buttons.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.activity_continue_process_layout_actions)).getChildCount());
    }

    /**
     * JUnit builds a new test instance for each test, so each test has a fresh server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a snapshot task whose `initCommunication` returns a state prepared here. Its requests
     * then go to the local server's /api url, under session S1 marked as authenticated.
     */
    private SnapshotSyncTask inSession(Bundle args, AbaCliKAccount account) {
        final CommunicationState state = new CommunicationState();
        state.context = get(Context.class);
        state.abaclikAccount = account;
        state.systemAccount = new Account("Firm", "ch.abacus.android.abaclik3.account");
        state.session = new Session();
        state.session.id = "S1";
        state.session.authenticationStatus = AuthenticationStatus.Success;
        // The api url is read from the running server, so `server` must be started before this
        // call.
        state.session.accountInfo.apiUrl = server.url("/api").uri();
        return new SnapshotSyncTask(state.context, args) {
            @Override
            protected CommunicationState initCommunication() {
                return state;
            }
        };
    }
}
