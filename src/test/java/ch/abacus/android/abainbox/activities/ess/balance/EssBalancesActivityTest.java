/*
 * Opens the balances screen from the time self-service, then the month report. A MockWebServer
 * dispatcher answers by path: OpenID discovery, the token endpoint, the balances call and the
 * month report, with 404 for anything else. The account gets the server's url and a refresh token
 * in the Android AccountManager, and the token endpoint hands back access token A2. The await
 * helper keeps the main looper running while background requests finish, and each assertion
 * follows a wait for the state it checks.
 */
package ch.abacus.android.abainbox.activities.ess.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.mytime.MyTimeActivity;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The employee's balances at a day, opened from the time self-service, and the month report they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class EssBalancesActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and close shuts
     * it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /**
     * This wraps a body in a response with a JSON content type, so the app parses it as JSON.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * This polls up to 100 times with a 50 ms sleep each, about five seconds at most. Between
     * checks it runs Launcher.idle so main-thread callbacks from background work can run. On
     * timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Launcher.idle();
        }
    }

    @Test
    public void balancesShowAndTheMonthReportOpens() throws Exception {
        server.start();
        // The base url ends with a slash, so appending token gives the /token path the dispatcher
        // matches.
        final String base = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The discovery document names this server as issuer and token endpoint, so token
                // requests come back here.
                if (path.contains("openid-configuration")) return json("{\"issuer\":\"" + base + "\",\"token_endpoint\":\"" + base + "token\"}");
                if (path.startsWith("/token")) return json("{\"access_token\":\"A2\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"R2\"}");
                // The single balance entry has a holidayBalance of 10, which the holiday field's
                // text must start with.
                if (path.contains("/balances")) return json("{\"displayWorkHours\":true,\"displayTargetTime\":true,\"displayOverTime\":true,\"displayHolidayBalance\":true,"
                        + "\"displayPublicHolidayBalance\":false,\"displayCustomBalance\":false,\"overTimeActive\":true,\"hasAbsenceReport\":true,"
                        + "\"hasTimeReport\":true,\"holidayUnit\":\"d\",\"balances\":[{\"state\":\"Ok\",\"datePer\":\"2026-12-15\",\"flexTimeBalance\":\"7.5\","
                        + "\"holidayBalance\":\"10\",\"holidayBalanceYearEnd\":\"8\",\"holidayValueYearEnd\":\"2\",\"overTimeBalance\":\"0\","
                        + "\"extraHoursBalance\":\"0\",\"workHours\":\"8\",\"targetHours\":\"8\",\"holidayCarryOver\":\"0\",\"holidayValue\":\"12\",\"holidayCorrection\":\"0\",\"restDayBalance\":\"0\"}]}");
                if (path.contains("/reports/Month")) return new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4");
                return new MockResponse().setResponseCode(404);
            }
        });
        // The account JSON switches on the features this screen path needs.
        AbaCliKAccount account = InboxAccounts.create("{\"features\":{\"HandlerEssTile\":\"true\",\"UserLinkLpeNr\":\"42\"}}");
        // The new url is written back through DaoSession on the next line, so any code that
        // reloads the account from the database sees the server's address.
        account.setUrl(base);
        get(DaoSession.class).update(account);
        // Refresh token R1 is stored for the account under the refresh-token type; the dispatcher
        // answers any token request with A2 and R2.
        AccountManager.get(get(Context.class)).setAuthToken(new Account("Firm", "ch.abacus.android.abaclik3.account"), AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, "R1");
        MyTimeActivity myTime = Launcher.open(Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_TIME)));

        // The balances button on the time screen yields the intent for EssBalancesActivity.
        Intent intent = Launcher.click(myTime.findViewById(R.id.goto_balances));
        EssBalancesActivity balances = Launcher.open(intent);
        TextView holidays = balances.findViewById(R.id.ess_balance_overview_holiday_balance);
        // Balances arrive from a background request, so the test waits until the holiday field has
        // any text.
        await(() -> holidays.getText().length() > 0);
        // The field's actual text is passed as the failure message, so a wrong value shows up in
        // the report.
        assertTrue(holidays.getText().toString(), holidays.getText().toString().startsWith("10"));

        Launcher.drain();
        // The details view is what leads to the month report, served as a PDF by the dispatcher.
        balances.findViewById(R.id.ess_balance_overview_values_details).performClick();
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        await(() -> org.robolectric.Shadows.shadowOf(balances).peekNextStartedActivity() != null);
        intent = org.robolectric.Shadows.shadowOf(balances).getNextStartedActivity();
        assertEquals("application/pdf", intent.getType());
        // The viewer receives a file whose path ends in .pdf, with the PDF content type from the
        // server's response.
        assertTrue(intent.getData().getPath(), intent.getData().getPath().endsWith(".pdf"));
    }
}
