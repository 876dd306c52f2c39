/*
 * Mirrors the server's dossier list for an account, matched by storage id, and removes dossiers
 * the server no longer lists together with their documents.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDao;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * The ESS dossiers of the employee.
 */
public class DossierStore extends AbstractStore<Dossier>
{
    public DossierStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public Dossier load(Long id)
    {
        return m_DaoSession.getDossierDao().load(id);
    }

    public List<Dossier> loadAll(AbaCliKAccount account)
    {
        return m_DaoSession.getDossierDao().queryBuilder().where(DossierDao.Properties.AccountId.eq(account.getId()))
                .orderAsc(DossierDao.Properties.Name).list();
    }

    public Dossier loadByStorageId(AbaCliKAccount account, String storageId)
    {
        return m_DaoSession.getDossierDao().queryBuilder().where(DossierDao.Properties.AccountId.eq(account.getId()),
                DossierDao.Properties.StorageId.eq(storageId)).limit(1).unique();
    }

    /**
     * Dossiers no longer on the server are deleted with their documents; the others are updated or added.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<ResponseBrowseDossierList.Item> serverItems)
    {
        runInTx(() -> {
            Set<String> serverIds = new HashSet<>();
            for (ResponseBrowseDossierList.Item item : serverItems)
            {
                // The storage ids collected here decide which local dossiers survive the cleanup
                // below.
                serverIds.add(item.storageId);
                Dossier dossier = loadByStorageId(account, item.storageId);
                if (dossier == null)
                {
                    dossier = new Dossier();
                    dossier.setAccount(account);
                    dossier.setStorageId(item.storageId);
                }
                dossier.setName(item.name);
                // Gives a new dossier its key, which DossierDocumentStore.saveServerItems later
                // stores as the dossier id of its documents.
                insertOrReplace(dossier);
            }
            for (Dossier dossier : loadAll(account))
            {
                // Example: local dossiers A and B with the server listing B and C updates B, adds
                // C and deletes A.
                if (!serverIds.contains(dossier.getStorageId()))
                {
                    // The documents go first, in one batch, so none is left pointing at the
                    // deleted dossier; all of this runs inside the same transaction.
                    m_DaoSession.getDossierDocumentDao().deleteInTx(dossier.getDossierDocumentList());
                    delete(dossier);
                }
            }
        });
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Only dossier rows are removed here; DossierDocumentStore.deleteAllDataForAccount removes
        // the account's documents.
        for (Dossier dossier : loadAll(account))
        {
            delete(dossier);
        }
    }
}
