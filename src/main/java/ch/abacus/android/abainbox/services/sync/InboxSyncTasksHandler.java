/*
 * Downloads inbox data for one account during a sync: the server's task list with any pending task
 * attachments, then the process instances the account owns with one resource each. onPerformSync
 * checks two server feature flags and runs each download only when its flag is set. receiveTasks
 * saves the task list, fetches each attachment the store returns for download through one of two
 * endpoints, and passes the bytes to storeAttachment. storeAttachment either stores the bytes as
 * they are or reads them as a JSON documents link and fetches every linked archive document
 * separately. Cancellation is checked before each attachment and each process instance.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abainbox.services.sync.data.Document;
import ch.abacus.android.abainbox.services.sync.data.DocumentsLink;
import ch.abacus.android.abainbox.services.sync.response.ResponseListOwnedProcesses;
import ch.abacus.android.abainbox.services.sync.response.ResponseReceiveMessageList;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;

public class InboxSyncTasksHandler extends BaseInboxSyncHandler
{
    /**
     * The tag is the package name plus a fixed simple class name.
     */
    private static final String TAG = InboxSyncTasksHandler.class.getPackage().getName() + ".InboxSyncTasksHandler";

    /**
     * These collaborators are resolved from Koin in field initializers, so they are looked up
     * once, when the handler is constructed.
     */
    AppConfigUtils appConfigUtils = KoinJavaComponent.get(AppConfigUtils.class);
    
    ProcessInstanceStore m_ProcessInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);
    TaskStore m_TaskStore = KoinJavaComponent.get(TaskStore.class);
    
    AbaClikNotificationManager m_NotificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);

    @Override
    public void onPerformSync(
        CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context) throws Exception
    {
        AbaCliKAccount account = state.abaclikAccount;
        
        // getFeature defaults to false, so an account with no recorded flag is treated as
        // unsupported. An exception from receiveTasks propagates and skips the process-instance
        // download below.
        if (m_AbaClikAccountManager.getFeature(account, ServerFeature.MessagingSuppressMainAttachment, false))
            receiveTasks(state, context);
        else
            AbaLog.Companion.w(TAG, "Cannot download tasks, server does not support SuppressMainAttachment");

        if (m_AbaClikAccountManager.getFeature(account, ServerFeature.ProcessEngine, false))
            receiveProcessInstances(state, context);
    }

    private void receiveTasks(CommunicationState state,  ExecutionContext context) throws Exception
    {
        // With messaging disabled, nothing is downloaded and no task notification is shown.
        if (!appConfigUtils.isMessagingActive()) {
            return;
        }

        // Download task list from server
        ResponseReceiveMessageList response = callServer(state,
            m_RequestBuilder.buildReceiveMessageList(state.session.id, state.abaclikAccount.getMandant(), "Task"),
            ResponseReceiveMessageList.class).second;

        // Save tasks in local database
        m_TaskStore.saveServerItems(state.abaclikAccount, response.items);

        // This runs after saveServerItems, so the store picks attachments with the task list just
        // received already saved.
        List<MessagingAttachment> attachments = m_TaskStore.loadAttachmentForDownload();
        
        for (MessagingAttachment attachment : attachments)
        {
            // Returning here also skips the new-task notification at the end.
            if ( context.isCancelled()) return;
            
            Task task = m_TaskStore.load(attachment.getOwnerId());
            
            // An attachment whose owning task cannot be loaded is skipped without its download
            // flag being changed.
            if (task == null)
                continue;
            
            byte[] data;
            
            AttachmentType attachmentType = AttachmentType.fromDbValue(attachment.getType());
            
            // An unknown database value gives null; the attachment is logged and skipped, not
            // failed.
            if (attachmentType == null) {
                AbaLog.Companion.w(TAG, "Unknown Attachment type " + attachment.getType());
                continue;
            }
            
            // Message and Task attachments use the JSON endpoint, which can return null. Every
            // other type, DocumentsLink included, uses the plain endpoint.
            switch (attachmentType) {
                case Message:
                case Task:
                    data = receiveAttachmentJson(state, attachment, task);
                    break;
                default:
                    data = receiveAttachment(state, attachment, task);
                    break;
            }
            
            // Update the download state
            attachment.setDownload(false);
            
            // Store the data in the database
            storeAttachment(state, attachment, task, data);
        }
        
        // Notify the user about new tasks
        List<Task> newTasks = m_TaskStore.getNewTasks();
        // Reached only when the loop was not cancelled.
        m_NotificationManager.showTaskNotification(state.context, newTasks);
    }
    
    /**
     * Returns null instead of throwing when the server lacks the JSON feature; storeAttachment
     * then writes nothing for that attachment.
     */
    private byte[] receiveAttachmentJson(CommunicationState state, MessagingAttachment attachment, Task task) throws Exception
    {
        if (!m_AbaClikAccountManager.getFeature(state.abaclikAccount, ServerFeature.MessagingReceiveAttachmentJson, false)) {
            AbaLog.Companion.w(TAG, "Cannot call receive-atttachment-json, feature not supported by the server");
            return null;
        }
        
        return callServer(state, m_RequestBuilder.buildReceiveAttachmentJson(
            state.session.id,
            state.abaclikAccount.getMandant(),
            attachment.getIndex(),
            task.getIdOnServer(),
            task.getType()
        ), byte[].class).second;
    }

    /**
     * Takes the same parameters as the JSON variant; only the response body is kept and the
     * headers are dropped.
     */
    private byte[] receiveAttachment(CommunicationState state, MessagingAttachment attachment, Task task) throws Exception
    {
        return callServer(state, m_RequestBuilder.buildReceiveAttachment(
            state.session.id,
            state.abaclikAccount.getMandant(),
            attachment.getIndex(),
            task.getIdOnServer(),
            task.getType()
        ), byte[].class).second;
    }

    /**
     * Null or zero-length data returns at once, so nothing is written. The type is resolved again
     * from the attachment's database value.
     */
    private void storeAttachment(CommunicationState state, MessagingAttachment attachment, Task task, byte[] data) throws Exception
    {
        if (data == null || data.length == 0)
            return;
        
        AttachmentType attachmentType = AttachmentType.fromDbValue(attachment.getType());
        
        if (attachmentType == null) {
            AbaLog.Companion.w(TAG, "Unknown Attachment type " + attachment.getType());
            return;
        }
        
        switch (attachmentType) {
        case DocumentsLink:
            String json = new String(data, StandardCharsets.UTF_8);
            
            // The downloaded bytes are decoded as UTF-8 JSON into a DocumentsLink that lists
            // archive documents.
            DocumentsLink link = m_Gson.fromJson(json, DocumentsLink.class);
            
            // One request per document. If any request throws, the exception propagates, so the
            // link header below is not deleted and the task's attachments are not reset.
            for (Document document : link.documents) {
                Pair<HttpHeaders, byte[]> response = callServer(state, m_RequestBuilder.buildReceiveArchiveDocument(
                    state.session.id,
                    state.abaclikAccount.getMandant(),
                    document
                ), byte[].class);

                HttpHeaders headers = response.first;
                byte[] bytes = response.second;
                
                // A document with an empty body is skipped but does not stop the loop.
                if (bytes != null && bytes.length > 0) {
                    // Filename is one of the headers
                    String filename = readHeader(headers, "x-documentname");
                    m_TaskStore.insertAttachmentFromDocuments(task, filename, bytes);
                }
            }
            
            // Runs after every document was requested: the link entry is removed and the task's
            // cached attachments are reset.
            m_TaskStore.deleteAttachmentHeader(attachment);
            task.resetAttachments();
            
            break;
        default:
            // Just store the attachment as retrieved
            m_TaskStore.insertAttachment(attachment, data);
            break;
        }
    }

    /**
     * Lists the owned process instances, saves them, then downloads one resource for each instance
     * that saveServerItems returns, using the IDs stored on that instance.
     */
    private void receiveProcessInstances(CommunicationState state, ExecutionContext context) throws Exception
    {
        // Download owned process instances from server and save them in local database
        ResponseListOwnedProcesses response = callServer(state,
            m_RequestBuilder.buildListOwnedProcesses(state.session.id, state.abaclikAccount.getMandant()),
            ResponseListOwnedProcesses.class).second;
        
        List<ch.abacus.android.abainbox.data.ProcessInstance> processInstances = m_ProcessInstanceStore.saveServerItems(state.abaclikAccount, response.items);

        for (ch.abacus.android.abainbox.data.ProcessInstance instance: processInstances) {
            // Stops before the next download when the sync is cancelled; instances already handled
            // keep their resources.
            if ( context.isCancelled() ) return;

            // Download the resource
            byte[] resource = callServer(state, m_RequestBuilder.buildDownloadProcessResource(
                state.session.id, 
                state.abaclikAccount.getMandant(),
                instance.getStorageMandant(),
                instance.getIdOnServer(),
                instance.getContinueId(),
                instance.getContinueResourceId()
            ), byte[].class).second;
            
            // An empty or missing resource is not stored.
            if (resource != null && resource.length > 0)
                m_ProcessInstanceStore.insertResource(instance, resource);
        }
    }
    
}
