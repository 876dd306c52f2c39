/*
 * Holds one statement row as a flat set of nullable fields, with links to an AbaCliKAccount and an
 * Item through the foreign keys accountId and itemId. The transient fields tie the object to a
 * greenDAO DaoSession and its StatementDao once __setDaoSession has run. getAccount and getItem
 * load the linked objects lazily through that session, cache them, and load again when the foreign
 * key has changed since the last load. delete, update and refresh forward to the StatementDao and
 * throw DaoException if no session has been attached first.
 */
package ch.abacus.android.abaclik2.data;

import org.greenrobot.greendao.DaoException;

public class Statement {

    private Long id;

    /**
     * Foreign key that getAccount passes to the account DAO's load; setAccount overwrites it with
     * the given account's id.
     */
    private Long accountId;

    private String remoteId;

    /**
     * Foreign key that getItem passes to the item DAO's load; setItem overwrites it with the given
     * item's id.
     */
    private Long itemId;

    private String instituteId;

    private String instituteType;

    private String date;

    private Float amountValue;

    private String amountCurrency;

    private String statementType;

    private String bookingType;

    private String state;

    private String description;

    private String merchantId;

    private String merchantCategory;

    private String merchantCategoryCode;

    private String merchantFirstLine;

    private String merchantCity;

    private String merchantCountry;

    private String merchantName;

    private String merchantPostCode;

    private String merchantState;

    private String merchantUser;

    private Double merchantLocationLan;

    private Double merchantLocationLon;

    private String creditCardNumber;

    private String creditCardFirstName;

    private String creditCardLastName;

    private String creditCardPhone;

    private String creditCardType;

    private String creditCardBrand;

    private Double exchangeFromAmountValue;

    private String exchangeFromAmountCurrency;

    private Double exchangeToAmountValue;

    private String exchangeToAmountCurrency;

    private Double exchangeRate;

    private String category;

    private String categoryCode;

    private String paymentReference;

    private Float feeValue;

    private String feeCurrency;

    private Float tipValue;

    private String tipCurrency;

    private Integer payoutId;

    private String payoutDate;

    private Float payoutAmount;

    private String source;

    /**
     * Cached result of getAccount; it counts as current only while account__resolvedKey equals
     * accountId.
     */
    private AbaCliKAccount account;

    /**
     * Cached result of getItem; it counts as current only while item__resolvedKey equals itemId.
     */
    private Item item;

    /**
     * The accountId value the cached account was loaded or set for; null means nothing has been
     * resolved yet, so the next getAccount goes to the database; transient keeps it out of Java
     * serialization.
     */
    private transient Long account__resolvedKey;

    /**
     * The itemId value the cached item was loaded or set for, with the same null meaning as
     * account__resolvedKey.
     */
    private transient Long item__resolvedKey;

    /**
     * Session used by getAccount and getItem to reach the other DAOs; stays null until
     * __setDaoSession receives a non-null session.
     */
    private transient DaoSession daoSession;

    /**
     * DAO for this entity type; a null value is what __throwIfDetached treats as detached, so it
     * gates delete, update, refresh and every lazy load.
     */
    private transient StatementDao myDao;

    /**
     * Leaves every field null, including both resolved keys and the session, so the object starts
     * detached.
     */
    public Statement() {
    }

    /**
     * Sets only id; all other fields, the relations and the session stay null.
     */
    public Statement(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the declared field order one to one; a caller that swaps two arguments of
     * the same type, such as two Strings, is not caught at compile time. The session is not set
     * here, so the result is detached until __setDaoSession runs.
     */
    public Statement(Long id, Long accountId, String remoteId, Long itemId, String instituteId, String instituteType, String date, Float amountValue, String amountCurrency, String statementType, String bookingType, String state, String description, String merchantId, String merchantCategory, String merchantCategoryCode, String merchantFirstLine, String merchantCity, String merchantCountry, String merchantName, String merchantPostCode, String merchantState, String merchantUser, Double merchantLocationLan, Double merchantLocationLon, String creditCardNumber, String creditCardFirstName, String creditCardLastName, String creditCardPhone, String creditCardType, String creditCardBrand, Double exchangeFromAmountValue, String exchangeFromAmountCurrency, Double exchangeToAmountValue, String exchangeToAmountCurrency, Double exchangeRate, String category, String categoryCode, String paymentReference, Float feeValue, String feeCurrency, Float tipValue, String tipCurrency, Integer payoutId, String payoutDate, Float payoutAmount, String source) {
        this.id = id;
        this.accountId = accountId;
        this.remoteId = remoteId;
        this.itemId = itemId;
        this.instituteId = instituteId;
        this.instituteType = instituteType;
        this.date = date;
        this.amountValue = amountValue;
        this.amountCurrency = amountCurrency;
        this.statementType = statementType;
        this.bookingType = bookingType;
        this.state = state;
        this.description = description;
        this.merchantId = merchantId;
        this.merchantCategory = merchantCategory;
        this.merchantCategoryCode = merchantCategoryCode;
        this.merchantFirstLine = merchantFirstLine;
        this.merchantCity = merchantCity;
        this.merchantCountry = merchantCountry;
        this.merchantName = merchantName;
        this.merchantPostCode = merchantPostCode;
        this.merchantState = merchantState;
        this.merchantUser = merchantUser;
        this.merchantLocationLan = merchantLocationLan;
        this.merchantLocationLon = merchantLocationLon;
        this.creditCardNumber = creditCardNumber;
        this.creditCardFirstName = creditCardFirstName;
        this.creditCardLastName = creditCardLastName;
        this.creditCardPhone = creditCardPhone;
        this.creditCardType = creditCardType;
        this.creditCardBrand = creditCardBrand;
        this.exchangeFromAmountValue = exchangeFromAmountValue;
        this.exchangeFromAmountCurrency = exchangeFromAmountCurrency;
        this.exchangeToAmountValue = exchangeToAmountValue;
        this.exchangeToAmountCurrency = exchangeToAmountCurrency;
        this.exchangeRate = exchangeRate;
        this.category = category;
        this.categoryCode = categoryCode;
        this.paymentReference = paymentReference;
        this.feeValue = feeValue;
        this.feeCurrency = feeCurrency;
        this.tipValue = tipValue;
        this.tipCurrency = tipCurrency;
        this.payoutId = payoutId;
        this.payoutDate = payoutDate;
        this.payoutAmount = payoutAmount;
        this.source = source;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, so later delete, update, refresh or lazy loads throw
        // DaoException instead of failing with a NullPointerException.
        myDao = daoSession != null ? daoSession.getStatementDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    /**
     * Setting the key directly leaves the cached account in place, but the next getAccount sees
     * that the key no longer matches account__resolvedKey and loads again; an entity detached at
     * that point throws.
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Long getItemId() {
        return itemId;
    }

    /**
     * As with setAccountId, a new itemId makes the next getItem reload rather than return the
     * older cached item.
     */
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public String getInstituteType() {
        return instituteType;
    }

    public void setInstituteType(String instituteType) {
        this.instituteType = instituteType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(Float amountValue) {
        this.amountValue = amountValue;
    }

    public String getAmountCurrency() {
        return amountCurrency;
    }

    public void setAmountCurrency(String amountCurrency) {
        this.amountCurrency = amountCurrency;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantCategory() {
        return merchantCategory;
    }

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public String getMerchantFirstLine() {
        return merchantFirstLine;
    }

    public void setMerchantFirstLine(String merchantFirstLine) {
        this.merchantFirstLine = merchantFirstLine;
    }

    public String getMerchantCity() {
        return merchantCity;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }

    public String getMerchantCountry() {
        return merchantCountry;
    }

    public void setMerchantCountry(String merchantCountry) {
        this.merchantCountry = merchantCountry;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantPostCode() {
        return merchantPostCode;
    }

    public void setMerchantPostCode(String merchantPostCode) {
        this.merchantPostCode = merchantPostCode;
    }

    public String getMerchantState() {
        return merchantState;
    }

    public void setMerchantState(String merchantState) {
        this.merchantState = merchantState;
    }

    public String getMerchantUser() {
        return merchantUser;
    }

    public void setMerchantUser(String merchantUser) {
        this.merchantUser = merchantUser;
    }

    public Double getMerchantLocationLan() {
        return merchantLocationLan;
    }

    public void setMerchantLocationLan(Double merchantLocationLan) {
        this.merchantLocationLan = merchantLocationLan;
    }

    public Double getMerchantLocationLon() {
        return merchantLocationLon;
    }

    public void setMerchantLocationLon(Double merchantLocationLon) {
        this.merchantLocationLon = merchantLocationLon;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public String getCreditCardFirstName() {
        return creditCardFirstName;
    }

    public void setCreditCardFirstName(String creditCardFirstName) {
        this.creditCardFirstName = creditCardFirstName;
    }

    public String getCreditCardLastName() {
        return creditCardLastName;
    }

    public void setCreditCardLastName(String creditCardLastName) {
        this.creditCardLastName = creditCardLastName;
    }

    public String getCreditCardPhone() {
        return creditCardPhone;
    }

    public void setCreditCardPhone(String creditCardPhone) {
        this.creditCardPhone = creditCardPhone;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getCreditCardBrand() {
        return creditCardBrand;
    }

    public void setCreditCardBrand(String creditCardBrand) {
        this.creditCardBrand = creditCardBrand;
    }

    public Double getExchangeFromAmountValue() {
        return exchangeFromAmountValue;
    }

    public void setExchangeFromAmountValue(Double exchangeFromAmountValue) {
        this.exchangeFromAmountValue = exchangeFromAmountValue;
    }

    public String getExchangeFromAmountCurrency() {
        return exchangeFromAmountCurrency;
    }

    public void setExchangeFromAmountCurrency(String exchangeFromAmountCurrency) {
        this.exchangeFromAmountCurrency = exchangeFromAmountCurrency;
    }

    public Double getExchangeToAmountValue() {
        return exchangeToAmountValue;
    }

    public void setExchangeToAmountValue(Double exchangeToAmountValue) {
        this.exchangeToAmountValue = exchangeToAmountValue;
    }

    public String getExchangeToAmountCurrency() {
        return exchangeToAmountCurrency;
    }

    public void setExchangeToAmountCurrency(String exchangeToAmountCurrency) {
        this.exchangeToAmountCurrency = exchangeToAmountCurrency;
    }

    public Double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(Double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public Float getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(Float feeValue) {
        this.feeValue = feeValue;
    }

    public String getFeeCurrency() {
        return feeCurrency;
    }

    public void setFeeCurrency(String feeCurrency) {
        this.feeCurrency = feeCurrency;
    }

    public Float getTipValue() {
        return tipValue;
    }

    public void setTipValue(Float tipValue) {
        this.tipValue = tipValue;
    }

    public String getTipCurrency() {
        return tipCurrency;
    }

    public void setTipCurrency(String tipCurrency) {
        this.tipCurrency = tipCurrency;
    }

    public Integer getPayoutId() {
        return payoutId;
    }

    public void setPayoutId(Integer payoutId) {
        this.payoutId = payoutId;
    }

    public String getPayoutDate() {
        return payoutDate;
    }

    public void setPayoutDate(String payoutDate) {
        this.payoutDate = payoutDate;
    }

    public Float getPayoutAmount() {
        return payoutAmount;
    }

    public void setPayoutAmount(Float payoutAmount) {
        this.payoutAmount = payoutAmount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // Reads the key once so the comparison, the load and the stored resolved key all use the
        // same value, even if accountId is changed while the load runs.
        Long __key = this.accountId;
        // Loads when nothing has been resolved or the key has changed. Example: with accountId 5
        // the first call loads id 5 and records 5, and the second call returns the cache; after
        // setAccountId(7) the mismatch 5 vs 7 forces load(7). With a null accountId the resolved
        // key is stored as null again, so every call takes this path.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            // Must come before daoSession is used, so a detached entity gets a DaoException rather
            // than a NullPointerException.
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            // The load runs outside the lock, so two threads can both load; the lock below only
            // makes sure account and its resolved key are written as a pair.
            AbaCliKAccount accountNew = targetDao.load(__key);
            synchronized (this) {
                account = accountNew;
                account__resolvedKey = __key;
            }
        }
        // Returns the field rather than accountNew, so a cache hit and a fresh load take the same
        // exit.
        return account;
    }

    public void setAccount(AbaCliKAccount account) {
        synchronized (this) {
            this.account = account;
            // A null account clears the foreign key. An account whose getId() is still null also
            // leaves accountId null.
            accountId = account == null ? null : account.getId();
            // Marking the key as resolved lets getAccount return the given object without a load
            // or a session. The exception is a null key: there the resolved key is null again, so
            // the next getAccount still goes to the DAO.
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        // Same pattern as getAccount: the key is read once so the check, the load and the recorded
        // key agree.
        Long __key = this.itemId;
        // Reloads on the first call, after itemId changes, and on every call while itemId is null,
        // because the stored resolved key then stays null.
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            // Checked before daoSession is dereferenced, so a detached entity gets a DaoException.
            __throwIfDetached();
            ItemDao targetDao = daoSession.getItemDao();
            // Loaded outside the lock; only the paired assignment of item and item__resolvedKey
            // below is synchronized.
            Item itemNew = targetDao.load(__key);
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
            }
        }
        return item;
    }

    public void setItem(Item item) {
        synchronized (this) {
            this.item = item;
            // A null item, or an item whose getId() is null, leaves itemId null.
            itemId = item == null ? null : item.getId();
            // Makes getItem return the given item without a lookup, except when the key is null,
            // which always leads back to a load.
            item__resolvedKey = itemId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Every persistence call first checks myDao, which is set only by __setDaoSession with a
        // non-null session.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        // Writes the current values of all mapped fields of this object through the StatementDao.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        // Reads the stored row back into this object through the StatementDao, replacing values
        // changed in memory since the last write.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null both for objects never attached and for those attached with a null
        // session, so both cases throw here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
