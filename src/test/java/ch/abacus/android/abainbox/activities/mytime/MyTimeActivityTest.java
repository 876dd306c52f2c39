package ch.abacus.android.abainbox.activities.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The time self-service from its dashboard tile: the date up to which the time is reported, read from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTimeActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    @Test
    public void theTileShowsTheReportedFinishDate() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"finishDate\":\"2026-11-30\"}"));
        server.start();
        AbaCliKAccount account = InboxAccounts.create("{\"features\":{\"HandlerEssTile\":\"true\"},"
                + "\"supported_apis\":[{\"name\":\"clik\",\"version\":\"4.0.0\",\"url\":\"/api/clik/v4/\"}]}");
        account.setUrl(server.url("/").toString());
        get(DaoSession.class).update(account);
        AccountManager.get(get(Context.class)).setAuthToken(new Account("Firm", "ch.abacus.android.abaclik3.account"), AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE, "A1");

        Intent intent = Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_TIME));
        MyTimeActivity screen = Launcher.open(intent);
        for (int i = 0; i < 50 && server.getRequestCount() == 0; i++) Thread.sleep(100);
        Thread.sleep(300);
        Launcher.idle();

        assertEquals("/api/clik/v4/mandants/7/entries/1?type=finish_date", server.takeRequest().getPath());
        assertTrue(((TextView) screen.findViewById(R.id.last_report_finished)).getText().toString().contains("2026"));
    }
}
