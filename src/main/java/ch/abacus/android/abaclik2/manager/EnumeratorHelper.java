/*
 * Looks up and soft-deletes Enumerator rows and resolves Link rows that point from one enumerator
 * to another. Both queries are built once in the constructor with null placeholders; each call
 * takes a per-thread copy and binds the parameters in the order the conditions were added.
 */
package ch.abacus.android.abaclik2.manager;

import static com.google.common.base.Verify.verifyNotNull;

import android.content.Context;

import androidx.annotation.Nullable;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;

import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class EnumeratorHelper {

    private final Query<Link> resolveLinkQuery;
    private final Query<Enumerator> accountAndTypeQuery;
    DaoSession daoSession;

    public EnumeratorHelper(DaoSession daoSession) {
        this.daoSession = daoSession;
        {
            QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
            // Parameters 0 to 2 are the account id, the enumerator type and the source enumerator
            // id, in that order, and resolveLink binds them the same way.
            qb.where(LinkDao.Properties.AccountId.eq(null),
                    LinkDao.Properties.Type.eq(null),
                    LinkDao.Properties.SourceId.eq(null));
            resolveLinkQuery = qb.build();
        }

        {
            QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
            qb.where(EnumeratorDao.Properties.AccountId.eq(null));
            qb.where(EnumeratorDao.Properties.Type.eq(null));
            accountAndTypeQuery = qb.build();
        }
    }

    @Nullable
    public Enumerator resolveLink(Enumerator enumerator, AbaCliKAccount account) {
        // An unsaved enumerator (one with no id) cannot have a link, so the method returns null
        // without querying; an account with a null id makes verifyNotNull throw VerifyException.
        if (account == null || enumerator.getId() == null) {
            return null;
        } else {
            verifyNotNull(account.getId());
            verifyNotNull(enumerator);
            verifyNotNull(enumerator.getType());
            Query<Link> qb = resolveLinkQuery.forCurrentThread();
            qb.setParameter(0, account.getId());
            qb.setParameter(1, enumerator.getType());
            qb.setParameter(2, enumerator.getId());
            Link link = qb.unique();
            // unique() gives null when no link exists, and then there is no target.
            return link != null ? link.getTarget() : null;
        }
    }

    /**
     * Soft-deletes an enumerator
     *
     * @param id The id of the enumerator to delete
     */
    public void softDelete(long id) {
        Enumerator enumerator = daoSession.getEnumeratorDao().load(id);
        // A missing row makes verifyNotNull throw VerifyException instead of doing nothing; the
        // row is kept and only flagged as deleted.
        verifyNotNull(enumerator);
        enumerator.setDeleted(true);
        daoSession.update(enumerator);
    }

    public List<Enumerator> findByAccountAndType(long accountId, Enumerator.Type type) {
        Query<Enumerator> qb = accountAndTypeQuery.forCurrentThread();
        qb.setParameter(0, accountId);
        // The type is bound by its numeric id, which is how the type column is compared.
        qb.setParameter(1, type.id);
        return qb.list();
    }

    public static String getLabel(Enumerator enumerator, Context context) {
        String label;
        label = enumerator.getLabel();
        // Only country enumerators are relabelled, and their stored label is ignored: the two
        // special remote ids get fixed string resources, and any other is treated as a country
        // code and named in the device's default locale.
        if (enumerator.getType() == Enumerator.Type.COUNTRY.id) {
            // set Country given Iso
            switch (enumerator.getRemoteId()) {
                case "XY":
                    label = context.getString(R.string.trips_country_unknown);
                    break;
                case "XZ":
                    label = context.getString(R.string.trips_country_stateless);
                    break;
                default:
                    label = new Locale("", enumerator.getRemoteId()).getDisplayCountry();
                    break;
            }
        }
        return label;
    }
}
