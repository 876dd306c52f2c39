/*
 * Checks the daily summary of the item list. Three expenses of one account, spread over two days,
 * are stored through the ItemManager from the Koin container. A daily group filter sums them per
 * day, and the items of one day's group are then listed again through the same manager.
 */
package ch.abacus.android.abaclik2.activity.item.filter;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.persistence.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The summary of the item list: items summed per day, and the items of one day's group.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemGroupFilterTest {
    /**
     * Manager and session come from the app's Koin container, so they work on the app's own
     * database.
     */
    private final ItemManager manager = KoinJavaComponent.get(ItemManager.class);
    private final DaoSession session = KoinJavaComponent.get(DaoSession.class);

    /**
     * Not saved yet; the test inserts it first so the expenses can link to its id.
     */
    private final AbaCliKAccount account = new AbaCliKAccount();

    private void expense(int day, int hour, long amount) {
        Item item = new Item();
        item.setAccount(account);
        item.setTypeEnum(Item.Type.EXPENSE);
        item.setStatusEnum(Item.Status.CREATED);
        item.setCurrency("CHF");
        item.setAmount(amount);
        // Each date is built in the default time zone on the given day and hour in March.
        item.setDate(new GregorianCalendar(2026, Calendar.MARCH, day, hour, 0).getTime());
        manager.insert(item);
    }

    @Test
    public void sumsTheItemsPerDayAndListsTheItemsOfOneDay() {
        session.insert(account);
        // March 2 gets 1000 at 08:00 and 500 at 23:00, which sums to 1500. March 3 gets 700 at
        // 01:00, so there are two daily groups.
        expense(2, 8, 1000);
        expense(2, 23, 500);
        expense(3, 1, 700);
        ItemFilter items = new ItemFilter().withTypes(new Item.Type[]{Item.Type.EXPENSE}).withDeleted(false).inAccount(account.getId());
        Filter daily = ItemFilter.createGroupFilter(ApplicationProvider.getApplicationContext(), session,
                ItemFilter.GroupTimeSpan.DAILY, items);

        // Sorting by date in descending order puts March 3 at index 0 and March 2 at index 1. The
        // try block closes the cursor-backed list.
        try (LazyCursorList<Group> groups = manager.getItemGroups(daily, null, null,
                new String[]{"date", "unitCode", "currency"}, new Order[]{Order.DESC, Order.ASC, Order.ASC_CI})) {
            assertEquals(2, groups.size());
            Group second = groups.get(1);
            // The group's date is the midnight that starts March 2, in milliseconds.
            assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 2).getTimeInMillis(), second.getNamedExtra("date"));
            assertEquals(1500L, second.getNamedExtra("value"));
            // Restricting a fresh filter to that group lists its two expenses.
            assertEquals(2, manager.getItems(new ItemFilter().inGroup(daily, second), null).size());
        }
    }
}
