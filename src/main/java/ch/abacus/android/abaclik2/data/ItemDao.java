/*
 * Maps Item objects to and from the ITEM table through the greenDAO base class. Inserts and
 * updates go through bindValues, which puts entity fields into statement slots in column order,
 * and reads go through readEntity, which rebuilds an Item from a cursor starting at a given column
 * offset. Deep loads join sixteen related tables in one SELECT, built once by getSelectDeep and
 * cached in selectDeep, and loadCurrentDeep unpacks each row block by block, attaching the related
 * objects. Property ordinals, the CREATE TABLE column order, bind indexes and cursor offsets all
 * count the same 68 columns. Changing one of them without the others misaligns every field after
 * it.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "ITEM".
 */
public class ItemDao extends AbstractDao<Item, Long> {

    /**
     * Session handed to each attached entity and used to reach the related DAOs for deep queries.
     * It stays null when the single-argument constructor is used, so the deep-load methods need
     * the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Same name that createTable, dropTable and the FROM clause of getSelectDeep write literally.
     */
    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. Ordinal n is read at cursor
         * offset+n and bound at statement index n+1, so Amount (ordinal 8) is read at offset+8 and
         * bound at index 9. The primary key maps to the "_id" column rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        /**
         * A primitive int property maps to a NOT NULL column and is bound and read without any
         * null check.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        /**
         * Primitive boolean properties are stored as INTEGER NOT NULL holding 1 or 0.
         */
        public final static Property Timesheet = new Property(3, boolean.class, "timesheet", false, "TIMESHEET");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, not as text.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property Quantity = new Property(5, Long.class, "quantity", false, "QUANTITY");
        public final static Property QuantityUnitCode = new Property(6, String.class, "quantityUnitCode", false, "QUANTITY_UNIT_CODE");
        public final static Property HourlyRate = new Property(7, Long.class, "hourlyRate", false, "HOURLY_RATE");
        public final static Property Amount = new Property(8, Long.class, "amount", false, "AMOUNT");
        public final static Property Currency = new Property(9, String.class, "currency", false, "CURRENCY");
        public final static Property TaxIdentifier = new Property(10, String.class, "taxIdentifier", false, "TAX_IDENTIFIER");
        public final static Property Taxes = new Property(11, String.class, "taxes", false, "TAXES");
        public final static Property Status = new Property(12, Integer.class, "status", false, "STATUS");
        public final static Property StatusDate = new Property(13, java.util.Date.class, "statusDate", false, "STATUS_DATE");
        public final static Property Comment = new Property(14, String.class, "comment", false, "COMMENT");
        public final static Property InternalText = new Property(15, String.class, "internalText", false, "INTERNAL_TEXT");
        public final static Property ExternalText = new Property(16, String.class, "externalText", false, "EXTERNAL_TEXT");
        public final static Property PosTime = new Property(17, Long.class, "posTime", false, "POS_TIME");
        public final static Property PosLat = new Property(18, Double.class, "posLat", false, "POS_LAT");
        public final static Property PosLon = new Property(19, Double.class, "posLon", false, "POS_LON");
        public final static Property Deleted = new Property(20, boolean.class, "deleted", false, "DELETED");
        public final static Property IsClosed = new Property(21, boolean.class, "isClosed", false, "IS_CLOSED");
        public final static Property AccountId = new Property(22, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property CustomerId = new Property(23, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property PaymentMediumId = new Property(24, Long.class, "paymentMediumId", false, "PAYMENT_MEDIUM_ID");
        public final static Property ProjectId = new Property(25, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property ActivityTypeId = new Property(26, Long.class, "activityTypeId", false, "ACTIVITY_TYPE_ID");
        public final static Property ExpenseTypeId = new Property(27, Long.class, "expenseTypeId", false, "EXPENSE_TYPE_ID");
        public final static Property AbsenceTypeId = new Property(28, Long.class, "absenceTypeId", false, "ABSENCE_TYPE_ID");
        public final static Property FolderId = new Property(29, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property WorkPackageId = new Property(30, Long.class, "workPackageId", false, "WORK_PACKAGE_ID");
        public final static Property LocationId = new Property(31, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property DestinationId = new Property(32, Long.class, "destinationId", false, "DESTINATION_ID");
        public final static Property ProductId = new Property(33, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property ZoneId = new Property(34, Long.class, "zoneId", false, "ZONE_ID");
        public final static Property BarcodeId = new Property(35, String.class, "barcodeId", false, "BARCODE_ID");
        public final static Property Disabled = new Property(36, boolean.class, "disabled", false, "DISABLED");
        public final static Property Flat = new Property(37, boolean.class, "flat", false, "FLAT");
        public final static Property TariffId = new Property(38, Long.class, "tariffId", false, "TARIFF_ID");
        public final static Property TripId = new Property(39, Long.class, "tripId", false, "TRIP_ID");
        public final static Property BewirtungAttendee = new Property(40, String.class, "bewirtungAttendee", false, "BEWIRTUNG_ATTENDEE");
        public final static Property BewirtungReason = new Property(41, String.class, "bewirtungReason", false, "BEWIRTUNG_REASON");
        public final static Property ValidationError = new Property(42, String.class, "validationError", false, "VALIDATION_ERROR");
        public final static Property ModifiedLocally = new Property(43, boolean.class, "modifiedLocally", false, "MODIFIED_LOCALLY");
        public final static Property DestLat = new Property(44, Double.class, "destLat", false, "DEST_LAT");
        public final static Property DestLon = new Property(45, Double.class, "destLon", false, "DEST_LON");
        public final static Property RouteRoundTrip = new Property(46, boolean.class, "routeRoundTrip", false, "ROUTE_ROUND_TRIP");
        public final static Property ExtraPayments = new Property(47, String.class, "extraPayments", false, "EXTRA_PAYMENTS");
        /**
         * Unlike Date and StatusDate, this value is a plain String stored as TEXT, so it is
         * compared and sorted as text in SQL.
         */
        public final static Property ModificationDate = new Property(48, String.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property Billable = new Property(49, boolean.class, "billable", false, "BILLABLE");
        public final static Property Reimbursable = new Property(50, boolean.class, "reimbursable", false, "REIMBURSABLE");
        public final static Property CreditCard = new Property(51, String.class, "creditCard", false, "CREDIT_CARD");
        public final static Property Invoice = new Property(52, String.class, "invoice", false, "INVOICE");
        public final static Property SubType = new Property(53, String.class, "subType", false, "SUB_TYPE");
        public final static Property EntryTrigger = new Property(54, Integer.class, "entryTrigger", false, "ENTRY_TRIGGER");
        public final static Property ExitTrigger = new Property(55, Integer.class, "exitTrigger", false, "EXIT_TRIGGER");
        public final static Property ContactId = new Property(56, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property AbsenceStatus = new Property(57, String.class, "absenceStatus", false, "ABSENCE_STATUS");
        public final static Property StartHalfDay = new Property(58, boolean.class, "startHalfDay", false, "START_HALF_DAY");
        public final static Property EndHalfDay = new Property(59, boolean.class, "endHalfDay", false, "END_HALF_DAY");
        public final static Property Percentage = new Property(60, Double.class, "percentage", false, "PERCENTAGE");
        public final static Property Approver = new Property(61, String.class, "approver", false, "APPROVER");
        public final static Property Deletable = new Property(62, boolean.class, "deletable", false, "DELETABLE");
        public final static Property AbsencesComment = new Property(63, String.class, "absencesComment", false, "ABSENCES_COMMENT");
        public final static Property StartTime = new Property(64, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(65, String.class, "endTime", false, "END_TIME");
        public final static Property InfoStart = new Property(66, String.class, "infoStart", false, "INFO_START");
        public final static Property InfoEnd = new Property(67, String.class, "infoEnd", false, "INFO_END");
    }

    /**
     * Lazily built joined SELECT prefix, filled on the first call to getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so attachEntity passes null to entities and deep queries cannot
     * reach the related DAOs.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because the deep-load code calls session-specific DAO
     * getters on it.
     */
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing ITEM table is left as it is instead of causing an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns must appear in Property ordinal order. REMOTE_ID is UNIQUE, so inserting a
        // second row with an equal non-null remoteId fails, while any number of rows may have NULL
        // there. AUTOINCREMENT makes SQLite never reuse a row id, even after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REMOTE_ID\" TEXT UNIQUE ," + // 1: remoteId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TIMESHEET\" INTEGER NOT NULL ," + // 3: timesheet
                "\"DATE\" INTEGER," + // 4: date
                "\"QUANTITY\" INTEGER," + // 5: quantity
                "\"QUANTITY_UNIT_CODE\" TEXT," + // 6: quantityUnitCode
                "\"HOURLY_RATE\" INTEGER," + // 7: hourlyRate
                "\"AMOUNT\" INTEGER," + // 8: amount
                "\"CURRENCY\" TEXT," + // 9: currency
                "\"TAX_IDENTIFIER\" TEXT," + // 10: taxIdentifier
                "\"TAXES\" TEXT," + // 11: taxes
                "\"STATUS\" INTEGER," + // 12: status
                "\"STATUS_DATE\" INTEGER," + // 13: statusDate
                "\"COMMENT\" TEXT," + // 14: comment
                "\"INTERNAL_TEXT\" TEXT," + // 15: internalText
                "\"EXTERNAL_TEXT\" TEXT," + // 16: externalText
                "\"POS_TIME\" INTEGER," + // 17: posTime
                "\"POS_LAT\" REAL," + // 18: posLat
                "\"POS_LON\" REAL," + // 19: posLon
                "\"DELETED\" INTEGER NOT NULL ," + // 20: deleted
                "\"IS_CLOSED\" INTEGER NOT NULL ," + // 21: isClosed
                "\"ACCOUNT_ID\" INTEGER," + // 22: accountId
                "\"CUSTOMER_ID\" INTEGER," + // 23: customerId
                "\"PAYMENT_MEDIUM_ID\" INTEGER," + // 24: paymentMediumId
                "\"PROJECT_ID\" INTEGER," + // 25: projectId
                "\"ACTIVITY_TYPE_ID\" INTEGER," + // 26: activityTypeId
                "\"EXPENSE_TYPE_ID\" INTEGER," + // 27: expenseTypeId
                "\"ABSENCE_TYPE_ID\" INTEGER," + // 28: absenceTypeId
                "\"FOLDER_ID\" INTEGER," + // 29: folderId
                "\"WORK_PACKAGE_ID\" INTEGER," + // 30: workPackageId
                "\"LOCATION_ID\" INTEGER," + // 31: locationId
                "\"DESTINATION_ID\" INTEGER," + // 32: destinationId
                "\"PRODUCT_ID\" INTEGER," + // 33: productId
                "\"ZONE_ID\" INTEGER," + // 34: zoneId
                "\"BARCODE_ID\" TEXT," + // 35: barcodeId
                "\"DISABLED\" INTEGER NOT NULL ," + // 36: disabled
                "\"FLAT\" INTEGER NOT NULL ," + // 37: flat
                "\"TARIFF_ID\" INTEGER," + // 38: tariffId
                "\"TRIP_ID\" INTEGER," + // 39: tripId
                "\"BEWIRTUNG_ATTENDEE\" TEXT," + // 40: bewirtungAttendee
                "\"BEWIRTUNG_REASON\" TEXT," + // 41: bewirtungReason
                "\"VALIDATION_ERROR\" TEXT," + // 42: validationError
                "\"MODIFIED_LOCALLY\" INTEGER NOT NULL ," + // 43: modifiedLocally
                "\"DEST_LAT\" REAL," + // 44: destLat
                "\"DEST_LON\" REAL," + // 45: destLon
                "\"ROUTE_ROUND_TRIP\" INTEGER NOT NULL ," + // 46: routeRoundTrip
                "\"EXTRA_PAYMENTS\" TEXT," + // 47: extraPayments
                "\"MODIFICATION_DATE\" TEXT," + // 48: modificationDate
                "\"BILLABLE\" INTEGER NOT NULL ," + // 49: billable
                "\"REIMBURSABLE\" INTEGER NOT NULL ," + // 50: reimbursable
                "\"CREDIT_CARD\" TEXT," + // 51: creditCard
                "\"INVOICE\" TEXT," + // 52: invoice
                "\"SUB_TYPE\" TEXT," + // 53: subType
                "\"ENTRY_TRIGGER\" INTEGER," + // 54: entryTrigger
                "\"EXIT_TRIGGER\" INTEGER," + // 55: exitTrigger
                "\"CONTACT_ID\" INTEGER," + // 56: contactId
                "\"ABSENCE_STATUS\" TEXT," + // 57: absenceStatus
                "\"START_HALF_DAY\" INTEGER NOT NULL ," + // 58: startHalfDay
                "\"END_HALF_DAY\" INTEGER NOT NULL ," + // 59: endHalfDay
                "\"PERCENTAGE\" REAL," + // 60: percentage
                "\"APPROVER\" TEXT," + // 61: approver
                "\"DELETABLE\" INTEGER NOT NULL ," + // 62: deletable
                "\"ABSENCES_COMMENT\" TEXT," + // 63: absencesComment
                "\"START_TIME\" TEXT," + // 64: startTime
                "\"END_TIME\" TEXT," + // 65: endTime
                "\"INFO_START\" TEXT," + // 66: infoStart
                "\"INFO_END\" TEXT);"); // 67: infoEnd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Fills slots 1 to 68 of a prepared statement from one entity. Each slot index is the Property
     * ordinal plus one because SQL parameters are 1-based. Nullable fields that are null are
     * skipped rather than bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Item entity) {
        // The statement is reused across entities. Without clearing, a field that is null here
        // would keep the previous entity's value in its slot instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 as NULL, so an insert lets SQLite assign the next row id, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Leaving this slot NULL for a missing remoteId means such rows never clash with the
        // column's UNIQUE constraint.
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
        // Primitive type is always bound, matching the NOT NULL column.
        stmt.bindLong(3, entity.getType());
        // true becomes 1 and false becomes 0. readEntity turns any nonzero stored value back into
        // true.
        stmt.bindLong(4, entity.getTimesheet() ? 1L: 0L);
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stores the Date as getTime() milliseconds, for example 1000 ms after the epoch is
            // stored as 1000. readEntity rebuilds it with new Date(long).
            stmt.bindLong(5, date.getTime());
        }
 
        Long quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(6, quantity);
        }
 
        String quantityUnitCode = entity.getQuantityUnitCode();
        if (quantityUnitCode != null) {
            stmt.bindString(7, quantityUnitCode);
        }
 
        Long hourlyRate = entity.getHourlyRate();
        if (hourlyRate != null) {
            stmt.bindLong(8, hourlyRate);
        }
 
        Long amount = entity.getAmount();
        if (amount != null) {
            stmt.bindLong(9, amount);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        String taxIdentifier = entity.getTaxIdentifier();
        if (taxIdentifier != null) {
            stmt.bindString(11, taxIdentifier);
        }
 
        String taxes = entity.getTaxes();
        if (taxes != null) {
            stmt.bindString(12, taxes);
        }
 
        // The Integer status is widened to long for binding. SQLite stores it as INTEGER, and
        // readEntity narrows it back with getInt.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        java.util.Date statusDate = entity.getStatusDate();
        if (statusDate != null) {
            // Uses the same millisecond encoding as the date column above.
            stmt.bindLong(14, statusDate.getTime());
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(15, comment);
        }
 
        String internalText = entity.getInternalText();
        if (internalText != null) {
            stmt.bindString(16, internalText);
        }
 
        String externalText = entity.getExternalText();
        if (externalText != null) {
            stmt.bindString(17, externalText);
        }
 
        Long posTime = entity.getPosTime();
        if (posTime != null) {
            stmt.bindLong(18, posTime);
        }
 
        // Coordinates are bound as doubles into REAL columns and stay NULL when absent, so a
        // missing position differs from a position at 0.0.
        Double posLat = entity.getPosLat();
        if (posLat != null) {
            stmt.bindDouble(19, posLat);
        }
 
        Double posLon = entity.getPosLon();
        if (posLon != null) {
            stmt.bindDouble(20, posLon);
        }
        // Slots 21 and 22 are NOT NULL booleans, always written as 1 or 0.
        stmt.bindLong(21, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsClosed() ? 1L: 0L);
 
        // Foreign-key ids are bound as plain numbers. The table declares no FOREIGN KEY
        // constraint, so the value is not checked against the referenced table on insert.
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(23, accountId);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(24, customerId);
        }
 
        Long paymentMediumId = entity.getPaymentMediumId();
        if (paymentMediumId != null) {
            stmt.bindLong(25, paymentMediumId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(26, projectId);
        }
 
        Long activityTypeId = entity.getActivityTypeId();
        if (activityTypeId != null) {
            stmt.bindLong(27, activityTypeId);
        }
 
        Long expenseTypeId = entity.getExpenseTypeId();
        if (expenseTypeId != null) {
            stmt.bindLong(28, expenseTypeId);
        }
 
        Long absenceTypeId = entity.getAbsenceTypeId();
        if (absenceTypeId != null) {
            stmt.bindLong(29, absenceTypeId);
        }
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(30, folderId);
        }
 
        Long workPackageId = entity.getWorkPackageId();
        if (workPackageId != null) {
            stmt.bindLong(31, workPackageId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(32, locationId);
        }
 
        Long destinationId = entity.getDestinationId();
        if (destinationId != null) {
            stmt.bindLong(33, destinationId);
        }
 
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(34, productId);
        }
 
        Long zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindLong(35, zoneId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(36, barcodeId);
        }
        // Slots 37 and 38 are NOT NULL booleans, always written as 1 or 0.
        stmt.bindLong(37, entity.getDisabled() ? 1L: 0L);
        stmt.bindLong(38, entity.getFlat() ? 1L: 0L);
 
        Long tariffId = entity.getTariffId();
        if (tariffId != null) {
            stmt.bindLong(39, tariffId);
        }
 
        Long tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(40, tripId);
        }
 
        // Bound as text at slot 41, ordinal 40.
        String bewirtungAttendee = entity.getBewirtungAttendee();
        if (bewirtungAttendee != null) {
            stmt.bindString(41, bewirtungAttendee);
        }
 
        String bewirtungReason = entity.getBewirtungReason();
        if (bewirtungReason != null) {
            stmt.bindString(42, bewirtungReason);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(43, validationError);
        }
        // NOT NULL boolean in slot 44, always written as 1 or 0.
        stmt.bindLong(44, entity.getModifiedLocally() ? 1L: 0L);
 
        Double destLat = entity.getDestLat();
        if (destLat != null) {
            stmt.bindDouble(45, destLat);
        }
 
        Double destLon = entity.getDestLon();
        if (destLon != null) {
            stmt.bindDouble(46, destLon);
        }
        // NOT NULL boolean in slot 47, always written as 1 or 0.
        stmt.bindLong(47, entity.getRouteRoundTrip() ? 1L: 0L);
 
        String extraPayments = entity.getExtraPayments();
        if (extraPayments != null) {
            stmt.bindString(48, extraPayments);
        }
 
        // The modification date is bound as the entity's own string, with no conversion.
        String modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindString(49, modificationDate);
        }
        // Slots 50 and 51 are NOT NULL booleans, always written as 1 or 0.
        stmt.bindLong(50, entity.getBillable() ? 1L: 0L);
        stmt.bindLong(51, entity.getReimbursable() ? 1L: 0L);
 
        String creditCard = entity.getCreditCard();
        if (creditCard != null) {
            stmt.bindString(52, creditCard);
        }
 
        String invoice = entity.getInvoice();
        if (invoice != null) {
            stmt.bindString(53, invoice);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(54, subType);
        }
 
        // Nullable Integer triggers are widened to long, and readEntity narrows them back with
        // getInt.
        Integer entryTrigger = entity.getEntryTrigger();
        if (entryTrigger != null) {
            stmt.bindLong(55, entryTrigger);
        }
 
        Integer exitTrigger = entity.getExitTrigger();
        if (exitTrigger != null) {
            stmt.bindLong(56, exitTrigger);
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(57, contactId);
        }
 
        String absenceStatus = entity.getAbsenceStatus();
        if (absenceStatus != null) {
            stmt.bindString(58, absenceStatus);
        }
        // The half-day flags in slots 59 and 60 are NOT NULL and always written.
        stmt.bindLong(59, entity.getStartHalfDay() ? 1L: 0L);
        stmt.bindLong(60, entity.getEndHalfDay() ? 1L: 0L);
 
        // A null percentage stays NULL, while 0.0 is stored as a real zero.
        Double percentage = entity.getPercentage();
        if (percentage != null) {
            stmt.bindDouble(61, percentage);
        }
 
        String approver = entity.getApprover();
        if (approver != null) {
            stmt.bindString(62, approver);
        }
        // NOT NULL boolean in slot 63, always written as 1 or 0.
        stmt.bindLong(63, entity.getDeletable() ? 1L: 0L);
 
        String absencesComment = entity.getAbsencesComment();
        if (absencesComment != null) {
            stmt.bindString(64, absencesComment);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(65, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(66, endTime);
        }
 
        String infoStart = entity.getInfoStart();
        if (infoStart != null) {
            stmt.bindString(67, infoStart);
        }
 
        String infoEnd = entity.getInfoEnd();
        if (infoEnd != null) {
            // Slot 68 is the last column. Any new column must be appended here, in the other
            // bindValues overload, in readEntity and in createTable with matching positions.
            stmt.bindString(68, infoEnd);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on the Android SQLiteStatement
     * type. Both overloads must keep identical slot numbering, or rows written through one path
     * would read back shifted.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Item entity) {
        // Clears leftover values from the previous use of this reused statement, just like the
        // other overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getTimesheet() ? 1L: 0L);
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        Long quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(6, quantity);
        }
 
        String quantityUnitCode = entity.getQuantityUnitCode();
        if (quantityUnitCode != null) {
            stmt.bindString(7, quantityUnitCode);
        }
 
        Long hourlyRate = entity.getHourlyRate();
        if (hourlyRate != null) {
            stmt.bindLong(8, hourlyRate);
        }
 
        Long amount = entity.getAmount();
        if (amount != null) {
            stmt.bindLong(9, amount);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
 
        String taxIdentifier = entity.getTaxIdentifier();
        if (taxIdentifier != null) {
            stmt.bindString(11, taxIdentifier);
        }
 
        String taxes = entity.getTaxes();
        if (taxes != null) {
            stmt.bindString(12, taxes);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(13, status);
        }
 
        java.util.Date statusDate = entity.getStatusDate();
        if (statusDate != null) {
            stmt.bindLong(14, statusDate.getTime());
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(15, comment);
        }
 
        String internalText = entity.getInternalText();
        if (internalText != null) {
            stmt.bindString(16, internalText);
        }
 
        String externalText = entity.getExternalText();
        if (externalText != null) {
            stmt.bindString(17, externalText);
        }
 
        Long posTime = entity.getPosTime();
        if (posTime != null) {
            stmt.bindLong(18, posTime);
        }
 
        Double posLat = entity.getPosLat();
        if (posLat != null) {
            stmt.bindDouble(19, posLat);
        }
 
        Double posLon = entity.getPosLon();
        if (posLon != null) {
            stmt.bindDouble(20, posLon);
        }
        // Always binds the NOT NULL boolean columns as 1 or 0 so the insert satisfies their
        // constraints.
        stmt.bindLong(21, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsClosed() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(23, accountId);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(24, customerId);
        }
 
        Long paymentMediumId = entity.getPaymentMediumId();
        if (paymentMediumId != null) {
            stmt.bindLong(25, paymentMediumId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(26, projectId);
        }
 
        Long activityTypeId = entity.getActivityTypeId();
        if (activityTypeId != null) {
            stmt.bindLong(27, activityTypeId);
        }
 
        Long expenseTypeId = entity.getExpenseTypeId();
        if (expenseTypeId != null) {
            stmt.bindLong(28, expenseTypeId);
        }
 
        Long absenceTypeId = entity.getAbsenceTypeId();
        if (absenceTypeId != null) {
            stmt.bindLong(29, absenceTypeId);
        }
 
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(30, folderId);
        }
 
        Long workPackageId = entity.getWorkPackageId();
        if (workPackageId != null) {
            stmt.bindLong(31, workPackageId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(32, locationId);
        }
 
        Long destinationId = entity.getDestinationId();
        if (destinationId != null) {
            stmt.bindLong(33, destinationId);
        }
 
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(34, productId);
        }
 
        Long zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindLong(35, zoneId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(36, barcodeId);
        }
        stmt.bindLong(37, entity.getDisabled() ? 1L: 0L);
        stmt.bindLong(38, entity.getFlat() ? 1L: 0L);
 
        Long tariffId = entity.getTariffId();
        if (tariffId != null) {
            stmt.bindLong(39, tariffId);
        }
 
        Long tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(40, tripId);
        }
 
        String bewirtungAttendee = entity.getBewirtungAttendee();
        if (bewirtungAttendee != null) {
            stmt.bindString(41, bewirtungAttendee);
        }
 
        String bewirtungReason = entity.getBewirtungReason();
        if (bewirtungReason != null) {
            stmt.bindString(42, bewirtungReason);
        }
 
        String validationError = entity.getValidationError();
        if (validationError != null) {
            stmt.bindString(43, validationError);
        }
        // NOT NULL boolean slot, written whatever the entity holds.
        stmt.bindLong(44, entity.getModifiedLocally() ? 1L: 0L);
 
        Double destLat = entity.getDestLat();
        if (destLat != null) {
            stmt.bindDouble(45, destLat);
        }
 
        Double destLon = entity.getDestLon();
        if (destLon != null) {
            stmt.bindDouble(46, destLon);
        }
        stmt.bindLong(47, entity.getRouteRoundTrip() ? 1L: 0L);
 
        String extraPayments = entity.getExtraPayments();
        if (extraPayments != null) {
            stmt.bindString(48, extraPayments);
        }
 
        String modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindString(49, modificationDate);
        }
        stmt.bindLong(50, entity.getBillable() ? 1L: 0L);
        stmt.bindLong(51, entity.getReimbursable() ? 1L: 0L);
 
        String creditCard = entity.getCreditCard();
        if (creditCard != null) {
            stmt.bindString(52, creditCard);
        }
 
        String invoice = entity.getInvoice();
        if (invoice != null) {
            stmt.bindString(53, invoice);
        }
 
        String subType = entity.getSubType();
        if (subType != null) {
            stmt.bindString(54, subType);
        }
 
        Integer entryTrigger = entity.getEntryTrigger();
        if (entryTrigger != null) {
            stmt.bindLong(55, entryTrigger);
        }
 
        Integer exitTrigger = entity.getExitTrigger();
        if (exitTrigger != null) {
            stmt.bindLong(56, exitTrigger);
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(57, contactId);
        }
 
        String absenceStatus = entity.getAbsenceStatus();
        if (absenceStatus != null) {
            stmt.bindString(58, absenceStatus);
        }
        stmt.bindLong(59, entity.getStartHalfDay() ? 1L: 0L);
        stmt.bindLong(60, entity.getEndHalfDay() ? 1L: 0L);
 
        Double percentage = entity.getPercentage();
        if (percentage != null) {
            stmt.bindDouble(61, percentage);
        }
 
        String approver = entity.getApprover();
        if (approver != null) {
            stmt.bindString(62, approver);
        }
        stmt.bindLong(63, entity.getDeletable() ? 1L: 0L);
 
        String absencesComment = entity.getAbsencesComment();
        if (absencesComment != null) {
            stmt.bindString(64, absencesComment);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(65, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(66, endTime);
        }
 
        String infoStart = entity.getInfoStart();
        if (infoStart != null) {
            stmt.bindString(67, infoStart);
        }
 
        String infoEnd = entity.getInfoEnd();
        if (infoEnd != null) {
            // Last slot. Keep it in step with index 68 in the other overload.
            stmt.bindString(68, infoEnd);
        }
    }

    /**
     * Lets the base class register the entity first, then hands it this DAO's session. With the
     * single-argument constructor that session is null.
     */
    @Override
    protected final void attachEntity(Item entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads only the primary key at offset+0 and returns null for a NULL id. The base class can
     * use this to look up an already cached instance before building a new object.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Item from the cursor row, reading this table's columns starting at offset. The
     * offset is 0 for a plain query and a later position when ITEM columns sit inside a wider
     * joined row. Nullable columns are checked with isNull first, while NOT NULL columns such as
     * type and the booleans are read directly. Argument order must match the Item constructor's
     * parameter order.
     */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        Item entity = new Item(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.getInt(offset + 2), // type
            cursor.getShort(offset + 3) != 0, // timesheet
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // quantity
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // quantityUnitCode
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // hourlyRate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // amount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currency
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // taxIdentifier
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // taxes
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // statusDate
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // comment
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // internalText
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // externalText
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // posTime
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // posLat
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // posLon
            cursor.getShort(offset + 20) != 0, // deleted
            cursor.getShort(offset + 21) != 0, // isClosed
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // accountId
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // customerId
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // paymentMediumId
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // projectId
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // activityTypeId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // expenseTypeId
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // absenceTypeId
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // folderId
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // workPackageId
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // locationId
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // destinationId
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // productId
            cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34), // zoneId
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // barcodeId
            cursor.getShort(offset + 36) != 0, // disabled
            cursor.getShort(offset + 37) != 0, // flat
            cursor.isNull(offset + 38) ? null : cursor.getLong(offset + 38), // tariffId
            cursor.isNull(offset + 39) ? null : cursor.getLong(offset + 39), // tripId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // bewirtungAttendee
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // bewirtungReason
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // validationError
            cursor.getShort(offset + 43) != 0, // modifiedLocally
            cursor.isNull(offset + 44) ? null : cursor.getDouble(offset + 44), // destLat
            cursor.isNull(offset + 45) ? null : cursor.getDouble(offset + 45), // destLon
            cursor.getShort(offset + 46) != 0, // routeRoundTrip
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // extraPayments
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // modificationDate
            cursor.getShort(offset + 49) != 0, // billable
            cursor.getShort(offset + 50) != 0, // reimbursable
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // creditCard
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // invoice
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // subType
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // entryTrigger
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55), // exitTrigger
            cursor.isNull(offset + 56) ? null : cursor.getLong(offset + 56), // contactId
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // absenceStatus
            cursor.getShort(offset + 58) != 0, // startHalfDay
            cursor.getShort(offset + 59) != 0, // endHalfDay
            cursor.isNull(offset + 60) ? null : cursor.getDouble(offset + 60), // percentage
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // approver
            cursor.getShort(offset + 62) != 0, // deletable
            cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63), // absencesComment
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // startTime
            cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // endTime
            cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66), // infoStart
            cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67) // infoEnd
        );
        // The returned entity is not yet attached to the session. Attaching it is left to the base
        // class's load path.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row instead of allocating a new one,
     * so a caller holding that instance sees refreshed values. It uses the same offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // A NULL id sets the entity's id to null, which makes hasKey report false.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read with no null check because the column is NOT NULL. Even a NULL would come back from
        // getInt as 0 on Android's SQLite cursor.
        entity.setType(cursor.getInt(offset + 2));
        // Booleans are stored as 1 or 0 and read with getShort; any nonzero value becomes true.
        entity.setTimesheet(cursor.getShort(offset + 3) != 0);
        // Rebuilds the Date from stored milliseconds, for example 1000 becomes a Date one second
        // after the epoch.
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setQuantity(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setQuantityUnitCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHourlyRate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setAmount(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCurrency(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTaxIdentifier(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTaxes(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // A NULL status becomes null instead of 0, so an unset status is kept apart from status 0.
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setStatusDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setComment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setInternalText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExternalText(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPosTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setPosLat(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setPosLon(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        // The NOT NULL flag columns are read without an isNull check.
        entity.setDeleted(cursor.getShort(offset + 20) != 0);
        entity.setIsClosed(cursor.getShort(offset + 21) != 0);
        entity.setAccountId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setCustomerId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setPaymentMediumId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setProjectId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setActivityTypeId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setExpenseTypeId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setAbsenceTypeId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setFolderId(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setWorkPackageId(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setLocationId(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setDestinationId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setProductId(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setZoneId(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setBarcodeId(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setDisabled(cursor.getShort(offset + 36) != 0);
        entity.setFlat(cursor.getShort(offset + 37) != 0);
        entity.setTariffId(cursor.isNull(offset + 38) ? null : cursor.getLong(offset + 38));
        entity.setTripId(cursor.isNull(offset + 39) ? null : cursor.getLong(offset + 39));
        entity.setBewirtungAttendee(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setBewirtungReason(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setValidationError(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setModifiedLocally(cursor.getShort(offset + 43) != 0);
        entity.setDestLat(cursor.isNull(offset + 44) ? null : cursor.getDouble(offset + 44));
        entity.setDestLon(cursor.isNull(offset + 45) ? null : cursor.getDouble(offset + 45));
        entity.setRouteRoundTrip(cursor.getShort(offset + 46) != 0);
        entity.setExtraPayments(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        // The text is copied back unchanged, the same way bindValues wrote it.
        entity.setModificationDate(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setBillable(cursor.getShort(offset + 49) != 0);
        entity.setReimbursable(cursor.getShort(offset + 50) != 0);
        entity.setCreditCard(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setInvoice(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setSubType(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        // Nullable triggers keep null distinct from 0, as with status.
        entity.setEntryTrigger(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setExitTrigger(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55));
        entity.setContactId(cursor.isNull(offset + 56) ? null : cursor.getLong(offset + 56));
        entity.setAbsenceStatus(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setStartHalfDay(cursor.getShort(offset + 58) != 0);
        entity.setEndHalfDay(cursor.getShort(offset + 59) != 0);
        entity.setPercentage(cursor.isNull(offset + 60) ? null : cursor.getDouble(offset + 60));
        entity.setApprover(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setDeletable(cursor.getShort(offset + 62) != 0);
        entity.setAbsencesComment(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setStartTime(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setEndTime(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setInfoStart(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
        // Offset 67 is the last ITEM column, so joined data in a deep row begins at offset+68.
        entity.setInfoEnd(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
     }
    
    /**
     * Called after an insert with the row id SQLite produced. Writing it into the entity means,
     * for example, that an entity inserted with a null id and given row 42 now returns 42 from
     * getId.
     */
    @Override
    protected final Long updateKeyAfterInsert(Item entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(Item entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, dereferences entity directly, so a null argument throws NullPointerException.
     * A false result means the entity has no id yet.
     */
    @Override
    public boolean hasKey(Item entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class run UPDATE statements for Item rows.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds once, then caches, a SELECT that lists ITEM's columns under alias T, followed by the
     * columns of sixteen related tables under aliases T0 to T15. The order of column blocks here
     * is exactly the order loadCurrentDeep consumes them. Any reordering, added join or change to
     * a related DAO's column list must be mirrored there.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // ITEM's own columns come first, so readEntity and loadCurrent can read them from
            // offset 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The account block uses the account DAO's column list, joined below against the
            // ACCOUNT table.
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            // The enumerator table is joined nine times under different aliases (T1 to T8 and
            // T14), once per foreign key pointing at it. Each join yields its own block of
            // columns.
            SqlUtils.appendColumns(builder, "T1", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T7", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T8", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            // The geo-object table is joined twice, for location as T9 and destination as T11.
            SqlUtils.appendColumns(builder, "T9", daoSession.getGeoObjectDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T10", daoSession.getProductServiceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T11", daoSession.getGeoObjectDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T12", daoSession.getContactDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T13", daoSession.getZoneDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T14", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T15", daoSession.getTripDao().getAllColumns());
            // The main table takes alias T. Callers who add a WHERE clause must qualify ITEM
            // columns with T, because names like "_id" also exist in the joined tables.
            builder.append(" FROM ITEM T");
            // Every join is a LEFT JOIN, so an item with a null or unmatched foreign key still
            // appears, with that block's columns all NULL.
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T1 ON T.\"CUSTOMER_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T2 ON T.\"PAYMENT_MEDIUM_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T3 ON T.\"PROJECT_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T4 ON T.\"ACTIVITY_TYPE_ID\"=T4.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T5 ON T.\"EXPENSE_TYPE_ID\"=T5.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T6 ON T.\"ABSENCE_TYPE_ID\"=T6.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T7 ON T.\"FOLDER_ID\"=T7.\"_id\"");
            builder.append(" LEFT JOIN ENUMERATOR T8 ON T.\"WORK_PACKAGE_ID\"=T8.\"_id\"");
            builder.append(" LEFT JOIN GEO_OBJECT T9 ON T.\"LOCATION_ID\"=T9.\"_id\"");
            builder.append(" LEFT JOIN PRODUCT_SERVICE T10 ON T.\"PRODUCT_ID\"=T10.\"_id\"");
            builder.append(" LEFT JOIN GEO_OBJECT T11 ON T.\"DESTINATION_ID\"=T11.\"_id\"");
            builder.append(" LEFT JOIN CONTACT T12 ON T.\"CONTACT_ID\"=T12.\"_id\"");
            builder.append(" LEFT JOIN ZONE T13 ON T.\"ZONE_ID\"=T13.\"_id\"");
            // The tariff id is resolved against the enumerator table, like customer and project,
            // not against a separate table.
            builder.append(" LEFT JOIN ENUMERATOR T14 ON T.\"TARIFF_ID\"=T14.\"_id\"");
            builder.append(" LEFT JOIN TRIP T15 ON T.\"TRIP_ID\"=T15.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly without adding their own
            // separator.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        // Later calls return the cached string without asking the related DAOs again.
        return selectDeep;
    }
    
    /**
     * Reads one joined row: first the Item from offset 0, then each related object from a running
     * offset that moves past every block's column count in SELECT order. For example, Item has 68
     * columns, so the account block starts at 68 and the customer block starts at 68 plus the
     * account DAO's column count. The lock flag is passed only to the Item load.
     */
    protected Item loadCurrentDeep(Cursor cursor, boolean lock) {
        // Loads the Item part through the base class, which can return an instance already held
        // for that id instead of a new one.
        Item entity = loadCurrent(cursor, 0, lock);
        // Sets the first related block's start to the number of Item columns, which is 68.
        int offset = getAllColumns().length;

        AbaCliKAccount account = loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset);
        entity.setAccount(account);
        // Each step advances by the full column count of the DAO just read, whether or not the
        // LEFT JOIN matched, because an unmatched join still takes up NULL columns.
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        Enumerator customer = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setCustomer(customer);
        // Every Enumerator block has the same width, so the eight advances that follow each move
        // by the enumerator DAO's column count.
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator paymentMedium = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setPaymentMedium(paymentMedium);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator project = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setProject(project);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator activityType = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setActivityType(activityType);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator expenseType = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setExpenseType(expenseType);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator absenceType = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setAbsenceType(absenceType);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator folder = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setFolder(folder);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Enumerator workPackage = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setWorkPackage(workPackage);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        GeoObject location = loadCurrentOther(daoSession.getGeoObjectDao(), cursor, offset);
        entity.setLocation(location);
        // Both geo-object blocks advance by the same geo-object column count.
        offset += daoSession.getGeoObjectDao().getAllColumns().length;

        ProductService product = loadCurrentOther(daoSession.getProductServiceDao(), cursor, offset);
        entity.setProduct(product);
        offset += daoSession.getProductServiceDao().getAllColumns().length;

        GeoObject destination = loadCurrentOther(daoSession.getGeoObjectDao(), cursor, offset);
        entity.setDestination(destination);
        offset += daoSession.getGeoObjectDao().getAllColumns().length;

        Contact contact = loadCurrentOther(daoSession.getContactDao(), cursor, offset);
        entity.setContact(contact);
        offset += daoSession.getContactDao().getAllColumns().length;

        Zone zone = loadCurrentOther(daoSession.getZoneDao(), cursor, offset);
        entity.setZone(zone);
        offset += daoSession.getZoneDao().getAllColumns().length;

        Enumerator tariff = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setTariff(tariff);
        offset += daoSession.getEnumeratorDao().getAllColumns().length;

        Trip trip = loadCurrentOther(daoSession.getTripDao(), cursor, offset);
        // Trip is the last block, so the offset is not advanced afterwards.
        entity.setTrip(trip);

        return entity;    
    }

    /**
     * Loads one Item and all its joined objects by primary key. A null key returns null without
     * querying, and no matching row also returns null. More than one row raises
     * IllegalStateException. The cursor is closed in every case.
     */
    public Item loadDeep(Long key) {
        // Fails if the table does not have exactly one primary-key column. The WHERE clause and
        // the single-element argument array both depend on that.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's primary-key column with a placeholder, so the key is
        // bound as an argument rather than pasted into the SQL.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as text. SQLite's type affinity still compares it with the INTEGER
        // "_id" column as a number.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so the base class locks its identity scope around this single load.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Item objects. */
    public List<Item> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sizes the list to the row count up front so it does not grow during the loop.
        List<Item> list = new ArrayList<Item>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room is reserved for count
            // entries. That is why each row below is loaded with lock set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row, which must be read before advancing.
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking sits in finally, so a failure while loading a row does not leave the
                // identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Same as loadAllDeepFromCursor, but always closes the cursor afterwards, even when loading
     * throws.
     */
    protected List<Item> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Item> queryDeep(String where, String... selectionArg) {
        // The SELECT prefix ends with a space, so a where string starting with WHERE joins onto it
        // directly. An empty string returns every row with its joins.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // Hands the cursor to the closing helper, so callers never need to close it themselves.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
