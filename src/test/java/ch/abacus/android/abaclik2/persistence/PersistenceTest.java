/*
 * Runs the persistence helpers against an in-memory SQLite database built from the generated DAO
 * schema. The tests cover grouped filter queries, the raw statement builder and the 69-to-70
 * migration scripts from the app's assets. open() gives each test a fresh database and a
 * DaoSession over it, and close() releases both. open() also starts a Koin context holding only a
 * PrivacySettingsManager when none is running. close() stops that context only if open() started
 * it, so a context started elsewhere is left alone.
 */
package ch.abacus.android.abaclik2.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.DeepboxAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.persistence.migration.Procedure;
import ch.abacus.android.abaclik2.persistence.migration.ProcedureRegistry;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.persistence.Order;

import ch.abacus.android.abaclik3.base.PrivacySettingsManager;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.KoinContextHandler;
import org.koin.core.definition.Definitions;
import org.koin.core.module.Module;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Group queries of filters, raw statements and the schema migration scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private SupportSQLiteOpenHelper helper;
    private SupportSQLiteDatabase db;
    private DaoSession session;
    /**
     * Set only when open() started Koin itself; close() uses it to decide whether to stop Koin.
     */
    private boolean koinStarted;

    @Before
    public void open() {
        // The app's log (used by the migration registry) reads the privacy setting from Koin.
        if (!koinRunning()) {
            // Builds by hand a module with one singleton definition, registered through Koin's
            // Kotlin API from Java.
            Module module = new Module(false, false);
            module.getRootScope().save(Definitions.INSTANCE.createSingle(
                    JvmClassMappingKt.getKotlinClass(PrivacySettingsManager.class), null,
                    (scope, parameters) -> new PrivacySettingsManager(ApplicationProvider.getApplicationContext()),
                    module.getRootScope(), module.makeOptions(false, false), Collections.emptyList()), false);
            ContextFunctionsKt.startKoin(new GlobalContext(), KoinApplication.Companion.init().modules(module));
            koinStarted = true;
        }
        // With name(null) the open helper creates an in-memory database, so no rows survive from
        // one test to the next.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(ApplicationProvider.getApplicationContext()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(DaoMaster.SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // Creates every table of the current schema; the false argument asks for
                        // plain CREATE TABLE without IF NOT EXISTS.
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        db = helper.getWritableDatabase();
        session = new DaoMaster(new GreenDaoSupportDatabase(db)).newSession();
    }

    /**
     * Any IllegalStateException from the context lookup is counted as "Koin not running" rather
     * than failing setup.
     */
    private static boolean koinRunning() {
        try {
            return KoinContextHandler.INSTANCE.getOrNull() != null;
        } catch (IllegalStateException notRegistered) {
            return false;
        }
    }

    @After
    public void close() {
        helper.close();
        if (koinStarted) {
            ContextFunctionsKt.stopKoin();
        }
    }

    /**
     * Inserts an expense row through the session and returns it carrying its assigned id.
     */
    private Item item(String currency, long amount, boolean deleted) {
        Item item = new Item();
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setCurrency(currency);
        item.setAmount(amount);
        item.setDeleted(deleted);
        session.insert(item);
        return item;
    }

    @Test
    public void groupsTheFilteredRowsAndNarrowsToOneGroup() {
        // Five rows. Without the deleted one, CHF totals 1000 + 500 over two rows, EUR is 700 in
        // one row and USD is 900; the EUR 100 row is deleted and drops out through the where
        // clause.
        item("CHF", 1000, false);
        item("CHF", 500, false);
        item("EUR", 700, false);
        item("USD", 900, false);
        item("EUR", 100, true);
        // namedColumn binds a name to an SQL expression; the selection and sort below use these
        // names, as in {currency}.
        Filter filter = new Filter(ItemDao.TABLENAME)
                .where("T.DELETED = ?", "0")
                .namedColumn("currency", "T.CURRENCY")
                .namedColumn("value", "SUM(T.AMOUNT)")
                .groupBy("currency");

        // The extra selection removes the USD group, and ordering currency descending leaves EUR
        // first and CHF second.
        try (LazyCursorList<Group> groups = FilterUtils.queryGroups(db, filter, "{currency} <> ?", new String[]{"USD"},
                new String[]{"currency"}, new Order[]{Order.DESC})) {
            assertEquals(2, groups.size());
            assertEquals("EUR", groups.get(0).getNamedExtra("currency"));
            // EUR counts one row, because the deleted EUR row never reaches the grouping.
            assertEquals(1L, groups.get(0).getCount());
            // The CHF sum is 1000 + 500 = 1500, read back as a Long.
            assertEquals(1500L, groups.get(1).getNamedExtra("value"));

            StringBuilder selection = new StringBuilder();
            String[] args = FilterUtils.appendRootPredicate(filter, null, "I", selection, groups.get(1));
            assertEquals("(I.DELETED = ?) AND I.CURRENCY = ?", selection.toString());
            assertEquals(Arrays.asList("0", "CHF"), Arrays.asList(args));
            // Counting with the rebuilt predicate finds the two CHF rows, which matches the group.
            try (Cursor cursor = db.query("SELECT COUNT(*) FROM ITEM I WHERE " + selection, args)) {
                cursor.moveToFirst();
                assertEquals(2, cursor.getInt(0));
            }
        }
    }

    @Test
    public void rawStatementsQuoteNamesAndValues() {
        item("CHF", 1000, false);
        // appendName double-quotes identifiers and appendValue single-quotes strings, doubling any
        // quote inside (it's becomes 'it''s'). The boolean false is written as 0, and
        // appendStringArray writes a parenthesised, comma-separated list.
        String sql = new RawStatementBuilder()
                .append("UPDATE ").appendName(ItemDao.TABLENAME)
                .append(" SET ").appendName(ItemDao.Properties.Comment.columnName).append(" = ").appendValue("it's")
                .append(" WHERE ").appendName(ItemDao.TABLENAME, ItemDao.Properties.Currency.columnName)
                .append(" IN ").appendStringArray(Arrays.asList("CHF", "EUR"))
                .append(" AND ").appendName(ItemDao.Properties.Deleted.columnName).append(" = ").appendValue(false)
                .toString();
        assertEquals("UPDATE \"ITEM\" SET \"COMMENT\" = 'it''s' WHERE \"ITEM\".\"CURRENCY\" IN ('CHF','EUR') AND \"DELETED\" = 0", sql);
        db.execSQL(sql);
        // The UPDATE bypassed the DAO, so the session cache is cleared to force the reload to read
        // from the database.
        session.clear();
        assertEquals("it's", session.getItemDao().loadAll().get(0).getComment());
    }

    @Test
    public void migratesSchema69To70WithTheAssetScripts() throws Exception {
        // Schema 69 had no DeepBox accounts and no hidden accounts.
        db.execSQL("DROP TABLE DEEPBOX_ACCOUNT");
        db.execSQL("ALTER TABLE ACCOUNT DROP COLUMN DEEPBOX_ACCOUNT_ID");
        db.execSQL("ALTER TABLE ACCOUNT DROP COLUMN HIDDEN");
        // An attachment that exists before the migration; the check below expects the script to
        // give it an added-at time no earlier than before.
        db.execSQL("INSERT INTO ATTACHMENT (TYPE, VERSION, DELETED) VALUES (0, 1, 0)");

        long before = System.currentTimeMillis();
        // Loads the procedures for versions 69 to 70 from the db_migration asset folder.
        ProcedureRegistry registry = ProcedureRegistry.createFromScriptAssets(
                ApplicationProvider.getApplicationContext().getAssets(), "db_migration", 69, 70);
        List<Procedure> path = registry.findMigrationPath(69, 70);
        assertNotNull(path);
        // No procedure starts at 68, so the registry returns null for that range instead of a
        // partial path.
        assertNull(registry.findMigrationPath(68, 70));
        for (Procedure procedure : path) {
            // Applies each procedure of the path in order, directly on the open database.
            procedure.onMigrate(db, 69, 70);
        }

        session.clear();
        Attachment attachment = session.getAttachmentDao().loadAll().get(0);
        assertTrue(attachment.getAddedAt().getTime() >= before);
        // Inserting a linked, hidden account and loading it back exercises the new table, the new
        // foreign key column and the HIDDEN column together.
        DeepboxAccount deepbox = new DeepboxAccount();
        deepbox.setUsername("box");
        session.insert(deepbox);
        AbaCliKAccount account = new AbaCliKAccount();
        account.setDeepboxAccount(deepbox);
        account.setHidden(true);
        session.insert(account);
        session.clear();
        AbaCliKAccount loaded = session.getAbaCliKAccountDao().load(account.getId());
        assertEquals("box", loaded.getDeepboxAccount().getUsername());
        // The reverse list on the linked record is resolved through the foreign key column the
        // script added.
        assertEquals(1, loaded.getDeepboxAccount().getAbaClikAccounts().size());
    }
}
