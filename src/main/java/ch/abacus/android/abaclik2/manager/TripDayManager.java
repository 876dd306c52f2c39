/*
 * Changes the stored days of a trip and the flat allowance items that belong to them. The toggles
 * set the day's deduction flag, then save enables or disables the flat item whose expense type
 * matches the allowance, in one transaction. transfer sets one tariff on the day and its flat
 * items together. flatItems finds a day's items by trip and a one-day date range, and expand,
 * expandAll and collapseAll only switch the display flag.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.TripDayDao;
import ch.abacus.android.abaclik2.util.TripDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * The days of a trip: their meal and lodging allowances, tariffs and whether the list shows them
 * expanded.
 */
public class TripDayManager {

    /** Global ids of the built-in trip expense types of the flat allowances. */
    static final String BREAKFAST = "{17570A79-3FF7-4022-B289-11D3BBC37BAB}";
    /**
     * Compared with the expense type's global id to find the flat item of each allowance.
     */
    static final String LUNCH = "{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}";
    static final String DINNER = "{35572EF8-6AE3-46CF-AB2B-0233D54F2753}";
    static final String LODGING = "{986FDBC6-909B-47EA-B527-AE301C0ED0E6}";

    /**
     * Public and taken from Koin, so a caller can replace the session.
     */
    public DaoSession daoSession;

    public TripDayManager() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /** The day of the trip that falls on the date's calendar day; null when there is none. */
    public TripDay loadByDateAndTrip(Date date, long tripId) {
        // The day runs from midnight to the next midnight in the calendar's time zone. For
        // example, a date at 14:30 matches days from 00:00 that day up to, but not including,
        // 00:00 of the next day.
        final Calendar start = TripDateUtils.getCalendar();
        start.setTime(date);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        final List<TripDay> days = daoSession.getTripDayDao().queryBuilder()
                .where(TripDayDao.Properties.TripId.eq(tripId),
                        TripDayDao.Properties.Date.ge(start.getTime()),
                        TripDayDao.Properties.Date.lt(end.getTime()))
                .limit(1).list();
        // With several days on that date, the first one the query returns is used.
        return days.isEmpty() ? null : days.get(0);
    }

    public void expand(long tripDayId) {
        // The id must exist; load returns null for an unknown id and the next line then fails.
        final TripDay tripDay = daoSession.getTripDayDao().load(tripDayId);
        tripDay.setExpanded(true);
        daoSession.getTripDayDao().update(tripDay);
    }

    public void expandAll(long tripId) {
        setExpanded(tripId, true);
    }

    public void collapseAll(long tripId) {
        setExpanded(tripId, false);
    }

    private void setExpanded(long tripId, boolean expanded) {
        final List<TripDay> days = daoSession.getTripDayDao().queryBuilder().where(TripDayDao.Properties.TripId.eq(tripId)).list();
        for (TripDay day : days) {
            day.setExpanded(expanded);
        }
        // All days are written in one batch transaction.
        daoSession.getTripDayDao().updateInTx(days);
    }

    /** Grants (enabled) or deducts the breakfast allowance of the day. */
    public void toggleBreakfast(long tripDayId, boolean enabled) {
        final TripDay day = daoSession.getTripDayDao().load(tripDayId);
        // The deduction flag is the opposite of the grant, so enabling breakfast clears its
        // deduction and re-enables the breakfast flat item.
        day.setBreakfastDeduction(!enabled);
        save(day, BREAKFAST, enabled);
    }

    public void toggleLunch(long tripDayId, boolean enabled) {
        final TripDay day = daoSession.getTripDayDao().load(tripDayId);
        day.setLunchDeduction(!enabled);
        save(day, LUNCH, enabled);
    }

    public void toggleDinner(long tripDayId, boolean enabled) {
        final TripDay day = daoSession.getTripDayDao().load(tripDayId);
        day.setDinnerDeduction(!enabled);
        save(day, DINNER, enabled);
    }

    public void toggleLodging(long tripDayId, boolean enabled) {
        final TripDay day = daoSession.getTripDayDao().load(tripDayId);
        day.setLodgingDeduction(!enabled);
        save(day, LODGING, enabled);
    }

    /** Gives every allowance of the day, and the day's flat items, the tariff. */
    public void transfer(final long tripDayId, final Long tariffId) {
        // The day and its items change in one transaction, so they never end up with different
        // tariffs.
        daoSession.runInTx(() -> {
            final TripDay day = daoSession.getTripDayDao().load(tripDayId);
            day.setBreakfastTariffId(tariffId);
            day.setLunchTariffId(tariffId);
            day.setDinnerTariffId(tariffId);
            day.setLodgingTariffId(tariffId);
            daoSession.getTripDayDao().update(day);
            final List<Item> items = flatItems(day);
            for (Item item : items) {
                item.setTariffId(tariffId);
            }
            daoSession.getItemDao().updateInTx(items);
        });
    }

    /** Stores the day and enables or disables its flat item of the allowance's expense type. */
    private void save(final TripDay day, final String expenseTypeGlobalId, final boolean enabled) {
        // The day is stored even when no item matches the allowance's expense type.
        daoSession.runInTx(() -> {
            daoSession.getTripDayDao().update(day);
            for (Item item : flatItems(day)) {
                // Items without an expense type are skipped.
                if (item.getExpenseType() != null && expenseTypeGlobalId.equals(item.getExpenseType().getGlobalId())) {
                    item.setDisabled(!enabled);
                    daoSession.getItemDao().update(item);
                }
            }
        });
    }

    /**
     * Flat, non-deleted items of the trip dated from the day's stored date up to one day later.
     * Unlike loadByDateAndTrip, the start is not moved to midnight and the default calendar is
     * used.
     */
    private List<Item> flatItems(TripDay day) {
        final Calendar end = Calendar.getInstance();
        end.setTime(day.getDate());
        end.add(Calendar.DAY_OF_MONTH, 1);
        return daoSession.getItemDao().queryBuilder()
                .where(ItemDao.Properties.TripId.eq(day.getTripId()), ItemDao.Properties.Flat.eq(true),
                        ItemDao.Properties.Deleted.eq(false),
                        ItemDao.Properties.Date.ge(day.getDate()), ItemDao.Properties.Date.lt(end.getTime()))
                .list();
    }
}
