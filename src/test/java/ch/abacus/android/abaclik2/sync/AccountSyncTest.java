/*
 * Runs account syncs end to end against MockWebServers on this machine, all answering through one
 * shared dispatcher. A plain-http server plays the account's gateway, signing service and storage,
 * and https servers on fixed ports use a key from an embedded PKCS12 keystore. setUp installs that
 * keystore as the HttpsURLConnection default and starts the servers. It then creates a business
 * account, waits for its initial sync and clears the request log. Each test seeds local rows or
 * canned clik answers, starts a sync through the sync adapter, the service, a sync task, a direct
 * call or a broadcast, and checks the logged requests and the stored rows. tearDown restores the
 * default socket factory and shuts down every server.
 */
package ch.abacus.android.abaclik2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import ch.abacus.android.abaclik2.activity.Screens;
import ch.abacus.android.abaclik2.activity.trip.TripListActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.BindException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The syncs of an Abacus account against servers on this machine: the directory of the "mock"
 * environment (https://localhost:10443) and the account's gateway (discovery, OpenID, PAD, clik API).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /** A self-signed key and certificate for localhost (keytool, PKCS12, password "changeit"). */
    private static final String LOCALHOST_P12 = "MIIEFgIBAzCCA8AGCSqGSIb3DQEHAaCCA7EEggOtMIIDqTCCATAGCSqGSIb3DQEHAaCCASEEggEdMIIBGTCCARUGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQPdAARWqfvGS9lRzLNX2n9LZMVLgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEJ9n6tx0LpnQe7zNq5+GTBwEUJcJSAVVGK7I4+qkHzlsLv4r+63AqE2oVOv07MNf7/LyIuv/MrAwd4Ml5nsgFZoIaut0iOwZuUqWctgZKcZ387EzMjwPUyiWhD82YCQ9xq8JMUYwIQYJKoZIhvcNAQkUMRQeEgBsAG8AYwBhAGwAaABvAHMAdDAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MzA0MTI2OTEyMIICcQYJKoZIhvcNAQcGoIICYjCCAl4CAQAwggJXBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFHIB4oaKRHMor4WX8D0eCQWwKSpYAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQAE+KKybQAplKkGO7E3+sOICCAeCG9v2wwHggdEMzQMjbEz6OQZCzJqabHX8FbwK/Bz1Upc2hJLlV37Btae7Ru5GQKadoxUExTPmZxwSpreujoEgQO2CALiRusVcpfUAYgwoMWDjcAPL0Ob7LV/zmGgs75nFCWvkDyeT/R0rE4KLUTAxlNiBZm9tw9bKwzT/io5b2+9TR0AtdB1pdoexGA6M9mGcTlw4cFZuqcXC9PwPE21DyU27r8/eeo/rC0zO8NixITa42QS3Y0FBb6L0WKqRlwrpKxuwsXAZWa1pFm+nwzSwPD0hEDCgE0L502GAQ2zeXaPsIBaAFkU4+byzeN5fhurQXgBRxJAJRkcGkf/Z++bdhcURxHTGS8LUgip0+pl8NohDj1oY/qRECiVJpzlzJ2Tklx4gDCNlxfpQrjJhbQmDQsrkSM3mTA6V/aKLgHMgpPWZzP8CQ54DcVD3wtiZqrfW3+qFatuVKl/IW/vqVRbDxofoaounE+X5weSgAr6wSNA2QYcv3afVcOxIspG/kO4fA26l6oIvQbQHSwLxcNNXCcXuM2CbkCPqMjGW8ukx+qM7h44wLek/0Nec/FBg/dj99oFUjfFdgxCKKB2YemWXSu2kp+dgikLc7S9Kn+tXWsXXZqgKBxagO6hkvVbs47IMwTTAxMA0GCWCGSAFlAwQCAQUABCBtmdjAtIjoWWEYpOeqJNuHBxw6RX8hC45VoCF5Rf2MigQUYvHnBnVVxZKuxNGcKnn/RqrYxQkCAicQ";

    /**
     * Fixed-port https servers that tearDown must shut down; tearDown adds the gateway server to
     * this list as well.
     */
    private final List<MockWebServer> localServers = new ArrayList<>();
    /**
     * Built per test from the embedded keystore, whose key the servers present and whose
     * certificate the trust managers accept.
     */
    private SSLContext tls;
    /**
     * Shared by all servers, so each one answers every path the same way and logs into the same
     * requests list.
     */
    private Dispatcher dispatcher;
    /**
     * The gateway, on a free port over plain http; its /gw URL becomes the account URL.
     */
    private final MockWebServer server = new MockWebServer();
    /** The requests both servers got, as "METHOD path body". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Answers of the clik API by "METHOD path" (without query), "HTTP code" for an error; other clik requests get an empty list. */
    private final Map<String, String> clik = new ConcurrentHashMap<>();
    /**
     * Version reported by discovery; its first character picks the v3 or v4 clik path, and with
     * null the discovery request falls through to 404.
     */
    private String clikVersion = "4.1.0";
    /**
     * The factory in place before setUp, which tearDown puts back.
     */
    private SSLSocketFactory defaultFactory;
    private AbaCliKAccountManager accountManager;
    private AbaCliKAccount account;
    private Account systemAccount;

    @Before
    public void setUp() throws Exception {
        // The same keystore supplies the server key and the trust anchor, so https clients in this
        // process accept the local servers' self-signed certificate.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(LOCALHOST_P12)), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This setting is process-wide, which is why tearDown restores the previous factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read before matching, because it is both logged and used to tell PAD
                // init apart from other PAD commands.
                String body = request.getBody().readUtf8();
                String path = request.getPath();
                requests.add(request.getMethod() + " " + path + " " + body);
                // Links in the answers point back to this server, so follow-up requests land here
                // too.
                String gw = server.url("/gw").toString();
                // Only AMID A1B2C is known: it maps to the gateway URL and client 7, and any other
                // code falls through to 404.
                if (path.equals("/directory/v1/clients/A1B2C"))
                    return json("{'url':'" + gw + "','client':'7','description':'Work'}");
                if (path.equals("/gw/api/discovery/v1/apis") && clikVersion != null)
                    return json("[{'name':'clik','version':'" + clikVersion + "','url':'api/clik/v" + clikVersion.charAt(0) + "'}]");
                if (path.equals("/gw/.well-known/openid-configuration"))
                    return json("{'issuer':'" + gw + "','token_endpoint':'" + gw + "/token','userinfo_endpoint':'" + gw + "/userinfo'}");
                // Every token request returns new tokens, refresh-2 among them, plus a
                // pad_access_token that PAD init later sends as its hmac.
                if (path.equals("/gw/token"))
                    return json("{'access_token':'access-2','refresh_token':'refresh-2','token_type':'Bearer','pad_access_token':'hmac-2'}");
                if (path.equals("/gw/userinfo"))
                    return json("{'sub':'anna'}");
                // A body starting with command=init grants a session with feature UserLinkLpeNr
                // 42; every other PAD command gets "ok" with empty configuration properties.
                if (path.equals("/gw/pad/"))
                    return json(body.startsWith("command=init") ? "{'result':'granted','session':'s1','userid':'anna','features':{'UserLinkLpeNr':42}}" : "{'result':'ok','configurationProperties':{}}");
                // Signing stubs: an upload token points to /bucket/f1, build_pdf returns pdf1,
                // timestamping pdf1 returns pdf2, and persist echoes its id.
                if (path.startsWith("/signing/v1beta3/storage/upload_token"))
                    return json("{'id':'f1','credentials':'" + server.url("/bucket/f1") + "'}");
                if (path.startsWith("/signing/v1beta3/storage/build_pdf"))
                    return json("{'id':'pdf1'}");
                if (path.startsWith("/signing/v1beta3/signing/timestamp?id=pdf1"))
                    return json("{'id':'pdf2'}");
                if (path.startsWith("/signing/v1beta3/storage/persist?id="))
                    return json("{'id':'" + path.substring(path.indexOf('=') + 1) + "','credentials':'" + server.url("/bucket/" + path.substring(path.indexOf('=') + 1)) + "'}");
                // Any bucket upload gets an empty 200.
                if (path.startsWith("/bucket/"))
                    return new MockResponse();
                if (path.startsWith("/gw/api/clik/")) {
                    // The key drops the query, so a request with ?type=expense and the same path
                    // without a query share one entry; paths without an entry get the empty list
                    // [].
                    String answer = clik.getOrDefault(request.getMethod() + " " + path.replaceAll("\\?.*", ""), "[]");
                    // An entry "HTTP n" becomes a reply with status n and no body, e.g. "HTTP 422"
                    // gives 422.
                    return answer.startsWith("HTTP ") ? new MockResponse().setResponseCode(Integer.parseInt(answer.substring(5))) : json(answer);
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        // The settings endpoint gets the object {} instead of the default list [].
        clik.put("GET /gw/api/clik/v4/7/settings", "{}");
        server.setDispatcher(dispatcher);
        server.start();
        startLocalServer(10443);

        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        account = new AbaCliKAccount();
        account.setBusiness(true);
        account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        // A sync worker outlives its test for a few seconds, one per account name: each test has its own.
        account.setName("Work " + System.nanoTime());
        account.setVerificationCode("A1B2C");
        account.setUrl(server.url("/gw").toString());
        // Mandant 7 matches client 7 in the directory answer and the /7/ in every clik path.
        account.setMandant(7);
        account.setUsername("anna");
        TokenResponse tokens = new TokenResponse();
        tokens.accessToken = "access-1";
        tokens.refreshToken = "refresh-1";
        // A new account gets its initial sync: each test starts from its end, with the tokens above, and starts its own syncs.
        awaitSync(() -> accountManager.updateOrCreateAccount(null, account, AbaCliKAccount.AuthType.HMAC, false, null, tokens));
        systemAccount = accountManager.getSystemAccount(account);
        // Stores refresh-1 again, because the initial sync received refresh-2; the first refresh
        // in each test must send refresh-1.
        accountManager.setCredentials(systemAccount, tokens);
        // Drops the initial sync's requests, so every count in a test covers only that test's
        // syncs.
        requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        // The gateway server is shut down together with the fixed-port servers.
        localServers.add(server);
        ch.abacus.android.abaclik3.host.LocalServers.shutdown(localServers);
    }

    /** An https server of the "mock" environment, whose port is fixed: waits while another test run holds it. */
    private void startLocalServer(int port) throws Exception {
        // A bind failure is retried once per second; the failure at attempt 60, the 61st, is
        // rethrown, so the wait lasts about a minute at most.
        for (int attempt = 0; ; attempt++) {
            MockWebServer local = new MockWebServer();
            local.useHttps(tls.getSocketFactory(), false);
            local.setDispatcher(dispatcher);
            try {
                local.start(port);
                localServers.add(local);
                return;
            } catch (BindException e) {
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Lets answers be written with single quotes: every ' becomes ", so a value cannot contain a
     * quote of its own.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.replace('\'', '"'));
    }

    /**
     * Iterates over a copy, because server threads may append to the synchronized list while it is
     * being read.
     */
    private List<String> requestsStartingWith(String prefix) {
        List<String> found = new ArrayList<>();
        for (String request : new ArrayList<>(requests)) {
            if (request.startsWith(prefix)) found.add(request);
        }
        return found;
    }

    @Test
    public void fullSyncDiscoversTheApiAndStoresTheEnumerations() throws Exception {
        // One project enumeration; the checks below expect it to be requested exactly once and
        // stored.
        clik.put("GET /gw/api/clik/v4/7/enumerations/project", "[{'id':'P-1','type':'project','label':'Bridge'}]");

        // As the system's sync manager does (the adapter answers the system only): through the
        // sync adapter the service hands out.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(AbacusSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        // onFinished runs on the sync's thread and hands the result over through this queue; poll
        // waits up to 60 seconds.
        BlockingQueue<SyncResult> finished = new LinkedBlockingQueue<>();
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult result) { finished.add(result); }
        }, "ch.abacus.android.abaclik3.provider", systemAccount,
                AbaCliKAccountManager.createSyncExtras(AbacusAccountSync.createFullSyncRequest(systemAccount, AbaCliKAccount.Type.ABACUS)));
        SyncResult result = finished.poll(60, TimeUnit.SECONDS);

        assertEquals(0, result.stats.numIoExceptions);
        // The refresh sends refresh-1 from setUp, client abaclik and scopes for mandant 7, PAD,
        // offline access and OpenID, all form-encoded.
        assertTrue(requests.contains("POST /gw/token grant_type=refresh_token&refresh_token=refresh-1&client_id=abaclik"
                + "&scope=abacus.mandant%3A7+abacus.pad+offline_access+openid"));
        // PAD init goes out exactly once and carries the AMID, client 7 and, as hmac, the
        // pad_access_token from the token answer.
        assertEquals(1, requestsStartingWith("POST /gw/pad/ command=init&amid=A1B2C&client=7&application=abaclik&hmac=hmac-2").size());
        // The refresh token from the token answer has replaced refresh-1 in the account store.
        assertEquals("refresh-2", accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE));
        assertTrue(requestsStartingWith("GET /gw/api/clik/v4/7/entries?type=expense").size() > 0);
        // the features of the PAD session stay on the account after the settings handler stored the settings
        assertEquals(Integer.valueOf(42), accountManager.getFeature(accountManager.loadById(account.getId()), ch.abacus.android.abainbox.util.ServerFeature.UserLinkLpeNr, null));
        // Each enumeration once, though the request and the handlers' dependencies both ask for it.
        assertEquals(1, requestsStartingWith("GET /gw/api/clik/v4/7/enumerations/project ").size());
        List<Enumerator> projects = KoinJavaComponent.get(DBHelper.class).getAllProjects(account.getId());
        assertEquals(1, projects.size());
        assertEquals("P-1", projects.get(0).getRemoteId());
    }

    /** Counts down when the sync of the whole account (the fence without a table) has finished. */
    public static class AccountSyncFinished {
        /**
         * Starts at 1 and drops to 0 on the first account-wide finish event.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinished(SyncFinishedEvent event) {
            // A URI with exactly one path segment is the account-wide event; URIs with more
            // segments leave the latch unchanged.
            if (event.uri.getPathSegments().size() == 1) latch.countDown();
        }
    }

    /**
     * Registers before running start, so a sync that finishes at once is still seen. The test
     * fails after 60 seconds without the event, and the subscriber is unregistered on every path.
     */
    private void awaitSync(Runnable start) throws InterruptedException {
        AccountSyncFinished finished = new AccountSyncFinished();
        EventBus.getDefault().register(finished);
        try {
            start.run();
            assertTrue("sync finished", finished.latch.await(60, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(finished);
        }
    }

    @Test
    public void downloadSyncChoosesTheV3ApiAndStoresTheEnumerations() throws Exception {
        // A 3.x version in discovery makes the sync use the v3 paths.
        clikVersion = "3.2.0";
        clik.put("GET /gw/api/clik/v3/7/enumerations/expense_type", "[{'id':'E-1','type':'expense_type','label':'Hotel'}]");

        awaitSync(() -> accountManager.requestSync(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createDownloadSyncRequest(systemAccount, AbaCliKAccount.Type.ABACUS)));

        assertTrue(requestsStartingWith("GET /gw/api/clik/v3/7/settings").size() > 0);
        assertEquals(0, requestsStartingWith("GET /gw/api/clik/v4/").size());
        // The v3 download sync sends no PAD request at all.
        assertEquals(0, requestsStartingWith("POST /gw/pad/").size());
        assertEquals("Hotel", KoinJavaComponent.get(DBHelper.class)
                .getEnumeratorToRemoteId(account.getId(), Enumerator.Type.EXPENSE_TYPE, "E-1").getLabel());
    }

    @Test
    public void uploadSyncSignsTheReceiptAndSendsTheFlaggedExpense() throws Exception {
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Item expense = new Item();
        expense.setAccountId(account.getId());
        expense.setTypeEnum(Item.Type.EXPENSE);
        expense.setStatusEnum(Item.Status.FLAGGED);
        expense.setDate(new Date(1_760_000_000_000L));
        expense.setAmount(4250L);
        expense.setCurrency("CHF");
        expense.setComment("Taxi");
        expense.setDeleted(false);
        ExpensesManager expensesManager = KoinJavaComponent.get(ExpensesManager.class);
        // One payment item of 4250 and an empty tax list, both set through the expenses manager.
        expense.setExtraPayments(expensesManager.setPaymentItems(List.of(new ExpensePaymentItem(4250, null, 0, 0))));
        expense.setTaxes(expensesManager.setTaxItems(new ArrayList<>()));
        // The remote id lets the server's answer with id X-1 be matched to this row.
        expense.setRemoteId("X-1");
        dbHelper.insertOrUpdateItem(expense);
        ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
        // The file's bytes, "receipt", show up as the body of the logged PUT to /bucket/f1.
        File receipt = itemManager.newAttachmentFile(".txt");
        Files.write(receipt.toPath(), "receipt".getBytes(StandardCharsets.UTF_8));
        itemManager.attach(itemManager.createAttachment(Attachment.Type.GENERIC, null, receipt), expense);
        // A second fixed-port https server, answered by the same dispatcher and shut down in
        // tearDown like the first.
        startLocalServer(5000);
        // The POST is answered with this entry in status processed, which the row must take over
        // as REMOTE_PROCESSED.
        clik.put("POST /gw/api/clik/v4/7/entries", "[{'id':'X-1','type':'expense','status':'processed','date':'2025-10-09T10:00:00.000+0000',"
                + "'amount':42.5,'currency':'CHF','comment':'Taxi'}]");

        // The service's syncs are automatic ones: they run while the device's auto-sync is on.
        ContentResolver.setMasterSyncAutomatically(true);
        // Starts the service with the upload action, as an intent would, and waits for the
        // account-wide finish event.
        awaitSync(() -> Robolectric.buildService(AbacusSyncService.class, new Intent(AbacusSyncService.INTENT_ACTION_UPLOAD))
                .create().startCommand(0, 1));

        List<String> posts = requestsStartingWith("POST /gw/api/clik/v4/7/entries");
        assertEquals(1, posts.size());
        // The row is FLAGGED locally, but the posted entry carries status synchronizing along with
        // its comment.
        assertTrue(posts.get(0), posts.get(0).contains("\"status\":\"synchronizing\"") && posts.get(0).contains("\"comment\":\"Taxi\""));
        Item stored = dbHelper.getItemToId(expense.getId());
        assertEquals(Item.Status.REMOTE_PROCESSED, stored.getStatusEnum());
        // The receipt went to the signing service's storage, the signed PDF of it with the entry.
        assertEquals(1, requestsStartingWith("PUT /bucket/f1 receipt").size());
        // The entry references the timestamped document: build_pdf gave pdf1 and timestamping gave
        // pdf2, and persist supplied pdf2's bucket URL.
        assertTrue(posts.get(0), posts.get(0).contains("{\"id\":\"pdf2\",\"uri\":\"" + server.url("/bucket/pdf2") + "\"}"));
    }

    @Test
    public void tripSyncUploadsTheNewTripAndStoresTheServerTrips() throws Exception {
        TripManager tripManager = KoinJavaComponent.get(TripManager.class);
        Trip congress = new Trip();
        congress.setRemoteId("T-2");
        congress.setName("Congress");
        congress.setAccount(account);
        congress.setStatusEnum(Trip.Status.NONE);
        congress.setDateFrom(new Date(1_760_000_000_000L));
        congress.setDateTo(new Date(1_760_200_000_000L));
        congress.setDestinationLocality("Bern");
        congress.setDeleted(false);
        // Saved with remote id T-2 and status NONE; the sync must post it.
        tripManager.save(congress, null);
        // The server lists T-1, approved, which is unknown locally; the POST answer returns T-2 as
        // approval_pending.
        clik.put("GET /gw/api/clik/v4/7/collections", "[{'id':'T-1','type':'trip','status':'approved','comment':'Fair',"
                + "'start':'2025-10-01','end':'2025-10-03','location':{'address':{'city':'Basel','postcode':'4000','country':'CH'}}}]");
        clik.put("POST /gw/api/clik/v4/7/collections", "[{'id':'T-2','type':'trip','status':'approval_pending','comment':'Congress',"
                + "'start':'2025-10-09','end':'2025-10-11','location':{'address':{'city':'Bern'}}}]");

        // As the trip list does.
        assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(), new SyncRequest(systemAccount).syncTrips()).execute(null));

        assertEquals(1, requestsStartingWith("GET /gw/api/clik/v4/7/collections?type=trip").size());
        List<String> posts = requestsStartingWith("POST /gw/api/clik/v4/7/collections");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), posts.get(0).contains("\"id\":\"T-2\"") && posts.get(0).contains("\"comment\":\"Congress\""));
        // The status from the POST answer replaces the local NONE.
        assertEquals(Trip.Status.APPROVAL_PENDING, tripManager.loadByRemoteId("T-2").getStatusEnum());
        Trip fair = tripManager.loadByRemoteId("T-1");
        // The server's comment becomes the name of the new local trip.
        assertEquals("Fair", fair.getName());
        assertEquals(Trip.Status.APPROVED, fair.getStatusEnum());
    }

    @Test
    public void unknownAmidFailsTheSyncBeforeAnyHandler() throws Exception {
        // A code the directory does not know, which the dispatcher answers with 404.
        account.setVerificationCode("ZZZZZ");
        accountManager.update(account);
        SyncResult result = new SyncResult();

        // Calls the sync logic directly with a fresh SyncResult, without the service or the sync
        // manager.
        new AbacusAccountSync(RuntimeEnvironment.getApplication(), false).onPerformSync(systemAccount,
                AbaCliKAccountManager.createSyncExtras(AbacusAccountSync.createDownloadSyncRequest(systemAccount, AbaCliKAccount.Type.ABACUS)), result);

        // The failure is counted as an auth exception; the directory was asked once, and neither
        // the OpenID configuration nor any clik endpoint was requested.
        assertEquals(1, result.stats.numAuthExceptions);
        assertEquals(1, requestsStartingWith("GET /directory/v1/clients/ZZZZZ").size());
        assertEquals(0, requestsStartingWith("GET /gw/.well-known").size());
        assertEquals(0, requestsStartingWith("GET /gw/api/clik/").size());
    }

    /** An account of the managed configuration comes with its AMID only: its first sync finds its gateway in the directory. */
    @Test
    public void managedAccountGetsTheGatewayOfItsAmid() throws Exception {
        Bundle restrictions = new Bundle();
        // The managed configuration maps * to a list with one account, given by AMID, name and
        // credentials.
        restrictions.putString("accounts", "{\"*\":[{\"amid\":\"A1B2C\",\"name\":\"Managed\",\"userName\":\"anna\",\"userPassword\":\"pw\"}]}");
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

        awaitSync(() -> {
            // The broadcast is delivered on the main looper, which idle() runs here; the
            // surrounding wait then covers the sync it starts.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        });

        AbaCliKAccount managed = accountManager.loadByUserDefinedName("Managed").get(0);
        // The URL and mandant 7 come from the directory answer for A1B2C.
        assertEquals(server.url("/gw").toString(), managed.getUrl());
        assertEquals(Integer.valueOf(7), managed.getMandant());
        assertEquals(1, requestsStartingWith("GET /gw/api/discovery/v1/apis").size());
    }

    @Test
    public void gatewayWithoutDiscoveryIsSyncedThroughTheFallbackV3Api() throws Exception {
        // Discovery now answers 404, yet the sync must still reach the v3 enumeration path.
        clikVersion = null;

        awaitSync(() -> accountManager.requestSync(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createDownloadSyncRequest(systemAccount, AbaCliKAccount.Type.ABACUS)));

        assertEquals(1, requestsStartingWith("GET /gw/api/clik/v3/7/enumerations/project ").size());
    }

    @Test
    public void downloadSyncStoresACreditCardWithoutCardType() throws Exception {
        // The credit card entry has no card type field at all.
        clik.put("GET /gw/api/clik/v4/7/enumerations/credit_card", "[{'id':'C-1','type':'credit_card','label':'Company card'}]");

        awaitSync(() -> accountManager.requestSync(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createDownloadSyncRequest(systemAccount, AbaCliKAccount.Type.ABACUS)));

        assertEquals("Company card", KoinJavaComponent.get(DBHelper.class)
                .getEnumeratorToRemoteId(account.getId(), Enumerator.Type.CREDIT_CARD, "C-1").getLabel());
    }

    /** A trip of the account from 9 to 11 October 2025, stored as the trip list stores it. */
    private Trip storedTrip(String remoteId, String name, Trip.Status status) {
        Trip trip = new Trip();
        trip.setRemoteId(remoteId);
        trip.setName(name);
        trip.setAccount(account);
        trip.setStatusEnum(status);
        trip.setDateFrom(new Date(1_760_000_000_000L));
        trip.setDateTo(new Date(1_760_200_000_000L));
        trip.setDeleted(false);
        KoinJavaComponent.get(TripManager.class).save(trip, null);
        return trip;
    }

    /** Collects the messages of failed syncs and their texts. */
    public static class SyncFailures {
        /**
         * Filled from whichever thread posts the message, hence the synchronized lists.
         */
        final List<String> texts = Collections.synchronizedList(new ArrayList<>());
        final List<AbacusAccountSync.SyncMessage> messages = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void onMessage(AbacusAccountSync.SyncMessage message) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            texts.add(String.valueOf(message.message));
            messages.add(message);
        }
    }

    @Test
    public void tripSyncReportsTheRefusedUploadOfTheNewTrip() throws Exception {
        storedTrip("T-2", "Congress", Trip.Status.NONE);
        // The server refuses the trip upload with 422.
        clik.put("POST /gw/api/clik/v4/7/collections", "HTTP 422");
        SyncFailures failures = new SyncFailures();
        EventBus.getDefault().register(failures);
        try {
            // execute still returns true though the upload failed; the failure arrives as a
            // SyncMessage on the bus.
            assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(), new SyncRequest(systemAccount).syncTrips()).execute(null));
        } finally {
            EventBus.getDefault().unregister(failures);
        }

        assertEquals(1, requestsStartingWith("POST /gw/api/clik/v4/7/collections").size());
        assertTrue(failures.texts.toString(), failures.texts.toString().contains("Failed to upload entry collections"));
    }

    /**
     * A sync run from the trip list shows the refused upload of its own request on the list, also while another account
     * is chosen (the account notice shows the chosen account's sync errors only).
     */
    @Test
    public void theTripListShowsTheRefusedUploadOfItsSync() throws Exception {
        clik.put("POST /gw/api/clik/v4/7/collections", "HTTP 422");
        // Chooses the built-in personal account, so the trip list belongs to an account other than
        // the chosen one.
        accountManager.setCurrentAccount(accountManager.loadByGlobalId(AbaCliKAccountManager.BUILTIN_ACCOUNT_PERSONAL.getGlobalId()));
        // setup() takes the activity through create, start and resume, so its window views exist.
        TripListActivity trips = Robolectric.buildActivity(TripListActivity.class,
                TripListActivity.makeIntent(RuntimeEnvironment.getApplication(), account.getId())).setup().get();
        storedTrip("T-2", "Congress", Trip.Status.NONE);
        SyncFailures failures = new SyncFailures();
        EventBus.getDefault().register(failures);
        // As the trip list does.
        AbacusSyncTask sync = new AbacusSyncTask(trips, new SyncRequest(systemAccount).syncTrips());
        try {
            assertTrue(sync.execute(null));
        } finally {
            EventBus.getDefault().unregister(failures);
        }
        // On a device the main thread hands the task its sync's message while the task waits; here this thread waited.
        assertEquals(1, failures.messages.size());
        // Hands the captured message to the task by hand, standing in for main-thread delivery.
        sync.onEventMainThread(failures.messages.get(0));

        View list = trips.getWindow().getDecorView();
        // Waits on Screens.await until the text appears in the window's views, then reads the
        // texts again for the message of the assertion.
        Screens.await(() -> Screens.texts(list).contains("Failed to upload entry collections"));
        String shown = Screens.texts(list);
        assertTrue(shown, shown.contains("Failed to upload entry collections"));
    }

    @Test
    public void tripSyncMarksADisabledAllowanceOfATripWithoutTariffsProcessed() throws Exception {
        // An approved trip to which the allowance belongs.
        Trip fair = storedTrip("T-1", "Fair", Trip.Status.APPROVED);
        Item breakfast = new Item();
        breakfast.setAccountId(account.getId());
        breakfast.setTypeEnum(Item.Type.TRIP_EXPENSE);
        breakfast.setStatusEnum(Item.Status.FLAGGED);
        breakfast.setDate(new Date(1_760_000_000_000L));
        breakfast.setTripId(fair.getId());
        breakfast.setRemoteId("B-1");
        // Disabled and modified locally; every clik request here gets the default [], so the trip
        // has no tariffs.
        breakfast.setDisabled(true);
        breakfast.setModifiedLocally(true);
        breakfast.setDeleted(false);
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        dbHelper.insertOrUpdateItem(breakfast);

        assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(), new SyncRequest(systemAccount).syncTrips()).execute(null));

        // The row ends REMOTE_PROCESSED although no server answer named B-1.
        assertEquals(Item.Status.REMOTE_PROCESSED, dbHelper.getItemToId(breakfast.getId()).getStatusEnum());
    }

    @Test
    public void uploadSyncStoresTheAnsweredActivityWhoseUnitHasNoCode() throws Exception {
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Item activity = new Item();
        activity.setAccountId(account.getId());
        activity.setTypeEnum(Item.Type.ACTIVITY);
        activity.setStatusEnum(Item.Status.FLAGGED);
        activity.setDate(new Date(1_760_000_000_000L));
        // 7,200,000 ms, two hours, with unit code h.
        activity.setQuantity(7_200_000L);
        activity.setQuantityUnitCode("h");
        activity.setModifiedLocally(true);
        activity.setDeleted(false);
        activity.setRemoteId("A-1");
        dbHelper.insertOrUpdateItem(activity);
        // The answer gives quantity 2 and a unit with a descriptive name but no code.
        clik.put("POST /gw/api/clik/v4/7/entries", "[{'id':'A-1','type':'activity','status':'processed','date':'2025-10-09T00:00:00.000+0000',"
                + "'quantity':2,'unit':{'descriptiveName':'Hours'}}]");

        ContentResolver.setMasterSyncAutomatically(true);
        awaitSync(() -> Robolectric.buildService(AbacusSyncService.class, new Intent(AbacusSyncService.INTENT_ACTION_UPLOAD))
                .create().startCommand(0, 1));

        assertEquals(Item.Status.REMOTE_PROCESSED, dbHelper.getItemToId(activity.getId()).getStatusEnum());
    }

    /** An in/out entry of 9 October 2025 with unsent changes and its recorded time span, and the server's older version of it. */
    private Item locallyModifiedInOut(String api) {
        Item inOut = new Item();
        inOut.setAccountId(account.getId());
        inOut.setTypeEnum(Item.Type.IN_OUT);
        inOut.setStatusEnum(Item.Status.CREATED);
        inOut.setDate(new Date(1_760_000_000_000L));
        inOut.setQuantity(7_200_000L);
        inOut.setQuantityUnitCode("h");
        inOut.setModifiedLocally(true);
        inOut.setDeleted(false);
        inOut.setRemoteId("IO-1");
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateItem(inOut);
        TimeSpan span = new TimeSpan();
        span.setItem(inOut);
        span.setStart(new Date(1_760_000_000_000L));
        // The end is the start plus 7,200,000 ms, matching the item's two-hour quantity.
        span.setEnd(new Date(1_760_007_200_000L));
        KoinJavaComponent.get(DaoSession.class).getTimeSpanDao().insert(span);
        // The server's version lasts three hours and is processed; api selects whether the answer
        // is registered under v3 or v4.
        clik.put("GET /gw/api/clik/" + api + "/7/entries", "[{'id':'IO-1','type':'inout','status':'processed','deleted':false,"
                + "'start':{'dateTime':'2025-10-09T08:00:00.000+0000'},'end':{'dateTime':'2025-10-09T11:00:00.000+0000'}}]");
        return inOut;
    }

    @Test
    public void inOutSyncKeepsTheTimeSpanOfALocallyModifiedEntry() throws Exception {
        Item inOut = locallyModifiedInOut("v4");

        assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(), new SyncRequest(systemAccount).syncAbacusInOut(null)).execute(null));

        assertEquals(1, requestsStartingWith("GET /gw/api/clik/v4/7/entries?type=inout").size());
        // Still exactly one span, so the server's version neither replaced the local span nor
        // added another.
        assertEquals(1, KoinJavaComponent.get(ItemManager.class).getTimeSpansByItemId(inOut.getId()).size());
    }

    @Test
    public void inOutSyncThroughTheV3ApiKeepsTheTimeSpanOfALocallyModifiedEntry() throws Exception {
        // Discovery reports 3.2.0, so the in/out sync must use the v3 entries path.
        clikVersion = "3.2.0";
        Item inOut = locallyModifiedInOut("v3");

        assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(), new SyncRequest(systemAccount).syncAbacusInOut(null)).execute(null));

        assertEquals(1, requestsStartingWith("GET /gw/api/clik/v3/7/entries?type=inout").size());
        assertEquals(1, KoinJavaComponent.get(ItemManager.class).getTimeSpansByItemId(inOut.getId()).size());
    }
}
