/*
 * Stores a message that carries one attached message, gives that attachment its content, and opens
 * the message screen. Clicking the attachment leads to MessagingAttachmentViewerActivity, which
 * must show the attached message's subject and text. The activities are built directly with
 * Robolectric, and the intents between them are read from the activity shadows.
 */
package ch.abacus.android.abainbox.activities.inbox;

import static org.junit.Assert.assertEquals;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.modules.inbox.InboxItemActivity;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.store.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * A message that arrived attached to another one, opened from the message it came with.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingAttachmentViewerActivityTest {
    @Test
    public void anAttachedMessageShowsItsSubjectAndText() {
        // The account is created with null settings, since this path needs no features switched
        // on.
        AbaCliKAccount account = InboxAccounts.create(null);
        MessagingItem item = InboxAccounts.item("M1", "Message", "Hello");
        MessagingItem.Attachment attached = new MessagingItem.Attachment();
        attached.name = "Earlier";
        // The attachment is typed Message, matching the objectType in the content stored for it
        // below.
        attached.objectType = "Message";
        item.attachments.add(attached);
        MessageStore messages = get(MessageStore.class);
        messages.saveServerItems(account, Collections.singletonList(item));
        // get(0) takes the only attachment saved here from the store's download list.
        // insertAttachment gives it JSON whose Subject and Text properties are the values asserted
        // at the end.
        messages.insertAttachment(messages.loadAttachmentsToDownload().get(0), ("{\"objectType\":\"Message\",\"Properties\":["
                + "{\"ID\":\"Subject\",\"Type\":\"String\",\"Value\":\"Old news\"},{\"ID\":\"Text\",\"Type\":\"String\",\"Value\":\"Quoted\"}],"
                + "\"FromAddress\":{\"FullName\":\"Bob\"},\"Recipients\":[],\"Attachments\":[]}").getBytes(StandardCharsets.UTF_8));

        // The message is reloaded from the store by its server id M1, and InboxItem.from turns it
        // into the InboxItem extra the screen opens with.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InboxItemActivity.class)
                .putExtra("InboxItem", InboxItem.from(messages.loadByServerId(account, "M1")));
        // setup takes the activity through create, start and resume so its views exist. The first
        // child of the attachments layout is then the single attachment row that the next line
        // clicks.
        InboxItemActivity message = Robolectric.buildActivity(InboxItemActivity.class, open).setup().get();
        ((ViewGroup) message.findViewById(R.id.activity_inbox_item_layout_attachments)).getChildAt(0).performClick();
        // The attachment click starts the viewer, and this reads that intent from the message
        // screen's shadow.
        Intent intent = shadowOf(message).getNextStartedActivity();

        MessagingAttachmentViewerActivity viewer = Robolectric.buildActivity(MessagingAttachmentViewerActivity.class, intent).setup().get();
        // The subject view shows the Subject property of the attached message, not the outer
        // message's subject.
        assertEquals("Old news", ((TextView) viewer.findViewById(R.id.activity_inbox_item_subject)).getText().toString());
        assertEquals("Quoted", ((TextView) viewer.findViewById(R.id.activity_inbox_item_body)).getText().toString());
    }
}
