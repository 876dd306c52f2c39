/*
 * Runs ProcessEngineSyncTask against a MockWebServer for two actions: starting a stored process
 * definition and continuing a stored waiting instance. `run` queues the server's answers in the
 * order the task will request them, starts the server and builds an authenticated session. It then
 * runs the task with `initCommunication` overridden to return that session, and casts the result
 * to ProcessExecutionEvent. Each test checks the returned status and either the stored result or
 * the request the server received.
 */
package ch.abacus.android.abainbox.services.peng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ProcessStatus;
import ch.abacus.android.abainbox.util.Session;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Starting a process and continuing a waiting instance, in a session on a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessEngineSyncTaskTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /**
     * Queues each answer, then starts the server and runs one task, so it can be called once per
     * test.
     */
    private ProcessExecutionEvent run(AbaCliKAccount account, Bundle args, String... answers) throws Exception {
        for (String answer : answers) {
            // An answer that begins with "{" is served as JSON, and any other as octet-stream. For
            // example, "PDZ" goes out as raw bytes.
            server.enqueue(new MockResponse().setHeader("Content-Type", answer.startsWith("{") ? "application/json" : "application/octet-stream").setBody(answer));
        }
        server.start();
        final CommunicationState state = new CommunicationState();
        state.context = get(Context.class);
        state.abaclikAccount = account;
        state.session = new Session();
        state.session.id = "S1";
        state.session.authenticationStatus = AuthenticationStatus.Success;
        state.session.accountInfo.apiUrl = server.url("/api").uri();
        // The task arguments always get the account name "Firm", added to whatever the test put
        // in.
        args.putString("AccountName", "Firm");
        return (ProcessExecutionEvent) new ProcessEngineSyncTask(state.context, args) {
            @Override
            protected CommunicationState initCommunication() {
                return state;
            }
        }.execute(null);
    }

    @Test
    public void startingAProcessKeepsTheInstanceWithTheStepItWaitsIn() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        ResponseDownloadStartableProcesses.Item trip = new ResponseDownloadStartableProcesses.Item();
        trip.id = "P2";
        trip.name = "Trip";
        get(ProcessDefinitionStore.class).saveServerItems(account, Collections.singletonList(trip));
        Bundle args = new Bundle();
        args.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, "P2");
        // Two answers: first the new instance I2 in status Waiting with its continue resource,
        // then the resource bytes "PDZ".
        ProcessExecutionEvent event = run(account, args, "{\"result\":\"ok\",\"id\":\"I2\",\"name\":\"Trip\",\"status\":\"Waiting\","
                + "\"storageMandant\":7,\"continueId\":\"C\",\"continueResourceId\":\"R\"}", "PDZ");

        assertEquals(ProcessStatus.Waiting, event.status);
        ProcessInstanceStore instances = get(ProcessInstanceStore.class);
        // The resource the server sent is stored with the new instance, so it reads back as "PDZ".
        assertEquals("PDZ", new String(instances.loadResource(instances.loadByServerId(account, "I2")), "UTF-8"));
    }

    @Test
    public void continuingAWaitingInstanceFinishesItOnTheServer() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        ProcessInstanceItem item = new ProcessInstanceItem();
        item.id = "I1";
        item.status = "Waiting";
        // The stored instance holds mandant 7, the same as in the server's process answers
        // elsewhere.
        item.storageMandant = 7;
        get(ProcessInstanceStore.class).saveServerItems(account, Collections.singletonList(item));
        Bundle args = new Bundle();
        args.putString("Action", ProcessEngineSyncTask.ACTION_CONTINUE_PROCESS);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_INSTANCE_SERVER_ID, "I1");
        args.putString(ProcessEngineSyncTask.EXTRA_CONTINUE_ACTION, "OK");
        // A single answer reports the instance as Finished.
        ProcessExecutionEvent event = run(account, args, "{\"result\":\"ok\",\"id\":\"I1\",\"status\":\"Finished\"}");

        assertEquals(ProcessStatus.Finished, event.status);
        assertNull(event.error);
        // The first recorded request is the continue call, and its body must name the instance I1
        // and the action OK.
        String sent = server.takeRequest().getBody().readUtf8();
        // The body is the failure message, so a failing check shows what was sent.
        assertTrue(sent, sent.contains("I1") && sent.contains("OK"));
    }
}
