/*
 * Loads approvals by key through the greenDAO session and deletes all approvals of an account.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.abainbox.data.ApprovalDao;

import org.greenrobot.eventbus.EventBus;

/**
 * Absence approvals.
 */
public class ApprovalStore extends AbstractStore<Approval>
{
    public ApprovalStore(DaoSession daoSession, EventBus eventBus)
    {
        super(daoSession, eventBus);
    }

    @Override
    public Approval load(Long id)
    {
        return m_DaoSession.getApprovalDao().load(id);
    }

    @Override
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        // Queries by account id and removes each row through the inherited delete, one at a time,
        // rather than with a bulk delete query.
        for (Approval approval : m_DaoSession.getApprovalDao().queryBuilder().where(ApprovalDao.Properties.AccountId.eq(account.getId())).list())
        {
            delete(approval);
        }
    }
}
