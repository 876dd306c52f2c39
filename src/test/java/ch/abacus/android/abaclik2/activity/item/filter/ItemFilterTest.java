/*
 * Runs the list filters for items and enumerators against an in-memory database built from the
 * greenDAO schema. Before each test, open() creates the tables, a session, the account "Work" and
 * the projects "Bridge" and "Tunnel". Each test then adds its own rows through the helper methods.
 * It turns a filter into an SQL selection through ids() or labels(), so the assertions compare
 * only item ids or enumerator labels. close() drops the database after each test, so no rows carry
 * over between tests.
 */
package ch.abacus.android.abaclik2.activity.item.filter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintException;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.persistence.Order;

import org.greenrobot.greendao.query.WhereCondition;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The item and enumerator filters of the lists, run against the greenDAO schema.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemFilterTest {
    /**
     * Owns the database that both the session and the group queries use; close() releases it after
     * each test.
     */
    private SupportSQLiteOpenHelper helper;
    private DaoSession session;
    private AbaCliKAccount work;
    private Enumerator bridge;
    private Enumerator tunnel;

    @Before
    public void open() {
        // A null name gives an in-memory database, so every test starts from empty tables that
        // onCreate fills with the whole greenDAO schema.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(ApplicationProvider.getApplicationContext()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(DaoMaster.SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // The false flag creates the tables without "IF NOT EXISTS", which a newly
                        // created database does not need.
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                    }

                    // Left empty because an in-memory database is always created new at
                    // SCHEMA_VERSION and never upgraded.
                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        // The session writes to the same database that helper hands out, so the raw queries
        // through helper.getReadableDatabase() see the session's inserts.
        session = new DaoMaster(new GreenDaoSupportDatabase(helper.getWritableDatabase())).newSession();
        // The account is created first because enumerator() attaches every enumerator, the two
        // projects included, to work.
        work = account("Work");
        bridge = project("Bridge");
        tunnel = project("Tunnel");
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void inboxFilterListsTheOpenItemsOfOneTypeAndAccount() {
        AbaCliKAccount home = account("Home");
        Item open = item(work, Item.Type.ACTIVITY, Item.Status.CREATED, bridge);
        item(work, Item.Type.ACTIVITY, Item.Status.REMOTE_PROCESSED, bridge);
        item(work, Item.Type.EXPENSE, Item.Status.CREATED, bridge);
        item(home, Item.Type.ACTIVITY, Item.Status.CREATED, bridge);
        Item deleted = item(work, Item.Type.ACTIVITY, Item.Status.CREATED, bridge);
        // The flag is set after the insert, so the update is needed to write it to the table.
        deleted.setDeleted(true);
        session.update(deleted);

        ItemFilter filter = ItemFilter.inboxWithType(Item.Type.ACTIVITY, Order.DESC, false, true).inAccount(work.getId());

        // The filter travels to the list screen in an intent.
        Intent intent = new Intent().putExtra("filter", filter);
        // The query runs on the filter read back from the intent, not on the original.
        ItemFilter received = intent.getParcelableExtra("filter");
        assertEquals(Collections.singletonList(open.getId()), ids(received));
    }

    @Test
    public void groupOfTheProjectFilterSelectsTheItemsOfThatProject() {
        // One expense on the bridge and two on the tunnel, so the groups differ in label and in
        // count.
        Item onBridge = item(work, Item.Type.EXPENSE, Item.Status.CREATED, bridge);
        item(work, Item.Type.EXPENSE, Item.Status.CREATED, tunnel);
        item(work, Item.Type.EXPENSE, Item.Status.CREATED, tunnel);

        // Builds a grouping filter over the items' ProjectId in work; each group carries the
        // project's label.
        Filter byProject = ItemFilter.createItemEnumeratorPropertyFilter(session, work, null, ItemDao.Properties.ProjectId);
        // Groups are sorted by label in ascending order, which puts Bridge at index 0 and Tunnel
        // at 1. They are copied into a list so they can be indexed.
        List<Group> groups = new ArrayList<>(FilterUtils.queryGroups(helper.getReadableDatabase(), byProject, null, null,
                new String[]{"label"}, new Order[]{Order.ASC}));

        assertEquals(Arrays.asList("Bridge", "Tunnel"), Arrays.asList(groups.get(0).getNamedExtra("label"), groups.get(1).getNamedExtra("label")));
        // The tunnel group counts its two items.
        assertEquals(2, groups.get(1).getCount());
        // A new ItemFilter restricted to the bridge group returns only the single bridge item.
        assertEquals(Collections.singletonList(onBridge.getId()), ids(new ItemFilter().inGroup(byProject, groups.get(0))));
    }

    @Test
    public void combinationConstraintsRestrictTheEnumerators() {
        Enumerator design = enumerator(Enumerator.Type.ACTIVITY_TYPE, "Design");
        Enumerator welding = enumerator(Enumerator.Type.ACTIVITY_TYPE, "Welding");
        EnumeratorCombinationConstraint onlyDesign = new EnumeratorCombinationConstraint();
        onlyDesign.setEnumeratorId(bridge.getId());
        onlyDesign.setTargetEnumeration(Enumerator.Type.ACTIVITY_TYPE.id);
        onlyDesign.setBaseRule(2); // forbidden, except for the exceptions
        session.insert(onlyDesign);
        EnumeratorCombinationConstraintException exception = new EnumeratorCombinationConstraintException();
        // The exception points at the constraint's id, which exists only once the constraint is
        // inserted, so the inserts must keep this order.
        exception.setRootId(onlyDesign.getId());
        exception.setTargetId(design.getId());
        session.insert(exception);

        EnumeratorFilter filter = new EnumeratorFilter().inEnumeration(Enumerator.Type.ACTIVITY_TYPE).inAccount(work)
                .withRestrictingEnumerators(Arrays.asList(bridge, tunnel));
        // The pruning changes the filter in place; the assertions below read the same object.
        EnumeratorFilter.pruneIneffectiveCriteria(session, filter);

        // The tunnel has no constraint and is dropped; the bridge allows only design.
        assertEquals(1, filter.getRestrictingEnumerators().length);
        assertEquals(Collections.singletonList("Design"), labels(filter));
        // With no restricting enumerators, both activity types of work are listed, which shows the
        // single label above came from the bridge's constraint.
        filter.clearRestrictingEnumerators();
        assertEquals(Arrays.asList("Design", "Welding"), labels(filter));
    }

    /**
     * Applies the filter's selection and arguments to a query on the item table. The alias "T" is
     * the one greenDAO's query builder gives the main table. Ordering by id makes the returned
     * list comparable with a fixed expected list.
     */
    private List<Long> ids(ItemFilter filter) {
        ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(null, session, "T");
        List<Long> ids = new ArrayList<>();
        for (Item item : session.getItemDao().queryBuilder()
                .where(new WhereCondition.StringCondition(predicate.getSelection(), (Object[]) predicate.getSelectionArgs()))
                .orderAsc(ItemDao.Properties.Id).list()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * appendRootPredicate writes the selection into the builder and returns its arguments under
     * the same "T" alias. The labels are sorted so the comparison does not depend on the
     * database's row order.
     */
    private List<String> labels(EnumeratorFilter filter) {
        Filter query = EnumeratorFilter.createFilter(session, filter);
        StringBuilder selection = new StringBuilder();
        String[] args = FilterUtils.appendRootPredicate(query, null, "T", selection, null);
        List<String> labels = new ArrayList<>();
        for (Enumerator enumerator : session.getEnumeratorDao().queryBuilder()
                .where(new WhereCondition.StringCondition(selection.toString(), (Object[]) args)).list()) {
            labels.add(enumerator.getLabel());
        }
        Collections.sort(labels);
        return labels;
    }

    /**
     * Inserted at once so the account has an id when items and enumerators link to it.
     */
    private AbaCliKAccount account(String name) {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setName(name);
        session.insert(account);
        return account;
    }

    private Enumerator project(String label) {
        return enumerator(Enumerator.Type.PROJECT, label);
    }

    /**
     * Every enumerator is placed in work, whatever account the test's items use.
     */
    private Enumerator enumerator(Enumerator.Type type, String label) {
        Enumerator enumerator = new Enumerator();
        enumerator.setTypeEnum(type);
        enumerator.setLabel(label);
        enumerator.setAccount(work);
        session.insert(enumerator);
        return enumerator;
    }

    /**
     * Each item is dated now and inserted, so it has an id for the assertions.
     */
    private Item item(AbaCliKAccount account, Item.Type type, Item.Status status, Enumerator project) {
        Item item = new Item();
        item.setTypeEnum(type);
        item.setStatusEnum(status);
        item.setAccount(account);
        item.setProject(project);
        item.setDate(new Date());
        session.insert(item);
        return item;
    }
}
