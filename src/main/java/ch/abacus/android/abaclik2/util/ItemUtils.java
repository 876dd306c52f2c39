package ch.abacus.android.abaclik2.util;

import android.content.Context;
import android.text.format.DateFormat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Contact;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ProductService;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;

/**
 * Utility class for generating labels for item property value
 * combinations.
 */
public class ItemUtils {
    /**
     * Constructs the label to be shown in the primary line
     * depending on the passed mode and item.
     * @param item The item to get the data from
     * @param billingMode Whether to show billing specific information
     * @param context Context with access to resources
     * @return Returns the label for the primary line
     */
    public static String makeLabel1(Item item, Boolean billingMode, Context context) {
        // The activity type is read before the switch because only the non-IN_OUT branch uses it.
        Enumerator activityType = item.getActivityType();
        switch (item.getTypeEnum()) {
            case IN_OUT:
                // Clock-in/out items have no primary line, so callers get null here rather than an
                // empty string.
                return null;
            default:
                // Billable activities show the name of the contact in the first line
                if (billingMode && activityType != null && activityType.getIsBillable()) {
                    Contact contact = item.getContact();
                    return (contact == null) ?
                            context.getString(R.string.activities_no_address) :
                            contact.getLabel();
                }
                // No address linked for non-billing activity.
                if (billingMode) {
                    // Empty string, not null, so callers can tell this case apart from the IN_OUT
                    // case above.
                    return "";
                }
                // Return project name in first line only for non-billing mode
                Enumerator project = item.getProject();
                return (project == null) ? context.getString(R.string.no_project) : project.getLabel();
        }
    }

    /**
     * Constructs the label to be shown in the secondary line
     * depending on the item's properties.
     * @param item The item to get the data from
     * @param context Context with access to resources
     * @return Returns the label for the secondary line
     */
    public static String makeLabel2(Item item, Context context) {
        switch (item.getTypeEnum()) {
            case IN_OUT:
                // Shows only the time of day, in the device's 12/24-hour style and default time
                // zone.
                return DateFormat.getTimeFormat(context).format(item.getDate());
            case ACTIVITY:
                Enumerator activityType = item.getActivityType();
                return (activityType == null) ?
                        context.getString(R.string.no_activity_type) : activityType.getLabel();
            case DEEPBOX:
                Enumerator folder = item.getFolder();
                return (folder == null) ? context.getString(R.string.no_folder) : folder.getLabel();
            case EXPENSE:
            case TRIP_EXPENSE:
                return (item.getExpenseType() == null) ?
                        context.getString(R.string.no_expense_type) :
                        item.getExpenseType().getLabel();
            default:
                GeoObject location = item.getLocation();
                // Only the second element of the mapper's tuple is shown. A missing location gives
                // null here instead of a placeholder text, unlike the other branches.
                return (location == null) ? null : GeoObjectMapper.toStringTuple(location)[1];
        }
    }

    /**
     * Constructs the label to be shown in the tertiary line
     * depending on the item's properties and the passed mode.
     * @param item The item to get the data from
     * @param billingMode Whether to show billing specific information
     * @param context Context with access to resources
     * @return Returns the label for the tertiary line
     */
    public static String makeLabel3(Item item, Boolean billingMode, Context context) {
        Enumerator activityType = item.getActivityType();
        // Item types not listed below fall through to the null return at the end of the method.
        switch (item.getTypeEnum()) {
            case IN_OUT:
                return (item.getZone() != null) ? item.getZone().getName() : null;
            case ACTIVITY:
            case DEEPBOX:
            case EXPENSE:
            case TRIP_EXPENSE:
                // Product key and description are displayed in tertiary for billable activities
                if (billingMode && activityType != null && activityType.getIsBillable()) {
                    ProductService product = item.getProduct();
                    return (product == null) ? context.getString(R.string.activities_no_product) :
                            product.getProductKey() + " - " + product.getProductDescription();
                }
                // Tertiary row is hidden for non-billing activities in billing mode.
                if (billingMode) {
                    return "";
                }
                // Return tariff for flat items or location otherwise for non-billing mode
                if (item.getFlat()) {
                    Enumerator tariff = item.getTariff();
                    return (tariff == null) ? context.getString(R.string.no_tariff) : tariff.getLabel();
                } else {
                    GeoObject location = item.getLocation();
                    return (location == null) ?
                            context.getString(R.string.no_location) :
                            GeoObjectMapper.toString(location);
                }
        }

        return null;
    }
}
