/*
 * Holds the app's static lookup tables and maps data kinds to string and drawable resources. The
 * static block builds every table once, when the class loads. Each table is a LinkedHashMap, so
 * iteration keeps insertion order, and each is wrapped as unmodifiable. getEnumerationTitle builds
 * on getEnumerationLabel, which turns an enumeration id into an Enumerator.Type and then into a
 * plural resource. The icon and label mappers return a fixed fallback for null or unlisted values.
 */
package ch.abacus.android.abaclik2.viewmodel;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abainbox.data.Approval;
import ch.abacus.android.data.Unit;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resources of the data the app brings with it (built-in enumerators, units) and the labels and
 * icons of the data's kinds.
 */
public class Resources {

    /**
     * Built-in activity types by global id: label, unit name (string resources), unit type id,
     * sub type (-1 for none). The app brings none; activity types come from the accounts or are
     * made by the user.
     */
    public static final Map<String, int[]> BUILTIN_ACTIVITY_TYPES = Collections.unmodifiableMap(new LinkedHashMap<>());

    /**
     * Built-in expense categories by global id: label (string resource), -, -, unit type id. These
     * are the trip allowances and entertainment, which trips rely on.
     */
    public static final Map<String, int[]> BUILTIN_CATEGORIES;

    /** The units that the unit strings stand for. */
    public static final Map<Integer, Unit> STRING_RES_ID_TO_UNIT;
    /** Units an activity type may have, by their string. */
    public static final Map<Integer, Unit> ACTIVITY_TYPE_UNITS;
    /** Units an expense category may have, by their string. */
    public static final Map<Integer, Unit> CATEGORY_UNITS;

    static {
        // Each category row keeps the currency unit type id in its fourth slot, and the second and
        // third slots are 0.
        final int money = Unit.Type.CURRENCY.id;
        final Map<String, int[]> categories = new LinkedHashMap<>();
        // The keys are global ids that data refers to; insertion order here is the iteration order
        // of BUILTIN_CATEGORIES.
        categories.put("{17570A79-3FF7-4022-B289-11D3BBC37BAB}", new int[]{R.string.category_breakfast, 0, 0, money});
        categories.put("{0F37DC1B-BA79-47F7-BC43-B467B71FA2D1}", new int[]{R.string.category_lunch, 0, 0, money});
        categories.put("{35572EF8-6AE3-46CF-AB2B-0233D54F2753}", new int[]{R.string.category_dinner, 0, 0, money});
        categories.put("{986FDBC6-909B-47EA-B527-AE301C0ED0E6}", new int[]{R.string.category_lodging, 0, 0, money});
        categories.put("{49811CA6-B977-4D9E-A8D0-E0A8B1912706}", new int[]{R.string.category_entertainment, 0, 0, money});
        BUILTIN_CATEGORIES = Collections.unmodifiableMap(categories);

        // Keys are string resource ids; the piece unit is the only one given a non-null second
        // argument, "pc".
        final Map<Integer, Unit> units = new LinkedHashMap<>();
        units.put(R.string.unit_hr, new Unit(Unit.Type.H, null));
        units.put(R.string.unit_d, new Unit(Unit.Type.D, null));
        units.put(R.string.unit_km, new Unit(Unit.Type.KM, null));
        units.put(R.string.unit_pc, new Unit(Unit.Type._1, "pc"));
        units.put(R.string.unit_money, new Unit(Unit.Type.CURRENCY, null));
        STRING_RES_ID_TO_UNIT = Collections.unmodifiableMap(units);

        final Map<Integer, Unit> activityUnits = new LinkedHashMap<>();
        // The activity table reuses the Unit instances of the units map, so a unit found through
        // either table is the same object.
        for (int res : new int[]{R.string.unit_hr, R.string.unit_d, R.string.unit_km, R.string.unit_pc}) {
            activityUnits.put(res, units.get(res));
        }
        ACTIVITY_TYPE_UNITS = Collections.unmodifiableMap(activityUnits);

        final Map<Integer, Unit> categoryUnits = new LinkedHashMap<>();
        // Categories allow money, kilometres and pieces but not hours or days; the array order
        // becomes the map's iteration order.
        for (int res : new int[]{R.string.unit_money, R.string.unit_km, R.string.unit_pc}) {
            categoryUnits.put(res, units.get(res));
        }
        CATEGORY_UNITS = Collections.unmodifiableMap(categoryUnits);
    }

    /**
     * Only static members, so no instances.
     */
    private Resources() {
    }

    /**
     * The result may be null, and getEnumerationLabel checks for that before picking a plural.
     */
    public static Enumerator.Type getBuiltinType(int enumeration) {
        return Enumerator.Type.forId(enumeration);
    }

    /** The name of a list of enumerators of the kind (count 1 for one of them). */
    public static String getEnumerationLabel(Context context, AbaCliKPreferenceManager preferenceManager, int enumeration, int count) {
        final Enumerator.Type type = getBuiltinType(enumeration);
        // An unknown kind uses the generic plural; negative counts are raised to 0, so a count of
        // -3 selects the quantity form for 0.
        return context.getResources().getQuantityString(type != null ? enumerationPlural(type) : R.plurals.enumeration_other, Math.max(count, 0));
    }

    /** A title such as "New project": the action followed by the kind. */
    public static String getEnumerationTitle(Context context, AbaCliKPreferenceManager preferenceManager, int enumeration, int actionRes) {
        // The label is requested with count 1, so the singular form follows the action text after
        // one space.
        return context.getString(actionRes) + " " + getEnumerationLabel(context, preferenceManager, enumeration, 1);
    }

    /**
     * Both expense-type kinds share one plural, credit cards use the payment medium plural, and
     * any kind not listed gets the generic plural.
     */
    private static int enumerationPlural(Enumerator.Type type) {
        switch (type) {
            case FOLDER:
                return R.plurals.enumeration_folder;
            case ACTIVITY_TYPE:
                return R.plurals.enumeration_activity_type;
            case COUNTRY:
                return R.plurals.enumeration_country;
            case PROJECT:
                return R.plurals.enumeration_project;
            case CUSTOMER:
                return R.plurals.enumeration_customer;
            case EXPENSE_TYPE:
            case TRIP_EXPENSE_TYPE:
                return R.plurals.enumeration_expense_type;
            case WORK_PACKAGE:
                return R.plurals.enumeration_work_package;
            case TARIFF:
                return R.plurals.enumeration_tariff;
            case CREDIT_CARD:
                return R.plurals.enumeration_payment_medium;
            case ABSENCE_TYPE:
                return R.plurals.enumeration_absence_type;
            case CURRENCY:
                return R.plurals.enumeration_currency;
            default:
                return R.plurals.enumeration_other;
        }
    }

    /**
     * Null gives no icon at all, while any built-in type not listed falls to the school icon.
     */
    public static Integer getAbsenceTypeIcon(Approval.BuiltInType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case VACATION:
                return R.drawable.ic_row_absence_type_vacation;
            case MILITARY:
                return R.drawable.ic_row_absence_type_military;
            case SICKNESS:
                return R.drawable.ic_row_absence_type_sickness;
            case ACCIDENT:
                return R.drawable.ic_row_absence_type_accident;
            default:
                return R.drawable.ic_row_absence_type_school;
        }
    }

    /**
     * Unlike the icon, null gives the generic absence type label instead of null.
     */
    public static String getAbsenceTypeLabel(Context context, Approval.BuiltInType type) {
        if (type == null) {
            return context.getString(R.string.absence_type);
        }
        switch (type) {
            case VACATION:
                return context.getString(R.string.absence_type_vacation);
            case MILITARY:
                return context.getString(R.string.absence_type_military);
            case SICKNESS:
                return context.getString(R.string.absence_type_sickness);
            case ACCIDENT:
                return context.getString(R.string.absence_type_accident);
            default:
                return context.getString(R.string.absence_type_school);
        }
    }

    /**
     * The ABACUS and ABANINJA types win over the business flag; any other type, null included,
     * chooses between the business and personal icons.
     */
    public static int getAccountTypeDrawable(boolean business, AbaCliKAccount.Type type) {
        if (type == AbaCliKAccount.Type.ABACUS) {
            return R.drawable.ic_account_abacus;
        } else if (type == AbaCliKAccount.Type.ABANINJA) {
            return R.drawable.ic_account_abaninja;
        }
        return business ? R.drawable.ic_account_business : R.drawable.ic_account_personal;
    }

    public static int getPaymentMediumTypeLabel(PaymentMedium.Type type) {
        // Any type other than INVOICE, null included, is labelled cash.
        return type == PaymentMedium.Type.INVOICE ? R.string.payment_medium_invoice : R.string.payment_medium_cash;
    }

    public static int getSuggestionTypeLabel(ItemManager.SuggestionType type) {
        // Every suggestion type gets the same label.
        return R.string.label_most_recently_used;
    }

    /**
     * Null and unlisted trigger types both show the manual icon.
     */
    public static int getZoneTriggerTypeIcon(ZoneTrigger.Type type) {
        if (type == null) {
            return R.drawable.ic_trigger_manually;
        }
        switch (type) {
            case GEOFENCE:
                return R.drawable.ic_trigger_geofence;
            case BARCODE:
                return R.drawable.ic_trigger_barcode;
            case NFC:
                return R.drawable.ic_trigger_nfc;
            default:
                return R.drawable.ic_trigger_manually;
        }
    }
}
