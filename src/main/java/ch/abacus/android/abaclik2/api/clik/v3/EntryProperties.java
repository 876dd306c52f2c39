/*
 * Key names of v3 entry properties, visible only inside this package, used as the target side of
 * ApiHelperV3's item-to-entry mapping. Each value matches its ItemProperties counterpart, so
 * mapped keys pass through unchanged; changing a value here changes only the entry-side key that
 * mapping returns.
 */
package ch.abacus.android.abaclik2.api.clik.v3;

class EntryProperties {
    public final static String PROJECT = "project";

    public final static String WORK_PACKAGE = "workPackage";

    public final static String ACTIVITY_TYPE = "activityType";

    public final static String EXPENSE_TYPE = "expenseType";

    public final static String START = "start";
    public final static String END = "end";

    public final static String DATE_TIME = "dateTime";
    public final static String LOCATION = "location";

    public final static String COMMENT = "comment";
    public final static String INTERNAL_COMMENT = "internalComment";
    public final static String EXTERNAL_COMMENT = "externalComment";

    public final static String PAYMENT_MEDIUM = "paymentMedium";
    public final static String AMOUNT = "amount";
    public final static String QUANTITY = "quantity";

    public final static String ATTACHMENTS = "attachments";

    public final static String TRIP_NAME = "tripName";
    public final static String TARIFF = "tariff";
}
