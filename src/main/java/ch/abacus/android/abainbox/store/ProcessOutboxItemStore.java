/*
 * Reads and deletes ProcessOutboxItem rows through the DaoSession inherited from AbstractStore:
 * single rows by id, every row by ascending id, and all rows of one account in one bulk delete.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.data.ProcessOutboxItemDao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers made by the user locally, waiting for the upload sync.
 */
public class ProcessOutboxItemStore extends AbstractStore<ProcessOutboxItem>
{
    public ProcessOutboxItemStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public ProcessOutboxItem load(Long id)
    {
        return m_DaoSession.getProcessOutboxItemDao().load(id);
    }

    /**
     * @return all items in the order they were inserted
     */
    public List<ProcessOutboxItem> loadAll()
    {
        // No account filter is applied, so items of every account come back together, ordered by
        // ascending id.
        return m_DaoSession.getProcessOutboxItemDao().queryBuilder().orderAsc(ProcessOutboxItemDao.Properties.Id).list();
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        m_DaoSession.getProcessOutboxItemDao().queryBuilder().where(ProcessOutboxItemDao.Properties.AccountId.eq(account.getId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The bulk delete bypasses the DAO's identity scope, so cached entities of deleted rows
        // could still be returned by load; clearing the session drops them.
        m_DaoSession.clear();
    }
}
