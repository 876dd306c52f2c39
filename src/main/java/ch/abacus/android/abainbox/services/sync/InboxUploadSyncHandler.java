/*
 * Sends locally queued outbox items to the server in three passes: messaging responses, process
 * responses, then approval responses. Each pass loads its whole queue and posts every item through
 * buildOutboxCommand, with a category string that differs per pass. An item is deleted when the
 * server's result is "ok" and stays queued for the next sync on any other result. Each item's
 * exceptions are caught, so one failing item does not stop the rest. The approval pass runs only
 * when the server reports the EssAbsenceApprovals feature.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.services.peng.response.ResponseStartDeviceProcess;
import ch.abacus.android.abainbox.services.sync.response.ResponseOutboxCommand;
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.message.LogMessage;

import java.util.List;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

public class InboxUploadSyncHandler extends BaseInboxSyncHandler
{
    private static final String TAG = InboxUploadSyncHandler.class.getSimpleName();
    
    MessagingOutboxItemStore m_MessagingOutboxItemStore = KoinJavaComponent.get(MessagingOutboxItemStore.class);
    ProcessOutboxItemStore m_ProcessOutboxItemStore = KoinJavaComponent.get(ProcessOutboxItemStore.class);
    /**
     * Store instances are resolved from Koin when the handler is constructed.
     */
    ApprovalOutboxItemStore m_ApprovalOutboxItemStore = KoinJavaComponent.get(ApprovalOutboxItemStore.class);
    @Override
    public void onPerformSync(
        CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context) throws Exception
    {
        // The order is fixed. None of these passes checks the context for cancellation.
        processMessagingOutbox(state, context);
        processProcessOutbox(state, context);
        processApprovalOutbox(state, context);
    }

    private void processMessagingOutbox(CommunicationState state,  ExecutionContext context)
    {
        // The list is a snapshot; deleting items inside the loop changes the store, not this list.
        List<MessagingOutboxItem> items = m_MessagingOutboxItemStore.loadAll();

        for (MessagingOutboxItem item: items) {
            try {
                // The mandant comes from each queued item, not from the account.
                Pair<HttpHeaders, ResponseOutboxCommand> ret = callServer(state, m_RequestBuilder.buildOutboxCommand(
                    m_Context, 
                    state.session.id, 
                    item.getMandant(), 
                    "messagingresponse", 
                    item.getCommand(), 
                    item.getItem(), 
                    item.getResponseData()
                ), ResponseOutboxCommand.class);
                
                ResponseOutboxCommand response = ret.second;
                // Comparing with the literal first means a null result field counts as not ok and
                // the item stays queued.
                if ("ok".equals(response.result)) {
                    m_MessagingOutboxItemStore.delete(item);
                }
                
            } catch (Exception e) {
                // Any other exception removes the item, not only a bad response. This includes a
                // null response body, so such an item is not sent again. A transport or server
                // error keeps the item queued for the next sync.
                e.printStackTrace();
                // Logged through the execution context with no message text.
                context.log(LogMessage.Level.ERROR, null, e);

                // Drop broken responses
                if (!isTransientError(e)) {
                    m_MessagingOutboxItemStore.delete(item);
                }
            }
        }
    }

    private void processProcessOutbox(CommunicationState state,  ExecutionContext context)
    {
        List<ProcessOutboxItem> items = m_ProcessOutboxItemStore.loadAll();

        for (ProcessOutboxItem item: items) {
            try {
                // The response is read as ResponseStartDeviceProcess, but only its result field
                // decides whether the item is deleted.
                Pair<HttpHeaders, ResponseStartDeviceProcess> ret = callServer(state, m_RequestBuilder.buildOutboxCommand(
                    m_Context, 
                    state.session.id, 
                    item.getMandant(), 
                    "processresponse", 
                    item.getCommand(), 
                    item.getItem(), 
                    item.getResponseData()
                ), ResponseStartDeviceProcess.class);
                
                ResponseStartDeviceProcess response = ret.second;
                if ("ok".equals(response.result)) {
                    m_ProcessOutboxItemStore.delete(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error handling matches the messaging pass: logged, then deleted unless
                // transient.
                context.log(LogMessage.Level.ERROR, null, e);
                
                // Drop broken responses
                if (!isTransientError(e)) {
                    m_ProcessOutboxItemStore.delete(item);
                }
            }
        }
    }
    
    private void processApprovalOutbox(CommunicationState state,  ExecutionContext context)
    {
        // Without the feature, every queued approval is kept untouched, and this warning is logged
        // on each sync.
        if (!m_AbaClikAccountManager.getFeature(state.abaclikAccount, ServerFeature.EssAbsenceApprovals, false)) {
            AbaLog.Companion.w(TAG, "Cannot call create-approval-item, feature not supported by the server");
            return;
        }
        
        List<ApprovalOutboxItem> items = m_ApprovalOutboxItemStore.loadAll();

        for (ApprovalOutboxItem item: items) {
            try {
                // Approval items send no item argument, only the command and the response data.
                Pair<HttpHeaders, ResponseOutboxCommand> ret = callServer(state, m_RequestBuilder.buildOutboxCommand(
                    m_Context,
                    state.session.id,
                    item.getMandant(),
                    "approvalresponse",
                    item.getCommand(),
                    null,
                    item.getResponseData()
                ), ResponseOutboxCommand.class);
                
                ResponseOutboxCommand response = ret.second;
                if ("ok".equals(response.result)) {
                    m_ApprovalOutboxItemStore.delete(item);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                context.log(LogMessage.Level.ERROR, null, e);

                // Drop broken responses
                if (!isTransientError(e)) {
                    m_ApprovalOutboxItemStore.delete(item);
                }
            }
        }
    }

    /**
     * ResourceAccessException, an I/O failure reaching the server in Spring's RestTemplate, and
     * HttpServerErrorException, a 5xx status, count as transient. Any other exception deletes the
     * item: a 503 keeps it queued, while a 404 or a body that cannot be parsed drops it.
     */
    private static boolean isTransientError(Exception e)
    {
        return e instanceof ResourceAccessException
            || e instanceof HttpServerErrorException;
    }

}
