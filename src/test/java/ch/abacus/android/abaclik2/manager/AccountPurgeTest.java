package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintException;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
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
    private final DaoSession session = KoinJavaComponent.get(DaoSession.class);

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

    @Test
    public void purgingAnAccountRemovesItsDataOnly() {
        AbaCliKAccount gone = accountWithData("Gone");
        accountWithData("Kept");

        // as the account deletion task does
        KoinJavaComponent.get(ItemManager.class).purgeAccountData(gone);
        KoinJavaComponent.get(ZoneManager.class).purgeAccountData(gone);

        assertEquals(1, session.getItemDao().count());
        assertEquals(1, session.getTimeSpanDao().count());
        assertEquals(1, session.getEnumeratorCombinationConstraintDao().count());
        assertEquals(1, session.getEnumeratorCombinationConstraintExceptionDao().count());
        assertEquals(1, session.getZoneDao().count());
        assertEquals(0, session.getEnumeratorDao().queryBuilder().where(EnumeratorDao.Properties.AccountId.eq(gone.getId())).count());
        assertEquals("Kept", session.getItemDao().loadAll().get(0).getAccount().getName());
    }
}
