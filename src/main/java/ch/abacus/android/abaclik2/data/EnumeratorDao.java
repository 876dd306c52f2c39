/*
 * Maps Enumerator objects to rows of the SQLite table ENUMERATOR for greenDAO's AbstractDao, which
 * drives inserts, updates and loads through the overrides here. createTable and dropTable manage
 * the schema. bindValues writes an entity's fields into a prepared statement by position, and
 * readEntity builds or refreshes an entity from a cursor at a given column offset, so both must
 * follow the column order set by Properties. The deep-load methods build one SELECT that joins
 * each row with its account and its parent enumerator, then split each result row into three
 * entities by column offset. Deep loading and attachEntity use the DaoSession passed to the
 * two-argument constructor.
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
 * DAO for table "ENUMERATOR".
*/
public class EnumeratorDao extends AbstractDao<Enumerator, Long> {

    /**
     * Table name used by the library; the SQL strings in this class spell ENUMERATOR out
     * literally, so a rename has to touch those strings as well.
     */
    public static final String TABLENAME = "ENUMERATOR";

    /**
     * Properties of entity Enumerator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position, which is also its cursor offset in
         * readEntity and, plus one, its parameter index in bindValues. Id is the only primary key
         * (fourth argument true) and maps to "_id". It is a Long, so it can be null before an
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Type is a primitive int, which is why its column is NOT NULL and bindValues binds it
         * with no null check.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        /**
         * The column is named INDEX, an SQL keyword, so every SQL text in this class wraps it in
         * double quotes; unquoted, the CREATE statement would not parse.
         */
        public final static Property Index = new Property(2, Integer.class, "index", false, "INDEX");
        public final static Property RemoteId = new Property(3, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property RemoteCustomId = new Property(4, String.class, "remoteCustomId", false, "REMOTE_CUSTOM_ID");
        public final static Property BarcodeId = new Property(5, String.class, "barcodeId", false, "BARCODE_ID");
        public final static Property GlobalId = new Property(6, String.class, "globalId", false, "GLOBAL_ID");
        public final static Property Label = new Property(7, String.class, "label", false, "LABEL");
        public final static Property SecondaryLabel = new Property(8, String.class, "secondaryLabel", false, "SECONDARY_LABEL");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property ResourcePrefix = new Property(10, String.class, "resourcePrefix", false, "RESOURCE_PREFIX");
        public final static Property ValueFactor = new Property(11, String.class, "valueFactor", false, "VALUE_FACTOR");
        public final static Property ValueUnitCode = new Property(12, String.class, "valueUnitCode", false, "VALUE_UNIT_CODE");
        public final static Property ValueUnitDescriptiveName = new Property(13, String.class, "valueUnitDescriptiveName", false, "VALUE_UNIT_DESCRIPTIVE_NAME");
        public final static Property Extras = new Property(14, String.class, "extras", false, "EXTRAS");
        /**
         * Primitive boolean properties, at positions 15, 16, 31, 32, 35, 36 and 37, become NOT
         * NULL INTEGER columns holding 1 or 0.
         */
        public final static Property Deleted = new Property(15, boolean.class, "deleted", false, "DELETED");
        public final static Property Readonly = new Property(16, boolean.class, "readonly", false, "READONLY");
        public final static Property AccountId = new Property(17, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ParentId = new Property(18, Long.class, "parentId", false, "PARENT_ID");
        public final static Property SubType = new Property(19, Integer.class, "subType", false, "SUB_TYPE");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, taken from
         * Date.getTime() on write and turned back into a new Date on read.
         */
        public final static Property AvailabilityStartDate = new Property(20, java.util.Date.class, "availabilityStartDate", false, "AVAILABILITY_START_DATE");
        public final static Property AvailabilityEndDate = new Property(21, java.util.Date.class, "availabilityEndDate", false, "AVAILABILITY_END_DATE");
        public final static Property ItemTypeMask = new Property(22, Long.class, "itemTypeMask", false, "ITEM_TYPE_MASK");
        public final static Property CategoryLabel = new Property(23, String.class, "categoryLabel", false, "CATEGORY_LABEL");
        public final static Property Constraints = new Property(24, String.class, "constraints", false, "CONSTRAINTS");
        public final static Property TripExpenseCategories = new Property(25, Integer.class, "tripExpenseCategories", false, "TRIP_EXPENSE_CATEGORIES");
        public final static Property CardType = new Property(26, String.class, "cardType", false, "CARD_TYPE");
        public final static Property CardNumber = new Property(27, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property Currency = new Property(28, String.class, "currency", false, "CURRENCY");
        public final static Property CardCategory = new Property(29, String.class, "cardCategory", false, "CARD_CATEGORY");
        public final static Property CardProvider = new Property(30, String.class, "cardProvider", false, "CARD_PROVIDER");
        public final static Property CardPrivate = new Property(31, boolean.class, "cardPrivate", false, "CARD_PRIVATE");
        public final static Property CardMain = new Property(32, boolean.class, "cardMain", false, "CARD_MAIN");
        public final static Property CardOwner = new Property(33, String.class, "cardOwner", false, "CARD_OWNER");
        public final static Property CardOwnerCompany = new Property(34, String.class, "cardOwnerCompany", false, "CARD_OWNER_COMPANY");
        public final static Property IsActive = new Property(35, boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property IsBillable = new Property(36, boolean.class, "isBillable", false, "IS_BILLABLE");
        public final static Property IsTag = new Property(37, boolean.class, "isTag", false, "IS_TAG");
    }

    /**
     * Stays null when the one-argument constructor is used; getSelectDeep, loadCurrentDeep and
     * attachEntity read it without a null check.
     */
    private DaoSession daoSession;

    /**
     * Caches the deep SELECT prefix. getSelectDeep builds it on first use and reuses it
     * afterwards.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so any deep load made through an instance built this way fails with
     * a NullPointerException in getSelectDeep.
     */
    public EnumeratorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session, beside the one given to the superclass, so the
     * deep-load code and attachEntity can reach the session's other DAOs.
     */
    public EnumeratorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the "IF NOT EXISTS " prefix goes on the table and on all six
        // index statements, so calling this on an existing schema does nothing. With false, it
        // throws at the first object that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order and types here must match Properties and the positions used in bindValues
        // and readEntity. "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when
        // the bound id is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ENUMERATOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"INDEX\" INTEGER," + // 2: index
                "\"REMOTE_ID\" TEXT," + // 3: remoteId
                "\"REMOTE_CUSTOM_ID\" TEXT," + // 4: remoteCustomId
                "\"BARCODE_ID\" TEXT," + // 5: barcodeId
                "\"GLOBAL_ID\" TEXT," + // 6: globalId
                "\"LABEL\" TEXT," + // 7: label
                "\"SECONDARY_LABEL\" TEXT," + // 8: secondaryLabel
                "\"DESCRIPTION\" TEXT," + // 9: description
                "\"RESOURCE_PREFIX\" TEXT," + // 10: resourcePrefix
                "\"VALUE_FACTOR\" TEXT," + // 11: valueFactor
                "\"VALUE_UNIT_CODE\" TEXT," + // 12: valueUnitCode
                "\"VALUE_UNIT_DESCRIPTIVE_NAME\" TEXT," + // 13: valueUnitDescriptiveName
                "\"EXTRAS\" TEXT," + // 14: extras
                "\"DELETED\" INTEGER NOT NULL ," + // 15: deleted
                "\"READONLY\" INTEGER NOT NULL ," + // 16: readonly
                "\"ACCOUNT_ID\" INTEGER," + // 17: accountId
                "\"PARENT_ID\" INTEGER," + // 18: parentId
                "\"SUB_TYPE\" INTEGER," + // 19: subType
                "\"AVAILABILITY_START_DATE\" INTEGER," + // 20: availabilityStartDate
                "\"AVAILABILITY_END_DATE\" INTEGER," + // 21: availabilityEndDate
                "\"ITEM_TYPE_MASK\" INTEGER," + // 22: itemTypeMask
                "\"CATEGORY_LABEL\" TEXT," + // 23: categoryLabel
                "\"CONSTRAINTS\" TEXT," + // 24: constraints
                "\"TRIP_EXPENSE_CATEGORIES\" INTEGER," + // 25: tripExpenseCategories
                "\"CARD_TYPE\" TEXT," + // 26: cardType
                "\"CARD_NUMBER\" TEXT," + // 27: cardNumber
                "\"CURRENCY\" TEXT," + // 28: currency
                "\"CARD_CATEGORY\" TEXT," + // 29: cardCategory
                "\"CARD_PROVIDER\" TEXT," + // 30: cardProvider
                "\"CARD_PRIVATE\" INTEGER NOT NULL ," + // 31: cardPrivate
                "\"CARD_MAIN\" INTEGER NOT NULL ," + // 32: cardMain
                "\"CARD_OWNER\" TEXT," + // 33: cardOwner
                "\"CARD_OWNER_COMPANY\" TEXT," + // 34: cardOwnerCompany
                "\"IS_ACTIVE\" INTEGER NOT NULL ," + // 35: isActive
                "\"IS_BILLABLE\" INTEGER NOT NULL ," + // 36: isBillable
                "\"IS_TAG\" INTEGER NOT NULL );"); // 37: isTag
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID_TYPE_REMOTE_ID" +
                " ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\",\"TYPE\",\"REMOTE_ID\");");
        // Enforces one row per ACCOUNT_ID, TYPE and BARCODE_ID. In SQLite, NULLs count as distinct
        // in a unique index, so rows whose barcode or account is NULL never clash here; the same
        // holds for the REMOTE_ID index above.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID_TYPE_BARCODE_ID" +
                " ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\",\"TYPE\",\"BARCODE_ID\");");
        // GLOBAL_ID must be unique across the whole table, whatever the account. A second insert
        // with the same non-null value fails with a constraint error, while any number of NULLs
        // are allowed.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ENUMERATOR_GLOBAL_ID" +
                " ON \"ENUMERATOR\"" +
                " (\"GLOBAL_ID\");");
        // Plain, non-unique indexes that speed up filtering by ACCOUNT_ID, REMOTE_ID and TYPE
        // alone.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_ACCOUNT_ID" +
                " ON \"ENUMERATOR\"" +
                " (\"ACCOUNT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_REMOTE_ID" +
                " ON \"ENUMERATOR\"" +
                " (\"REMOTE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ENUMERATOR_TYPE" +
                " ON \"ENUMERATOR\"" +
                " (\"TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws; with true, it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENUMERATOR\"";
        db.execSQL(sql);
    }

    /**
     * Writes every field of the entity into the library's statement wrapper. Parameter n receives
     * the property at position n - 1, for example Extras at position 14 goes to parameter 15. A
     * null object field is simply not bound, so its column receives NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Enumerator entity) {
        // The statement is reused across entities, so bindings from the previous entity must be
        // cleared first. Without this, a null field here would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which lets SQLite assign a new row id on
            // insert; updateKeyAfterInsert then copies that id back into the entity.
            stmt.bindLong(1, id);
        }
        // Always bound, because type is a primitive int and its column is NOT NULL.
        stmt.bindLong(2, entity.getType());
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(3, index);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(4, remoteId);
        }
 
        String remoteCustomId = entity.getRemoteCustomId();
        if (remoteCustomId != null) {
            stmt.bindString(5, remoteCustomId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(6, barcodeId);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(7, globalId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String secondaryLabel = entity.getSecondaryLabel();
        if (secondaryLabel != null) {
            stmt.bindString(9, secondaryLabel);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
 
        String resourcePrefix = entity.getResourcePrefix();
        if (resourcePrefix != null) {
            stmt.bindString(11, resourcePrefix);
        }
 
        String valueFactor = entity.getValueFactor();
        if (valueFactor != null) {
            stmt.bindString(12, valueFactor);
        }
 
        String valueUnitCode = entity.getValueUnitCode();
        if (valueUnitCode != null) {
            stmt.bindString(13, valueUnitCode);
        }
 
        String valueUnitDescriptiveName = entity.getValueUnitDescriptiveName();
        if (valueUnitDescriptiveName != null) {
            stmt.bindString(14, valueUnitDescriptiveName);
        }
 
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(15, extras);
        }
        // Booleans are written as 1 or 0 and read back in readEntity as nonzero or zero.
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(17, entity.getReadonly() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(18, accountId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(19, parentId);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(20, subType);
        }
 
        java.util.Date availabilityStartDate = entity.getAvailabilityStartDate();
        if (availabilityStartDate != null) {
            // Stored as epoch milliseconds. For example, the instant 1970-01-01T00:00:01Z binds as
            // 1000.
            stmt.bindLong(21, availabilityStartDate.getTime());
        }
 
        java.util.Date availabilityEndDate = entity.getAvailabilityEndDate();
        if (availabilityEndDate != null) {
            stmt.bindLong(22, availabilityEndDate.getTime());
        }
 
        Long itemTypeMask = entity.getItemTypeMask();
        if (itemTypeMask != null) {
            stmt.bindLong(23, itemTypeMask);
        }
 
        String categoryLabel = entity.getCategoryLabel();
        if (categoryLabel != null) {
            stmt.bindString(24, categoryLabel);
        }
 
        String constraints = entity.getConstraints();
        if (constraints != null) {
            stmt.bindString(25, constraints);
        }
 
        Integer tripExpenseCategories = entity.getTripExpenseCategories();
        if (tripExpenseCategories != null) {
            stmt.bindLong(26, tripExpenseCategories);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(27, cardType);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(28, cardNumber);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(29, currency);
        }
 
        String cardCategory = entity.getCardCategory();
        if (cardCategory != null) {
            stmt.bindString(30, cardCategory);
        }
 
        String cardProvider = entity.getCardProvider();
        if (cardProvider != null) {
            stmt.bindString(31, cardProvider);
        }
        stmt.bindLong(32, entity.getCardPrivate() ? 1L: 0L);
        stmt.bindLong(33, entity.getCardMain() ? 1L: 0L);
 
        String cardOwner = entity.getCardOwner();
        if (cardOwner != null) {
            stmt.bindString(34, cardOwner);
        }
 
        String cardOwnerCompany = entity.getCardOwnerCompany();
        if (cardOwnerCompany != null) {
            stmt.bindString(35, cardOwnerCompany);
        }
        stmt.bindLong(36, entity.getIsActive() ? 1L: 0L);
        stmt.bindLong(37, entity.getIsBillable() ? 1L: 0L);
        // Parameter 38 is the last one, matching the 38 columns from position 0 to 37. A new
        // column needs a new parameter here, in the SQLiteStatement overload, in both readEntity
        // methods and in createTable.
        stmt.bindLong(38, entity.getIsTag() ? 1L: 0L);
    }

    /**
     * Same mapping as the DatabaseStatement overload, written against Android's SQLiteStatement.
     * The two must stay identical in parameter order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Enumerator entity) {
        // Cleared for the same reason as in the other overload: reused statements would otherwise
        // carry values over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(3, index);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(4, remoteId);
        }
 
        String remoteCustomId = entity.getRemoteCustomId();
        if (remoteCustomId != null) {
            stmt.bindString(5, remoteCustomId);
        }
 
        String barcodeId = entity.getBarcodeId();
        if (barcodeId != null) {
            stmt.bindString(6, barcodeId);
        }
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(7, globalId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
 
        String secondaryLabel = entity.getSecondaryLabel();
        if (secondaryLabel != null) {
            stmt.bindString(9, secondaryLabel);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
 
        String resourcePrefix = entity.getResourcePrefix();
        if (resourcePrefix != null) {
            stmt.bindString(11, resourcePrefix);
        }
 
        String valueFactor = entity.getValueFactor();
        if (valueFactor != null) {
            stmt.bindString(12, valueFactor);
        }
 
        String valueUnitCode = entity.getValueUnitCode();
        if (valueUnitCode != null) {
            stmt.bindString(13, valueUnitCode);
        }
 
        String valueUnitDescriptiveName = entity.getValueUnitDescriptiveName();
        if (valueUnitDescriptiveName != null) {
            stmt.bindString(14, valueUnitDescriptiveName);
        }
 
        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(15, extras);
        }
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(17, entity.getReadonly() ? 1L: 0L);
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(18, accountId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(19, parentId);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            stmt.bindLong(20, subType);
        }
 
        java.util.Date availabilityStartDate = entity.getAvailabilityStartDate();
        if (availabilityStartDate != null) {
            stmt.bindLong(21, availabilityStartDate.getTime());
        }
 
        java.util.Date availabilityEndDate = entity.getAvailabilityEndDate();
        if (availabilityEndDate != null) {
            stmt.bindLong(22, availabilityEndDate.getTime());
        }
 
        Long itemTypeMask = entity.getItemTypeMask();
        if (itemTypeMask != null) {
            stmt.bindLong(23, itemTypeMask);
        }
 
        String categoryLabel = entity.getCategoryLabel();
        if (categoryLabel != null) {
            stmt.bindString(24, categoryLabel);
        }
 
        String constraints = entity.getConstraints();
        if (constraints != null) {
            stmt.bindString(25, constraints);
        }
 
        Integer tripExpenseCategories = entity.getTripExpenseCategories();
        if (tripExpenseCategories != null) {
            stmt.bindLong(26, tripExpenseCategories);
        }
 
        String cardType = entity.getCardType();
        if (cardType != null) {
            stmt.bindString(27, cardType);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(28, cardNumber);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(29, currency);
        }
 
        String cardCategory = entity.getCardCategory();
        if (cardCategory != null) {
            stmt.bindString(30, cardCategory);
        }
 
        String cardProvider = entity.getCardProvider();
        if (cardProvider != null) {
            stmt.bindString(31, cardProvider);
        }
        stmt.bindLong(32, entity.getCardPrivate() ? 1L: 0L);
        stmt.bindLong(33, entity.getCardMain() ? 1L: 0L);
 
        String cardOwner = entity.getCardOwner();
        if (cardOwner != null) {
            stmt.bindString(34, cardOwner);
        }
 
        String cardOwnerCompany = entity.getCardOwnerCompany();
        if (cardOwnerCompany != null) {
            stmt.bindString(35, cardOwnerCompany);
        }
        stmt.bindLong(36, entity.getIsActive() ? 1L: 0L);
        stmt.bindLong(37, entity.getIsBillable() ? 1L: 0L);
        stmt.bindLong(38, entity.getIsTag() ? 1L: 0L);
    }

    /**
     * After the library registers the entity, the session is handed to it. With the one-argument
     * constructor this hands over null.
     */
    @Override
    protected final void attachEntity(Enumerator entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the "_id" column at the start of the entity's block, read as null when the
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Enumerator readEntity(Cursor cursor, int offset) {
        // Reads the entity's block of 38 columns starting at offset, in Properties order, and
        // passes them to the Enumerator constructor in that same order. Nullable columns become
        // null. Boolean columns use getShort(...) != 0, so any nonzero value reads as true. Date
        // columns are wrapped in new Date objects. The offset lets a joined row be read, for
        // example a parent enumerator that starts after the main row's and the account's columns.
        Enumerator entity = new Enumerator( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // index
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remoteId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remoteCustomId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // barcodeId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // globalId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // label
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // secondaryLabel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // description
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resourcePrefix
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // valueFactor
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // valueUnitCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // valueUnitDescriptiveName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extras
            cursor.getShort(offset + 15) != 0, // deleted
            cursor.getShort(offset + 16) != 0, // readonly
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // accountId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // parentId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // subType
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // availabilityStartDate
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // availabilityEndDate
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // itemTypeMask
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // categoryLabel
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // constraints
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // tripExpenseCategories
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // cardType
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // cardNumber
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // currency
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // cardCategory
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // cardProvider
            cursor.getShort(offset + 31) != 0, // cardPrivate
            cursor.getShort(offset + 32) != 0, // cardMain
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // cardOwner
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // cardOwnerCompany
            cursor.getShort(offset + 35) != 0, // isActive
            cursor.getShort(offset + 36) != 0, // isBillable
            cursor.getShort(offset + 37) != 0 // isTag
        );
        // A new instance is returned on every call; any identity-scope caching happens in the
        // library code that calls this.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Enumerator entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, including setting fields
        // to null where columns are NULL, so no stale values survive a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRemoteId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemoteCustomId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBarcodeId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGlobalId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecondaryLabel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResourcePrefix(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setValueFactor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setValueUnitCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setValueUnitDescriptiveName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtras(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Boolean columns are read with the same nonzero test as in the constructor-based
        // readEntity.
        entity.setDeleted(cursor.getShort(offset + 15) != 0);
        entity.setReadonly(cursor.getShort(offset + 16) != 0);
        entity.setAccountId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setParentId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSubType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // NULL gives a null Date; otherwise the stored milliseconds are turned back into a new
        // Date.
        entity.setAvailabilityStartDate(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setAvailabilityEndDate(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setItemTypeMask(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setCategoryLabel(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setConstraints(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTripExpenseCategories(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setCardType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCardNumber(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCurrency(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCardCategory(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCardProvider(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setCardPrivate(cursor.getShort(offset + 31) != 0);
        entity.setCardMain(cursor.getShort(offset + 32) != 0);
        entity.setCardOwner(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setCardOwnerCompany(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setIsActive(cursor.getShort(offset + 35) != 0);
        entity.setIsBillable(cursor.getShort(offset + 36) != 0);
        entity.setIsTag(cursor.getShort(offset + 37) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Enumerator entity, long rowId) {
        // Because "_id" is an INTEGER PRIMARY KEY, it is the SQLite rowid, so the rowid returned
        // by the insert is the new primary key and is stored into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Enumerator entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the library run update calls for this entity type.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Enumerator entity) {
        // Expects a non-null entity, unlike getKey. An entity counts as keyed once its id is set,
        // either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }
    
    /**
     * Returns the cached SELECT prefix used by loadDeep and queryDeep, building it on the first
     * call.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks are listed as T (this table), then T0 (account), then T1 (parent).
            // loadCurrentDeep reads them at offsets in exactly this order, so reordering here
            // breaks that method.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Needs a non-null daoSession. The account block takes its column list from the
            // session's AbaCliKAccountDao.
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            // The parent is another ENUMERATOR row, so its columns come from the session's
            // EnumeratorDao under alias T1.
            SqlUtils.appendColumns(builder, "T1", daoSession.getEnumeratorDao().getAllColumns());
            builder.append(" FROM ENUMERATOR T");
            // LEFT JOIN keeps rows that have no account or whose ACCOUNT_ID matches nothing; the
            // T0 columns then come back NULL.
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            // Self-join on PARENT_ID. Rows with no parent still appear, and their T1 columns are
            // NULL.
            builder.append(" LEFT JOIN ENUMERATOR T1 ON T.\"PARENT_ID\"=T1.\"_id\"");
            // The trailing space lets callers append "WHERE ..." or their own clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Splits one joined row into the main entity, its account and its parent. For example, with
     * the 38 columns of T, the account block starts at offset 38, and the parent block starts at
     * 38 plus the account DAO's column count.
     */
    protected Enumerator loadCurrentDeep(Cursor cursor, boolean lock) {
        // The lock flag tells loadCurrent whether to lock the identity scope itself. It is false
        // when the caller already holds the lock.
        Enumerator entity = loadCurrent(cursor, 0, lock);
        // Moves past this entity's 38 columns to reach the account block.
        int offset = getAllColumns().length;

        AbaCliKAccount account = loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset);
        entity.setAccount(account);
        // Moves past the account columns so the parent block is read from the right place.
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        // The parent is read with the session's EnumeratorDao, so it uses the same readEntity
        // mapping at the shifted offset.
        Enumerator parent = loadCurrentOther(daoSession.getEnumeratorDao(), cursor, offset);
        entity.setParent(parent);

        return entity;    
    }

    /**
     * Loads one entity by primary key, together with its account and parent, in a single query.
     */
    public Enumerator loadDeep(Long key) {
        // Deep loading by key only works with a single-column primary key, as the WHERE clause
        // below matches one column.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        // Copies the cached prefix, so appending the WHERE clause does not change selectDeep.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces a condition on T's "_id" with a ? placeholder, which the key fills in.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the key is passed as its decimal text. For example,
        // key 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        // The cursor is closed in the finally block on every path, including the early null return
        // and the exception.
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No matching row gives null.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row for a primary-key query is treated as an error, and the
                // message reports the row count.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true because no outer identity-scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs whether the method returns null, returns an entity or throws.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Enumerator objects. */
    public List<Enumerator> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the list and the identity-scope reservation up front.
        int count = cursor.getCount();
        List<Enumerator> list = new ArrayList<Enumerator>(count);
        
        // An empty cursor returns an empty list without taking the lock. The cursor is not closed
        // here; loadDeepAllAndCloseCursor or the caller closes it.
        if (cursor.moveToFirst()) {
            // The identity scope may be absent; when it is null, no locking or reservation
            // happens.
            if (identityScope != null) {
                // One lock covers the whole loop, so each loadCurrentDeep call passes false
                // instead of locking row by row.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                // do-while because moveToFirst has already placed the cursor on the first row.
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so a failure while reading a row cannot leave the identity
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // One Enumerator per cursor row, in cursor order, each with its account and parent set.
        return list;
    }
    
    /**
     * Wraps loadAllDeepFromCursor and always closes the cursor afterwards, even if reading throws.
     */
    protected List<Enumerator> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Enumerator> queryDeep(String where, String... selectionArg) {
        // The where text is appended as-is after the deep SELECT prefix. It must start with its
        // own keyword, such as WHERE or ORDER BY, and refer to the aliases T, T0 and T1. For
        // example, queryDeep("WHERE T.\"TYPE\" = ?", "3") loads all rows of type 3 with their
        // accounts and parents.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
