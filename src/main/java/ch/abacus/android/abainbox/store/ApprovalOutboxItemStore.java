/*
 * Persists approval outbox items, overriding load, delete and insert to call the item DAO
 * directly. loadAll returns the items ordered by id, and deleteAllDataForAccount removes one
 * account's items one by one. update and insertOrReplace are not overridden and still go through
 * the session.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ApprovalOutboxItem;
import ch.abacus.android.abainbox.data.ApprovalOutboxItemDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Store for actions made by the user locally, kept as approval outbox items.
 */
public class ApprovalOutboxItemStore extends AbstractStore<ApprovalOutboxItem>
{
    // C'tor
    public ApprovalOutboxItemStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }


    // API

    @Override
    public ApprovalOutboxItem load(Long id)
    {
        return m_DaoSession.getApprovalOutboxItemDao().load(id);
    }

    @Override
    public void delete(ApprovalOutboxItem item)
    {
        m_DaoSession.getApprovalOutboxItemDao().delete(item);
    }

    /**
     * @return a list sorted by the {@link ApprovalOutboxItem#getId()} value ascending.
     * i.e. in the inserted creation time order in practice.
     */
    public List<ApprovalOutboxItem> loadAll()
    {
        List<ApprovalOutboxItem> all = m_DaoSession.getApprovalOutboxItemDao().loadAll();
        // Sorts the loaded list in place before returning it; ids 7, 3 and 5 come back as 3, 5, 7.
        Collections.sort(all, new Comparator<ApprovalOutboxItem>()
        {
            @Override
            public int compare(ApprovalOutboxItem lhs, ApprovalOutboxItem rhs)
            {
                // Compares Long ids numerically, not by insertion time itself; ascending ids match
                // creation order only while ids grow with each insert.
                return lhs.getId().compareTo(rhs.getId());
            }
        });
        return all;
    }


    @Override
    public void insert(ApprovalOutboxItem item)
    {
        m_DaoSession.getApprovalOutboxItemDao().insert(item);
    }


    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        QueryBuilder<ApprovalOutboxItem> query = m_DaoSession.getApprovalOutboxItemDao().queryBuilder();
        // Items are selected by account id alone; no other filter applies.
        query.where(ApprovalOutboxItemDao.Properties.AccountId.eq(account.getId()));

        List<ApprovalOutboxItem> items = query.list();
        for (ApprovalOutboxItem currentItem : items)
        {
            // Calls the overridden delete, so each removal goes through the item DAO.
            delete(currentItem);
        }
    }
}
