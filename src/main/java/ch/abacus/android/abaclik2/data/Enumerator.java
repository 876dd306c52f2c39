/*
 * Stores one catalog item of many kinds (folders, projects, countries, credit cards, absence types
 * and others) as a single greenDAO entity, whose kind is the int type column that getTypeEnum and
 * setTypeEnum map to the nested Type enum. Absence entries keep their kind in subType via
 * BuiltinAbsenceType, cards keep a CardType value string in cardType, and free-form settings sit
 * in the extras JSON text that getExtrasJson and getBewirtung parse on each call. Loading the
 * account or parent relation, and the delete, update and refresh calls, need __setDaoSession to
 * have attached a session first; otherwise they throw DaoException.
 */
package ch.abacus.android.abaclik2.data;

import android.util.Log;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class Enumerator {

    /**
     * Key in the extras JSON read by getBewirtung; a missing key counts as false.
     */
    private static final String EXTRAS_BEWIRTUNG = "bewirtung";
    public static final String EXTRAS_CONSTRAINTS = "constraints";
    /**
     * Catalog kinds, each with the int code stored in the type column; the codes are not
     * contiguous (9 and 17 to 19 are unused, for instance), so lookups go by id rather than by
     * ordinal.
     */
    public static enum Type {
        FOLDER(1),
        ACTIVITY_TYPE(2),
        COUNTRY(3),
        PROJECT(4),
        CUSTOMER(5),
        EXPENSE_TYPE(6),
        WORK_PACKAGE(7),
        TARIFF(8),
        CREDIT_CARD(10),
        ABSENCE_TYPE(11),
        TRIP_EXPENSE_TYPE(12),
        CARD_STATEMENT(13),
        GEOZONE(14),
        GEOZONE_TRIGGER(15),
        MCG(16),
        USERFIELD_DEFINITION(20),
        @Deprecated
        FLEX_TIME(30),
        CURRENCY(100);

        /**
         * Numeric code persisted in the type column, independent of declaration order.
         */
        public final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Scans every constant linearly; an unknown code such as 9, or the default 0 of a fresh
         * entity, yields null rather than an exception, so callers must handle null.
         */
        public static Type forId(int id) {
            for (Type t : Type.values()) {
                if (t.id == id) {
                    return t;
                }
            }
            return null;
        }

        /**
         * Case-sensitive match on the constant name; unknown names and null (which makes valueOf
         * throw) both return null.
         */
        public static Type valueOfNoThrow(String name) {
            try {
                return valueOf(name);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Absence kinds stored in subType of ABSENCE_TYPE entries; each id equals its declaration
     * position, which fromId relies on.
     */
    public enum BuiltinAbsenceType {
        ABSENCE(0),
        ABSENCE_STANDARD_VACATION_TYPE(1),
        ABSENCE_STANDARD_MILITARY_TYPE(2),
        ABSENCE_STANDARD_SICKNESS_TYPE(3),
        ABSENCE_STANDARD_ACCIDENT_TYPE(4),
        ABSENCE_STANDARD_SCHOOL_TYPE(5),
        ABSENCE_VACATION_TYPE(6),
        ABSENCE_MILITARY_TYPE(7),
        ABSENCE_SICKNESS_TYPE(8),
        ABSENCE_ACCIDENT_TYPE(9),
        ABSENCE_SCHOOL_TYPE(10);

        public final int id;

        BuiltinAbsenceType(int id) {
            this.id = id;
        }

        /**
         * Indexes values() by id instead of searching, so it only works while ids stay 0 to 10 in
         * declaration order; e.g. 3 gives ABSENCE_STANDARD_SICKNESS_TYPE, while -1 or 11 give
         * null.
         */
        public static BuiltinAbsenceType fromId(int id) {
            return id >= 0 && id < values().length ? values()[id] : null;
        }

        /**
         * Null maps to -1, which fromId turns back into null, so the round trip keeps null.
         */
        public static int toId(BuiltinAbsenceType absenceType) {
            return absenceType != null ? absenceType.id : -1;
        }
    }

    /**
     * Card brands persisted through their value string in the cardType column, not through the
     * constant name.
     */
    public enum CardType {

        MASTERCARD("matercard"),

        VISA("visa"),

        DINER("diner"),

        AMERICANEXPRESS("americanExpress");
        private final String value;

        CardType(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the stored value string, e.g. "visa" for VISA, not the constant name.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive comparison against each value; null or an unmatched string such as
         * "VISA" returns null.
         */
        public static CardType fromValue(String v) {
            for (CardType c: CardType.values()) {
                if (String.valueOf(c.value).equals(v)) {
                    return c;
                }
            }
            return null;
        }

    }

    /**
     * Orders entities by id. The same reference, including two nulls, compares equal; if either
     * side or its id is null the result is Integer.MIN_VALUE, a negative number whichever side is
     * missing; otherwise the Long ids are compared.
     */
    public static final Comparator<Enumerator> ID_COMPARATOR = new Comparator<Enumerator>() {
        @Override
        public int compare(Enumerator lhs, Enumerator rhs) {
            if (lhs == rhs) {
                return 0;
            }

            if (lhs == null || rhs == null || lhs.id == null || rhs.id == null) {
                return Integer.MIN_VALUE;
            }

            return lhs.id.compareTo(rhs.id);
        }
    };

    /**
     * Nullable key; ID_COMPARATOR orders on it and setParent copies a parent's value into
     * parentId.
     */
    private Long id;

    /**
     * Kind code matching Type.id; 0 on a fresh entity, which matches no Type.
     */
    private int type;

    private Integer index;

    private String remoteId;

    private String remoteCustomId;

    private String barcodeId;

    private String globalId;

    private String label;

    private String secondaryLabel;

    private String description;

    private String resourcePrefix;

    private String valueFactor;

    private String valueUnitCode;

    private String valueUnitDescriptiveName;

    /**
     * JSON object text, or null for none; getExtrasJson parses it on demand.
     */
    private String extras;

    private boolean deleted;

    private boolean readonly;

    /**
     * Foreign key behind getAccount; changing it makes the next getAccount reload.
     */
    private Long accountId;

    private AbaCliKAccount account;

    /**
     * Foreign key of the parent entity in this same table, used by getParent.
     */
    private Long parentId;

    private Enumerator parent;

    /**
     * For ABSENCE_TYPE entries, the BuiltinAbsenceType id; null reads as ABSENCE.
     */
    private Integer subType;

    private Date availabilityStartDate;

    private Date availabilityEndDate;

    private Long itemTypeMask;

    private String categoryLabel;

    private String constraints;

    private Integer tripExpenseCategories;

    /**
     * CardType value string, e.g. "visa", not the constant name.
     */
    private String cardType;

    private String cardNumber;

    private String currency;

    private String cardCategory;

    private String cardProvider;

    private boolean cardPrivate;

    private boolean cardMain;

    private String cardOwner;

    private String cardOwnerCompany;

    private boolean isActive;

    private boolean isBillable;

    private boolean isTag;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnumeratorDao myDao;

    /**
     * Account id of the last load or setAccount; null means not yet resolved, forcing a load on
     * the next getAccount.
     */
    private transient Long account__resolvedKey;

    /**
     * Same role as account__resolvedKey, but for the parent relation.
     */
    private transient Long parent__resolvedKey;

    public Enumerator() {
    }

    public Enumerator(Long id) {
        this.id = id;
    }

    /**
     * Sets every column; the account and parent objects stay unresolved, so their getters load
     * them on first call.
     */
    public Enumerator(Long id, int type, Integer index, String remoteId, String remoteCustomId,
            String barcodeId, String globalId, String label, String secondaryLabel, String description,
            String resourcePrefix, String valueFactor, String valueUnitCode, String valueUnitDescriptiveName,
            String extras, boolean deleted, boolean readonly, Long accountId, Long parentId,
            Integer subType, Date availabilityStartDate, Date availabilityEndDate, Long itemTypeMask,
            String categoryLabel, String constraints, Integer tripExpenseCategories, String cardType,
            String cardNumber, String currency, String cardCategory, String cardProvider,
            boolean cardPrivate, boolean cardMain, String cardOwner, String cardOwnerCompany, boolean isActive,
            boolean isBillable, boolean isTag) {
        this.id = id;
        this.type = type;
        this.index = index;
        this.remoteId = remoteId;
        this.remoteCustomId = remoteCustomId;
        this.barcodeId = barcodeId;
        this.globalId = globalId;
        this.label = label;
        this.secondaryLabel = secondaryLabel;
        this.description = description;
        this.resourcePrefix = resourcePrefix;
        this.valueFactor = valueFactor;
        this.valueUnitCode = valueUnitCode;
        this.valueUnitDescriptiveName = valueUnitDescriptiveName;
        this.extras = extras;
        this.deleted = deleted;
        this.readonly = readonly;
        this.accountId = accountId;
        this.parentId = parentId;
        this.subType = subType;
        this.availabilityStartDate = availabilityStartDate;
        this.availabilityEndDate = availabilityEndDate;
        this.itemTypeMask = itemTypeMask;
        this.categoryLabel = categoryLabel;
        this.constraints = constraints;
        this.tripExpenseCategories = tripExpenseCategories;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.currency = currency;
        this.cardCategory = cardCategory;
        this.cardProvider = cardProvider;
        this.cardPrivate = cardPrivate;
        this.cardMain = cardMain;
        this.cardOwner = cardOwner;
        this.cardOwnerCompany = cardOwnerCompany;
        this.isActive = isActive;
        this.isBillable = isBillable;
        this.isTag = isTag;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEnumeratorDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Does not touch subType, so switching a type away from ABSENCE_TYPE leaves any earlier
     * absence id in place.
     */
    public void setType(int type) {
        this.type = type;
    }

    public Integer getIndex() {
        return this.index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteCustomId() {
        return this.remoteCustomId;
    }

    public void setRemoteCustomId(String remoteCustomId) {
        this.remoteCustomId = remoteCustomId;
    }

    public String getBarcodeId() {
        return this.barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSecondaryLabel() {
        return this.secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourcePrefix() {
        return this.resourcePrefix;
    }

    public void setResourcePrefix(String resourcePrefix) {
        this.resourcePrefix = resourcePrefix;
    }

    public String getValueFactor() {
        return this.valueFactor;
    }

    public void setValueFactor(String valueFactor) {
        this.valueFactor = valueFactor;
    }

    public String getValueUnitCode() {
        return this.valueUnitCode;
    }

    public void setValueUnitCode(String valueUnitCode) {
        this.valueUnitCode = valueUnitCode;
    }

    public String getValueUnitDescriptiveName() {
        return this.valueUnitDescriptiveName;
    }

    public void setValueUnitDescriptiveName(String valueUnitDescriptiveName) {
        this.valueUnitDescriptiveName = valueUnitDescriptiveName;
    }

    public String getExtras() {
        return this.extras;
    }

    /**
     * No validation; invalid JSON surfaces later as JSONException in getExtrasJson or as false in
     * getBewirtung.
     */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getReadonly() {
        return this.readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getSubType() {
        return this.subType;
    }

    /**
     * Bypasses the ABSENCE_TYPE check that setAbsenceTypeEnum performs.
     */
    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Date getAvailabilityStartDate() {
        return this.availabilityStartDate;
    }

    public void setAvailabilityStartDate(Date availabilityStartDate) {
        this.availabilityStartDate = availabilityStartDate;
    }

    public Date getAvailabilityEndDate() {
        return this.availabilityEndDate;
    }

    public void setAvailabilityEndDate(Date availabilityEndDate) {
        this.availabilityEndDate = availabilityEndDate;
    }

    public Long getItemTypeMask() {
        return this.itemTypeMask;
    }

    public void setItemTypeMask(Long itemTypeMask) {
        this.itemTypeMask = itemTypeMask;
    }

    public String getCategoryLabel() {
        return this.categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getConstraints() {
        return this.constraints;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public Integer getTripExpenseCategories() {
        return this.tripExpenseCategories;
    }

    public void setTripExpenseCategories(Integer tripExpenseCategories) {
        this.tripExpenseCategories = tripExpenseCategories;
    }

    public String getCardType() {
        return this.cardType;
    }

    /**
     * Unchecked; a string matching no CardType value makes getCardTypeEnum return null.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCardCategory() {
        return this.cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getCardProvider() {
        return this.cardProvider;
    }

    public void setCardProvider(String cardProvider) {
        this.cardProvider = cardProvider;
    }

    public boolean getCardPrivate() {
        return this.cardPrivate;
    }

    public void setCardPrivate(boolean cardPrivate) {
        this.cardPrivate = cardPrivate;
    }

    public boolean getCardMain() {
        return this.cardMain;
    }

    public void setCardMain(boolean cardMain) {
        this.cardMain = cardMain;
    }

    public String getCardOwner() {
        return this.cardOwner;
    }

    public void setCardOwner(String cardOwner) {
        this.cardOwner = cardOwner;
    }

    public String getCardOwnerCompany() {
        return this.cardOwnerCompany;
    }

    public void setCardOwnerCompany(String cardOwnerCompany) {
        this.cardOwnerCompany = cardOwnerCompany;
    }

    public boolean getIsActive() {
        return this.isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsBillable() {
        return this.isBillable;
    }

    public void setIsBillable(boolean isBillable) {
        this.isBillable = isBillable;
    }

    public boolean getIsTag() {
        return this.isTag;
    }

    public void setIsTag(boolean isTag) {
        this.isTag = isTag;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        Long __key = this.accountId;
        // Reloads only when accountId differs from the key of the last load, so a cached account
        // is returned even when the entity is detached, while a changed accountId forces a load
        // that throws DaoException if detached.
        if (account__resolvedKey == null
                || !account__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock; only the object and its key are published together
            // under synchronization.
            AbaCliKAccount accountNew = targetDao.load(__key);
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        return account;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setAccount(AbaCliKAccount account) {
        // Updates the object, the foreign key and the resolved key together so getAccount does not
        // reload; null clears both ids, so the next getAccount tries a load again.
        synchronized (this) {
            this.account = account;
            accountId = account == null ? null : account.getId();
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getParent() {
        Long __key = this.parentId;
        // Same caching scheme as getAccount, loading the parent from this entity's own table by
        // parentId.
        if (parent__resolvedKey == null
                || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setParent(Enumerator parent) {
        // Like setAccount; parentId becomes the parent's id, which is null if the parent has none
        // yet.
        synchronized (this) {
            this.parent = parent;
            parentId = parent == null ? null : parent.getId();
            parent__resolvedKey = parentId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /** Throws an exception if this entity is not attached; otherwise does nothing. */
    private void __throwIfDetached() {
        // Checks only myDao, which __setDaoSession sets together with daoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Transient
    public Type getTypeEnum() {
        // Null for codes without a Type, including the 0 of an entity built with the no-arg
        // constructor.
        return Type.forId(type);
    }

    public void setTypeEnum(Type type) {
        // Stores the numeric code, e.g. PROJECT stores 4; a null argument throws
        // NullPointerException.
        this.type = type.id;
    }

    @Transient
    public BuiltinAbsenceType getAbsenceTypeEnum() {
        // A null subType reads as ABSENCE, but an out-of-range value, including the -1 stored for
        // null, yields null; the type column is not checked here.
        return subType != null ? BuiltinAbsenceType.fromId(subType) : BuiltinAbsenceType.ABSENCE;
    }

    public void setAbsenceTypeEnum(BuiltinAbsenceType absenceType) {
        // Only ABSENCE_TYPE entries (type 11) accept an absence kind, so setType or setTypeEnum
        // must come first; any other type throws IllegalArgumentException.
        if (Type.ABSENCE_TYPE.id != this.type) {
            throw new IllegalArgumentException();
        } else {
            // Null stores -1.
            subType = BuiltinAbsenceType.toId(absenceType);
        }
    }

    @Transient
    public JSONObject getExtrasJson() throws JSONException {
        String extras = getExtras();

        // Builds a new object from the text on each call, so changes to it persist only through
        // setExtrasJson; malformed text throws JSONException.
        return extras != null ? new JSONObject(extras) : new JSONObject();
    }

    public void setExtrasJson(JSONObject jsonObject) throws JSONException {
        // Null clears the column; otherwise the object is written back as text for getExtrasJson
        // to parse later.
        setExtras(jsonObject != null ? jsonObject.toString(0) : null);
    }

    public boolean getBewirtung() {
        try {
            JSONObject extras = getExtrasJson();
            // A missing key gives false.
            return extras.optBoolean(EXTRAS_BEWIRTUNG);
        } catch (JSONException ex) {
            // Unparseable extras are logged and read as false rather than failing the caller.
            Log.e(Enumerator.class.getName(), "Failed to parse extras", ex);
            return false;
        }
    }

    @Transient
    public CardType getCardTypeEnum() {
        // Null or an unknown value string yields null.
        return cardType != null ? CardType.fromValue(cardType) : null;
    }

    public void setCardTypeEnum(CardType cardType) {
        // Null clears the column; otherwise stores the brand's value, e.g. "visa" for VISA.
        this.cardType = cardType != null ? cardType.value : null;
    }

}
