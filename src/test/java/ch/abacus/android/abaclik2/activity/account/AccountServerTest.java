/*
 * Runs the account wizard, onboarding and configuration-list screens against two local
 * MockWebServer instances: an HTTPS directory on a fixed port, and a plain HTTP gateway whose
 * address the directory hands out. setUp installs a process-wide TLS socket factory that trusts
 * the embedded certificate, starts both servers with one path-routing dispatcher, and clears the
 * first-start flag. tearDown restores the socket factory and stops both servers. The tests reach
 * the wizard through abacusStep, poll background checks with Taps.await and then assert, because
 * await itself never fails.
 */
package ch.abacus.android.abaclik2.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.appconfig.AppConfigListActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.link.LinkActivity;
import ch.abacus.android.abaclik2.activity.onboarding.OnboardingActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;

import java.io.ByteArrayInputStream;
import java.net.BindException;
import java.security.KeyStore;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.texts;
import static ch.abacus.android.abaclik2.activity.Taps.await;
import static ch.abacus.android.abaclik2.activity.Taps.tap;

/**
 * The account screens' server calls against servers on this machine: the directory of the "mock"
 * environment (https://localhost:10443) and the gateway it names (API discovery, PAD session, OpenID).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    /** A self-signed key and certificate for localhost (keytool, PKCS12, password "changeit"). */
    private static final String LOCALHOST_P12 = "MIIEFgIBAzCCA8AGCSqGSIb3DQEHAaCCA7EEggOtMIIDqTCCATAGCSqGSIb3DQEHAaCCASEEggEdMIIBGTCCARUGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQPdAARWqfvGS9lRzLNX2n9LZMVLgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEJ9n6tx0LpnQe7zNq5+GTBwEUJcJSAVVGK7I4+qkHzlsLv4r+63AqE2oVOv07MNf7/LyIuv/MrAwd4Ml5nsgFZoIaut0iOwZuUqWctgZKcZ387EzMjwPUyiWhD82YCQ9xq8JMUYwIQYJKoZIhvcNAQkUMRQeEgBsAG8AYwBhAGwAaABvAHMAdDAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MzA0MTI2OTEyMIICcQYJKoZIhvcNAQcGoIICYjCCAl4CAQAwggJXBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFHIB4oaKRHMor4WX8D0eCQWwKSpYAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQAE+KKybQAplKkGO7E3+sOICCAeCG9v2wwHggdEMzQMjbEz6OQZCzJqabHX8FbwK/Bz1Upc2hJLlV37Btae7Ru5GQKadoxUExTPmZxwSpreujoEgQO2CALiRusVcpfUAYgwoMWDjcAPL0Ob7LV/zmGgs75nFCWvkDyeT/R0rE4KLUTAxlNiBZm9tw9bKwzT/io5b2+9TR0AtdB1pdoexGA6M9mGcTlw4cFZuqcXC9PwPE21DyU27r8/eeo/rC0zO8NixITa42QS3Y0FBb6L0WKqRlwrpKxuwsXAZWa1pFm+nwzSwPD0hEDCgE0L502GAQ2zeXaPsIBaAFkU4+byzeN5fhurQXgBRxJAJRkcGkf/Z++bdhcURxHTGS8LUgip0+pl8NohDj1oY/qRECiVJpzlzJ2Tklx4gDCNlxfpQrjJhbQmDQsrkSM3mTA6V/aKLgHMgpPWZzP8CQ54DcVD3wtiZqrfW3+qFatuVKl/IW/vqVRbDxofoaounE+X5weSgAr6wSNA2QYcv3afVcOxIspG/kO4fA26l6oIvQbQHSwLxcNNXCcXuM2CbkCPqMjGW8ukx+qM7h44wLek/0Nec/FBg/dj99oFUjfFdgxCKKB2YemWXSu2kp+dgikLc7S9Kn+tXWsXXZqgKBxagO6hkvVbs47IMwTTAxMA0GCWCGSAFlAwQCAQUABCBtmdjAtIjoWWEYpOeqJNuHBxw6RX8hC45VoCF5Rf2MigQUYvHnBnVVxZKuxNGcKnn/RqrYxQkCAicQ";

    /**
     * Serves plain HTTP on a free port. The directory hands out its "/gw" URL, so the app's later
     * calls land here.
     */
    private final MockWebServer gateway = new MockWebServer();
    /**
     * Assigned only after a start on the fixed port succeeds. The retry loop in setUp keeps going
     * while this field is null.
     */
    private MockWebServer directory;
    /**
     * Kept so that tearDown can restore the JVM-wide default, because setDefaultSSLSocketFactory
     * affects every later HttpsURLConnection in the process, including those in other tests.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        // One keystore supplies both the server's key and the client's trust anchors, so HTTPS
        // calls to the directory verify against this single certificate.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(LOCALHOST_P12)), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom leaves the choice of random source to the provider's default.
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here on, every HttpsURLConnection without its own factory trusts the local
        // certificate. This is how the app's directory calls reach the HTTPS server.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // One dispatcher serves both servers and routes by path alone. For example, a request for
        // "/directory/v1/clients/A1B2C" returns the gateway's "/gw" URL, and the app's follow-up
        // requests under "/gw" then match the gateway routes. Anything unmatched gets a 404, which
        // is how an unknown code such as ZZZZZ fails.
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Computed on each request from the gateway's actual address, so the responses
                // point at whatever port it started on.
                String gw = gateway.url("/gw").toString();
                // The match is exact and upper-case, so the lower-case "a1b2c" typed in the tests
                // succeeds only if it is upper-cased before the request.
                if (path.equals("/directory/v1/clients/A1B2C"))
                    return json("{'url':'" + gw + "','client':'7','description':'Work','appConfigs':{'abaclik2':["
                            + "{'id':'field','url':'configs/field','default':true},{'id':'office','url':'configs/office'}]}}");
                // The configuration URLs in the directory response are relative, so this route
                // matches them wherever they resolve. A path ending in "field" is described as
                // "Field staff"; any other path is described as "Office".
                if (path.contains("/configs/"))
                    return json("{'description':'" + (path.endsWith("field") ? "Field staff" : "Office") + "'}");
                if (path.equals("/gw/api/discovery/v1/apis"))
                    return json("[{'name':'clik','version':'4.1.0','url':'api/clik/v4'}]");
                // Reading the body consumes it, which is fine because it is read only once here.
                // An init command is granted session s1 for user anna; any other command gets "ok"
                // with empty configuration properties.
                if (path.equals("/gw/pad/"))
                    return json(request.getBody().readUtf8().startsWith("command=init")
                            ? "{'result':'granted','session':'s1','userid':'anna'}" : "{'result':'ok','configurationProperties':{}}");
                if (path.equals("/gw/.well-known/openid-configuration"))
                    return json("{'issuer':'" + gw + "','token_endpoint':'" + gw + "/token','scopes_supported':['openid','abacus.pad']}");
                if (path.equals("/gw/token"))
                    // an unsigned id token of subject u-42
                    return json("{'access_token':'a1','refresh_token':'r1','token_type':'Bearer','id_token':'eyJhbGciOiJub25lIn0.eyJzdWIiOiJ1LTQyIn0.'}");
                return new MockResponse().setResponseCode(404);
            }
        };
        gateway.setDispatcher(dispatcher);
        gateway.start();
        // The directory's port is fixed: wait while another test run holds it.
        for (int attempt = 0; directory == null; attempt++) {
            MockWebServer candidate = new MockWebServer();
            // Serves HTTPS with the local certificate. The false argument turns off proxy
            // tunnelling.
            candidate.useHttps(tls.getSocketFactory(), false);
            candidate.setDispatcher(dispatcher);
            try {
                // A new candidate is created on each attempt, and the field is set only once a
                // start succeeds.
                candidate.start(10443);
                directory = candidate;
            } catch (BindException e) {
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
        // A device without managed configurations reports an empty bundle.
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        // Clearing the first-start flag makes the launcher open the add-account wizard, which
        // abacusStep expects.
        KoinJavaComponent.get(AbaCliKPreferenceManager.class).remove("addAccountActivityShown");
    }

    @After
    public void tearDown() throws Exception {
        // The socket factory is restored before the servers are shut down, so a failed shutdown
        // cannot leave the test certificate installed for later tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        ch.abacus.android.abaclik3.host.LocalServers.shutdown(java.util.Arrays.asList(directory, gateway));
    }

    /** A known AMID whose server offers the clik API enables "connect", which opens the account form to connect it. */
    @Test
    public void knownAmidConnects() {
        AddAccountActivity wizard = abacusStep();
        TextView amid = wizard.findViewById(R.id.edit_amid);
        Button connect = wizard.findViewById(R.id.button_connect);
        // nothing is checked yet: an unchecked code cannot be connected
        assertFalse(connect.isEnabled());
        amid.setText("a1b2c");
        // Typing the code triggers a background check against the directory. The test polls until
        // the button is enabled, and the assertion after it fails if the check never completes.
        await(connect::isEnabled);
        assertTrue(connect.isEnabled());

        tap(connect);
        AccountDetailsActivity details = openStarted(AccountDetailsActivity.class);
        // The code typed in lower case must reach the details screen upper-cased, together with
        // the flag that makes that screen connect on its own.
        assertEquals("A1B2C", details.getIntent().getStringExtra(AccountDetailsActivity.EXTRA_AMID));
        assertTrue(details.getIntent().getBooleanExtra(AccountDetailsActivity.EXTRA_AUTO_CONNECT, false));
    }

    /** A checked AMID shortened by a letter is not connected by the keyboard's Done. */
    @Test
    public void shortenedAmidDoesNotConnectOnDone() {
        AddAccountActivity wizard = abacusStep();
        TextView amid = wizard.findViewById(R.id.edit_amid);
        Button connect = wizard.findViewById(R.id.button_connect);
        amid.setText("a1b2c");
        await(connect::isEnabled);
        assertTrue(connect.isEnabled());
        // After a successful check the code is cut to four characters. The keyboard's Done must
        // then leave the wizard open, so isFinishing stays false.
        amid.setText("A1B2");
        amid.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(wizard.isFinishing());
    }

    /** An AMID the directory does not know is rejected with a message; "connect" stays disabled. */
    @Test
    public void unknownAmidIsRejected() {
        AddAccountActivity wizard = abacusStep();
        TextView error = wizard.findViewById(R.id.txt_api_version_error);
        wizard.<TextView>findViewById(R.id.edit_amid).setText("ZZZZZ");
        // The directory answers ZZZZZ with a 404. Polling waits until the error text is filled
        // before comparing it with the invalid-server message.
        await(() -> error.getText().length() > 0);
        assertEquals(wizard.getString(R.string.error_invalid_server), error.getText().toString());
        assertFalse(wizard.findViewById(R.id.button_connect).isEnabled());
    }

    /** An onboarding link (long dynamic link) looks up the account, shows it, and on OK creates it with the user's token. */
    @Test
    public void onboardingLinkCreatesAccount() throws InterruptedException {
        String deepLink = "https://link.example/app/onboarding?client_token=A1B2C&login_hint=anna&login_secret=s3cret";
        // The onboarding link is URL-encoded into the outer URL's "link" parameter, as a long
        // dynamic link carries it. setPackage limits resolution to this app.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/?link=" + Uri.encode(deepLink)))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks the manifest's routing to LinkActivity
        // before that activity is built directly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(LinkActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(LinkActivity.class, view).setup();
        OnboardingActivity onboarding = openStarted(OnboardingActivity.class);
        TextView user = onboarding.findViewById(R.id.abacusUser);
        // The user view may be null until its page is inflated, so the condition guards against
        // null before reading its text.
        await(() -> user != null && "anna".contentEquals(user.getText()));
        // "7" is the client value returned by the directory for A1B2C.
        assertEquals("7", onboarding.<TextView>findViewById(R.id.abacusMandant).getText().toString());

        AccountSyncFinished synced = new AccountSyncFinished();
        // The subscriber is registered before OK is tapped, so the end of the first sync cannot be
        // missed. The finally block unregisters it even on failure, so it is not left on the
        // shared default bus.
        EventBus.getDefault().register(synced);
        try {
            tap(onboarding.findViewById(R.id.buttonOk));
            await(onboarding::isFinishing);
            AbaCliKAccount created = KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount();
            assertEquals("A1B2C", created.getVerificationCode());
            // "u-42" is the subject of the id token returned by the gateway's token route.
            assertEquals("u-42", created.getRemoteUserId());
            // the new account's first sync runs in the background: let it end within the test
            assertTrue(synced.latch.await(60, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(synced);
        }
    }

    /** An onboarding link the directory does not know ends on the error step, also before the pager's first layout. */
    @Test
    public void unknownOnboardingLinkShowsTheError() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putExtra(
                ch.abacus.android.abaclik2.activity.onboarding.OnboardingExtra.LINK.key, Uri.parse("https://link.example/app/onboarding?client_token=ZZZZZ"));
        // setup() is replaced by create, start and resume, which skips making the window visible.
        // The pager therefore has not been laid out yet when the error arrives.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, link).create().start().resume().get();
        // The error view may not exist until its step is created, so the condition checks for null
        // before reading its length.
        await(() -> onboarding.findViewById(R.id.error) != null && ((TextView) onboarding.findViewById(R.id.error)).length() > 0);
        assertTrue(((TextView) onboarding.findViewById(R.id.error)).length() > 0);
    }

    /** Pulling the configuration list down downloads the account's configurations; picking one makes it current. */
    @Test
    public void appConfigListDownloadsAndPicks() throws Exception {
        AbaCliKAccountManager accounts = KoinJavaComponent.get(AbaCliKAccountManager.class);
        AbaCliKAccount account = new AbaCliKAccount();
        // The nanoTime suffix keeps the name from clashing with accounts that other tests left in
        // the same storage.
        account.setName("Work " + System.nanoTime());
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        account.setBusiness(true);
        account.setVerificationCode("A1B2C");
        // Pointing the account at the gateway's "/gw" base makes its configuration downloads hit
        // the dispatcher's "/configs/" route.
        account.setUrl(gateway.url("/gw").toString());
        accounts.updateOrCreateAccount(null, account, AbaCliKAccount.AuthType.NONE, false, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppConfigListActivity.class)
                .putExtra(AppConfigListActivity.EXTRA_ACCOUNT_ID, account.getId());
        ActivityController<AppConfigListActivity> screen = Robolectric.buildActivity(AppConfigListActivity.class, intent).setup();
        AppConfigListActivity list = screen.get();

        SwipeRefreshLayout pull = list.findViewById(R.id.refreshable_content);
        // The private listener is read by reflection and called directly, doing what a pull-down
        // does without simulating the drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView rows = list.findViewById(R.id.content_list);
        await(() -> texts(rows).contains("[Office]"));
        // Every row whose text contains "Office" is clicked. Clicking it is what should make that
        // configuration current.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("[Office]")) rows.getChildAt(i).performClick();
        }
        // The account is reloaded before each check. The current configuration becomes "office",
        // the picked one, while the default stays "field", which the directory marks as default.
        assertEquals("office", accounts.getConfiguration(accounts.loadById(account.getId())).currentConfig.getAsString());
        assertEquals("field", accounts.getConfiguration(accounts.loadById(account.getId())).defaultConfig.getAsString());
        screen.pause().stop().destroy();
    }

    /** Counts down when the sync of a whole account has finished. */
    public static class AccountSyncFinished {
        /**
         * A count of one: the first sync of a whole account to finish releases the waiting test.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinished(SyncFinishedEvent event) {
            // Only events whose URI has exactly one path segment count as a whole-account sync.
            // URIs with two or more segments are ignored.
            if (event.uri.getPathSegments().size() == 1) latch.countDown();
        }
    }

    /** The launcher's first start opens the wizard; the Abacus choice leads to the AMID page. */
    private static AddAccountActivity abacusStep() {
        // This relies on setUp having cleared the first-start flag, so the launcher starts the
        // wizard that openStarted builds.
        Robolectric.buildActivity(InboxActivity.class).setup();
        AddAccountActivity wizard = openStarted(AddAccountActivity.class);
        tap(wizard.findViewById(R.id.system_abacus));
        return wizard;
    }

    private static MockResponse json(String body) {
        // Bodies are written with single quotes to avoid escaping, and every ' is turned into ". A
        // body therefore cannot contain a literal apostrophe.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.replace('\'', '"'));
    }
}
