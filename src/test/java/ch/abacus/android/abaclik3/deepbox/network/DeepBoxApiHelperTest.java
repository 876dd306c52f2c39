/*
 * Drives DeepBoxApiHelper through a real Retrofit client with the Gson converter, aimed at a
 * MockWebServer on a free port, and then checks the recorded requests. Each test enqueues its one
 * response before the call. The Kotlin suspend functions are called from Java through runBlocking,
 * whose lambda passes its continuation as the last argument.
 */
package ch.abacus.android.abaclik3.deepbox.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import ch.abacus.android.abaclik3.deepbox.models.Node;
import ch.abacus.android.abaclik3.deepbox.models.Tuple;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Uploads into a DeepBox folder and edits a comment against a DeepBox server on this machine.
 */
public class DeepBoxApiHelperTest {

    private final MockWebServer server = new MockWebServer();
    private DeepBoxApiHelper helper;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL ends in /api/v1/, so the client's relative paths resolve under it, as the
        // asserted paths show.
        DeepBoxClient client = new Retrofit.Builder().baseUrl(server.url("/api/v1/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(DeepBoxClient.class);
        helper = new DeepBoxApiHelper(client);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Node> upload(Tuple docType) throws InterruptedException {
        // Queued before the call, since the server answers requests in order from its queue.
        server.enqueue(new MockResponse().setBody("[{\"nodeId\":\"f1\",\"name\":\"scan.pdf\",\"type\":\"file\"}]"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "scan.pdf",
                RequestBody.create(new byte[]{1, 2, 3}, MediaType.get("application/pdf")));
        return (ArrayList<Node>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> helper.postFilesToNode("db1", "box1", "folder1", part, docType, continuation));
    }

    @Test
    public void uploadsFileWithDocumentTypeIntoFolder() throws Exception {
        ArrayList<Node> nodes = upload(new Tuple("invoice", "Invoice"));
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertEquals("/api/v1/deepBoxes/db1/boxes/box1/files/folder1", request.getPath());
        // The Tuple's first value becomes the documentType inside a separate form part named
        // fileAttributes.
        assertTrue(body.contains("name=\"fileAttributes\"") && body.contains("{\"documentType\":\"invoice\"}"));
        assertEquals("f1", nodes.get(0).getNodeId());
    }

    @Test
    public void uploadWithoutDocumentTypeSendsNoFileAttributes() throws Exception {
        upload(null);
        // A null document type leaves the fileAttributes part out of the multipart body
        // altogether.
        assertFalse(server.takeRequest().getBody().readUtf8().contains("fileAttributes"));
    }

    @Test
    public void updatesCommentOfNode() throws Exception {
        // An empty 200 answer is enough, since only the method and path of the request are
        // checked.
        server.enqueue(new MockResponse());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> helper.updateNodeComment("n1", "c1", "revised", continuation));
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT /api/v1/nodes/n1/comments/c1", request.getMethod() + " " + request.getPath());
    }
}
