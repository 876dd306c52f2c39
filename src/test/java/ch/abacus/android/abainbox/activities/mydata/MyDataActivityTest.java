/*
 * Opens the my-data tile, which shows a portal in a WebView, and checks how a document link inside
 * it behaves. In the first test the document is downloaded with the bearer access token and handed
 * to a viewer. In the second, the token endpoint refuses the refresh token and a sign-in-again
 * message appears. A MockWebServer dispatcher answers by path, and both tests wait for the
 * portal's first load before calling MyDataWebClient.shouldOverrideUrlLoading directly with a
 * document url.
 */
package ch.abacus.android.abainbox.activities.mydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.Screens;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.dashboard.AbaInboxTiles;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The employee portal from its dashboard tile: signed in with the account's id token, and a document it links to
 * downloaded with the account's access token and handed to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataActivityTest {
    /**
     * Each test instance has its own server, and close shuts it down after the test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void close() throws Exception {
        server.shutdown();
    }

    /**
     * This gives a response a JSON content type around the body.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The wait is up to 100 rounds of 50 ms, running Launcher.idle between checks. It returns
     * without failing on timeout, so the following assertion reports the problem.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Launcher.idle();
        }
    }

    @Test
    public void thePortalOpensSignedInAndDownloadsADocument() throws Exception {
        server.start();
        final String base = server.url("/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("openid-configuration")) return json("{\"issuer\":\"" + base + "\",\"token_endpoint\":\"" + base + "token\"}");
                // This token response includes id_token I2, which the expected portal url carries
                // as its hint.
                if (path.startsWith("/token")) return json("{\"access_token\":\"A2\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"R2\",\"id_token\":\"I2\"}");
                // The document is served only when the request carries Bearer A2, the access token
                // from the token response. A viewer intent at the end therefore shows that token
                // was sent; any other header gets the 404 below.
                if (path.startsWith("/api/doc") && "Bearer A2".equals(request.getHeader("Authorization"))) {
                    // The Content-Disposition filename Payslip.pdf is what the viewer's data uri
                    // must end with.
                    return new MockResponse().setHeader("Content-Type", "application/pdf").setHeader("Content-Disposition", "attachment; filename=\"Payslip.pdf\"").setBody("%PDF-1.4");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        AbaCliKAccount account = InboxAccounts.create("{\"features\":{\"HandlerEssTile\":\"true\"}}");
        account.setUrl(base);
        get(DaoSession.class).update(account);
        // Refresh token R1 is stored under the refresh-token type, from which the token request is
        // made.
        AccountManager.get(get(Context.class)).setAuthToken(new Account("Firm", "ch.abacus.android.abaclik3.account"), AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, "R1");

        MyDataActivity screen = Launcher.open(Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_DATA)));
        WebView web = screen.findViewById(R.id.web_view);
        // The portal url is loaded after a background token request, so the test waits until the
        // WebView shadow records a loaded url.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The portal path is built from the account's base url and carries the id token I2 as
        // id_token_hint.
        assertEquals(base + "portal/abaclik/employee_menu?id_token_hint=I2&mandant=7", shadowOf(web).getLastLoadedUrl());

        Launcher.drain();
        // The client is called directly as if the page had followed a link to the document url.
        new MyDataWebClient(screen).shouldOverrideUrlLoading(web, base + "api/doc/1");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer's data ends with the server-given filename, not the last segment of the
        // request path.
        assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith("Payslip.pdf"));
    }

    /** A document whose download finds the account's refresh token revoked asks to sign in again. */
    @Test
    public void aDownloadWithARevokedRefreshTokenAsksToSignInAgain() throws Exception {
        server.start();
        final String base = server.url("/").toString();
        // The dispatcher runs on the server's thread while the test thread flips this flag, so an
        // AtomicBoolean keeps the change visible to it.
        final AtomicBoolean revoked = new AtomicBoolean();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("openid-configuration")) return json("{\"issuer\":\"" + base + "\",\"token_endpoint\":\"" + base + "token\"}");
                // This check comes before the success branch, so once the flag is set, every token
                // request gets a 400 invalid_grant answer.
                if (path.startsWith("/token") && revoked.get()) return json("{\"error\":\"invalid_grant\",\"error_description\":\"Token is not active\"}").setResponseCode(400);
                if (path.startsWith("/token")) return json("{\"access_token\":\"A2\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"R2\",\"id_token\":\"I2\"}");
                return new MockResponse().setResponseCode(404);
            }
        });
        AbaCliKAccount account = InboxAccounts.create("{\"features\":{\"HandlerEssTile\":\"true\"}}");
        account.setUrl(base);
        get(DaoSession.class).update(account);
        AccountManager.get(get(Context.class)).setAuthToken(new Account("Firm", "ch.abacus.android.abaclik3.account"), AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE, "R1");

        MyDataActivity screen = Launcher.open(Launcher.click(Launcher.tile(Launcher.dashboard().getWindow().getDecorView(), AbaInboxTiles.ID_MY_DATA)));
        WebView web = screen.findViewById(R.id.web_view);
        // The flag is still false here, so the portal's first token request succeeds and the page
        // loads.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);

        Launcher.drain();
        // The flag is set only after the portal has loaded, so only token requests made from now
        // on are refused.
        revoked.set(true);
        new MyDataWebClient(screen).shouldOverrideUrlLoading(web, base + "api/doc/1");
        // The expected message is read from the string resource, so the check holds in any locale.
        String signInAgain = screen.getString(R.string.error_oauth_invalid_grant);
        // Screens.texts returns the screen's texts as one String, and the wait lasts until the
        // message appears in it.
        await(() -> Screens.texts(screen.getWindow().getDecorView()).contains(signInAgain));
        String shown = Screens.texts(screen.getWindow().getDecorView());
        // The shown text is the failure message, so a different error appears in the report.
        assertTrue(shown, shown.contains(signInAgain));
    }
}
