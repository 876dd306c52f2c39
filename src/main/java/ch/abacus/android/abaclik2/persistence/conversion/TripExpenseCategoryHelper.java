/*
 * Tests single bits of a nullable category mask: each is* method checks one flag through has, so
 * one value can carry several categories at once.
 */
package ch.abacus.android.abaclik2.persistence.conversion;

/**
 * Reads the trip expense category bits of an expense type (ENUMERATOR.TRIP_EXPENSE_CATEGORIES):
 * breakfast 1, lunch 2, dinner 4, lodging 8, entertainment 16, as the enumerator mappers store them.
 */
public class TripExpenseCategoryHelper {
    /**
     * The values are powers of two, so flags combine by OR; breakfast with dinner is 1 | 4 = 5.
     */
    public static final int BREAKFAST = 1;
    public static final int LUNCH = 2;
    public static final int DINNER = 4;
    public static final int LODGING = 8;
    public static final int ENTERTAINMENT = 16;

    private TripExpenseCategoryHelper() {
    }

    public static boolean isBreakfast(Integer categories) {
        return has(categories, BREAKFAST);
    }

    public static boolean isLunch(Integer categories) {
        return has(categories, LUNCH);
    }

    public static boolean isDinner(Integer categories) {
        return has(categories, DINNER);
    }

    public static boolean isLodging(Integer categories) {
        return has(categories, LODGING);
    }

    public static boolean isEntertainment(Integer categories) {
        return has(categories, ENTERTAINMENT);
    }

    /**
     * Null counts as no category. With 5, LUNCH gives 5 & 2 = 0 (false) and DINNER gives 5 & 4 = 4
     * (true).
     */
    private static boolean has(Integer categories, int flag) {
        return categories != null && (categories & flag) != 0;
    }
}
