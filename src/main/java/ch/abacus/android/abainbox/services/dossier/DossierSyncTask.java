/*
 * Downloads the binary data of one dossier document from the server and attaches it to the
 * document record already held in the local store. execute reads the action, storage ID and
 * document ID from the task's extras, sets up communication and dispatches to fetchDocument.
 * fetchDocument performs the request and fills a FetchDocumentEvent with the account name, both
 * IDs and any error text. The record must already exist in the store, since the downloaded bytes
 * are only inserted into a loaded record and never create one.
 */
package ch.abacus.android.abainbox.services.dossier;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.FetchDocumentEvent;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;

/**
 * Synctask for dossier related tasks.
 */
public class DossierSyncTask extends BaseSyncTask<BaseAccountEvent> {
	private static final String NAME = "DossierSyncTask";

	/**
	 * Action value expected under the "Action" extra; the simple class name is its prefix, giving
	 * "DossierSyncTask.essFetchDocument".
	 */
	public static final String ACTION_ESS_FETCH_DOCUMENT = DossierSyncTask.class.getSimpleName() + ".essFetchDocument";

	CommunicationUtil m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
	DossierDocumentStore m_DossierDocumentStore = KoinJavaComponent.get(DossierDocumentStore.class);

	public DossierSyncTask(Context context, Bundle extras) {
		super(context, extras);
	}

	@Override
	public FetchDocumentEvent execute(TaskCallbacks taskCallbacks) throws Exception {
		super.execute(taskCallbacks);
		Bundle extras = getExtras();
		String action = extras.getString("Action");
		CommunicationState communicationState = initCommunication();

		Integer mandant = communicationState.abaclikAccount.getMandant();
		// A missing mandant is sent as 0, because unboxing null into the int parameter of
		// fetchDocument would throw a NullPointerException.
		if(mandant == null) {
			mandant = 0;
		}
		String storageId = extras.getString("StorageID");
		String documentId = extras.getString("DocumentId");

		if (ACTION_ESS_FETCH_DOCUMENT.equals(action)) {
			return fetchDocument(communicationState, mandant, storageId, documentId);
		} else {
			throw new RuntimeException("invalid action: " + action);
		}
	}


	private FetchDocumentEvent fetchDocument(
			CommunicationState communicationState, int mandant, String storageId, String documentId) throws Exception {

		FetchDocumentEvent result = new FetchDocumentEvent();
		result.accountName = communicationState.systemAccount.name;
		result.documentId = documentId;
		result.storageId = storageId;

		Pair<HttpHeaders, byte[]> response = callServer(communicationState, m_RequestBuilder.buildEssFetchDocument(communicationState.session.id, mandant, storageId, documentId), byte[].class);
		byte[] responseData = response.second;
		// A null body and an empty body both count as a failed download, and the store is left
		// untouched in either case.
		if(responseData != null && responseData.length > 0) {
			DossierDocument document = m_DossierDocumentStore.loadByStorageId(communicationState.abaclikAccount, storageId, documentId);
			// The store is queried only after a non-empty download, so a missing record is
			// reported as an error and the downloaded bytes are discarded.
			if(document == null) {
				result.error = "No document in store";
			} else {
				m_DossierDocumentStore.insertDocumentData(document, responseData);
			}
		} else {
			result.error = "Document data could not be downloaded";
		}

		return result;
	}

}
