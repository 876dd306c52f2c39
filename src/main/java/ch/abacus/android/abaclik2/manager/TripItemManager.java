package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

/**
 * The items (trip expenses) of a trip.
 */
public class TripItemManager {

    public DaoSession daoSession;

    public TripItemManager() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    public void changeTariff(long itemId, Long tariffId) {
        final Item item = daoSession.getItemDao().load(itemId);
        item.setTariffId(tariffId);
        daoSession.getItemDao().update(item);
    }

    /**
     * The trip's items that are not deleted (without the disabled flat ones when the trip has no
     * tariffs), by date; with a pattern only those whose expense type or comment contains it. Each
     * day of the trip comes first with a day separator (not stored), so a day without items has its row.
     */
    public List<Item> findByTripAndPattern(Trip trip, String pattern) {
        final List<Item> items = new ItemHelper().loadAllForTrip(trip);
        final List<Item> result = new ArrayList<>();
        for (TripDay day : trip.getTripDays()) {
            final Item separator = new Item();
            separator.setTypeEnum(Item.Type.TRIP_DAY_SEPARATOR);
            separator.setDate(day.getDate());
            separator.setTripId(trip.getId());
            result.add(separator);
        }
        final String needle = pattern != null ? pattern.trim().toLowerCase(Locale.ROOT) : "";
        for (Item item : items) {
            if (needle.isEmpty() || contains(item.getComment(), needle)
                    || (item.getExpenseType() != null && contains(item.getExpenseType().getLabel(), needle))) {
                result.add(item);
            }
        }
        result.sort((a, b) -> a.getDate() == null ? (b.getDate() == null ? 0 : -1) : b.getDate() == null ? 1 : a.getDate().compareTo(b.getDate()));
        return result;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }
}
