package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.services.sync.response.ResponseListCategories;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

/**
 * A sync handler of the legacy (PAD) API: it runs in a server session that the sync opens once
 * for all legacy handlers, and can tell whether it has anything to do.
 */
public abstract class LegacySyncHandler extends SyncHandler {

    private CommunicationState listCategoriesSession;
    private ResponseListCategories listCategories;

    public abstract State getSyncState(CommunicationState communicationState, Bundle params);

    public abstract void onPerformSync(CommunicationState communicationState, Bundle params, SyncResult syncResult, ExecutionContext executionContext) throws Exception;

    /**
     * The server's categories and configuration of the session. The answer is kept for the session;
     * requestUpdate asks the server again.
     */
    protected ResponseListCategories listCategories(CommunicationState communicationState, boolean requestUpdate, RequestBuilder requestBuilder, CommunicationUtil communicationUtil) throws Exception {
        if (requestUpdate || listCategories == null || listCategoriesSession != communicationState) {
            listCategories = communicationUtil.callServerWithPolling(communicationState,
                    requestBuilder.buildListCategories(communicationState.session.id, communicationState.abaclikAccount.getMandant()),
                    ResponseListCategories.class).second;
            listCategoriesSession = communicationState;
        }
        return listCategories;
    }
}
