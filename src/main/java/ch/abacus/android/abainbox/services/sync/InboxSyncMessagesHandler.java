/*
 * Syncs inbox messages when messaging is active. It saves the server's message list, then
 * downloads each attachment flagged for download and stores its content. DocumentsLink attachments
 * are expanded into the archive documents they list, and each document is downloaded separately.
 * Finally it shows a notification for the new messages.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.data.DocumentsLink;
import ch.abacus.android.abainbox.services.sync.response.ResponseReceiveMessageList;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.MessagingFileStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;

public class InboxSyncMessagesHandler extends BaseInboxSyncHandler
{
    private static final String TAG = InboxSyncMessagesHandler.class.getSimpleName();

    AppConfigUtils appConfigUtils;
    MessagingFileStore m_MessagingFileStore;
    MessageStore m_MessageStore;
    AbaClikNotificationManager m_NotificationManager;

    public InboxSyncMessagesHandler()
    {
        super();
        appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
        m_MessagingFileStore = KoinJavaComponent.get(MessagingFileStore.class);
        m_MessageStore = KoinJavaComponent.get(MessageStore.class);
        m_NotificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    }

    @Override
    public void onPerformSync(CommunicationState cs, Bundle bnd, SyncResult res, ExecutionContext context) throws Exception
    {
        // When messaging is off, the handler makes no server call and shows no notification.
        if (!appConfigUtils.isMessagingActive())
        {
            return;
        }
        ResponseReceiveMessageList response;
        {
            response = callServer(cs, m_RequestBuilder.buildReceiveMessageList(cs.session.id,cs.abaclikAccount.getMandant(), "Message"), ResponseReceiveMessageList.class).second;

            m_MessageStore.saveServerItems(cs.abaclikAccount, response.items);
        }
        {
            // Download the attachments that need to be downloaded
            List<MessagingAttachment> toDownload = m_MessageStore.loadAttachmentsToDownload();
            // Attachments are handled one at a time, and an exception from any download ends the
            // loop and the whole sync.
            for (MessagingAttachment att : toDownload)
            {
                Message message = m_MessageStore.load(att.getOwnerId());
                // An attachment whose owner message cannot be loaded is skipped without clearing
                // its download flag, so it is picked up again by the next sync.
                if (message == null)
                {
                    continue;
                }
                AttachmentType attType = AttachmentType.fromDbValue(att.getType());
                if (attType == null)
                {
                    AbaLog.Companion.w(TAG, "Unknown Attachment type " + att.getType());
                    continue;
                }
                byte[] content;
                // Message and Task attachments come from the JSON endpoint and every other type
                // from the raw endpoint, including DocumentsLink, whose raw content
                // storeAttachment parses.
                switch (attType)
                {
                    case Message:
                        content = receiveAttachmentJson(cs, att, message);
                        break;
                    case Task:
                        content = receiveAttachmentJson(cs, att, message);
                        break;
                    default:
                        content = receiveAttachment(cs, att, message);
                        break;
                }
                // The flag is cleared on the in-memory object just before it is handed to
                // storeAttachment.
                att.setDownload(false);
                storeAttachment(cs, att, message, content);
            }
        }
        List<Message> newMessages = m_MessageStore.getNewMessages();
        m_NotificationManager.showMessageNotification(cs.context, newMessages);
    }

    private byte[] receiveAttachmentJson(CommunicationState cs, MessagingAttachment att, Message message) throws Exception
    {
        // Without the server feature, the method returns null, which storeAttachment treats as
        // nothing to store.
        if (!m_AbaClikAccountManager.getFeature(cs.abaclikAccount, ServerFeature.MessagingReceiveAttachmentJson, false))
        {
            AbaLog.Companion.w(TAG, "Cannot call receive-atttachment-json, feature not supported by the server");
            // TODO this is an error scenario, for now we generate a noop that should not be stored
            return null;
        }
        return callServer(cs, m_RequestBuilder.buildReceiveAttachmentJson(cs.session.id,cs.abaclikAccount.getMandant(), att.getIndex(), message.getIdOnServer(), message.getType()), byte[].class).second;
    }

    private byte[] receiveAttachment(CommunicationState cs, MessagingAttachment att, Message message) throws Exception
    {
        return callServer(cs, m_RequestBuilder.buildReceiveAttachment(cs.session.id,cs.abaclikAccount.getMandant(), att.getIndex(), message.getIdOnServer(), message.getType()), byte[].class).second;
    }


    private void storeAttachment(CommunicationState cs, MessagingAttachment att, Message message, byte[] content) throws Exception
    {
        // Null or empty content returns without touching the store.
        if (content == null || content.length == 0)
        {
            return;
        }
        AttachmentType attType = AttachmentType.fromDbValue(att.getType());
        if (attType == null)
        {
            AbaLog.Companion.w(TAG, "Unknown Attachment type " + att.getType());
            return;
        }
        switch (attType)
        {
            case DocumentsLink:
                // download the linked documents as attachments, then remove the header attachment and reset the message's attachments
                DocumentsLink jsonLink = m_Gson.fromJson(new String(content, StandardCharsets.UTF_8), DocumentsLink.class);
                for (Document document : jsonLink.documents)
                {
                    Pair<HttpHeaders, byte[]> docResponse = callServer(cs, m_RequestBuilder.buildReceiveArchiveDocument(cs.session.id,cs.abaclikAccount.getMandant(), document), byte[].class);
                    HttpHeaders headers = docResponse.first;
                    byte[] data = docResponse.second;
                    if (data == null || data.length <= 0)
                    {
                        // TODO here we should first store the document in a temporary file
                        // in case a new document needs to be retrieved we can simply avoid dowloading a document that has already been downloaded
                    } else
                    {
                        String documentName = readHeader(headers, "x-documentname");
                        m_MessageStore.insertAttachmentFromDocuments(message, documentName, data);
                    }
                }
                m_MessageStore.deleteAttachmentHeader(att);
                message.resetAttachments();
                break;

            default:
                // All other types store the downloaded bytes for this attachment.
                m_MessageStore.insertAttachment(att, content);
                break;
        }
    }
}
