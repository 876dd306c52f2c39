/*
 * Checks that fetching one dossier document stores its bytes with its document entry. Setup stores
 * dossier S1 and its document D1 for one account, starts a MockWebServer, and fills a
 * CommunicationState with an authenticated session pointing at it. `fetch` queues one octet-stream
 * answer and runs DossierSyncTask with the fetch action. The task's `initCommunication` is
 * overridden to return that prepared state. The test then reads the stored file back through
 * DossierFileStore by the name the document entry gives.
 */
package ch.abacus.android.abainbox.services.dossier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.events.FetchDocumentEvent;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierFileStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.Session;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Opening a dossier document fetches it from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DossierSyncTaskTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * This state is shared by every task this class builds and is filled once in setup.
     */
    private final CommunicationState state = new CommunicationState();
    private AbaCliKAccount account;

    @Before
    public void open() throws Exception {
        // The dossier and its document entry are stored under this account, and both are looked up
        // under it after the fetch.
        account = InboxAccounts.create(null);
        ResponseBrowseDossierList.Item salary = new ResponseBrowseDossierList.Item();
        salary.storageId = "S1";
        salary.name = "Salary";
        get(DossierStore.class).saveServerItems(account, Collections.singletonList(salary));
        DossierDocumentItem may = new DossierDocumentItem();
        may.storageId = "S1";
        may.documentId = "D1";
        may.name = "May.pdf";
        get(DossierDocumentStore.class).saveServerItems(account, Collections.singletonList(may));
        // The server is started before `url` is read for the session's api address.
        server.start();
        state.context = get(Context.class);
        // The system account name "Firm" is the same name passed as "AccountName" in the task's
        // arguments.
        state.systemAccount = new Account("Firm", "ch.abacus.android.abaclik3.account");
        state.abaclikAccount = account;
        state.session = new Session();
        state.session.id = "S";
        state.session.authenticationStatus = AuthenticationStatus.Success;
        state.session.accountInfo.apiUrl = server.url("/api").uri();
    }

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    private FetchDocumentEvent fetch(String body) throws Exception {
        // One queued answer per call: the document's raw bytes sent as octet-stream.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(body));
        Bundle args = new Bundle();
        args.putString("AccountName", "Firm");
        args.putString("Action", DossierSyncTask.ACTION_ESS_FETCH_DOCUMENT);
        // Storage S1 and document D1 match the entry saved in setup, so the fetched bytes belong
        // to that entry.
        args.putString("StorageID", "S1");
        args.putString("DocumentId", "D1");
        return new DossierSyncTask(state.context, args) {
            @Override
            protected CommunicationState initCommunication() {
                return state;
            }
        }.execute(null);
    }

    @Test
    public void theFetchedDocumentIsKeptWithItsEntry() throws Exception {
        // A null error on the returned event means the task reported success.
        assertNull(fetch("%PDF-1.4").error);

        DossierDocument document = get(DossierDocumentStore.class).loadByStorageId(account, "S1", "D1");
        // The expected bytes are the eight ASCII bytes of "%PDF-1.4", the same under UTF-8 as the
        // text the server sent.
        assertArrayEquals("%PDF-1.4".getBytes("UTF-8"), get(DossierFileStore.class).readFile(account, document.getDataFileName()));
    }
}
