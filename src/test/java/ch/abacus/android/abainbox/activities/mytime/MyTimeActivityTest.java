/*
 * Opens the time self-service from its dashboard tile against a MockWebServer with a fixed queue
 * of responses. It checks that the finish date read from the server appears, then reports a new
 * one through the date picker and checks the PUT body. The account gets an access token directly
 * and a clik API entry that the request paths start with. Responses are served in the order they
 * were enqueued, so the queue must match the order of the app's requests.
 */
package ch.abacus.android.abainbox.activities.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The time self-service from its dashboard tile: the date up to which the time is reported, read from the server, and reported anew.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTimeActivityTest {
    /**
     * JUnit gives each test a fresh instance and server, and close shuts the server down after the
     * test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /**
     * This polls up to 100 times, 50 ms apart, running Launcher.idle between checks; on timeout
     * the next assertion fails.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Launcher.idle();
        }
    }

    @Test
    public void theFinishDateIsShownAndReportedAnew() throws Exception {
        // Two identical finish-date answers plus the empty one below cover three requests: the GET
        // on opening, a second request the test later skips, and the PUT.
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"finishDate\":\"2026-11-30\",\"oldestPossibleFinishDate\":\"2026-11-01\"}"));
        }
        // The PUT gets an empty 200 response.
        server.enqueue(new MockResponse());
        server.start();
        // The supported_apis entry gives the path /api/clik/v4/, which the asserted request path
        // starts with.
        AbaCliKAccount account = InboxAccounts.create("{\"features\":{\"HandlerEssTile\":\"true\"},"
                + "\"abacus_settings\":[{\"key\":\"useReadyMsg\",\"value\":\"true\",\"type\":\"BOOLEAN\"}],"
                + "\"supported_apis\":[{\"name\":\"clik\",\"version\":\"4.0.0\",\"url\":\"/api/clik/v4/\"}]}");
        account.setUrl(server.url("/").toString());
        get(DaoSession.class).update(account);
        // Access token A1 is stored directly under the access-token type.
        AccountManager.get(get(Context.class)).setAuthToken(new Account("Firm", "ch.abacus.android.abaclik3.account"), AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, "A1");

        Intent intent = Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_TIME));
        MyTimeActivity screen = Launcher.open(intent);
        // The finish date arrives asynchronously, so the test waits until the field has any text.
        await(() -> ((TextView) screen.findViewById(R.id.last_report_finished)).getText().length() > 0);

        // takeRequest returns the first recorded request, the finish-date GET made on opening.
        assertEquals("/api/clik/v4/mandants/7/entries/1?type=finish_date", server.takeRequest().getPath());
        // Only the year is checked, so the assertion does not depend on how the date is formatted
        // for display.
        assertTrue(((TextView) screen.findViewById(R.id.last_report_finished)).getText().toString().contains("2026"));

        // reporting the time as finished up to a day
        screen.findViewById(R.id.goto_report_finished).performClick();
        // The report button opens a date picker, and the test waits for it to become the latest
        // dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 here is sent as month 12 in the PUT body.
        dialog.updateDate(2026, 11, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for all three queued responses to be used before it inspects the
        // requests.
        await(() -> server.getRequestCount() == 3);
        // The second recorded request is skipped, so the next one taken is the PUT.
        server.takeRequest();
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        // The body is read once as UTF-8, and the date appears in year-month-day form.
        assertTrue(put.getBody().readUtf8().contains("\"finishDate\":\"2026-12-12\""));
    }
}
