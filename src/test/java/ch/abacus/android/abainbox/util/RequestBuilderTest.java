/*
 * Builds a new-message request with one file attachment and serializes it with Gson. It is then
 * turned into the multipart payload of an outbox command, and the test checks the fields sent with
 * it. The command names and the mandant number are sent as strings. The attachment becomes a part
 * keyed by its attachment id, holding the file's bytes under its display name.
 */
package ch.abacus.android.abainbox.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abainbox.activities.editor.UriAttachment;
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataWithAttachments;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * A queued answer goes to the server with the files the user attached.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    @Test
    public void outboxCommandCarriesTheDataAndTheAttachedFiles() throws Exception {
        // "hello" is 5 bytes, matching the size 5L given to the UriAttachment below.
        File file = File.createTempFile("note", ".txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        RequestBuilder builder = new RequestBuilder();
        // Mandant 7, subject, body, message id M1, two flags, one recipient id G1 and one
        // attachment whose id U1 later keys its part.
        RequestDataWithAttachments message = builder.buildNewMessage(7, "Subject", "Body", "M1", false, true,
                Arrays.asList("G1"), Collections.singletonList(new UriAttachment(Uri.fromFile(file), "note.txt", "text/plain", 5L, "U1")));

        // message.command supplies the outbox command, which the payload carries as "new-message".
        MultiValueMap<String, Object> payload = builder.buildOutboxCommand(ApplicationProvider.getApplicationContext(), "S", 7,
                "messagingresponse", message.command, "M1", new Gson().toJson(message));

        assertEquals("outbox-command", payload.getFirst("command"));
        assertEquals("new-message", payload.getFirst("outboxcommand"));
        assertEquals("7", payload.getFirst("mandant"));
        // The part is found under the attachment id U1, not under the file name.
        ByteArrayResource part = (ByteArrayResource) payload.getFirst("U1");
        assertEquals("note.txt", part.getFilename());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), part.getByteArray());
    }
}
