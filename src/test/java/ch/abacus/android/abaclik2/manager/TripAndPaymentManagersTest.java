/*
 * Each test runs on a fresh in-memory database holding all greenDAO tables, and a Koin graph whose
 * only definition is that database's DaoSession. Managers that look up the session themselves,
 * such as the no-argument TripDayManager, therefore use it. The Before step stops the app's graph
 * before starting this one, and the After step stops the graph and closes the helper. The tests
 * cover trip days (lookup by date, breakfast allowance, tariff transfer, expanding), cash payment
 * media and deleting them, and resolving enumerator links within an account.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.Definitions;
import org.koin.core.module.Module;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

/**
 * The days of a trip (allowances, tariffs, expanded state), the payment media and enumerator links.
 */
@RunWith(RobolectricTestRunner.class)
public class TripAndPaymentManagersTest {
    /**
     * This is the number of milliseconds in one day.
     */
    private static final long DAY = 86_400_000L;

    private SupportSQLiteOpenHelper helper;
    private DaoSession session;

    @Before
    public void open() {
        ContextFunctionsKt.stopKoin(); // the managers here run against a graph of their own, not the app's
        // A null name makes SupportSQLiteOpenHelper open an in-memory database, so no rows survive
        // from one test to the next.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(ApplicationProvider.getApplicationContext()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(DaoMaster.SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // The database is always new here, so the tables are created without an
                        // if-not-exists check.
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                    }

                    // A fresh in-memory database is only created, never upgraded, so there is
                    // nothing to do here.
                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        session = new DaoMaster(new GreenDaoSupportDatabase(helper.getWritableDatabase())).newSession();
        Module module = new Module(false, false);
        // This adds a single definition that always returns this test's session, so each
        // DaoSession lookup in the graph gets it.
        module.getRootScope().save(Definitions.INSTANCE.createSingle(JvmClassMappingKt.getKotlinClass(DaoSession.class), null,
                (scope, parameters) -> session, module.getRootScope(), module.makeOptions(false, false), Collections.emptyList()), false);
        ContextFunctionsKt.startKoin(new GlobalContext(), KoinApplication.Companion.init().modules(module));
    }

    @After
    public void close() {
        ContextFunctionsKt.stopKoin();
        helper.close();
    }

    private Enumerator enumerator(Enumerator.Type type, String globalId) {
        Enumerator enumerator = new Enumerator();
        enumerator.setTypeEnum(type);
        enumerator.setGlobalId(globalId);
        session.insert(enumerator);
        return enumerator;
    }

    @Test
    public void togglesAllowancesAndTransfersTariffsOfATripDay() {
        Enumerator breakfast = enumerator(Enumerator.Type.TRIP_EXPENSE_TYPE, TripDayManager.BREAKFAST);
        Enumerator tariff = enumerator(Enumerator.Type.TARIFF, null);
        Trip trip = new Trip();
        trip.setName("Fair");
        session.insert(trip);
        TripDay day = new TripDay();
        day.setTripId(trip.getId());
        day.setDate(new Date(DAY));
        session.insert(day);
        Item flat = new Item();
        flat.setTrip(trip);
        flat.setFlat(true);
        // The flat breakfast expense is dated one hour into the trip day that starts at DAY.
        flat.setDate(new Date(DAY + 3_600_000L));
        flat.setExpenseType(breakfast);
        session.insert(flat);

        TripDayManager manager = new TripDayManager();
        // The date DAY + 43_200_000 is noon of that day and finds it; 3 * DAY has no trip day and
        // gives null.
        TripDay loaded = manager.loadByDateAndTrip(new Date(DAY + 43_200_000L), trip.getId());
        assertEquals(day.getId(), loaded.getId());
        assertNull(manager.loadByDateAndTrip(new Date(3 * DAY), trip.getId()));

        // After the call the day has a breakfast deduction and the flat breakfast item of that day
        // is disabled.
        manager.toggleBreakfast(day.getId(), false);
        // clear empties the session's identity scope, so the loads below read the rows from the
        // database rather than cached entities.
        session.clear();
        assertTrue(session.getTripDayDao().load(day.getId()).getBreakfastDeduction());
        assertTrue(session.getItemDao().load(flat.getId()).getDisabled());

        // The tariff is set both as the day's lodging tariff and as the tariff of the flat item.
        manager.transfer(day.getId(), tariff.getId());
        manager.expandAll(trip.getId());
        session.clear();
        TripDay stored = session.getTripDayDao().load(day.getId());
        assertEquals(tariff.getId(), stored.getLodgingTariffId());
        assertTrue(stored.getExpanded());
        assertEquals(tariff.getId(), session.getItemDao().load(flat.getId()).getTariffId());
    }

    @Test
    public void findsTheCashMediumAndDeletesTheMediaOfAnAccount() {
        AbaCliKAccount account = new AbaCliKAccount();
        session.insert(account);
        Enumerator card = enumerator(Enumerator.Type.CREDIT_CARD, null);
        card.setAccount(account);
        // The CASH subtype is what lets getDefault return this card for the account.
        card.setSubType(PaymentMedium.Type.CASH.id);
        // The account is set after the insert, so the row is updated to store it.
        session.update(card);
        PaymentMedium medium = new PaymentMedium();
        medium.setEnumerator(card);
        session.insert(medium);

        PaymentMediumManager manager = new PaymentMediumManager(null, session, new EnumeratorHelper(session));
        assertEquals(card.getId(), manager.getDefault(account).getId());
        assertEquals(medium.getId(), manager.findByEnumeratorId(card.getId()).getId());

        // softDelete takes the medium's id but marks its enumerator as deleted, after which
        // getDefault finds no cash medium.
        manager.softDelete(medium.getId());
        session.clear();
        assertTrue(session.getEnumeratorDao().load(card.getId()).getDeleted());
        assertNull(manager.getDefault(account));

        // This removes the account's payment media, but the enumerators stay in their table.
        manager.deleteByAccount(account.getId());
        assertNull(manager.findByEnumeratorId(card.getId()));
        assertFalse(session.getEnumeratorDao().loadAll().isEmpty());
    }

    @Test
    public void resolvesTheEnumeratorLinkedInAnAccount() {
        AbaCliKAccount account = new AbaCliKAccount();
        session.insert(account);
        Enumerator shared = enumerator(Enumerator.Type.PROJECT, null);
        Enumerator own = enumerator(Enumerator.Type.PROJECT, null);
        own.setAccount(account);
        session.update(own);
        // The link maps the shared project to the account's own project for the project type.
        ch.abacus.android.abaclik2.data.Link link = new ch.abacus.android.abaclik2.data.Link();
        link.setAccount(account);
        link.setType(Enumerator.Type.PROJECT.id);
        link.setSource(shared);
        link.setTarget(own);
        session.insert(link);

        EnumeratorHelper helper = new EnumeratorHelper(session);
        assertEquals(own.getId(), helper.resolveLink(shared, account).getId());
        // The account's own project is not the source of any link, so it resolves to null.
        assertNull(helper.resolveLink(own, account));
        // Only the account's own project counts, since the shared one has no account.
        assertEquals(1, helper.findByAccountAndType(account.getId(), Enumerator.Type.PROJECT).size());
    }
}
