/*
 * Checks zone presence through the barcode trigger manager. A zone with a one-minute minimum and
 * one-hour maximum stay gets an entry trigger and an exit trigger on the same barcode. Four scans
 * of that barcode start and stop two presence items in turn. Between the first two scans the test
 * moves the active time span two hours back, so that the stop sees a long stay. It then reads the
 * stored quantity, status and deleted flag through the DAO session it takes from Koin.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/**
 * Presence in a zone: one barcode with an entry and an exit trigger starts and stops presence items,
 * which keep the zone's minimum and maximum stay.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonePresenceTest {
    /**
     * Milliseconds in one hour. The test uses it both as the zone's maximum stay and to move the
     * span two hours back.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Taken from Koin, like the trigger manager, and used to read and update the rows that manager
     * writes.
     */
    private final DaoSession session = KoinJavaComponent.get(DaoSession.class);
    private final ZoneTriggerManager triggers = KoinJavaComponent.get(ZoneTriggerManager.class);

    /**
     * Saves one enabled barcode trigger with the given action on the zone. Both calls below use
     * GATE-1, so each scan matches an entry trigger and an exit trigger alike.
     */
    private void trigger(Zone zone, ZoneTrigger.Action action) {
        ZoneTrigger trigger = new ZoneTrigger();
        trigger.setZone(zone);
        trigger.setName("Gate " + action);
        trigger.setType(ZoneTrigger.Type.BARCODE.id);
        trigger.setAction(action.id);
        trigger.setBarcodeId("GATE-1");
        trigger.setEnabled(true);
        triggers.save(trigger);
    }

    @Test
    public void scanningTheGateBarcodeTogglesPresenceWithinTheZoneLimits() {
        Zone zone = new Zone();
        zone.setName("Site");
        zone.setEnabled(true);
        zone.setAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount());
        zone.setMinDuration(60_000L);
        zone.setMaxDuration(HOUR);
        KoinJavaComponent.get(ZoneManager.class).save(zone);
        trigger(zone, ZoneTrigger.Action.ENTRY);
        trigger(zone, ZoneTrigger.Action.EXIT);

        // First scan while nothing is started: exactly one presence item must start.
        triggers.handleBarcodeZoneTriggers("GATE-1");
        List<Item> started = triggers.itemManager.getStartedPresenceItems(zone.getId());
        assertEquals(1, started.size());
        TimeSpan span = triggers.itemManager.getActiveTimeSpan(started.get(0)).get();
        // Puts the start 2 × 3,600,000 ms in the past, so the next scan ends a stay twice as long
        // as the maximum.
        span.setStart(new Date(System.currentTimeMillis() - 2 * HOUR));
        session.getTimeSpanDao().update(span);

        triggers.handleBarcodeZoneTriggers("GATE-1"); // leaves after two hours: capped at the maximum
        assertTrue(triggers.itemManager.getStartedPresenceItems(zone.getId()).isEmpty());
        Item stay = session.getItemDao().load(started.get(0).getId());
        // The measured 7,200,000 ms is stored as the 3,600,000 ms maximum, and the item stays
        // CREATED and not deleted.
        assertEquals(Long.valueOf(HOUR), stay.getQuantity());
        assertEquals(Item.Status.CREATED, stay.getStatusEnum());
        assertFalse(stay.getDeleted());

        // Starts a second item, and the next scan stops it at once, so its stay is below the
        // 60,000 ms minimum.
        triggers.handleBarcodeZoneTriggers("GATE-1");
        triggers.handleBarcodeZoneTriggers("GATE-1"); // leaves at once: shorter than the minimum
        List<Item> items = session.getItemDao().queryBuilder().where(ItemDao.Properties.ZoneId.eq(zone.getId()))
                .orderAsc(ItemDao.Properties.Id).list();
        // The rows are ordered by ascending id, so index 1 is the short stay; it is kept as a row
        // but flagged deleted.
        assertEquals(2, items.size());
        assertTrue(items.get(1).getDeleted());
    }
}
