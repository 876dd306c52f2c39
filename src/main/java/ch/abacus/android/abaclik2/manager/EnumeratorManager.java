/*
 * Runs direct greenDAO queries on the DaoSession obtained from Koin at construction: it counts a
 * trip's items and finds one enumerator by account, remote id and type.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;

import com.google.common.base.Optional;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

public class EnumeratorManager {

    public DaoSession daoSession;

    public EnumeratorManager() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    public long countItemsForTrip(long tripId, Optional<Boolean> flat) {
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.TripId.eq(tripId));
        // An absent flag counts all of the trip's items; a present one counts only items whose
        // Flat column equals it.
        if (flat.isPresent()) {
            qb.where(ItemDao.Properties.Flat.eq(flat.get()));
        }
        return qb.count();
    }

    public Enumerator loadByRemoteId(long accountId, String remoteId, Enumerator.Type type) {
        QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
        qb.where(EnumeratorDao.Properties.AccountId.eq(accountId),
                EnumeratorDao.Properties.RemoteId.eq(remoteId),
                EnumeratorDao.Properties.Type.eq(type.id));
        // Returns null when nothing matches; more than one match makes unique() throw.
        return qb.unique();
    }

}
