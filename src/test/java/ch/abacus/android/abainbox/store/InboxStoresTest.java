/*
 * Checks that the inbox stores replace their local rows with whatever the server last listed. The
 * database behind them is in-memory and built fresh for each test. open() creates every greenDAO
 * table, inserts one account and subscribes this test to a private EventBus so that each posted
 * event lands in events. Each test hands server lists to a store's saveServerItems, then reads the
 * result back through the same store's load methods. The last test also checks which events were
 * posted.
 */
package ch.abacus.android.abainbox.store;

import static org.junit.Assert.assertEquals;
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
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.events.InboxItemAddedEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.services.dossier.data.DossierDocumentItem;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the inbox sync handlers keep of the server's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxStoresTest {
    /**
     * Owns the in-memory database; close() closes it after each test, so every test starts with
     * empty tables.
     */
    private SupportSQLiteOpenHelper helper;
    private DaoSession session;
    private AbaCliKAccount account;
    /**
     * A bus built here rather than the shared default one, so the stores under test are the only
     * posters and events holds nothing else.
     */
    private final EventBus bus = EventBus.builder().build();
    private final List<Object> events = new ArrayList<>();

    /**
     * Subscribing to Object catches every event type. With EventBus's default posting-thread
     * delivery, events are added in the order they are posted.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void open() {
        // A null name gives an in-memory database. onCreate builds all tables once, and onUpgrade
        // stays empty because a fresh database is never upgraded.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(ApplicationProvider.getApplicationContext()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(DaoMaster.SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        // getWritableDatabase opens the database, which runs onCreate before the session is made
        // on it.
        session = new DaoMaster(new GreenDaoSupportDatabase(helper.getWritableDatabase())).newSession();
        account = new AbaCliKAccount();
        // Inserting gives the account its id; the stores are later called with both the account
        // and account.getId().
        session.insert(account);
        bus.register(this);
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Only storageId and name are set, since those are what the dossier store matches and keeps.
     */
    private static ResponseBrowseDossierList.Item dossier(String storageId, String name) {
        ResponseBrowseDossierList.Item item = new ResponseBrowseDossierList.Item();
        item.storageId = storageId;
        item.name = name;
        return item;
    }

    private static DossierDocumentItem document(String storageId, String documentId) {
        DossierDocumentItem item = new DossierDocumentItem();
        item.storageId = storageId;
        item.documentId = documentId;
        // The name follows the id, so "a" becomes "a.pdf".
        item.name = documentId + ".pdf";
        return item;
    }

    @Test
    public void dossiersAndTheirDocumentsFollowTheServer() {
        DossierStore dossiers = new DossierStore(session, bus);
        DossierDocumentStore documents = new DossierDocumentStore(session, bus);
        dossiers.saveServerItems(account, Arrays.asList(dossier("S1", "Salary"), dossier("S2", "Contract")));
        // The documents are attached to dossiers by storageId. S1 gets a and b, S2 gets c, and S9
        // matches no saved dossier.
        documents.saveServerItems(account, Arrays.asList(document("S1", "a"), document("S1", "b"), document("S2", "c"), document("S9", "x")));
        Dossier salary = dossiers.loadByStorageId(account, "S1");
        assertEquals(2, documents.getCount(salary.getId()));
        assertNull("a document of an unknown dossier is not kept", documents.loadByStorageId(account, "S9", "x"));

        // The second list holds only S1, renamed. S2 must disappear, and S1 must keep its row id,
        // because salary.getId() is reused below.
        dossiers.saveServerItems(account, Arrays.asList(dossier("S1", "Salary slips")));
        // Only b is listed again, so a is dropped from S1 and c goes with S2.
        documents.saveServerItems(account, Arrays.asList(document("S1", "b")));
        assertEquals(1, dossiers.loadAll(account).size());
        assertEquals("Salary slips", dossiers.load(salary.getId()).getName());
        assertEquals(1, documents.getCount(salary.getId()));
        assertNull(documents.loadByStorageId(account, "S2", "c"));
    }

    @Test
    public void systemProcessesAreFoundByTheirName() {
        ResponseDownloadStartableProcesses.Item overview = new ResponseDownloadStartableProcesses.Item();
        overview.id = "P1";
        overview.name = "My data";
        // Only this item has a systemProcess key; trip has a name and a context but no key.
        overview.systemProcess = "ESS_Overview";
        ResponseDownloadStartableProcesses.Item trip = new ResponseDownloadStartableProcesses.Item();
        trip.id = "P2";
        trip.name = "Trip";
        trip.context = "atk-mobile_device";
        ProcessDefinitionStore store = new ProcessDefinitionStore(session, bus);
        store.saveServerItems(account, Arrays.asList(overview, trip));

        assertEquals("P1", store.loadSystemProcess(account, "ESS_Overview").getIdOnServer());
        // The lookup matches the systemProcess key, not the display name, so "Trip" finds nothing.
        assertNull(store.loadSystemProcess(account, "Trip"));
        // Saving a list without P1 removes it, along with its system-process lookup.
        store.saveServerItems(account, Arrays.asList(trip));
        assertNull(store.loadSystemProcess(account, "ESS_Overview"));
        assertEquals(1, store.loadAll(account).size());
    }

    @Test
    public void waitingInstancesKeepTheirContinueActionsAndAnnounceThemselves() {
        ProcessInstanceItem item = new ProcessInstanceItem();
        item.id = "I1";
        // The first save counts this Waiting item as unread; unread is set to false explicitly
        // only for the second save.
        item.status = "Waiting";
        ProcessInstanceItem.ContinueAction ok = new ProcessInstanceItem.ContinueAction();
        ok.id = "OK";
        ok.caption = "Send";
        item.continueActions.add(ok);
        ProcessInstanceStore store = new ProcessInstanceStore(session, bus);

        // saveServerItems returns the saved entities, and their ids are used to load the item
        // back.
        ProcessInstance saved = store.saveServerItems(account, Arrays.asList(item)).get(0);
        assertEquals(1, store.getUnreadCount(account.getId()));
        assertEquals("Send", store.load(saved.getId()).getContinueActions().get(0).getCaption());

        item.unread = false;
        ok.caption = "Submit";
        // Same server id I1 again: the store updates the row instead of adding one, so loadAll
        // stays at 1 and the caption becomes "Submit".
        store.saveServerItems(account, Arrays.asList(item));
        // Called with null here; the only item is read now, so the expected count is 0.
        assertEquals(0, store.getUnreadCount(null));
        assertEquals(1, store.loadAll(account.getId()).size());
        assertEquals("Submit", store.loadByServerId(account, "I1").getContinueActions().get(0).getCaption());
        // One event per save, in order: added on the first save, updated on the second.
        assertTrue(events.get(0) instanceof InboxItemAddedEvent);
        assertTrue(events.get(1) instanceof InboxItemUpdatedEvent);
    }
}
