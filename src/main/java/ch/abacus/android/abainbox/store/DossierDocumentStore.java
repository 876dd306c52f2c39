/*
 * Mirrors the server's list of dossier documents for an account and stores downloaded content
 * through DossierFileStore. saveServerItems links each listed document to its local dossier, found
 * through DossierStore by storage id, so dossiers must be saved before their documents.
 * insertDocumentData swaps the document's file and records the new file name on the row.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

/**
 * Documents of the ESS dossiers; their content is kept in the {@link DossierFileStore} once downloaded.
 */
public class DossierDocumentStore extends AbstractStore<DossierDocument>
{
    public DossierDocumentStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public DossierDocument load(Long id)
    {
        return m_DaoSession.getDossierDocumentDao().load(id);
    }

    public DossierDocument loadByStorageId(AbaCliKAccount account, String storageId, String documentId)
    {
        return m_DaoSession.getDossierDocumentDao().queryBuilder().where(DossierDocumentDao.Properties.AccountId.eq(account.getId()),
                DossierDocumentDao.Properties.StorageId.eq(storageId), DossierDocumentDao.Properties.DocumentId.eq(documentId))
                .limit(1).unique();
    }

    /**
     * Counts documents linked to the given dossier row by its local id, not by storage id.
     */
    public long getCount(Long dossierId)
    {
        return m_DaoSession.getDossierDocumentDao().queryBuilder().where(DossierDocumentDao.Properties.DossierId.eq(dossierId)).count();
    }

    /**
     * The server lists the documents of all dossiers of the account: documents of these dossiers
     * that it no longer lists are deleted, the others updated or added.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<DossierDocumentItem> serverItems)
    {
        // A second store over the same session, used only to find dossiers by storage id.
        final DossierStore dossierStore = new DossierStore(m_DaoSession, m_EventBus);
        runInTx(() -> {
            // Local ids of the documents saved in this pass; any document of the account not in
            // this set is deleted below.
            Set<Long> kept = new HashSet<>();
            for (DossierDocumentItem item : serverItems)
            {
                Dossier dossier = dossierStore.loadByStorageId(account, item.storageId);
                // Documents whose dossier is not stored locally are skipped, so they are not kept,
                // and an earlier copy of them is deleted by the loop below.
                if (dossier == null)
                {
                    continue;
                }
                DossierDocument document = loadByStorageId(account, item.storageId, item.documentId);
                if (document == null)
                {
                    document = new DossierDocument();
                    document.setAccountId(account.getId());
                    document.setStorageId(item.storageId);
                    document.setDocumentId(item.documentId);
                }
                // The dossier link, name and modification date are refreshed on every pass.
                document.setDossierId(dossier.getId());
                document.setName(item.name);
                document.setModificationDate(item.modificationDate);
                insertOrReplace(document);
                // Read after insertOrReplace, which sets the key of a new entity.
                kept.add(document.getId());
            }
            for (DossierDocument document : m_DaoSession.getDossierDocumentDao().queryBuilder()
                    .where(DossierDocumentDao.Properties.AccountId.eq(account.getId())).list())
            {
                // Example: with stored documents 1, 2 and 3 and the server listing 1 and 3,
                // document 2 is deleted; this spans all dossiers of the account.
                if (!kept.contains(document.getId()))
                {
                    delete(document);
                }
            }
        });
    }

    /**
     * Stores the downloaded content of the document.
     */
    public void insertDocumentData(DossierDocument document, byte[] data)
    {
        DossierFileStore fileStore = KoinJavaComponent.get(DossierFileStore.class);
        AbaCliKAccount account = m_DaoSession.getAbaCliKAccountDao().load(document.getAccountId());
        // The earlier file is deleted first, so a repeated download leaves just one file per
        // document.
        if (document.getDataFileName() != null)
        {
            fileStore.delete(account, document.getDataFileName());
        }
        // The file name returned by the file store is what links the row to its content; update
        // writes it.
        File file = fileStore.storeData(account, data);
        document.setDataFileName(file.getName());
        update(document);
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        for (DossierDocument document : m_DaoSession.getDossierDocumentDao().queryBuilder()
                .where(DossierDocumentDao.Properties.AccountId.eq(account.getId())).list())
        {
            delete(document);
        }
    }
}
