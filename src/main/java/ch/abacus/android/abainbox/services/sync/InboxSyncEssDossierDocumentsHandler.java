/*
 * Fetches the documents of all dossiers stored locally for the account, which
 * InboxConfigSyncHandler saves through DossierStore, with a single server request keyed by their
 * storage IDs. The returned document items are then saved to the document store.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossier;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationState;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class InboxSyncEssDossierDocumentsHandler extends BaseInboxSyncHandler {
    private static final String TAG = InboxSyncEssDossierDocumentsHandler.class.getSimpleName();
    DossierStore m_DossierStore;
    DossierDocumentStore m_DossierDocumentStore;

    public InboxSyncEssDossierDocumentsHandler() {
        super();
        m_DossierStore = KoinJavaComponent.get(DossierStore.class);
        m_DossierDocumentStore = KoinJavaComponent.get(DossierDocumentStore.class);
    }


    @Override
    public SyncHandler.State getSyncState(CommunicationState cs, Bundle bnd) {
        // Always ENABLED, which skips the inbox-visibility check that the base class applies.
        return SyncHandler.State.ENABLED;
    }


@Override
public void onPerformSync(CommunicationState cs, Bundle bnd, SyncResult res, ExecutionContext context) throws Exception {
    List<String> dossierStorageIds = new ArrayList<>();
    for (Dossier dossier : m_DossierStore.loadAll(cs.abaclikAccount)) {
        dossierStorageIds.add(dossier.getStorageId());
    }

    // With no stored dossiers no request is sent and the document store is left unchanged.
    if (dossierStorageIds.isEmpty()) {
        return;
    }

    ResponseBrowseDossier essBrowseDossierResponse = callServer(cs, m_RequestBuilder.buildEssBrowseDossier(cs.session.id, cs.abaclikAccount.getMandant(), dossierStorageIds), ResponseBrowseDossier.class).second;
    List<DossierDocumentItem> dossierDocumentsList = essBrowseDossierResponse.documents;

    // A null document list leaves the store unchanged, while an empty list is still passed to
    // saveServerItems.
    if (dossierDocumentsList != null) {
        m_DossierDocumentStore.saveServerItems(cs.abaclikAccount, dossierDocumentsList);
    }
}
}
