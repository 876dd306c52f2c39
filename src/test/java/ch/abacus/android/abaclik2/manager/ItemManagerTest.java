/*
 * ItemManager and DaoSession come from the app's Koin graph, so the tests run on the app's
 * database with items of the current account. The timer test drives START, PAUSE and STOP at fixed
 * times and checks the refused commands, the available commands, the spans and their total.
 * Further tests cover cloning with properties and location, refusal to clone while a timer runs,
 * taking locks, delete followed by purge, and the quantity of an expense in days.
 */
package ch.abacus.android.abaclik2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ItemManager.TimerCommand;
import ch.abacus.android.data.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The item manager of the app's graph on the app's database: timers, clone, delete and purge.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemManagerTest {
    private final ItemManager manager = KoinJavaComponent.get(ItemManager.class);
    private final DaoSession session = KoinJavaComponent.get(DaoSession.class);

    /**
     * The helper stores the item through the manager, not the session, with a fixed date of
     * 1_000_000 ms that the clone tests compare against.
     */
    private Item activity() {
        Item item = newItem(Item.Type.ACTIVITY, Unit.Type.H);
        item.setDate(new Date(1_000_000L));
        manager.insert(item);
        return item;
    }

    /** A new item of the current account, not yet stored. */
    private static Item newItem(Item.Type type, Unit.Type unit) {
        Item item = new Item();
        item.setTypeEnum(type);
        item.setStatusEnum(Item.Status.CREATED);
        item.setAccount(KoinJavaComponent.get(AbaCliKAccountManager.class).getCurrentAccount());
        item.setQuantityUnitCode(unit.code);
        return item;
    }

    @Test
    public void startPauseAndStopTheTimerOfAnActivity() {
        Item item = activity();
        assertEquals(EnumSet.of(TimerCommand.START), manager.getAvailableTimerCommands(item));
        // STOP is refused while no timer has started.
        assertFalse(manager.controlTimer(item, TimerCommand.STOP, new Date(1_000_000L), ZoneTrigger.Type.MANUALLY));

        assertTrue(manager.controlTimer(item, TimerCommand.START, new Date(1_000_000L), ZoneTrigger.Type.MANUALLY));
        // A second START while the timer runs is refused and adds no span.
        assertFalse(manager.controlTimer(item, TimerCommand.START, new Date(1_500_000L), ZoneTrigger.Type.MANUALLY));
        assertEquals(EnumSet.of(TimerCommand.PAUSE, TimerCommand.STOP), manager.getAvailableTimerCommands(item));
        // The first span runs from 1_000_000 to 2_800_000, which is 1_800_000 ms.
        assertTrue(manager.controlTimer(item, TimerCommand.PAUSE, new Date(2_800_000L), ZoneTrigger.Type.MANUALLY));
        assertTrue(manager.controlTimer(item, TimerCommand.START, new Date(3_000_000L), ZoneTrigger.Type.MANUALLY));
        // The second span runs from 3_000_000 to 4_200_000, which is 1_200_000 ms, so the total
        // checked below is 3_000_000.
        assertTrue(manager.controlTimer(item, TimerCommand.STOP, new Date(4_200_000L), ZoneTrigger.Type.MANUALLY));

        assertFalse(manager.getActiveTimeSpan(item).isPresent());
        assertEquals(Long.valueOf(3_000_000L), manager.getTotalTimeSpan(item, false));
        List<TimeSpan> spans = manager.getTimeSpans(item);
        assertEquals(2, spans.size());
        // The closing span records the trigger type's id as what stopped it.
        assertEquals(Integer.valueOf(ZoneTrigger.Type.MANUALLY.id), spans.get(1).getStoppedBy());
    }

    @Test
    public void clonesAnItemWithItsPropertiesUnlessItsTimerRuns() throws Exception {
        Item item = activity();
        ItemProperty property = new ItemProperty();
        property.setItem(item);
        property.setValue("note");
        session.insert(property);

        // The clone is given the date 90_000_000; the source keeps its own date and properties.
        Item clone = manager.cloneInDatabase(item.getId(), new Date(90_000_000L), null);
        assertTrue(clone.getId() > item.getId());
        assertEquals(new Date(90_000_000L), session.getItemDao().load(clone.getId()).getDate());
        assertEquals("note", session.getItemDao().load(clone.getId()).getProperties().get(0).getValue());
        assertEquals(new Date(1_000_000L), session.getItemDao().load(item.getId()).getDate());
        // The clone gets its own remote id instead of sharing the source's.
        assertFalse(clone.getRemoteId().equals(session.getItemDao().load(item.getId()).getRemoteId()));

        manager.controlTimer(item, TimerCommand.START, new Date(), ZoneTrigger.Type.MANUALLY);
        long count = session.getItemDao().count();
        // While the source's timer runs, cloning throws with this message, and the unchanged item
        // count shows no partial clone was stored.
        assertEquals("item has an active timer",
                assertThrows(Exception.class, () -> manager.cloneInDatabase(item.getId(), null, null)).getMessage());
        assertEquals(count, session.getItemDao().count());
    }

    @Test
    public void aCloneKeepsTheLocationOfItsSourceInARowOfItsOwn() throws Exception {
        GeoObject office = new GeoObject();
        office.setName("Office");
        session.insert(office);
        Item item = newItem(Item.Type.ACTIVITY, Unit.Type.H);
        item.setDate(new Date(1_000_000L));
        item.setLocation(office);
        manager.insert(item);

        Item clone = manager.cloneInDatabase(item.getId(), null, null);
        GeoObject location = session.getItemDao().load(clone.getId()).getLocation();
        assertEquals("Office", location.getName());
        // The location is copied into a new GeoObject row, while the source item still points at
        // the original row.
        assertNotEquals(office.getId(), location.getId());
        assertEquals(office.getId(), session.getItemDao().load(item.getId()).getLocationId());
    }

    @Test
    public void lockingSeveralItemsReportsOnlyThoseItTook() {
        // "editor" locks item 1 first, so the later lockItems call by "sync" gets only item 2 and
        // reports just that.
        assertTrue(manager.lockItem("editor", 1L));
        assertEquals(Collections.singleton(2L), manager.lockItems("sync", new HashSet<>(Arrays.asList(1L, 2L))));
    }

    @Test
    public void deletePausesTheTimerAndPurgeRemovesTheRows() {
        Item item = activity();
        manager.controlTimer(item, TimerCommand.START, new Date(1_000_000L), ZoneTrigger.Type.MANUALLY);

        // Deleting an item with a running timer marks it deleted and closes the open span, but the
        // span stays.
        manager.delete(item);
        Item deleted = session.getItemDao().load(item.getId());
        assertTrue(deleted.getDeleted());
        assertFalse(manager.getActiveTimeSpan(deleted).isPresent());
        assertEquals(1, manager.getTimeSpans(deleted).size());

        // Purging removes the item row and its spans as well.
        manager.purge(deleted);
        assertNull(session.getItemDao().load(item.getId()));
        assertTrue(manager.getTimeSpans(deleted).isEmpty());
    }

    @Test
    public void aTripExpenseInDaysSendsTheDaysItsListShows() {
        Item item = newItem(Item.Type.TRIP_EXPENSE, Unit.Type.D);
        // as the expense form stores "2" typed in a quantity field of days
        item.setQuantity(manager.getUnitConverter(new Unit(Unit.Type.D, "Days")).convert("2", null));
        manager.insert(item);
        ItemValues values = new ItemValues();
        manager.readItemValues(values, item);
        assertEquals("2.00", values.quantityStr.toString());
        // compareTo ignores scale, so the stored quantity equals 2 whatever its number of
        // decimals, while the list text shows "2.00".
        assertEquals(0, new BigDecimal(2).compareTo(manager.getQuantity(item, new AtomicBoolean())));
    }
}
