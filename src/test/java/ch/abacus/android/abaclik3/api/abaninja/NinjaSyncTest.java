/*
 * Runs the account's syncs end to end against local MockWebServers that share one dispatcher: one
 * on port 4002 plays the sign-in service, another receives the remote API host's traffic through
 * the JVM proxy selector, answering each CONNECT and then speaking TLS. setUp builds a TLS context
 * from the embedded key store, makes both HTTP stacks trust it, starts the servers and creates a
 * fresh account whose initial sync it waits for. Each test then fills the api map with answers,
 * runs a sync or a screen flow, and checks the recorded requests and the database. tearDown puts
 * the JVM-wide settings back and shuts the servers down.
 */
package ch.abacus.android.abaclik3.api.abaninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Looper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.modules.accounts.abaninja.CreateAbaNinjaAccountActivity;
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager;
import ch.abacus.android.auth.authenticator.AuthorizationRedirectActivity;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
import okhttp3.mockwebserver.SocketPolicy;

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

/**
 * The syncs of an AbaNinja account. The "mock" environment names its sign-in service on this machine
 * (https://localhost:4002) but a fixed host for the AbaNinja API, which no setting changes: the tests
 * send that host's requests through the JVM's proxy selector (as a device's proxy setting would) to a
 * server on this machine, so its name is never resolved nor contacted.
 */
@RunWith(RobolectricTestRunner.class)
public class NinjaSyncTest {

    /** A self-signed key and certificate for localhost and the mock AbaNinja host (keytool, PKCS12, "changeit"). */
    private static final String P12 = "MIIEJgIBAzCCA9AGCSqGSIb3DQEHAaCCA8EEggO9MIIDuTCCATAGCSqGSIb3DQEHAaCCASEEggEdMIIBGTCCARUGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQf1r5t0EitclDDr+eV2IIDUkY3NgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEJOGJ/oV1etpBKPfoO5PK1AEUOOB+sLuc+RLGr6HKaHi+6j90FRM4i/rCjG3kjXIe6ibCLLRO75Cps6poWbv23JZqsqHrIRjed7j4LY1TI6Ull6S+yALkl//lUYnw6mC8q4bMUYwIQYJKoZIhvcNAQkUMRQeEgBsAG8AYwBhAGwAaABvAHMAdDAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MzA4MDA3NjU1MIICgQYJKoZIhvcNAQcGoIICcjCCAm4CAQAwggJnBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFI2wQWIEUvPfbYfRhdcR948gOOBWAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQsGck8pkPl8+k45b0UCMmZoCCAfBvW06L0GyrngCPm8bIVFlZQb5tVUVecb9wzuHH5yYVurlw10h0tUmGaAFm0ZHezvll41sPbprUTJK/SZGEJDknIwxRiSluNmUmOYw2shSNp3c4alLhavZ8+krKNSIv64hjdgSwCF8c1+HbmIZNhaZCf1Sd1GDEd1w40y9mDDTWs3pE3OCj3A+Vn25d4QRQfMWbyqGB6+nKqqZAWsGTweuMxDuaE4CA5NbSbDHpiN0JxSi/1/jbslhAqcdCyuEfl+dj/6EY21iiE1iqCvdGfdJpIPWek7laWEy8iCgfafs792u6rs+FjAZa/S+cNIHxgfRDAHcONdJgKpcnSz3PB0dfAlVGt4225qQ8BcTPWdnMWBhJ0g+kyS45gDKAqjuKes1Ehvmarwuu0xi+7N4aJ2bh71dHOGGxTMKkzHsowt3URF0474E2htm32Rgadr56KPCf3j5LifTVRugPfvI5VsyKYhY0Nzm5/QZ2zY0hW+/cc54Cq9WsaXljvyEmBAnwqiKRyJFlvbLYEGdypkUAPvZ0FZ4vG7S0YirpYcFVHQgsP4Yvgs61WAkKr9OZliBDWWItlniP3DZhSb+jXmG//3NznxXdGX2BvkjvVlB0wCGN3dKNDNtsBePujhng4QsyZ7PzGu1sjyLA4k2mVWYLdQrGME0wMTANBglghkgBZQMEAgEFAAQgHc+JhJXrRpXd0yuglERo0AztHUeBzAZbu9f4MLx2ifUEFBXvxEw3R+MCgl140Zuig06kwCWQAgInEA==";
    /**
     * Only URIs with exactly this host are sent to the ninja server by the proxy selector; all
     * other hosts connect directly.
     */
    private static final String NINJA_HOST = "invoicing-beta.example";

    /**
     * Started on port 4002 in setUp; its dispatcher serves the API paths too, since both servers
     * share it.
     */
    private MockWebServer auth;
    /** The signing service, for the test that needs it. */
    private MockWebServer signing;
    /**
     * Built anew in each setUp; the same context gives all servers their TLS identity and the
     * sign-in client its socket factory.
     */
    private SSLContext tls;
    /**
     * Reached only through the proxy, so it can listen on any free port.
     */
    private final MockWebServer ninja = new MockWebServer();
    /** The requests both servers got, as "METHOD path body". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Answers of the AbaNinja API by "METHOD path" (without query). */
    private final Map<String, String> api = new ConcurrentHashMap<>();
    /** The status of the AbaNinja API's answers. */
    private volatile int ninjaStatus = 200;
    /**
     * This and the next two fields hold JVM-wide settings that setUp replaces, kept so tearDown
     * can put them back for later tests in the same JVM.
     */
    private SSLSocketFactory defaultFactory;
    private ProxySelector defaultProxySelector;
    private String defaultTrustStore;
    private AbaCliKAccountManager accountManager;
    private AbaCliKAccount account;
    /**
     * The platform account behind account; the sync entry points and the credential calls take
     * this one.
     */
    private Account systemAccount;

    @Before
    public void setUp() throws Exception {
        // The key store is both the servers' identity and the only trusted entry, so the
        // self-signed certificate validates without the JDK's own trust store.
        byte[] p12 = Base64.getDecoder().decode(P12);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(p12), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // The sign-in client (HttpsURLConnection) and the OkHttp clients (the platform's trust store) trust it.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory applies to HttpsURLConnection instances created after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // The key store bytes go to a temp file so the trust store properties can name them; the
        // file is removed when the JVM exits.
        File trustStore = File.createTempFile("trust", ".p12");
        trustStore.deleteOnExit();
        Files.write(trustStore.toPath(), p12);
        defaultTrustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // Called on the servers' threads; the auth server, the ninja server and, in one test, the
        // signing server all use this single instance.
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Every request is recorded before it is answered, CONNECTs and sign-in calls
                // included; the tests filter these entries by prefix.
                requests.add(request.getMethod() + " " + path + " " + request.getBody().readUtf8());
                // The proxy's tunnel request: the answer switches the connection to TLS once it
                // has been sent, so the client's handshake that follows is accepted.
                if (request.getMethod().equals("CONNECT"))
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                // The realm uses the local port, so the discovery document points the client's
                // token and userinfo calls back to this dispatcher.
                String realm = "https://localhost:4002/auth/realms/abasky";
                if (path.equals("/auth/realms/abasky/.well-known/openid-configuration"))
                    return json("{'issuer':'" + realm + "','authorization_endpoint':'" + realm + "/auth','token_endpoint':'" + realm + "/token','userinfo_endpoint':'" + realm + "/userinfo'}");
                if (path.equals("/auth/realms/abasky/token"))
                    return json("{'access_token':'access-2','refresh_token':'refresh-2','token_type':'Bearer'}");
                if (path.equals("/auth/realms/abasky/userinfo"))
                    return json("{'sub':'anna','email':'anna@example.com','name':'Anna'}");
                // Keys are matched without the query, e.g. GET
                // /api/v1/accounting/C-1/transactions?card=… finds the key without ?card=…; paths
                // without an answer get 404, and every stored answer carries the current
                // ninjaStatus.
                String answer = api.get(request.getMethod() + " " + path.replaceAll("\\?.*", ""));
                return answer != null ? json(answer).setResponseCode(ninjaStatus) : new MockResponse().setResponseCode(404);
            }
        };
        // The port is fixed because the mock environment names it; startLocal waits while an
        // earlier test's server still holds it.
        auth = startLocal(4002, dispatcher);
        // Each connection of the proxy opens with a CONNECT, after which the server turns to TLS.
        ninja.setDispatcher(new Dispatcher() {
            // Delegates to the shared dispatcher, so this server records and answers exactly like
            // the auth server.
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return dispatcher.dispatch(request);
            }

            // peek gives the policy of the coming response; answering UPGRADE_TO_SSL_AT_END, like
            // the CONNECT branch, keeps the server turning to TLS after the tunnel is set up.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        // The second argument makes the server expect a proxy tunnel first, plain CONNECT requests
        // and then TLS.
        ninja.useHttps(tls.getSocketFactory(), true);
        ninja.start();
        defaultProxySelector = ProxySelector.getDefault();
        // Only the remote API's host goes through the ninja server as an HTTP proxy; everything
        // else, localhost included, connects directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(NINJA_HOST.equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), ninja.getPort()))
                        : Proxy.NO_PROXY);
            }

            // Failed connections are not reported here; they surface in the tests' own assertions.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });

        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        account = new AbaCliKAccount();
        account.setBusiness(true);
        account.setTypeEnum(AbaCliKAccount.Type.ABANINJA);
        // The nanoTime suffix keeps each run's account name unique.
        account.setName("Main - Anna " + System.nanoTime());
        // The account's realm is the local auth server, so its token calls reach the shared
        // dispatcher.
        account.setUrl("https://localhost:4002/auth/realms/abasky");
        account.setEMail("anna@example.com");
        account.setCompanyUUID("C-1");
        account.setEmployeeUUID("E-1");
        TokenResponse tokens = new TokenResponse();
        tokens.accessToken = "access-1";
        tokens.refreshToken = "refresh-1";
        // A new account gets its initial sync: each test starts from its end, with the tokens above.
        AccountSyncFinished initialSync = new AccountSyncFinished();
        EventBus.getDefault().register(initialSync);
        accountManager.updateOrCreateAccount(null, account, AbaCliKAccount.AuthType.HMAC, false, null, tokens);
        // Waits at most 60 seconds; a sync that never posts its whole-account event fails setUp
        // here rather than a later test.
        assertTrue("initial sync finished", initialSync.latch.await(60, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(initialSync);
        systemAccount = accountManager.getSystemAccount(account);
        // Written after the sync, so any tokens the initial sync stored are replaced by access-1
        // and refresh-1.
        accountManager.setCredentials(systemAccount, tokens);
        // Drops the initial sync's requests, so the tests' counts see only their own.
        requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The password and type properties are cleared rather than restored, as setUp does not
        // save their earlier values.
        ProxySelector.setDefault(defaultProxySelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        if (defaultTrustStore == null) System.clearProperty("javax.net.ssl.trustStore");
        else System.setProperty("javax.net.ssl.trustStore", defaultTrustStore);
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        // signing stays null except in uploadSyncPostsTheFlaggedExpense and is passed in the list
        // as it is.
        ch.abacus.android.abaclik3.host.LocalServers.shutdown(java.util.Arrays.asList(auth, ninja, signing));
    }

    /** A server of the test's answers on the port the mock environment names, once an earlier test has let it go. */
    private MockWebServer startLocal(int port, Dispatcher dispatcher) throws Exception {
        // Retries a failed bind once a second and rethrows at attempt 60, the 61st try; a port
        // held for 2.5 seconds binds at attempt 3, after three failures.
        for (int attempt = 0; ; attempt++) {
            // A new server for each try, so no attempt reuses one whose start failed.
            MockWebServer local = new MockWebServer();
            local.setDispatcher(dispatcher);
            // No tunnel here: clients connect straight to this port and start TLS at once.
            local.useHttps(tls.getSocketFactory(), false);
            try {
                local.start(port);
                return local;
            } catch (BindException e) {
                if (attempt == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    private static MockResponse json(String body) {
        // Single quotes become double quotes, so answers can be written in Java strings without
        // escapes; a value can never contain a single quote itself.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.replace('\'', '"'));
    }

    private List<String> requestsStartingWith(String prefix) {
        List<String> found = new ArrayList<>();
        // Iterates a copy: walking a synchronized list needs its lock, and dispatcher threads may
        // still be adding.
        for (String request : new ArrayList<>(requests)) {
            if (request.startsWith(prefix)) found.add(request);
        }
        return found;
    }

    @Test
    public void downloadSyncStoresTheProductsAndActivityTypes() throws Exception {
        // Keys are method and path without query, as dispatch builds them; any other path of the
        // download gets 404.
        api.put("GET /api/v1/accounting/C-1/productservices", "{'meta':{},'data':[{'product_id':'S-1','product_key':'Hour','product_description':'Consulting','cost':120.0,'unit':'hrs','is_service':true}]}");
        api.put("GET /api/v1/companies", "[{'uuid':'C-1','email':'anna@example.com','name':'Main','subject_to_vat':true,'prices_inklusive':false,'agb_accepted':true}]");
        api.put("GET /api/v1/companies/C-1/employees", "[{'uuid':'E-1','email':'anna@example.com','short_time_work_factor':0}]");
        api.put("GET /api/v1/companies/C-1/employees/activities/clik/types", "[{'id':'A-1','description':'Design','unit':'hrs','is_count':false,'is_billable':true}]");
        SyncResult result = new SyncResult();

        // onPerformSync runs on the test thread, so its results are in the database when it
        // returns.
        new AbacusAccountSync(RuntimeEnvironment.getApplication(), false).onPerformSync(systemAccount,
                AbaCliKAccountManager.createSyncExtras(AbacusAccountSync.createDownloadSyncRequest(systemAccount, AbaCliKAccount.Type.ABANINJA)), result);

        assertEquals(0, result.stats.numIoExceptions);
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        // The stored rows are found by the remote ids S-1 and A-1 given in the answers above.
        assertEquals("Consulting", dbHelper.getProductServiceToRemoteId("S-1").getProductDescription());
        assertEquals("Design", dbHelper.getEnumeratorToRemoteId(account.getId(), Enumerator.Type.ACTIVITY_TYPE, "A-1").getLabel());
    }

    /** A flagged expense of the account, as the expense screen saves it. */
    private Item flaggedExpense() {
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Item expense = new Item();
        expense.setAccountId(account.getId());
        expense.setTypeEnum(Item.Type.EXPENSE);
        expense.setStatusEnum(Item.Status.FLAGGED);
        // A fixed timestamp gives the expense the same date in every run.
        expense.setDate(new Date(1_760_000_000_000L));
        // The single payment item below carries the same 4250, so the amount and its payments
        // agree.
        expense.setAmount(4250L);
        expense.setCurrency("CHF");
        expense.setComment("Taxi");
        expense.setDeleted(false);
        ExpensesManager expensesManager = KoinJavaComponent.get(ExpensesManager.class);
        expense.setExtraPayments(expensesManager.setPaymentItems(List.of(new ExpensePaymentItem(4250, null, 0, 0))));
        expense.setTaxes(expensesManager.setTaxItems(new ArrayList<>()));
        expense.setRemoteId("X-1");
        dbHelper.insertOrUpdateItem(expense);
        return expense;
    }

    @Test
    public void uploadSyncPostsTheFlaggedExpense() throws Exception {
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Item expense = flaggedExpense();
        ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
        // A real file in the app's attachment storage, so the upload has bytes to send.
        File receipt = itemManager.newAttachmentFile(".txt");
        Files.write(receipt.toPath(), "receipt".getBytes(StandardCharsets.UTF_8));
        itemManager.attach(itemManager.createAttachment(Attachment.Type.GENERIC, null, receipt), expense);
        // The signing service gets its own server on port 5000 with the same dispatcher, so its
        // calls are recorded and answered from the api map like the rest.
        signing = startLocal(5000, auth.getDispatcher());
        // The answers chain by id: the upload token points at bucket f1 on the signing server, the
        // file is PUT there, build_pdf gives pdf1, the timestamp gives pdf2, and persist returns
        // the bucket URL of pdf2 that the import must carry.
        api.put("POST /signing/v1beta3/storage/upload_token", "{'id':'f1','credentials':'https://localhost:5000/bucket/f1'}");
        api.put("PUT /bucket/f1", "{}");
        api.put("POST /signing/v1beta3/storage/build_pdf", "{'id':'pdf1'}");
        api.put("POST /signing/v1beta3/signing/timestamp", "{'id':'pdf2'}");
        api.put("POST /signing/v1beta3/storage/persist", "{'id':'pdf2','credentials':'https://localhost:5000/bucket/pdf2'}");
        api.put("POST /api/v1/accounting/C-1/import", "{}");

        // The task's own result must be true, besides the checks of what it sent.
        assertTrue(new AbacusSyncTask(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createUploadSyncRequest(systemAccount, AbaCliKAccount.Type.ABANINJA)).execute(null));

        List<String> posts = requestsStartingWith("POST /api/v1/accounting/C-1/import");
        assertEquals(1, posts.size());
        // Each recorded entry holds the raw body, so the JSON fields are checked as substrings.
        assertTrue(posts.get(0), posts.get(0).contains("\"Taxi\"") && posts.get(0).contains("CHF"));
        // The receipt went through the signing service's storage, its signed PDF with the expense.
        assertTrue(posts.get(0), posts.get(0).contains("\"uri\":\"https://localhost:5000/bucket/pdf2\""));
        // A posted expense ends as REMOTE_PROCESSED in the database.
        assertEquals(Item.Status.REMOTE_PROCESSED, dbHelper.getItemToId(expense.getId()).getStatusEnum());
    }

    /** An expense with a payment item but no amount is still posted, for the server to judge. */
    @Test
    public void uploadSyncPostsAnExpenseWithoutAmount() throws Exception {
        Item expense = flaggedExpense();
        // The amount is cleared after the first save and saved again, so the payment item of 4250
        // stays in place.
        expense.setAmount(null);
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateItem(expense);
        api.put("POST /api/v1/accounting/C-1/import", "{}");

        // The task's result is not checked here; only that the post was made.
        new AbacusSyncTask(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createUploadSyncRequest(systemAccount, AbaCliKAccount.Type.ABANINJA)).execute(null);

        List<String> posts = requestsStartingWith("POST /api/v1/accounting/C-1/import");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), posts.get(0).contains("\"Taxi\""));
    }

    @Test
    public void rejectedExpenseIsMarkedFailedWithTheServersViolations() throws Exception {
        Item expense = flaggedExpense();
        // From here every API answer carries status 422, not only the import's.
        ninjaStatus = 422;
        // The violation's property and message text are what the stored validation error must
        // contain.
        api.put("POST /api/v1/accounting/C-1/import", "{'validationError':{'violations':[{'property':'amount','message':{'defaultFormatString':'too high'}}]}}");

        new AbacusSyncTask(RuntimeEnvironment.getApplication(),
                AbacusAccountSync.createUploadSyncRequest(systemAccount, AbaCliKAccount.Type.ABANINJA)).execute(null);

        Item stored = KoinJavaComponent.get(DBHelper.class).getItemToId(expense.getId());
        assertEquals(Item.Status.REMOTE_FAILED, stored.getStatusEnum());
        assertTrue(stored.getValidationError(), stored.getValidationError().contains("too high") && stored.getValidationError().contains("amount"));
    }

    @Test
    public void activitySyncPostsTheFlaggedActivity() throws Exception {
        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        Enumerator design = new Enumerator();
        design.setAccountId(account.getId());
        design.setType(Enumerator.Type.ACTIVITY_TYPE.id);
        design.setRemoteId("7");
        design.setLabel("Design");
        design.setDeleted(false);
        design.setReadonly(false);
        dbHelper.batchInsertOrUpdateEnumerator(List.of(design));
        Item activity = new Item();
        activity.setAccountId(account.getId());
        activity.setTypeEnum(Item.Type.ACTIVITY);
        activity.setStatusEnum(Item.Status.FLAGGED);
        activity.setModifiedLocally(true);
        activity.setDate(new Date(1_760_000_000_000L));
        activity.setQuantity(3_600_000L);
        activity.setActivityTypeId(design.getId());
        activity.setComment("Sketches");
        activity.setRemoteId("R-1");
        activity.setDeleted(false);
        dbHelper.insertOrUpdateItem(activity);
        // The user answer supplies the e-mail address the posted activity must carry.
        api.put("GET /api/v1/user", "{'email':'anna@example.com'}");
        api.put("POST /api/v1/companies/C-1/employees/E-1/clik/activity", "{}");
        // Set before the refresh, which the test expects to act on this account.
        accountManager.setCurrentAccount(account);

        // As the activity list does.
        assertTrue(KoinJavaComponent.get(RefreshDataManager.class).fetchActivityData(RuntimeEnvironment.getApplication()).execute(null));

        // Exactly one post means the flagged activity was sent once.
        List<String> posts = requestsStartingWith("POST /api/v1/companies/C-1/employees/E-1/clik/activity");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0), posts.get(0).contains("\"Sketches\"") && posts.get(0).contains("anna@example.com"));
    }

    @Test
    public void activitySyncStoresAnActivityWhoseTypeIsNotStored() throws Exception {
        // The activity's type 99 matches no stored enumerator, yet the activity must still be
        // stored.
        api.put("GET /api/v1/companies/C-1/employees/E-1/clik/activities", "[{'id':'N-5','activityId':'99','is_invoiced':false,'comment':'Workshop'}]");
        accountManager.setCurrentAccount(account);

        assertTrue(KoinJavaComponent.get(RefreshDataManager.class).fetchActivityData(RuntimeEnvironment.getApplication()).execute(null));

        // Found by the remote id N-5 from the answer.
        assertEquals("Workshop", KoinJavaComponent.get(DBHelper.class).getItemToRemoteId("N-5").getComment());
    }

    @Test
    public void inOutSyncOfAUserWhoIsNoEmployeeOfTheCompanyEndsWithoutError() throws Exception {
        // Without an employee id and with an empty employees answer, the account is that of a user
        // who is no employee of company C-1.
        account.setEmployeeUUID(null);
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateAccount(account);
        api.put("GET /api/v1/companies", "[{'uuid':'C-1','email':'anna@example.com','name':'Main','subject_to_vat':true,'prices_inklusive':false,'agb_accepted':true}]");
        api.put("GET /api/v1/user", "{'email':'anna@example.com'}");
        api.put("GET /api/v1/companies/C-1/employees", "[]");
        accountManager.setCurrentAccount(account);
        SyncResult result = new SyncResult();

        // The in/out request from syncInOut is turned into sync extras and runs through the same
        // onPerformSync as the download.
        new AbacusAccountSync(RuntimeEnvironment.getApplication(), false).onPerformSync(systemAccount,
                AbaCliKAccountManager.createSyncExtras(KoinJavaComponent.get(RefreshDataManager.class).syncInOut()), result);

        // hasError is true for any hard or soft error the sync recorded.
        assertFalse(result.hasError());
    }

    /** Without a card, which fetchTransactions permits, the transactions of each card of the account are fetched. */
    @Test
    public void transactionsFetchedWithoutACardAreThoseOfEveryCard() throws Exception {
        Enumerator card = new Enumerator();
        card.setAccountId(account.getId());
        card.setType(Enumerator.Type.CREDIT_CARD.id);
        card.setRemoteId("K-1");
        card.setLabel("Company card");
        card.setCardProvider("Visa");
        // This number is what the transactions request must carry as its card parameter.
        card.setCardNumber("4111111111111111");
        card.setIsActive(true);
        card.setDeleted(false);
        card.setReadonly(false);
        KoinJavaComponent.get(DBHelper.class).insertOrUpdateEnumerator(card);
        api.put("GET /api/v1/accounting/C-1/transactions", "{'statements':[]}");
        accountManager.setCurrentAccount(account);
        CountDownLatch finished = new CountDownLatch(1);

        // A plain Activity serves as the context the call takes; the listener counts down when the
        // fetch reports its end.
        KoinJavaComponent.get(RefreshDataManager.class).fetchTransactions(Robolectric.buildActivity(Activity.class).setup().get(), null,
                new AbstractExecutionListener<Boolean>() {
                    @Override
                    public void onExecutionFinished(Boolean result) {
                        finished.countDown();
                    }
                });
        // Polls at most 600 times, 50 ms apart, about 30 seconds, idling the main looper each
        // round so callbacks posted there can run.
        for (int i = 0; i < 600 && finished.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // A count of zero shows the listener ran within the wait.
        assertEquals(0, finished.getCount());
        List<String> fetched = requestsStartingWith("GET /api/v1/accounting/C-1/transactions");
        assertEquals(1, fetched.size());
        // The recorded path keeps the query, although the api lookup ignores it, so the card
        // parameter can be checked.
        assertTrue(fetched.get(0), fetched.get(0).contains("card=4111111111111111"));
    }

    /** The next activity the app starts, waiting while background work runs. */
    private static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // Up to 300 polls, 50 ms apart, about 15 seconds; null is returned if nothing starts, and
        // the callers then fail when reading the intent.
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity also removes the intent it returns, so each call yields the
            // next one.
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        return started;
    }

    /** Counts down when the sync of a whole account (the fence without a table) has finished. */
    public static class AccountSyncFinished {
        /**
         * Counts once: the first whole-account finish releases waiters, later events change
         * nothing.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinished(SyncFinishedEvent event) {
            // Only URIs with a single path segment count; events with more segments are ignored.
            if (event.uri.getPathSegments().size() == 1) latch.countDown();
        }
    }

    @Test
    public void loginCreatesTheAccountOfTheUsersCompany() throws Exception {
        // Answers for company C-2, the one the login should pick; its employee entry E-2 is what
        // the first sync must store.
        api.put("GET /api/v1/accounting/baseinfo", "{'meta':{},'data':{'name':'Studio','accounting_framework_id':1}}");
        api.put("GET /api/v1/companies", "[{'uuid':'C-2','email':'anna@example.com','name':'Studio','subject_to_vat':true,'prices_inklusive':false,'agb_accepted':true}]");
        api.put("GET /api/v1/user", "{'email':'anna@example.com'}");
        api.put("GET /api/v1/companies/C-2/employees", "[{'uuid':'E-2','email':'anna@example.com','short_time_work_factor':0}]");
        Application app = RuntimeEnvironment.getApplication();
        AccountSyncFinished firstSync = new AccountSyncFinished();
        // Registered before the wizard starts, so the account's first sync cannot finish unseen.
        EventBus.getDefault().register(firstSync);

        // As the add-account wizard's "log in" choice does.
        Robolectric.buildActivity(CreateAbaNinjaAccountActivity.class, CreateAbaNinjaAccountActivity.getCreateIntent(app)
                .putExtra(CreateAbaNinjaAccountActivity.EXTRA_CREATE_COMPANY, false)
                .putExtra(CreateAbaNinjaAccountActivity.EXTRA_AUTO_CONNECT, true)).setup();
        // The browser shows the sign-in page, whose redirect comes back to the app.
        Uri login = awaitStartedActivity().getData();
        // The intent's data is the authorization endpoint taken from the local discovery document.
        assertEquals("/auth/realms/abasky/auth", login.getPath());
        // The redirect is built from the request's redirect_uri and state with code c1; the state
        // returned must match the one sent for the redirect to be accepted.
        Robolectric.buildActivity(AuthorizationRedirectActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(login.getQueryParameter("redirect_uri") + "?code=c1&state=" + login.getQueryParameter("state")))).setup();
        // The next started intent is handed to the wizard as the system would deliver it,
        // continuing the login.
        Robolectric.buildActivity(CreateAbaNinjaAccountActivity.class, awaitStartedActivity()).setup();

        DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
        AbaCliKAccount created = null;
        // Polls the stored accounts up to 300 times, 50 ms apart, for the one of company C-2.
        for (int i = 0; i < 300 && created == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (AbaCliKAccount candidate : dbHelper.getAccountsForType(AbaCliKAccount.Type.ABANINJA))
                if ("C-2".equals(candidate.getCompanyUUID())) created = candidate;
            if (created == null) Thread.sleep(50);
        }
        // The new account's first sync finds the user's employee entry and downloads the company's lists.
        assertTrue("first sync finished", firstSync.latch.await(60, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(firstSync);
        // One product download for C-2 shows the first sync fetched the company's lists.
        assertEquals(1, requestsStartingWith("GET /api/v1/accounting/C-2/productservices").size());
        // Read again from the database, since created may have been loaded before the sync stored
        // the employee id.
        assertEquals("E-2", dbHelper.getAccountToId(created.getId()).getEmployeeUUID());
        assertEquals("Studio", created.getName());
        assertEquals("anna@example.com", created.getEMail());
        assertFalse(created.getHidden()); // shown in the dashboard's account spinner
        // refresh-2 comes only from the local token endpoint, so the stored refresh token is the
        // one from the login's code exchange.
        assertEquals("refresh-2", accountManager.peekAuthToken(accountManager.getSystemAccount(created), AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE));
    }
}
