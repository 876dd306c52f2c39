/*
 * Two accounts are built, each with the same set of rows: a project enumerator, a combination
 * constraint on it, an exception to that constraint, an activity item on the project, a time span
 * of the item and a zone. The "Gone" account is purged through the item manager and then the zone
 * manager. Row counts of both accounts are then compared with counts taken before the purge. This
 * shows the purged account's rows are removed and the other account's rows stay.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertArrayEquals;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintException;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.data.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Purging an account's data removes its items, time spans, enumerators, restrictions and zones, and only its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPurgeTest {
    /**
     * This is the app's session from Koin, so the rows go into the same database the managers use.
     */
    private final DaoSession session = KoinJavaComponent.get(DaoSession.class);

    /**
     * The rows are inserted in dependency order, because each link uses the id the previous insert
     * assigned: the constraint takes the project's id, and the exception takes the constraint's
     * id.
     */
    private AbaCliKAccount accountWithData(String name) {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setName(name);
        session.insert(account);
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setAccount(account);
        session.insert(project);
        EnumeratorCombinationConstraint constraint = new EnumeratorCombinationConstraint();
        constraint.setEnumeratorId(project.getId());
        session.insert(constraint);
        EnumeratorCombinationConstraintException exception = new EnumeratorCombinationConstraintException();
        exception.setRootId(constraint.getId());
        session.insert(exception);
        Item item = new Item();
        item.setTypeEnum(Item.Type.ACTIVITY);
        item.setStatusEnum(Item.Status.CREATED);
        item.setAccount(account);
        item.setProject(project);
        item.setQuantityUnitCode(Unit.Type.H.code);
        session.insert(item);
        TimeSpan span = new TimeSpan();
        span.setItem(item);
        span.setStart(new Date());
        session.insert(span);
        Zone zone = new Zone();
        zone.setAccount(account);
        session.insert(zone);
        return account;
    }

    /**
     * The first three counts are filtered by account id. Time spans, constraints and exceptions
     * are counted over their whole tables, because here they carry no account id and reach the
     * account only through their item or enumerator.
     */
    private long[] counts(AbaCliKAccount account) {
        return new long[]{
                session.getItemDao().queryBuilder().where(ItemDao.Properties.AccountId.eq(account.getId())).count(),
                session.getEnumeratorDao().queryBuilder().where(EnumeratorDao.Properties.AccountId.eq(account.getId())).count(),
                session.getZoneDao().queryBuilder().where(ZoneDao.Properties.AccountId.eq(account.getId())).count(),
                session.getTimeSpanDao().count(),
                session.getEnumeratorCombinationConstraintDao().count(),
                session.getEnumeratorCombinationConstraintExceptionDao().count()};
    }

    @Test
    public void purgingAnAccountRemovesItsDataOnly() {
        AbaCliKAccount gone = accountWithData("Gone");
        AbaCliKAccount kept = accountWithData("Kept");
        // before is taken with both accounts present, so before[3] to before[5] each include one
        // row of each account.
        long[] before = counts(kept);

        // as the account deletion task does
        KoinJavaComponent.get(ItemManager.class).purgeAccountData(gone);
        KoinJavaComponent.get(ZoneManager.class).purgeAccountData(gone);

        // For example, if the span table held n rows before, it holds n - 1 after: only the purged
        // account's span is gone. The same holds for the constraint and the exception.
        assertArrayEquals(new long[]{0, 0, 0, before[3] - 1, before[4] - 1, before[5] - 1}, counts(gone));
        // The kept account still has its one item, enumerator and zone, and the table-wide counts
        // are the same as for the purged account.
        assertArrayEquals(new long[]{1, 1, 1, before[3] - 1, before[4] - 1, before[5] - 1}, counts(kept));
    }
}
