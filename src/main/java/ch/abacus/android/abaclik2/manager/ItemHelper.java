package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

public class ItemHelper {

    public DaoSession daoSession;

    public ItemHelper() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /**
     * Loads the non-deleted items of a trip. Disabled items are skipped unless the trip supports tariffs.
     *
     * @param trip The trip
     * @return All matching items for the provided trip
     */
    public List<Item> loadAllForTrip(Trip trip) {
        // Both branches keep items with Deleted equal to 0. Only trips without tariff support also
        // drop items whose Disabled flag is true.
        if (trip.getSupportTariff()) {
            QueryBuilder<Item> q = daoSession.getItemDao().queryBuilder();
            q.where(ItemDao.Properties.Deleted.eq(0),
                    ItemDao.Properties.TripId.eq(trip.getId()));
            return q.list();
        } else {
            QueryBuilder<Item> q = daoSession.getItemDao().queryBuilder();
            q.where(ItemDao.Properties.Deleted.eq(0),
                    ItemDao.Properties.TripId.eq(trip.getId()),
                    ItemDao.Properties.Disabled.eq(false));
            return q.list();
        }
    }
}
