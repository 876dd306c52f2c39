/*
 * Runs each inbox sync handler against a MockWebServer, in a session prepared in setup. Setup
 * inserts a business account "Firm" with mandant 7 and feature properties, and a
 * CommunicationState with an authenticated session at the server's /api url. It also adds an
 * ExecutionContext that never reports cancellation. In each test the answers are queued in the
 * order the handler will request them, and the handler runs once. `command` then reads the
 * requests back in arrival order to check which commands were sent and in what sequence, followed
 * by checks on what the stores now hold.
 */
package ch.abacus.android.abainbox.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.Session;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The inbox sync handlers against a server on this machine, in a session as the account sync opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxSyncHandlersTest {
    private final MockWebServer server = new MockWebServer();
    private final CommunicationState state = new CommunicationState();
    private AbaCliKAccount account;
    private ExecutionContext context;

    @Before
    public void open() throws Exception {
        // Started first, because the session's api url is read from the running server further
        // down.
        server.start();
        account = new AbaCliKAccount();
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        account.setBusiness(true);
        account.setName("Firm");
        account.setMandant(7);
        // The features set here stay for every test except the config test, which replaces the
        // whole properties text.
        account.setProperties("{\"features\":{\"ProcessEngine\":\"true\",\"MessagingSuppressMainAttachment\":\"true\"}}");
        get(DaoSession.class).insert(account);
        state.context = get(Context.class);
        state.abaclikAccount = account;
        state.session = new Session();
        state.session.id = "S1";
        state.session.authenticationStatus = AuthenticationStatus.Success;
        state.session.accountInfo.apiUrl = server.url("/api").uri();
        // The context never reports cancellation, so the handlers are not stopped early.
        context = new AbacusAccountSync.BaseExecutionContext(get(AbaClikNotificationManager.class), "test") {
            @Override
            public boolean isCancelled() {
                return false;
            }
        };
    }

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    private void answer(String json) {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    private void answerBytes(String text) {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(text));
    }

    /**
     * Takes the next recorded request and returns the value of its "command" parameter.
     */
    private String command() throws Exception {
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        int at = body.indexOf("name=\"command\"");
        // In a multipart body the text after `name="command"` splits on CRLF into that header
        // rest, an empty line and the value. For example,
        // `name="command"\r\n\r\nreceive-message-list\r\n` gives "receive-message-list" at index
        // 2. Otherwise the body is form-encoded, and the regex keeps the text after `command=` up
        // to the next `&`.
        return at < 0 ? body.replaceAll(".*\\bcommand=([^&]*).*", "$1") : body.substring(at).split("\r\n")[2];
    }

    @Test
    public void messagesArriveWithTheirAttachmentsAndAreAnnounced() throws Exception {
        answer("{\"result\":\"ok\",\"items\":[{\"id\":\"M1\",\"subject\":\"Hello\",\"body\":\"Hi\",\"unread\":true,"
                + "\"from\":{\"guid\":\"G1\",\"fullName\":\"Anna\"},\"attachments\":[{\"index\":0,\"name\":\"a.pdf\",\"objectType\":\"PDF\"}]}]}");
        answerBytes("%PDF");
        // Two answers are used in turn: the message list, then the bytes of its one attachment.
        new InboxSyncMessagesHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("receive-message-list", command());
        assertEquals("receive-attachment", command());
        Message message = get(MessageStore.class).loadByServerId(account, "M1");
        assertEquals("Hello", message.getSubject());
        // The attachment answer was the 4 bytes of "%PDF", so its size is stored as 4.
        assertEquals(4L, (long) message.getAttachments().get(0).getSize());
        NotificationManager notifications = (NotificationManager) state.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void tasksAndOwnedProcessInstancesArrive() throws Exception {
        // The tasks handler makes three requests: tasks come from the message-list command, then
        // the owned processes, then the waiting instance's resource bytes.
        answer("{\"result\":\"ok\",\"items\":[{\"id\":\"T1\",\"type\":\"Task\",\"subject\":\"Sign\",\"unread\":true,\"from\":{\"guid\":\"G1\",\"fullName\":\"Anna\"}}]}");
        answer("{\"result\":\"ok\",\"items\":[{\"id\":\"I1\",\"name\":\"Leave\",\"status\":\"Waiting\",\"storageMandant\":7,"
                + "\"continueId\":\"C\",\"continueResourceId\":\"R\",\"continueActions\":[{\"id\":\"OK\",\"caption\":\"Send\"}]}]}");
        answerBytes("PDZ");
        new InboxSyncTasksHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("receive-message-list", command());
        assertEquals("list-owned-processes", command());
        assertEquals("download-process-resource", command());
        assertEquals("Sign", get(TaskStore.class).loadAll(account.getId()).get(0).getSubject());
        assertEquals("Leave", get(ProcessInstanceStore.class).loadAll(account.getId()).get(0).getName());
    }

    @Test
    public void dossierDocumentsOfTheStoredDossiersArrive() throws Exception {
        // A stored dossier gives the documents handler one dossier, S1, to browse.
        ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList.Item salary =
                new ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList.Item();
        salary.storageId = "S1";
        salary.name = "Salary";
        get(DossierStore.class).saveServerItems(account, java.util.Collections.singletonList(salary));
        answer("{\"result\":\"ok\",\"documents\":[{\"storageId\":\"S1\",\"documentId\":\"D1\",\"name\":\"May.pdf\"}]}");
        new InboxSyncEssDossierDocumentsHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("ess-browse-dossier", command());
        Dossier dossier = get(DossierStore.class).loadByStorageId(account, "S1");
        // The one document in the answer is counted under that dossier's local id.
        assertEquals(1, get(DossierDocumentStore.class).getCount(dossier.getId()));
    }

    @Test
    public void queuedAnswersAreSentAndLeaveTheOutbox() throws Exception {
        MessagingOutboxItemStore outbox = queuedAnswer();
        answer("{\"result\":\"ok\"}");
        new InboxUploadSyncHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("outbox-command", command());
        // After the server answers "ok", the sent item is removed from the outbox.
        assertTrue(outbox.loadAll().isEmpty());
    }

    @Test
    public void aQueuedAnswerStaysWhileTheServerIsUnavailable() throws Exception {
        queuedAnswer();
        // A 503 answer fails the upload, and the item is kept for a later sync.
        server.enqueue(new MockResponse().setResponseCode(503));
        new InboxUploadSyncHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals(1, get(MessagingOutboxItemStore.class).loadAll().size());
    }

    /** An answer to message M1, stored in the outbox. */
    private MessagingOutboxItemStore queuedAnswer() {
        MessagingOutboxItem item = new MessagingOutboxItem();
        item.setAccount(account);
        item.setMandant(7);
        item.setItem("M1");
        item.setResponseData("{\"command\":\"touch\"}");
        MessagingOutboxItemStore outbox = get(MessagingOutboxItemStore.class);
        outbox.insert(item);
        return outbox;
    }

    @Test
    public void configBringsAddressBookDossiersAndStartableProcesses() throws Exception {
        // The properties are replaced, not merged, so the features from setup are dropped. The
        // account is updated in the database so the handler reads the new value.
        account.setProperties("{\"selfService\":{\"dossierEmployeeBrowser\":\"true\"}}");
        get(DaoSession.class).update(account);
        // Three answers in request order: the configuration with the user "Me" and recipient Anna,
        // then the dossier list, then the startable processes.
        answer("{\"result\":\"ok\",\"configurationProperties\":{\"handlerEssActive\":true,"
                + "\"me\":{\"guid\":\"ME\",\"fullName\":\"Me\"},\"recipientAddresses\":[{\"guid\":\"G1\",\"fullName\":\"Anna\"}]}}");
        answer("{\"result\":\"ok\",\"items\":[{\"storageId\":\"S1\",\"name\":\"Salary\"}]}");
        answer("{\"result\":\"ok\",\"items\":[{\"id\":\"P1\",\"name\":\"Trip\",\"context\":\"atk-mobile_device\"}]}");
        new InboxConfigSyncHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("list-categories", command());
        assertEquals("ess-browse-dossier-list", command());
        assertEquals("download-startable-processes", command());
        assertEquals("Anna", get(AddressStore.class).load(account, "G1").get(0).getFullName());
        assertNotNull(get(DossierStore.class).loadByStorageId(account, "S1"));
        assertEquals("Trip", get(ProcessDefinitionStore.class).loadAll(account).get(0).getName());
        // The "me" entry of the configuration answer is kept as the account's own identity.
        assertEquals("Me", get(ch.abacus.android.abaclik2.manager.AbaCliKAccountManager.class).getMe(account).fullName);
    }

    @Test
    public void aLongServerJobIsPolledUntilItsAnswerIsReady() throws Exception {
        // The first answer carries the x-job-id header J1. The handler then asks again with
        // jobid=J1, and the second answer holds the message list.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setHeader("x-job-id", "J1").setBody("{\"result\":\"ok\"}"));
        answer("{\"result\":\"ok\",\"items\":[{\"id\":\"M1\",\"subject\":\"Late\",\"from\":{\"guid\":\"G1\",\"fullName\":\"Anna\"}}]}");
        new InboxSyncMessagesHandler().onPerformSync(state, new Bundle(), new SyncResult(), context);

        assertEquals("receive-message-list", command());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("jobid=J1"));
        assertEquals("Late", get(MessageStore.class).loadByServerId(account, "M1").getSubject());
    }
}
