/*
 * Reads and removes payment media, which are stored as CREDIT_CARD enumerators with a
 * PaymentMedium row keyed by the enumerator id. Enumerator-level work such as soft deletion and
 * lookup by account goes through EnumeratorHelper, while the PaymentMedium rows are handled
 * directly through the DAO session.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.PaymentMediumDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Payment media (cash, invoice, credit cards): the details kept beside their CREDIT_CARD
 * enumerators.
 */
public class PaymentMediumManager {

    private final DaoSession daoSession;
    private final EnumeratorHelper enumeratorHelper;

    /**
     * Takes the DAO session and helper from Koin; the context argument is passed as null and not
     * kept.
     */
    public PaymentMediumManager() {
        this(null, KoinJavaComponent.get(DaoSession.class), KoinJavaComponent.get(EnumeratorHelper.class));
    }

    public PaymentMediumManager(Context context, DaoSession daoSession, EnumeratorHelper enumeratorHelper) {
        this.daoSession = daoSession;
        this.enumeratorHelper = enumeratorHelper;
    }

    /**
     * Returns null when the enumerator has no payment medium.
     */
    public PaymentMedium findByEnumeratorId(long enumeratorId) {
        return daoSession.getPaymentMediumDao().queryBuilder()
                .where(PaymentMediumDao.Properties.EnumeratorId.eq(enumeratorId))
                .limit(1).unique();
    }

    /** Marks the enumerator of the payment medium deleted. */
    public void softDelete(long paymentMediumId) {
        // Only the enumerator is marked deleted; the PaymentMedium row stays. The id must exist,
        // otherwise load returns null and the next line fails.
        final PaymentMedium paymentMedium = daoSession.getPaymentMediumDao().load(paymentMediumId);
        enumeratorHelper.softDelete(paymentMedium.getEnumeratorId());
    }

    /** Removes the payment media of the account's enumerators. */
    public void deleteByAccount(final long accountId) {
        // All deletions run in one transaction, so either every medium of the account is removed
        // or none is.
        daoSession.runInTx(() -> {
            for (Enumerator enumerator : enumeratorHelper.findByAccountAndType(accountId, Enumerator.Type.CREDIT_CARD)) {
                // This bulk delete bypasses the DAO's entity cache, so cached PaymentMedium
                // objects would outlive their rows without the detachAll below.
                daoSession.getPaymentMediumDao().queryBuilder()
                        .where(PaymentMediumDao.Properties.EnumeratorId.eq(enumerator.getId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
            // Clears the cache after the loop, so later loads read the database instead of removed
            // entities.
            daoSession.getPaymentMediumDao().detachAll();
        });
    }

    /** The cash payment medium of the account (of any account for null); null when there is none. */
    public Enumerator getDefault(AbaCliKAccount account) {
        final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        // Cash is a CREDIT_CARD enumerator whose subtype is CASH, and deleted ones are skipped.
        qb.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.CREDIT_CARD.id),
                EnumeratorDao.Properties.SubType.eq(PaymentMedium.Type.CASH.id),
                EnumeratorDao.Properties.Deleted.eq(false));
        if (account != null) {
            qb.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
        }
        // With several matches, the one with the lowest id wins.
        final List<Enumerator> result = qb.orderAsc(EnumeratorDao.Properties.Id).limit(1).list();
        return result.isEmpty() ? null : result.get(0);
    }
}
