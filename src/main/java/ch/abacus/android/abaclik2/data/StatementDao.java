/*
 * Maps Statement entities to and from rows of the STATEMENT SQLite table through greenDAO's
 * AbstractDao. Writes go through bindValues, which fills 47 positional parameters in column order.
 * Reads go through readEntity, which pulls the same 47 columns from a cursor starting at an
 * offset, so the Properties ordinals, the CREATE TABLE column order, the bind indexes and the
 * cursor offsets must all stay aligned. Deep loading joins the account and item tables in one
 * cached SELECT and splits each result row back into a Statement plus its related objects by
 * column counts. Deep loads and attachEntity rely on the DaoSession passed to the second
 * constructor.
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
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The generic arguments fix the entity as Statement and the key as Long, matching the nullable
 * INTEGER "_id" column that readKey, getKey and updateKeyAfterInsert all work with.
 */
public class StatementDao extends AbstractDao<Statement, Long> {

    /**
     * The SQL in createTable, dropTable and getSelectDeep spells this table name out again in its
     * own strings, so a rename has to touch all of them as well.
     */
    public static final String TABLENAME = "STATEMENT";

    /**
     * Properties of entity Statement.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal: the zero-based cursor column used by
         * readEntity, and one less than the bind index used by bindValues. Id is the only property
         * flagged as primary key (the true argument), and it maps to the "_id" column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * AccountId and ItemId (ordinal 3) hold the ids that getSelectDeep joins on: ACCOUNT_ID
         * against the account table's _id, and ITEM_ID against the item table's _id.
         */
        public static final Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public static final Property RemoteId = new Property(2, String.class, "remoteId", false, "REMOTE_ID");
        public static final Property ItemId = new Property(3, Long.class, "itemId", false, "ITEM_ID");
        public static final Property InstituteId = new Property(4, String.class, "instituteId", false, "INSTITUTE_ID");
        public static final Property InstituteType = new Property(5, String.class, "instituteType", false, "INSTITUTE_TYPE");
        public static final Property Date = new Property(6, String.class, "date", false, "DATE");
        /**
         * Float properties such as AmountValue live in REAL columns. On write the float is widened
         * to double, and on read it is narrowed back to float, so 12.5f round-trips exactly, while
         * 0.1f is stored as the double nearest that float.
         */
        public static final Property AmountValue = new Property(7, Float.class, "amountValue", false, "AMOUNT_VALUE");
        public static final Property AmountCurrency = new Property(8, String.class, "amountCurrency", false, "AMOUNT_CURRENCY");
        public static final Property StatementType = new Property(9, String.class, "statementType", false, "STATEMENT_TYPE");
        public static final Property BookingType = new Property(10, String.class, "bookingType", false, "BOOKING_TYPE");
        public static final Property State = new Property(11, String.class, "state", false, "STATE");
        public static final Property Description = new Property(12, String.class, "description", false, "DESCRIPTION");
        public static final Property MerchantId = new Property(13, String.class, "merchantId", false, "MERCHANT_ID");
        public static final Property MerchantCategory = new Property(14, String.class, "merchantCategory", false, "MERCHANT_CATEGORY");
        public static final Property MerchantCategoryCode = new Property(15, String.class, "merchantCategoryCode", false, "MERCHANT_CATEGORY_CODE");
        public static final Property MerchantFirstLine = new Property(16, String.class, "merchantFirstLine", false, "MERCHANT_FIRST_LINE");
        public static final Property MerchantCity = new Property(17, String.class, "merchantCity", false, "MERCHANT_CITY");
        public static final Property MerchantCountry = new Property(18, String.class, "merchantCountry", false, "MERCHANT_COUNTRY");
        public static final Property MerchantName = new Property(19, String.class, "merchantName", false, "MERCHANT_NAME");
        public static final Property MerchantPostCode = new Property(20, String.class, "merchantPostCode", false, "MERCHANT_POST_CODE");
        public static final Property MerchantState = new Property(21, String.class, "merchantState", false, "MERCHANT_STATE");
        public static final Property MerchantUser = new Property(22, String.class, "merchantUser", false, "MERCHANT_USER");
        /**
         * Unlike the amount fields, MerchantLocationLan and MerchantLocationLon are Double, so
         * they pass through bindDouble and getDouble without narrowing.
         */
        public static final Property MerchantLocationLan = new Property(23, Double.class, "merchantLocationLan", false, "MERCHANT_LOCATION_LAN");
        public static final Property MerchantLocationLon = new Property(24, Double.class, "merchantLocationLon", false, "MERCHANT_LOCATION_LON");
        public static final Property CreditCardNumber = new Property(25, String.class, "creditCardNumber", false, "CREDIT_CARD_NUMBER");
        public static final Property CreditCardFirstName = new Property(26, String.class, "creditCardFirstName", false, "CREDIT_CARD_FIRST_NAME");
        public static final Property CreditCardLastName = new Property(27, String.class, "creditCardLastName", false, "CREDIT_CARD_LAST_NAME");
        public static final Property CreditCardPhone = new Property(28, String.class, "creditCardPhone", false, "CREDIT_CARD_PHONE");
        public static final Property CreditCardType = new Property(29, String.class, "creditCardType", false, "CREDIT_CARD_TYPE");
        public static final Property CreditCardBrand = new Property(30, String.class, "creditCardBrand", false, "CREDIT_CARD_BRAND");
        public static final Property ExchangeFromAmountValue = new Property(31, Double.class, "exchangeFromAmountValue", false, "EXCHANGE_FROM_AMOUNT_VALUE");
        public static final Property ExchangeFromAmountCurrency = new Property(32, String.class, "exchangeFromAmountCurrency", false, "EXCHANGE_FROM_AMOUNT_CURRENCY");
        public static final Property ExchangeToAmountValue = new Property(33, Double.class, "exchangeToAmountValue", false, "EXCHANGE_TO_AMOUNT_VALUE");
        public static final Property ExchangeToAmountCurrency = new Property(34, String.class, "exchangeToAmountCurrency", false, "EXCHANGE_TO_AMOUNT_CURRENCY");
        public static final Property ExchangeRate = new Property(35, Double.class, "exchangeRate", false, "EXCHANGE_RATE");
        public static final Property Category = new Property(36, String.class, "category", false, "CATEGORY");
        public static final Property CategoryCode = new Property(37, String.class, "categoryCode", false, "CATEGORY_CODE");
        public static final Property PaymentReference = new Property(38, String.class, "paymentReference", false, "PAYMENT_REFERENCE");
        public static final Property FeeValue = new Property(39, Float.class, "feeValue", false, "FEE_VALUE");
        public static final Property FeeCurrency = new Property(40, String.class, "feeCurrency", false, "FEE_CURRENCY");
        public static final Property TipValue = new Property(41, Float.class, "tipValue", false, "TIP_VALUE");
        public static final Property TipCurrency = new Property(42, String.class, "tipCurrency", false, "TIP_CURRENCY");
        /**
         * PayoutId is the only Integer property; it is written with bindLong (widening int to
         * long) and read back with getInt.
         */
        public static final Property PayoutId = new Property(43, Integer.class, "payoutId", false, "PAYOUT_ID");
        public static final Property PayoutDate = new Property(44, String.class, "payoutDate", false, "PAYOUT_DATE");
        public static final Property PayoutAmount = new Property(45, Float.class, "payoutAmount", false, "PAYOUT_AMOUNT");
        /**
         * Source has the highest ordinal, 46, so the table has 47 columns in all, and bindValues
         * uses parameter indexes 1 through 47.
         */
        public static final Property Source = new Property(46, String.class, "source", false, "SOURCE");
    }

    /**
     * Query behind _queryItem_Statements. It stays null until first use, is then shared by all
     * callers, and each thread works on its own instance obtained through forCurrentThread.
     */
    private Query<Statement> item_StatementsQuery;
    /**
     * SQL prefix for deep loads, built on the first call to getSelectDeep and reused afterwards.
     */
    private String selectDeep;
    /**
     * Used to reach the related DAOs and to hand to attached entities. It stays null when the
     * single-argument constructor is used, in which case getSelectDeep and loadCurrentDeep would
     * throw NullPointerException.
     */
    private DaoSession daoSession;

    /**
     * Builds the DAO without a session; plain reads and writes work, but the deep-load methods do
     * not.
     */
    public StatementDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to AbstractDao and also keeps it here, because the deep-load code and
     * attachEntity need the concrete DaoSession type to look up the related DAOs.
     */
    public StatementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals, since bindValues and
        // readEntity address columns by position. Because _id is INTEGER PRIMARY KEY, SQLite
        // assigns the key when an insert leaves parameter 1 as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STATEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"REMOTE_ID\" TEXT," + // 2: remoteId
                "\"ITEM_ID\" INTEGER," + // 3: itemId
                "\"INSTITUTE_ID\" TEXT," + // 4: instituteId
                "\"INSTITUTE_TYPE\" TEXT," + // 5: instituteType
                "\"DATE\" TEXT," + // 6: date
                "\"AMOUNT_VALUE\" REAL," + // 7: amountValue
                "\"AMOUNT_CURRENCY\" TEXT," + // 8: amountCurrency
                "\"STATEMENT_TYPE\" TEXT," + // 9: statementType
                "\"BOOKING_TYPE\" TEXT," + // 10: bookingType
                "\"STATE\" TEXT," + // 11: state
                "\"DESCRIPTION\" TEXT," + // 12: description
                "\"MERCHANT_ID\" TEXT," + // 13: merchantId
                "\"MERCHANT_CATEGORY\" TEXT," + // 14: merchantCategory
                "\"MERCHANT_CATEGORY_CODE\" TEXT," + // 15: merchantCategoryCode
                "\"MERCHANT_FIRST_LINE\" TEXT," + // 16: merchantFirstLine
                "\"MERCHANT_CITY\" TEXT," + // 17: merchantCity
                "\"MERCHANT_COUNTRY\" TEXT," + // 18: merchantCountry
                "\"MERCHANT_NAME\" TEXT," + // 19: merchantName
                "\"MERCHANT_POST_CODE\" TEXT," + // 20: merchantPostCode
                "\"MERCHANT_STATE\" TEXT," + // 21: merchantState
                "\"MERCHANT_USER\" TEXT," + // 22: merchantUser
                "\"MERCHANT_LOCATION_LAN\" REAL," + // 23: merchantLocationLan
                "\"MERCHANT_LOCATION_LON\" REAL," + // 24: merchantLocationLon
                "\"CREDIT_CARD_NUMBER\" TEXT," + // 25: creditCardNumber
                "\"CREDIT_CARD_FIRST_NAME\" TEXT," + // 26: creditCardFirstName
                "\"CREDIT_CARD_LAST_NAME\" TEXT," + // 27: creditCardLastName
                "\"CREDIT_CARD_PHONE\" TEXT," + // 28: creditCardPhone
                "\"CREDIT_CARD_TYPE\" TEXT," + // 29: creditCardType
                "\"CREDIT_CARD_BRAND\" TEXT," + // 30: creditCardBrand
                "\"EXCHANGE_FROM_AMOUNT_VALUE\" REAL," + // 31: exchangeFromAmountValue
                "\"EXCHANGE_FROM_AMOUNT_CURRENCY\" TEXT," + // 32: exchangeFromAmountCurrency
                "\"EXCHANGE_TO_AMOUNT_VALUE\" REAL," + // 33: exchangeToAmountValue
                "\"EXCHANGE_TO_AMOUNT_CURRENCY\" TEXT," + // 34: exchangeToAmountCurrency
                "\"EXCHANGE_RATE\" REAL," + // 35: exchangeRate
                "\"CATEGORY\" TEXT," + // 36: category
                "\"CATEGORY_CODE\" TEXT," + // 37: categoryCode
                "\"PAYMENT_REFERENCE\" TEXT," + // 38: paymentReference
                "\"FEE_VALUE\" REAL," + // 39: feeValue
                "\"FEE_CURRENCY\" TEXT," + // 40: feeCurrency
                "\"TIP_VALUE\" REAL," + // 41: tipValue
                "\"TIP_CURRENCY\" TEXT," + // 42: tipCurrency
                "\"PAYOUT_ID\" INTEGER," + // 43: payoutId
                "\"PAYOUT_DATE\" TEXT," + // 44: payoutDate
                "\"PAYOUT_AMOUNT\" REAL," + // 45: payoutAmount
                "\"SOURCE\" TEXT);"); // 46: source
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that was never created does not fail;
        // without it SQLite raises an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATEMENT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a reused insert or update statement from the entity, with parameter i holding the
     * property whose ordinal is i - 1. For example, source (ordinal 46) goes to index 47.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Statement entity) {
        // Statements are reused across entities, so the old bindings are cleared first. Every
        // parameter skipped below by a null check is then NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which makes SQLite generate the row id on insert;
        // updateKeyAfterInsert then copies that id back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long accountId = entity.getAccountId();
        // accountId and itemId are bound as plain integers; nothing here checks that a matching
        // account or item row exists.
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }

        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }

        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(4, itemId);
        }

        String instituteId = entity.getInstituteId();
        if (instituteId != null) {
            stmt.bindString(5, instituteId);
        }

        String instituteType = entity.getInstituteType();
        if (instituteType != null) {
            stmt.bindString(6, instituteType);
        }

        String date = entity.getDate();
        // The date is whatever string the entity holds; the column is TEXT, so no parsing or
        // formatting happens here.
        if (date != null) {
            stmt.bindString(7, date);
        }

        Float amountValue = entity.getAmountValue();
        // The Float is unboxed and widened to double for bindDouble, so a value of 12.5f binds as
        // 12.5.
        if (amountValue != null) {
            stmt.bindDouble(8, amountValue);
        }

        String amountCurrency = entity.getAmountCurrency();
        if (amountCurrency != null) {
            stmt.bindString(9, amountCurrency);
        }

        String statementType = entity.getStatementType();
        if (statementType != null) {
            stmt.bindString(10, statementType);
        }

        String bookingType = entity.getBookingType();
        if (bookingType != null) {
            stmt.bindString(11, bookingType);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }

        String merchantId = entity.getMerchantId();
        if (merchantId != null) {
            stmt.bindString(14, merchantId);
        }

        String merchantCategory = entity.getMerchantCategory();
        if (merchantCategory != null) {
            stmt.bindString(15, merchantCategory);
        }

        String merchantCategoryCode = entity.getMerchantCategoryCode();
        if (merchantCategoryCode != null) {
            stmt.bindString(16, merchantCategoryCode);
        }

        String merchantFirstLine = entity.getMerchantFirstLine();
        if (merchantFirstLine != null) {
            stmt.bindString(17, merchantFirstLine);
        }

        String merchantCity = entity.getMerchantCity();
        if (merchantCity != null) {
            stmt.bindString(18, merchantCity);
        }

        String merchantCountry = entity.getMerchantCountry();
        if (merchantCountry != null) {
            stmt.bindString(19, merchantCountry);
        }

        String merchantName = entity.getMerchantName();
        if (merchantName != null) {
            stmt.bindString(20, merchantName);
        }

        String merchantPostCode = entity.getMerchantPostCode();
        if (merchantPostCode != null) {
            stmt.bindString(21, merchantPostCode);
        }

        String merchantState = entity.getMerchantState();
        if (merchantState != null) {
            stmt.bindString(22, merchantState);
        }

        String merchantUser = entity.getMerchantUser();
        if (merchantUser != null) {
            stmt.bindString(23, merchantUser);
        }

        Double merchantLocationLan = entity.getMerchantLocationLan();
        if (merchantLocationLan != null) {
            // The coordinates are already Double, so they are bound without any conversion.
            stmt.bindDouble(24, merchantLocationLan);
        }

        Double merchantLocationLon = entity.getMerchantLocationLon();
        if (merchantLocationLon != null) {
            stmt.bindDouble(25, merchantLocationLon);
        }

        String creditCardNumber = entity.getCreditCardNumber();
        if (creditCardNumber != null) {
            stmt.bindString(26, creditCardNumber);
        }

        String creditCardFirstName = entity.getCreditCardFirstName();
        if (creditCardFirstName != null) {
            stmt.bindString(27, creditCardFirstName);
        }

        String creditCardLastName = entity.getCreditCardLastName();
        if (creditCardLastName != null) {
            stmt.bindString(28, creditCardLastName);
        }

        String creditCardPhone = entity.getCreditCardPhone();
        if (creditCardPhone != null) {
            stmt.bindString(29, creditCardPhone);
        }

        String creditCardType = entity.getCreditCardType();
        if (creditCardType != null) {
            stmt.bindString(30, creditCardType);
        }

        String creditCardBrand = entity.getCreditCardBrand();
        if (creditCardBrand != null) {
            stmt.bindString(31, creditCardBrand);
        }

        Double exchangeFromAmountValue = entity.getExchangeFromAmountValue();
        // The exchange amounts and the exchange rate are Double and pass through unchanged, unlike
        // the Float amount, fee, tip and payout values.
        if (exchangeFromAmountValue != null) {
            stmt.bindDouble(32, exchangeFromAmountValue);
        }

        String exchangeFromAmountCurrency = entity.getExchangeFromAmountCurrency();
        if (exchangeFromAmountCurrency != null) {
            stmt.bindString(33, exchangeFromAmountCurrency);
        }

        Double exchangeToAmountValue = entity.getExchangeToAmountValue();
        if (exchangeToAmountValue != null) {
            stmt.bindDouble(34, exchangeToAmountValue);
        }

        String exchangeToAmountCurrency = entity.getExchangeToAmountCurrency();
        if (exchangeToAmountCurrency != null) {
            stmt.bindString(35, exchangeToAmountCurrency);
        }

        Double exchangeRate = entity.getExchangeRate();
        if (exchangeRate != null) {
            stmt.bindDouble(36, exchangeRate);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(37, category);
        }

        String categoryCode = entity.getCategoryCode();
        if (categoryCode != null) {
            stmt.bindString(38, categoryCode);
        }

        String paymentReference = entity.getPaymentReference();
        if (paymentReference != null) {
            stmt.bindString(39, paymentReference);
        }

        Float feeValue = entity.getFeeValue();
        if (feeValue != null) {
            // The fee, tip and payout amounts follow the same Float-to-double widening as
            // amountValue.
            stmt.bindDouble(40, feeValue);
        }

        String feeCurrency = entity.getFeeCurrency();
        if (feeCurrency != null) {
            stmt.bindString(41, feeCurrency);
        }

        Float tipValue = entity.getTipValue();
        if (tipValue != null) {
            stmt.bindDouble(42, tipValue);
        }

        String tipCurrency = entity.getTipCurrency();
        if (tipCurrency != null) {
            stmt.bindString(43, tipCurrency);
        }

        Integer payoutId = entity.getPayoutId();
        if (payoutId != null) {
            // The Integer payoutId is unboxed and widened to long for bindLong, so 42 binds as
            // 42L.
            stmt.bindLong(44, payoutId);
        }

        String payoutDate = entity.getPayoutDate();
        if (payoutDate != null) {
            stmt.bindString(45, payoutDate);
        }

        Float payoutAmount = entity.getPayoutAmount();
        if (payoutAmount != null) {
            stmt.bindDouble(46, payoutAmount);
        }

        String source = entity.getSource();
        if (source != null) {
            // Index 47 is the last parameter. Adding a column means extending both bindValues
            // overloads, both readEntity forms, createTable and Properties together.
            stmt.bindString(47, source);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for Android's own
     * SQLiteStatement. The two must keep identical index order, or rows written through one path
     * would read back shifted.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Statement entity) {
        // Cleared for the same reason as in the other overload: a reused statement must not carry
        // the last entity's values into fields that are null now.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }

        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(3, remoteId);
        }

        Long itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindLong(4, itemId);
        }

        String instituteId = entity.getInstituteId();
        if (instituteId != null) {
            stmt.bindString(5, instituteId);
        }

        String instituteType = entity.getInstituteType();
        if (instituteType != null) {
            stmt.bindString(6, instituteType);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(7, date);
        }

        Float amountValue = entity.getAmountValue();
        if (amountValue != null) {
            // The float is widened to double here exactly as in the DatabaseStatement overload.
            stmt.bindDouble(8, amountValue);
        }

        String amountCurrency = entity.getAmountCurrency();
        if (amountCurrency != null) {
            stmt.bindString(9, amountCurrency);
        }

        String statementType = entity.getStatementType();
        if (statementType != null) {
            stmt.bindString(10, statementType);
        }

        String bookingType = entity.getBookingType();
        if (bookingType != null) {
            stmt.bindString(11, bookingType);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(13, description);
        }

        String merchantId = entity.getMerchantId();
        if (merchantId != null) {
            stmt.bindString(14, merchantId);
        }

        String merchantCategory = entity.getMerchantCategory();
        if (merchantCategory != null) {
            stmt.bindString(15, merchantCategory);
        }

        String merchantCategoryCode = entity.getMerchantCategoryCode();
        if (merchantCategoryCode != null) {
            stmt.bindString(16, merchantCategoryCode);
        }

        String merchantFirstLine = entity.getMerchantFirstLine();
        if (merchantFirstLine != null) {
            stmt.bindString(17, merchantFirstLine);
        }

        String merchantCity = entity.getMerchantCity();
        if (merchantCity != null) {
            stmt.bindString(18, merchantCity);
        }

        String merchantCountry = entity.getMerchantCountry();
        if (merchantCountry != null) {
            stmt.bindString(19, merchantCountry);
        }

        String merchantName = entity.getMerchantName();
        if (merchantName != null) {
            stmt.bindString(20, merchantName);
        }

        String merchantPostCode = entity.getMerchantPostCode();
        if (merchantPostCode != null) {
            stmt.bindString(21, merchantPostCode);
        }

        String merchantState = entity.getMerchantState();
        if (merchantState != null) {
            stmt.bindString(22, merchantState);
        }

        String merchantUser = entity.getMerchantUser();
        if (merchantUser != null) {
            stmt.bindString(23, merchantUser);
        }

        Double merchantLocationLan = entity.getMerchantLocationLan();
        if (merchantLocationLan != null) {
            stmt.bindDouble(24, merchantLocationLan);
        }

        Double merchantLocationLon = entity.getMerchantLocationLon();
        if (merchantLocationLon != null) {
            stmt.bindDouble(25, merchantLocationLon);
        }

        String creditCardNumber = entity.getCreditCardNumber();
        if (creditCardNumber != null) {
            stmt.bindString(26, creditCardNumber);
        }

        String creditCardFirstName = entity.getCreditCardFirstName();
        if (creditCardFirstName != null) {
            stmt.bindString(27, creditCardFirstName);
        }

        String creditCardLastName = entity.getCreditCardLastName();
        if (creditCardLastName != null) {
            stmt.bindString(28, creditCardLastName);
        }

        String creditCardPhone = entity.getCreditCardPhone();
        if (creditCardPhone != null) {
            stmt.bindString(29, creditCardPhone);
        }

        String creditCardType = entity.getCreditCardType();
        if (creditCardType != null) {
            stmt.bindString(30, creditCardType);
        }

        String creditCardBrand = entity.getCreditCardBrand();
        if (creditCardBrand != null) {
            stmt.bindString(31, creditCardBrand);
        }

        Double exchangeFromAmountValue = entity.getExchangeFromAmountValue();
        if (exchangeFromAmountValue != null) {
            stmt.bindDouble(32, exchangeFromAmountValue);
        }

        String exchangeFromAmountCurrency = entity.getExchangeFromAmountCurrency();
        if (exchangeFromAmountCurrency != null) {
            stmt.bindString(33, exchangeFromAmountCurrency);
        }

        Double exchangeToAmountValue = entity.getExchangeToAmountValue();
        if (exchangeToAmountValue != null) {
            stmt.bindDouble(34, exchangeToAmountValue);
        }

        String exchangeToAmountCurrency = entity.getExchangeToAmountCurrency();
        if (exchangeToAmountCurrency != null) {
            stmt.bindString(35, exchangeToAmountCurrency);
        }

        Double exchangeRate = entity.getExchangeRate();
        if (exchangeRate != null) {
            stmt.bindDouble(36, exchangeRate);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(37, category);
        }

        String categoryCode = entity.getCategoryCode();
        if (categoryCode != null) {
            stmt.bindString(38, categoryCode);
        }

        String paymentReference = entity.getPaymentReference();
        if (paymentReference != null) {
            stmt.bindString(39, paymentReference);
        }

        Float feeValue = entity.getFeeValue();
        if (feeValue != null) {
            stmt.bindDouble(40, feeValue);
        }

        String feeCurrency = entity.getFeeCurrency();
        if (feeCurrency != null) {
            stmt.bindString(41, feeCurrency);
        }

        Float tipValue = entity.getTipValue();
        if (tipValue != null) {
            stmt.bindDouble(42, tipValue);
        }

        String tipCurrency = entity.getTipCurrency();
        if (tipCurrency != null) {
            stmt.bindString(43, tipCurrency);
        }

        Integer payoutId = entity.getPayoutId();
        if (payoutId != null) {
            stmt.bindLong(44, payoutId);
        }

        String payoutDate = entity.getPayoutDate();
        if (payoutDate != null) {
            stmt.bindString(45, payoutDate);
        }

        Float payoutAmount = entity.getPayoutAmount();
        if (payoutAmount != null) {
            stmt.bindDouble(46, payoutAmount);
        }

        String source = entity.getSource();
        if (source != null) {
            // The source string closes the list at index 47, matching the column count in
            // createTable.
            stmt.bindString(47, source);
        }
    }

    /**
     * After the base class registers the entity, the entity is handed the session stored in
     * daoSession; with the single-argument constructor that session is null.
     */
    @Override
    protected final void attachEntity(Statement entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key column at the given offset. The isNull check is needed
        // because getLong returns a primitive, and a missing key must come back as null rather
        // than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Statement readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 47 consecutive columns beginning at offset, which is 0 for a
        // plain select and nonzero when the columns sit inside a wider joined row. Each column is
        // null-checked first because the cursor getters return primitives, while the constructor
        // takes boxed values.
        Statement entity = new Statement( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remoteId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // itemId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // instituteId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // instituteType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // date
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // amountValue
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // amountCurrency
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // statementType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bookingType
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // state
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // description
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // merchantId
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // merchantCategory
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // merchantCategoryCode
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // merchantFirstLine
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // merchantCity
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // merchantCountry
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // merchantName
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // merchantPostCode
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // merchantState
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // merchantUser
                cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23), // merchantLocationLan
                cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24), // merchantLocationLon
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // creditCardNumber
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // creditCardFirstName
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // creditCardLastName
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // creditCardPhone
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // creditCardType
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // creditCardBrand
                cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31), // exchangeFromAmountValue
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // exchangeFromAmountCurrency
                cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33), // exchangeToAmountValue
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // exchangeToAmountCurrency
                cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35), // exchangeRate
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // category
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // categoryCode
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // paymentReference
                cursor.isNull(offset + 39) ? null : cursor.getFloat(offset + 39), // feeValue
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // feeCurrency
                cursor.isNull(offset + 41) ? null : cursor.getFloat(offset + 41), // tipValue
                cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // tipCurrency
                cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // payoutId
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // payoutDate
                cursor.isNull(offset + 45) ? null : cursor.getFloat(offset + 45), // payoutAmount
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46) // source
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Statement entity, int offset) {
        // Refreshes an existing entity in place from the same 47 columns. The setter order mirrors
        // the constructor's argument order and the ordinals, so the id is overwritten too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // accountId is read with getLong, reversing the bindLong in bindValues.
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRemoteId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setInstituteId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInstituteType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // getFloat narrows the stored REAL back to float to fit the Float field.
        entity.setAmountValue(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setAmountCurrency(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatementType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBookingType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMerchantId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMerchantCategory(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMerchantCategoryCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMerchantFirstLine(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMerchantCity(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMerchantCountry(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMerchantName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMerchantPostCode(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMerchantState(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMerchantUser(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMerchantLocationLan(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setMerchantLocationLon(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setCreditCardNumber(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCreditCardFirstName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCreditCardLastName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCreditCardPhone(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCreditCardType(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCreditCardBrand(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExchangeFromAmountValue(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setExchangeFromAmountCurrency(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setExchangeToAmountValue(cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33));
        entity.setExchangeToAmountCurrency(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setExchangeRate(cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35));
        entity.setCategory(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setCategoryCode(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setPaymentReference(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // feeValue, tipValue and payoutAmount are narrowed to float on read, just like
        // amountValue.
        entity.setFeeValue(cursor.isNull(offset + 39) ? null : cursor.getFloat(offset + 39));
        entity.setFeeCurrency(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setTipValue(cursor.isNull(offset + 41) ? null : cursor.getFloat(offset + 41));
        entity.setTipCurrency(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        // getInt reads the INTEGER payoutId column back into the Integer field written through
        // bindLong.
        entity.setPayoutId(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setPayoutDate(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setPayoutAmount(cursor.isNull(offset + 45) ? null : cursor.getFloat(offset + 45));
        // This is the last column, at offset + 46; in a joined row the next table's columns start
        // at offset + 47.
        entity.setSource(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
    }

    /**
     * Called after an insert with the row id SQLite assigned. Writing it into the entity makes
     * hasKey report true afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(Statement entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Statement entity) {
        // A null entity yields null, and so does an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Statement entity) {
        // Unlike getKey, this dereferences entity directly, so the entity must not be null. An id
        // of 0 still counts as a key, since only null is treated as missing.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update calls for this entity type.
        return true;
    }

    /**
     * Internal query to resolve the "statements" to-many relationship of Item.
     */
    public List<Statement> _queryItem_Statements(Long itemId) {
        // Locks on the DAO only while the shared query is built. The null check sits inside the
        // lock so that concurrent first callers create it once.
        synchronized (this) {
            if (item_StatementsQuery == null) {
                QueryBuilder<Statement> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0 for the item id; the real value is set on
                // each call below.
                queryBuilder.where(Properties.ItemId.eq(null));
                item_StatementsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting its
        // parameter cannot disturb another thread's call on the same query.
        Query<Statement> query = item_StatementsQuery.forCurrentThread();
        // Replaces the placeholder at index 0 with itemId, so the query matches statements whose
        // ITEM_ID equals it.
        query.setParameter(0, itemId);
        // Runs the query and returns all matching statements; the list is empty when none match.
        return query.list();
    }

    /**
     * Builds "SELECT <T columns>,<T0 columns>,<T1 columns> FROM STATEMENT T LEFT JOIN ..." once
     * and caches it. loadCurrentDeep relies on this exact column order when it splits a row by
     * offsets.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The account columns come second under alias T0, right after the 47 statement
            // columns.
            SqlUtils.appendColumns(builder, "T0", daoSession.getAbaCliKAccountDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getItemDao().getAllColumns());
            builder.append(" FROM STATEMENT T");
            // The LEFT JOINs keep statements with no matching account or item; in those rows the
            // joined columns come back NULL.
            builder.append(" LEFT JOIN ACCOUNT T0 ON T.\"ACCOUNT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN ITEM T1 ON T.\"ITEM_ID\"=T1.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    /**
     * Splits one joined row: statement columns from index 0, then account columns, then item
     * columns, using each DAO's column count as the step. With 47 statement columns the account
     * starts at index 47, and the item starts at 47 plus the account DAO's column count.
     */
    protected Statement loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock tells loadCurrent whether to take the identity-scope lock itself. loadDeep passes
        // true; loadAllDeepFromCursor passes false because it already holds the lock for the whole
        // loop.
        Statement entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // The account is read from its slice of the row using the account DAO's own column
        // mapping.
        AbaCliKAccount account = loadCurrentOther(daoSession.getAbaCliKAccountDao(), cursor, offset);
        entity.setAccount(account);
        // The offset must advance by exactly the account column count used in getSelectDeep, or
        // the item would be read from the wrong columns.
        offset += daoSession.getAbaCliKAccountDao().getAllColumns().length;

        // The item is the last slice of the row, so no further offset step is needed.
        Item item = loadCurrentOther(daoSession.getItemDao(), cursor, offset);
        entity.setItem(item);

        return entity;
    }

    /**
     * Loads one statement by primary key, together with its account and item, in a single query.
     * Returns null for a null key or when no row matches.
     */
    public Statement loadDeep(Long key) {
        // Guards the single-key assumption: the WHERE clause below compares one key column against
        // one placeholder.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the key comparison on alias T, giving SQL ending in WHERE T."_id"=? with the key
        // passed as the only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // rawQuery takes string arguments, so a key of 42 is passed as "42".
        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // moveToFirst returns false for an empty result, which here means no statement has
            // that key.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // There is only one row, so loadCurrentDeep takes the identity-scope lock itself (lock
            // is true).
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally, so the cursor is released on the null return, on the exception,
            // and on a normal return alike.
            cursor.close();
        }
    }

    /**
     * Reads all available rows from the given cursor and returns a list of new Statement objects.
     */
    public List<Statement> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list. The cursor must come from a getSelectDeep-based query so
        // that its columns match loadCurrentDeep's layout, and it is left open for the caller.
        int count = cursor.getCount();
        List<Statement> list = new ArrayList<Statement>(count);

        // An empty cursor skips the loop and the identity-scope lock and returns an empty list.
        if (cursor.moveToFirst()) {
            // When an identity scope exists, it is locked once for the whole batch and given room
            // for count entries, instead of being locked per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally so that an exception while reading a row does not
                // leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }

        return list;
    }

    /**
     * Owns the cursor it is given: the cursor is closed even when reading throws.
     */
    protected List<Statement> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /**
     * A raw-style query where you can pass any WHERE clause and arguments.
     */
    public List<Statement> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the cached prefix, so it must include the WHERE keyword
        // itself and can use the aliases T, T0 and T1, as in queryDeep("WHERE T.\"ACCOUNT_ID\"=?",
        // "7"). The selectionArg values fill the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
