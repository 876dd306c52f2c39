/*
 * Caches data per account and process id: replace loads the existing row for that pair and
 * overwrites its data and refresh date, creating a row only when none is found.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.CachedProcessDataDao;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * The last output of each device process, to show while offline.
 */
public class CachedProcessDataStore extends AbstractStore<CachedProcessData>
{
    public CachedProcessDataStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public CachedProcessData load(Long id)
    {
        return m_DaoSession.getCachedProcessDataDao().load(id);
    }

    /**
     * @return the cached output of the process, or null
     */
    public CachedProcessData load(AbaCliKAccount account, String processId)
    {
        // Matches both account and process id; limit(1) with unique() yields the first match, or
        // null when there is none.
        return m_DaoSession.getCachedProcessDataDao().queryBuilder()
                .where(CachedProcessDataDao.Properties.AccountId.eq(account.getId()), CachedProcessDataDao.Properties.ProcessId.eq(processId))
                .limit(1).unique();
    }

    /**
     * Keeps one entry per account and process: the given data replaces an earlier one.
     */
    public void replace(AbaCliKAccount account, String processId, Date lastRefresh, byte[] data)
    {
        CachedProcessData cached = load(account, processId);
        // Account and process id are set only on creation; a found row keeps them, and only its
        // refresh date and data change.
        if (cached == null)
        {
            cached = new CachedProcessData();
            cached.setAccount(account);
            cached.setProcessId(processId);
        }
        cached.setLastRefresh(lastRefresh);
        cached.setData(data);
        // Inserts a new row or overwrites the found one under its key, so a second replace for the
        // same process updates rather than duplicates.
        insertOrReplace(cached);
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        for (CachedProcessData cached : m_DaoSession.getCachedProcessDataDao().queryBuilder()
                .where(CachedProcessDataDao.Properties.AccountId.eq(account.getId())).list())
        {
            delete(cached);
        }
    }
}
