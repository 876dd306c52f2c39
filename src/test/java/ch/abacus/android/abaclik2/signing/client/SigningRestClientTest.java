/*
 * Tests the signing REST client against an OkHttp MockWebServer. A 503 reply is followed by a
 * second request that succeeds. A 404 ends the call after one request with a SigningException that
 * is not a SigningServerException. Before each test a Koin context holding only a
 * PrivacySettingsManager is started when none exists. After the test it is stopped only if this
 * class started it.
 */
package ch.abacus.android.abaclik2.signing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.android.abaclik2.signing.client.model.StorageReference;
import ch.abacus.android.abaclik3.base.PrivacySettingsManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import java.net.URI;
import java.util.Collections;

import kotlin.jvm.JvmClassMappingKt;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.koin.core.KoinApplication;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.KoinContextHandler;
import org.koin.core.definition.Definitions;
import org.koin.core.module.Module;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The signing service client sends the user id and waits out "not available yet" (HTTP 503);
 * other failures end the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SigningRestClientTest {

    /**
     * True only when startKoin() created the context, so stopKoin() leaves a context started
     * elsewhere running.
     */
    private boolean koinStarted;

    /** Server errors are logged, and the log asks Koin for the privacy settings. */
    @Before
    public void startKoin() {
        // When a global context already exists, it is reused unchanged.
        if (KoinContextHandler.INSTANCE.getOrNull() == null) {
            Module module = new Module(false, false);
            // Created once before the definition, so the singleton lambda always hands out this
            // same instance.
            PrivacySettingsManager privacy = new PrivacySettingsManager(ApplicationProvider.getApplicationContext());
            module.getRootScope().save(Definitions.INSTANCE.createSingle(JvmClassMappingKt.getKotlinClass(PrivacySettingsManager.class), null,
                    (scope, parameters) -> privacy, module.getRootScope(), module.makeOptions(false, false), Collections.emptyList()), false);
            ContextFunctionsKt.startKoin(new GlobalContext(), KoinApplication.Companion.init().modules(module));
            koinStarted = true;
        }
    }

    @After
    public void stopKoin() {
        if (koinStarted) ContextFunctionsKt.stopKoin();
    }

    @Test
    public void uploadTokenIsFetchedAgainWhileTheServiceIsNotReady() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Replies are served in queue order: first a bare 503, then JSON whose credentials
            // field is a URL on the same server.
            server.enqueue(new MockResponse().setResponseCode(503));
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody("{\"id\":\"s1\",\"credentials\":\"" + server.url("/bucket/s1") + "\"}"));

            // User id u7, an empty string body and a URL whose query holds an encoded plus sign;
            // the answer is parsed into a StorageReference.
            StorageReference reference = new SigningRestClient(new Gson()).postForObjectWithRetries("u7",
                    server.url("/signing/v1beta3/storage/upload_token?md5sum=a%2Bb").toString(), "", String.class, StorageReference.class);

            assertEquals("s1", reference.getId());
            assertEquals(server.url("/bucket/s1").toString(), reference.getCredentials());
            // Two requests: the one answered 503 and the repeat that succeeded.
            assertEquals(2, server.getRequestCount());
            // Discards the first recorded request, so the checks below apply to the repeat.
            server.takeRequest();
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("u7", request.getHeader("X-Abacus-UserId"));
            // The query still reads %2B, so the URL reached the server exactly as given.
            assertEquals("/signing/v1beta3/storage/upload_token?md5sum=a%2Bb", request.getPath());
        }
    }

    @Test
    public void clientErrorsAreNotRetried() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Only one 404 is queued; the request count of 1 below shows that no second attempt
            // was made.
            server.enqueue(new MockResponse().setResponseCode(404));
            try {
                new SigningRestClient(new Gson()).putWithRetries(URI.create(server.url("/bucket/s1").toString()), "pdf");
                // Reached only if the call returned instead of throwing.
                fail();
            } catch (SigningException e) {
                // The client error arrives as the base exception type, not as the server-error
                // subtype.
                assertFalse(e instanceof SigningServerException);
            }
            assertEquals(1, server.getRequestCount());
        }
    }
}
