/*
 * Runs the DeepBox account screens and the box browser under Robolectric against one MockWebServer
 * on localhost:4002, which plays both the OpenID sign-in server and the DeepBox API. The
 * dispatcher turns away every API call that lacks the access token a2. The stored account starts
 * with a1 and r1, so each screen gets API data only after a refresh at the token endpoint. setUp
 * stores the account before each test, and openBox attaches it to the current app account before
 * opening the box browser. The tests wait on views, not on requests.
 */
package ch.abacus.android.abaclik3.deepbox.account;

import static ch.abacus.android.abaclik3.deepbox.DeepBoxActivityTest.await;
import static ch.abacus.android.abaclik3.deepbox.DeepBoxActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DeepBox account against the sign-in and DeepBox servers of the mock environment (the default one), which
 * live on this machine: editing an account, and a new access token fetched when the server answers 401.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepBoxAccountTest {

    /**
     * Issuer base URL on the same host and port as the DeepBox API, so one server answers
     * discovery, token, userinfo and API requests.
     */
    private static final String AUTH = "http://localhost:4002/auth/realms/sso";
    private final MockWebServer server = new MockWebServer();
    private DeepboxAccount deepboxAccount;
    private DBHelper dbHelper;

    @Before
    public void setUp() throws Exception {
        // Answers by path instead of from a queue, so the order and number of requests the app
        // makes do not matter.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                String token = request.getHeader("Authorization");
                if (path.endsWith("/openid-configuration")) return json("{\"issuer\":\"" + AUTH + "\",\"token_endpoint\":\""
                        + AUTH + "/token\",\"userinfo_endpoint\":\"" + AUTH + "/userinfo\"}");
                // The refresh grant succeeds only for refresh token r1 or r2, and the \b keeps r12
                // or r1x out. Any other value, such as revoked, gets 400 invalid_grant, and every
                // accepted refresh returns the same pair a2/r2.
                if (path.endsWith("/token")) return request.getBody().readUtf8().matches("(?s).*refresh_token=r[12]\\b.*")
                        ? json("{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"token_type\":\"bearer\"}")
                        : new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}");
                // Checked after discovery and token, which need no bearer. Every other path gets
                // 401 unless the header is exactly Bearer a2, so the stored a1 is always rejected.
                if (!"Bearer a2".equals(token)) return new MockResponse().setResponseCode(401);
                if (path.endsWith("/userinfo")) return json("{\"name\":\"Ann Lee\",\"email\":\"ann@example.org\"}");
                if (path.endsWith("/users/me")) return json("{\"initials\":\"AL\",\"mainBox\":\"box1\"}");
                // Lists only db2 while the stored account points at db1, so a saved node id of db2
                // can only come from this answer.
                if (path.endsWith("/api/v1/deepBoxes")) return json("{\"size\":1,\"deepBoxes\":[{\"deepBoxNodeId\":\"db2\",\"name\":\"Team\"}]}");
                if (path.endsWith("/deepBoxes/db1/boxes")) return json("{\"boxes\":[],\"size\":0}");
                if (path.endsWith("/boxes/box1/files")) return json("{\"size\":1,\"nodes\":[{\"nodeId\":\"n1\",\"name\":\"Receipts\",\"type\":\"folder\"}]}");
                // Matches document_types anywhere in the path and answers an empty JSON array.
                if (path.contains("document_types")) return json("[]");
                return new MockResponse().setResponseCode(404);
            }
        });
        // The mock environment's fixed port; another test run on this machine may hold it for a moment.
        for (int i = 0; ; i++) {
            try {
                server.start(InetAddress.getByName("localhost"), 4002);
                break;
            } catch (IOException busy) {
                // Gives up after the 61st failed start (i from 0 to 60, 500 ms apart, about 30
                // seconds) and rethrows the last bind error.
                if (i == 60) throw busy;
                Thread.sleep(500);
            }
        }
        // No id yet; later tests look this row up with getId() after the insert below.
        deepboxAccount = new DeepboxAccount(null, "Ann", "old@example.org", "AN", "r1", "a1",
                "http://localhost:4002", "My DeepBox", "db1", "Box", "box1");
        // DBHelper comes from the Koin graph of the app under test, so the test writes into the
        // same database the activities read.
        dbHelper = KoinJavaComponent.get(DBHelper.class);
        dbHelper.insertOrUpdateDeepboxAccount(deepboxAccount);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void editedAccountSignsInAgainAndTakesTheUserAndDeepBox() throws Exception {
        DeepBoxAccountsListActivity list = Robolectric.buildActivity(DeepBoxAccountsListActivity.class).setup().get();
        RecyclerView accounts = list.findViewById(R.id.deepboxAccountsList);
        // Runs pending main-looper work so the list rows are bound before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        accounts.getChildAt(0).findViewById(R.id.slider).performClick();
        // The slider click starts the details screen, and its intent carries the deepboxAccountId
        // extra read back at the end.
        Intent edit = shadowOf(list).getNextStartedActivity();

        DeepBoxAccountDetailsActivity details = Robolectric.buildActivity(DeepBoxAccountDetailsActivity.class, edit).setup().get();
        TextView state = details.findViewById(R.id.txtConnectionState);
        // Waits until the state reads connected. With a1 rejected, the user and deepbox names
        // checked next can only come from calls made after a refresh to a2.
        await(() -> state.getText().toString().equals(details.getString(R.string.deepbox_account_state_connected)));
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.txtUser)).getText().toString());
        assertEquals("Team", ((TextView) details.findViewById(R.id.txtDeepbox)).getText().toString());

        shadowOf(details).clickMenuItem(R.id.action_save);
        DeepboxAccount saved = dbHelper.getDeepboxAccountToId(edit.getLongExtra("deepboxAccountId", 0));
        assertEquals("ann@example.org", saved.getEmail());
        assertEquals("db2", saved.getDeepboxNodeId());
    }

    @Test
    public void boxSelectionShowsAUserNameWithAPercentSign() throws Exception {
        // Opened straight from the edit intent by account id, without going through the list.
        DeepBoxAccountDetailsActivity details = Robolectric.buildActivity(DeepBoxAccountDetailsActivity.class,
                DeepBoxAccountDetailsActivity.getEditIntent(RuntimeEnvironment.getApplication(), deepboxAccount.getId())).setup().get();
        // Passes an empty box list and a title name containing a percent sign; the assertion
        // checks that the sign reaches the title text unchanged.
        DeepBoxAccountBoxSelectionDialog dialog = DeepBoxAccountBoxSelectionDialog.Companion.newInstance(new java.util.ArrayList<>(), null, "Ann 100%");
        dialog.display(details);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) dialog.getView().findViewById(R.id.txtTitle)).getText().toString().contains("Ann 100%"));
    }

    /**
     * Makes the stored DeepBox account part of the current app account, both in the database and
     * in the manager, then opens the box browser for it. Tests call it after any change to the
     * stored tokens.
     */
    private DeepBoxActivity openBox() {
        AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AbaCliKAccount account = accountManager.getCurrentAccount();
        account.setDeepboxAccount(deepboxAccount);
        dbHelper.insertOrUpdateAccount(account);
        accountManager.setCurrentAccount(account);
        return Robolectric.buildActivity(DeepBoxActivity.class,
                DeepBoxActivity.getIntent(RuntimeEnvironment.getApplication(), deepboxAccount)).setup().get();
    }

    @Test
    public void rejectedRefreshTokenShowsTheErrorAndKeepsTheTokens() throws Exception {
        // revoked fails the r1/r2 pattern, so the refresh after the first 401 gets 400.
        deepboxAccount.setRefreshToken("revoked");
        dbHelper.insertOrUpdateDeepboxAccount(deepboxAccount);
        DeepBoxActivity activity = openBox();
        TextView error = activity.findViewById(R.id.errorView);
        await(() -> error.getVisibility() == android.view.View.VISIBLE);
        // The failed refresh leaves the stored access token at a1.
        assertEquals("a1", dbHelper.getDeepboxAccountToId(deepboxAccount.getId()).getAccessToken());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheListLoads() throws Exception {
        DeepBoxActivity activity = openBox();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The one item is the folder node that box1/files returns once the request carries a2.
        await(() -> list.getAdapter().getItemCount() == 1);
        DeepboxAccount stored = dbHelper.getDeepboxAccountToId(deepboxAccount.getId());
        // Both tokens from the refresh answer are written back to the stored account.
        assertEquals("a2", stored.getAccessToken());
        assertEquals("r2", stored.getRefreshToken());
    }
}
