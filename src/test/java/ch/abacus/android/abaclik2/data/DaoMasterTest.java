/*
 * Checks the greenDAO schema on an androidx SQLite database that is created fresh in memory before
 * each test and closed after it. open builds the helper, whose onCreate runs
 * DaoMaster.createAllTables through the GreenDaoSupportDatabase wrapper, and opens a session on
 * the writable database. The tests then check the table count, an item loaded deep with its
 * relations, attachments kept apart by owner type, and when a zone trigger counts as activated.
 */
package ch.abacus.android.abaclik2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.application.GreenDaoSupportDatabase;
import ch.abacus.android.abainbox.data.Message;
import ch.abacus.android.abainbox.data.MessagingAttachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The greenDAO schema on the androidx database: tables, relations and the entity helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {
    /**
     * The helper owns the database; closing it after each test discards the in-memory data.
     */
    private SupportSQLiteOpenHelper helper;
    /**
     * The session of the current test; its identity scope is shared by all DAOs it hands out.
     */
    private DaoSession session;

    @Before
    public void open() {
        // A null name makes the helper open an in-memory database, so no file is left behind and
        // each test starts empty.
        helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(ApplicationProvider.getApplicationContext()).name(null)
                .callback(new SupportSQLiteOpenHelper.Callback(DaoMaster.SCHEMA_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // false asks for plain CREATE TABLE statements, which suits a database
                        // that is always new.
                        DaoMaster.createAllTables(new GreenDaoSupportDatabase(db), false);
                    }

                    // The version never changes for a fresh in-memory database, so no upgrade can
                    // be needed.
                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        // Opening the writable database is what runs onCreate and so creates the tables.
        session = new DaoMaster(new GreenDaoSupportDatabase(helper.getWritableDatabase())).newSession();
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void createsOneTableForEveryDaoOfTheSession() {
        // Internal sqlite tables and the android_metadata table the framework adds are excluded,
        // so only greenDAO tables count; there must be one per DAO of the session.
        try (Cursor cursor = helper.getReadableDatabase().query(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata'")) {
            cursor.moveToFirst();
            assertEquals(session.getAllDaos().size(), cursor.getInt(0));
        }
    }

    @Test
    public void storesAnItemWithItsRelations() {
        AbaCliKAccount account = new AbaCliKAccount();
        account.setName("Work");
        session.insert(account);
        Enumerator project = new Enumerator();
        project.setTypeEnum(Enumerator.Type.PROJECT);
        project.setLabel("Bridge");
        project.setAccount(account);
        session.insert(project);

        Trip trip = new Trip();
        trip.setAccount(account);
        trip.setName("Fair");
        trip.setStatusEnum(Trip.Status.NONE);
        session.insert(trip);
        TripDay second = new TripDay();
        second.setTripId(trip.getId());
        second.setDate(new Date(86_400_000L * 2));
        TripDay first = new TripDay();
        first.setTripId(trip.getId());
        first.setDate(new Date(86_400_000L));
        // The days are inserted later day first, so the relation below must order them by date
        // rather than by insertion.
        session.getTripDayDao().insertInTx(second, first);

        Item item = new Item();
        item.setTypeEnum(Item.Type.TRIP_EXPENSE);
        item.setStatusEnum(Item.Status.CREATED);
        // The item is dated one hour into the first day (86,400,000 + 3,600,000 = 90,000,000 ms),
        // which must link it to that day though no trip day is set on it.
        item.setDate(new Date(86_400_000L + 3_600_000L));
        item.setAccount(account);
        item.setProject(project);
        item.setTrip(trip);
        session.insert(item);
        Attachment attachment = new Attachment();
        attachment.setItem(item);
        attachment.setTypeEnum(Attachment.Type.SIGNATURE);
        session.insert(attachment);

        // Clearing the identity scope makes loadDeep read from the tables instead of returning the
        // objects inserted above.
        session.clear();
        Item loaded = session.getItemDao().loadDeep(item.getId());
        assertEquals("Bridge", loaded.getProject().getLabel());
        assertEquals("Work", loaded.getAccount().getName());
        assertEquals(Item.Type.TRIP_EXPENSE, loaded.getTypeEnum());
        assertEquals(Item.Status.CREATED, loaded.getStatusEnum());
        assertNull(loaded.getZone());
        assertEquals(Attachment.Type.SIGNATURE, loaded.getAttachments().get(0).getTypeEnum());
        List<TripDay> days = loaded.getTrip().getTripDays();
        assertEquals(Arrays.asList(first.getId(), second.getId()), Arrays.asList(days.get(0).getId(), days.get(1).getId()));
        assertEquals(first.getId(), loaded.getTripDay().getId());
        // After the deep load the trip is cached, so loading it again by id must return the very
        // same instance.
        assertSame(loaded.getTrip(), session.getTripDao().load(trip.getId()));
    }

    @Test
    public void keepsTheAttachmentsOfMessagesAndTasksApart() {
        Message message = new Message();
        session.insert(message);
        MessagingAttachment ofMessage = new MessagingAttachment();
        ofMessage.setOwnerId(message.getId());
        ofMessage.setOwnerType("Message");
        MessagingAttachment ofTask = new MessagingAttachment();
        // Both attachments carry the message's id; only the owner type tells them apart.
        ofTask.setOwnerId(message.getId());
        ofTask.setOwnerType("Task");
        session.getMessagingAttachmentDao().insertInTx(ofMessage, ofTask);

        // The message's attachments must include only the one whose owner type is "Message".
        assertEquals(1, message.getAttachments().size());
        assertEquals(ofMessage.getId(), message.getAttachments().get(0).getId());
    }

    @Test
    public void zoneTriggersFireOnlyWhileTheyAndTheirZoneAreEnabled() {
        Zone zone = new Zone();
        zone.setEnabled(true);
        session.insert(zone);
        ZoneTrigger trigger = new ZoneTrigger();
        trigger.setZone(zone);
        trigger.setEnabled(true);
        trigger.setType(ZoneTrigger.Type.GEOFENCE.id);
        session.insert(trigger);

        // Both the zone and the trigger are enabled, so the trigger is activated.
        assertTrue(trigger.isActivated());
        // A local setting of false on the zone deactivates its trigger, even though the zone's own
        // enabled flag stays true.
        zone.setEnabledLocally(false);
        assertEquals(false, trigger.isActivated());
        // Setting the local value back to null ends the zone's override, so only the trigger's own
        // local false deactivates it here.
        zone.setEnabledLocally(null);
        trigger.setEnabledLocally(false);
        assertEquals(false, trigger.isActivated());
        assertEquals(1, zone.getTriggers().size());
    }
}
