/*
 * Looks up the stored Item whose remote id equals that of a given item, using a greenDAO query on
 * the shared DaoSession. It returns the single match, or null when there is none, and raises a
 * Warning when several stored rows carry the id.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import static org.koin.java.KoinJavaComponent.get;

public class ItemLoader {
    public DaoSession daoSession = get(DaoSession.class);
    ItemMapper itemMapper = get(ItemMapper.class);

    public Item findItem(Item item) {
        QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.RemoteId.eq(item.getRemoteId()));
        Query<Item> query = qb.build();
        List<Item> matches = query.list();
        // Rows that share one remote id can't be told apart, so two matches already stop the
        // lookup, with a message such as "Found 2 candidates for item ...".
        if (matches.size() > 1) {
            throw warnAmbiguous(String.format("Found %d candidates for %s", matches.size(), itemMapper.describe(item)));
        }

        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * The Warning is thrown here, carrying the ambiguous-item string resource.
     */
    private Warning warnAmbiguous(String message) {
        throw new Warning(message, R.string.warning_message_ambiguous_item);
    }
}
