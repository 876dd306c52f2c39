/*
 * Base for stores that persist one entity type through a shared DAO session and also hold an event
 * bus for subclasses. The generic writes hand the entity straight to the session, while loading by
 * id and per-account cleanup are left to each subclass.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;

import org.greenrobot.eventbus.EventBus;

/**
 * Baseclass for data retention
 */
public abstract class AbstractStore<T>
{
    protected final DaoSession m_DaoSession;
    protected final EventBus   m_EventBus;

    // C'tor

    public AbstractStore(DaoSession daoSession, EventBus eventBus)
    {
        m_DaoSession = daoSession;
        m_EventBus = eventBus;
    }


    // API

    public abstract T load(Long id);

    public void delete(T entity)
    {
        m_DaoSession.delete(entity);
    }

    public void update(T entity)
    {
        m_DaoSession.update(entity);
    }

    public void insert(T entity)
    {
        m_DaoSession.insert(entity);
    }

    public void insertOrReplace(T entity)
    {
        m_DaoSession.insertOrReplace(entity);
    }

    /**
     * The runnable runs inside one database transaction opened by the session.
     */
    public void runInTx(Runnable runnable)
    {
        m_DaoSession.runInTx(runnable);
    }

    public abstract void deleteAllDataForAccount(AbaCliKAccount account);
}
