/*
 * Drives the employee-data part of the self-service tile through Robolectric. The first test seeds
 * stored process definitions and a cached overview, opens the tile, taps a section, and follows it
 * to its values and then to its edit process. The second test starts with no cached data and runs
 * a LOAD through ProcessEngineSyncTask against a local MockWebServer, then checks the list and the
 * cache. Both tests take the stores from the Koin container through get. They use Launcher helpers
 * to click, to open the resulting intents and to let the main looper run.
 */
package ch.abacus.android.abainbox.activities.ess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.Session;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The employee's data from the self-service tile: the sections of the last overview the server gave, and the
 * values of one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class EssMyDataTest {
    /**
     * This record has a single child schema, Address, with one String field and one value for it.
     * Its SystemProcessEdit equals the systemProcess given to the P10 definition in the first
     * test, and the edit assertion expects that definition to be the one chosen.
     */
    private static final String OVERVIEW = "{\"datarecord\":{\"Schema\":{\"ID\":\"Employee\",\"DisplayName\":\"Employee\",\"ChildSchemas\":["
            + "{\"ID\":\"Address\",\"DisplayName\":\"Address\",\"Relation\":{\"Type\":\"ToOne\"},"
            + "\"SystemProcessEdit\":\"ESS_Address\",\"Fields\":[{\"ID\":\"Street\",\"DisplayName\":\"Street\",\"Type\":\"String\"}]}]},"
            + "\"Values\":{\"ID\":\"Employee\",\"ChildValues\":[{\"ID\":\"Address\",\"Fields\":[{\"ID\":\"Street\",\"Value\":\"Main street 1\"}]}]}}}";

    @Test
    public void aSectionOfTheOverviewShowsItsValues() throws Exception {
        // The account is created with employee data browsing switched on in its self-service
        // settings, as in the second test, before the data tile is opened.
        AbaCliKAccount account = InboxAccounts.create("{\"selfService\":{\"employeeDataBrowse\":\"true\"}}");
        ResponseDownloadStartableProcesses.Item overview = new ResponseDownloadStartableProcesses.Item();
        // The overview bytes are cached below under this same id P9, so the two values must stay
        // equal.
        overview.id = "P9";
        overview.name = "Overview";
        overview.systemProcess = "ESS_Overview";
        ResponseDownloadStartableProcesses.Item move = new ResponseDownloadStartableProcesses.Item();
        move.id = "P10";
        move.name = "Change address";
        move.systemProcess = "ESS_Address";
        get(ProcessDefinitionStore.class).saveServerItems(account, Arrays.asList(overview, move));
        get(CachedProcessDataStore.class).replace(account, "P9", new Date(), OVERVIEW.getBytes(StandardCharsets.UTF_8));

        // Launcher opens the dashboard and finds the my-data tile in its view tree. Clicking the
        // tile returns the intent it started, and open builds that activity as an EssActivity.
        EssActivity ess = Launcher.open(Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_DATA)));
        View list = ess.findViewById(R.id.fragment_ess_mydata_recycler_view);
        // The RecyclerView is measured and laid out by hand at 1000 by 2000 pixels so that it
        // binds its rows. With no size it would create no row views and no text could be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // This takes the first TextView under the list that reads Address. If none does, get()
        // throws NoSuchElementException and the test fails.
        View row = Launcher.all(list, TextView.class).stream().filter(t -> "Address".contentEquals(t.getText())).findFirst().get();
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The label itself has no click listener, so the loop above climbs to the first ancestor
        // that has one. Clicking that ancestor yields the intent for the section screen.
        Intent intent = Launcher.click(row);

        EssMyDataActivity address = Launcher.open(intent);
        // The section screen takes its title from the section's DisplayName in OVERVIEW.
        assertEquals("Address", address.getTitle().toString());
        // Every TextView in the window is scanned, because the street value may sit in any row of
        // the section screen.
        assertTrue(Launcher.all(address.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> "Main street 1".contentEquals(t.getText())));

        // The edit label is an abaclik2 string resource, not one from the R imported at the top,
        // hence the fully qualified name.
        Launcher.menu(address, ch.abacus.android.abaclik2.R.string.action_edit);
        // The menu action starts its activity directly, so the intent is read from the Robolectric
        // shadow of the section screen.
        intent = shadowOf(address).getNextStartedActivity();
        // P10 is the definition whose systemProcess matches the section's SystemProcessEdit; P9,
        // the overview itself, must not be chosen.
        assertEquals("P10", intent.getStringExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID));
        // The process screen is titled with the definition's name, Change address.
        assertEquals("Change address", Launcher.<EssProcessActivity>open(intent).getTitle().toString());
    }

    @Test
    public void theOverviewLoadedFromTheServerListsItsSections() throws Exception {
        AbaCliKAccount account = InboxAccounts.create("{\"selfService\":{\"employeeDataBrowse\":\"true\"}}");
        ResponseDownloadStartableProcesses.Item overview = new ResponseDownloadStartableProcesses.Item();
        overview.id = "P9";
        // Only the definition is saved, with nothing cached, so the tab has no sections until the
        // LOAD below stores the overview.
        overview.systemProcess = "ESS_Overview";
        get(ProcessDefinitionStore.class).saveServerItems(account, Collections.singletonList(overview));
        // The tab is opened before the server starts, and the assertions at the end check that it
        // picked up the loaded data while open.
        EssActivity ess = Launcher.open(Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_DATA)));

        // the LOAD the tab starts, in a session on a server on this machine (the account has no directory entry)
        MockWebServer server = new MockWebServer();
        // OVERVIEW becomes the response's output field. The substring drops the final closing
        // brace of OVERVIEW, and the appended two braces close OVERVIEW again and then the
        // response object.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"result\":\"ok\",\"id\":\"I9\",\"status\":\"Finished\",\"output\":" + OVERVIEW.substring(0, OVERVIEW.length() - 1) + "}}"));
        server.start();
        // A successful session is built by hand, with its API url pointing at the local server.
        // The task below overrides initCommunication to return this state, so it uses this session
        // instead of setting one up itself.
        final CommunicationState state = new CommunicationState();
        state.context = get(Context.class);
        state.abaclikAccount = account;
        state.session = new Session();
        state.session.id = "S1";
        state.session.authenticationStatus = AuthenticationStatus.Success;
        state.session.accountInfo.apiUrl = server.url("/api").uri();
        Bundle args = new Bundle();
        // These arguments ask for a start-process action on definition P9 with the LOAD operation,
        // for the account named Firm.
        args.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
        args.putString("AccountName", "Firm");
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, "P9");
        args.putString(ProcessEngineSyncTask.EXTRA_OPERATION, Constants.OPERATION_LOAD);
        try {
            get(EventBus.class).post(new ProcessEngineSyncTask(state.context, args) {
                @Override
                protected CommunicationState initCommunication() {
                    return state;
                }
            }.execute(null));
        } finally {
            // The server is shut down in finally, so a failing request still releases its port for
            // later tests.
            server.shutdown();
        }
        // Launcher.idle lets the main looper deliver the posted event before the list is read.
        Launcher.idle();

        RecyclerView list = ess.findViewById(R.id.fragment_ess_mydata_recycler_view);
        // The list has exactly one row, for the one Address child schema in OVERVIEW.
        assertEquals(1, list.getAdapter().getItemCount());
        // The LOAD also replaced the bytes cached under P9 with the server's output, which holds
        // the street value.
        assertTrue(new String(get(CachedProcessDataStore.class).load(account, "P9").getData(), StandardCharsets.UTF_8).contains("Main street 1"));
    }
}
