/*
 * Loads the answers made locally and queued for upload, and bulk deletes those of an account.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingOutboxItem;
import ch.abacus.android.abainbox.data.MessagingOutboxItemDao;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers made by the user locally, waiting for the upload sync.
 */
public class MessagingOutboxItemStore extends AbstractStore<MessagingOutboxItem>
{
    public MessagingOutboxItemStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public MessagingOutboxItem load(Long id)
    {
        return m_DaoSession.getMessagingOutboxItemDao().load(id);
    }

    /**
     * @return all items in the order they were inserted
     */
    public List<MessagingOutboxItem> loadAll()
    {
        // Spans all accounts, with no account filter.
        return m_DaoSession.getMessagingOutboxItemDao().queryBuilder().orderAsc(MessagingOutboxItemDao.Properties.Id).list();
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // A bulk delete bypasses the session's identity scope, so the session is cleared next to
        // drop any cached outbox entities.
        m_DaoSession.getMessagingOutboxItemDao().queryBuilder().where(MessagingOutboxItemDao.Properties.AccountId.eq(account.getId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        m_DaoSession.clear();
    }
}
