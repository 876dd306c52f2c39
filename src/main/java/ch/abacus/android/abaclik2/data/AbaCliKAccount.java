/*
 * Holds one account row as a greenDAO entity: an id, an integer type code, connection and identity
 * fields, a JSON properties string, deleted/readonly/hidden flags and an optional link to a
 * Deepbox account by id. Plain getters and setters expose the raw columns, and the two enums turn
 * the stored integer codes into named values. delete, update and refresh forward to the DAO that
 * __setDaoSession stores, so they work only after a session has been attached. getDeepboxAccount
 * loads the linked record through that same session and caches it per key, while getPropertiesJson
 * parses the properties string and caches the result.
 */
package ch.abacus.android.abaclik2.data;

import java.util.Comparator;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class AbaCliKAccount {
    /**
     * Returns 0 for the same reference and otherwise compares the Long ids numerically, so ids 3
     * and 7 give a negative result. If either account or either id is null it returns
     * Integer.MIN_VALUE, whichever side the null is on.
     */
    public static final Comparator<AbaCliKAccount> ID_COMPARATOR = new Comparator<AbaCliKAccount>() {
        @Override
        public int compare(AbaCliKAccount lhs, AbaCliKAccount rhs) {
            if (lhs == rhs) {
                return 0;
            }

            if (lhs == null || lhs.id == null || rhs == null || rhs.id == null) {
                return Integer.MIN_VALUE;
            }

            return lhs.id.compareTo(rhs.id);
        }
    };

    /**
     * Each constant's id equals its ordinal, which lets fromId index values() directly; adding a
     * constant whose id differs from its position would make fromId return the wrong constant.
     * Only ABACUS and ABANINJA are marked remote.
     */
    public enum Type {
        STANDALONE(0, false),
        ABACUS(1, true),
        ABANINJA(2, true);

        public final int id;
        public final boolean remote;

        Type(int id, boolean remote) {
            this.id = id;
            this.remote = remote;
        }

        public static Type fromId(int id) {
            // Out-of-range codes such as -1 or 3 return null instead of throwing, and getTypeEnum
            // hands that null to its caller.
            if (id < 0 || id >= values().length) {
                return null;
            }
            return values()[id];
        }
    }

    /**
     * Uses the same ordinal-equals-id scheme as Type, so new constants must be appended with the
     * next id.
     */
    public enum AuthType {
        NONE(0),
        USER_PASSWORD(1),
        HMAC(2);

        public final int id;

        AuthType(int id) {
            this.id = id;
        }

        public static AuthType fromId(int id) {
            if (id < 0 || id >= values().length) {
                return null;
            }
            return values()[id];
        }
    }

    /**
     * Boxed so it can be null; ID_COMPARATOR treats a null id as a special case.
     */
    private Long id;
    /**
     * Holds a Type.id code; getTypeEnum and setTypeEnum convert it to and from the enum.
     */
    private int type;
    private String name;
    private boolean business;
    private String androidAccountId;
    private String eMail;
    private String verificationCode;
    private Integer mandant;
    private String url;
    private String username;
    private String remoteUserId;
    private String description;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AbaCliKAccountDao myDao;

    /**
     * propertiesJSON is the last parse of properties, and cachedPropertiesString is the exact
     * String reference that parse came from.
     */
    private JSONObject propertiesJSON;
    private String cachedPropertiesString;
    private String properties;
    private boolean deleted;
    private boolean readonly;
    private String globalId;
    private String companyUUID;
    private String employeeUUID;
    /**
     * Foreign key to the Deepbox account; deepboxAccount__resolvedKey records which key the cached
     * deepboxAccount object was loaded for.
     */
    private Long deepboxAccountId;
    private transient Long deepboxAccount__resolvedKey;
    private DeepboxAccount deepboxAccount;
    private boolean hidden;

    public AbaCliKAccount() {
    }

    public AbaCliKAccount(Long id) {
        this.id = id;
    }

    /**
     * Sets every persisted column but leaves the session, the cached relation and the JSON cache
     * empty, so the first getDeepboxAccount call loads from the DAO.
     */
    public AbaCliKAccount(Long id, int type, String name, boolean business, String androidAccountId, String eMail, String verificationCode, Integer mandant, String url, String username, String remoteUserId, String description, String properties, boolean deleted, boolean readonly, String globalId, String companyUUID, String employeeUUID, Long deepboxAccountId, boolean hidden) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.business = business;
        this.androidAccountId = androidAccountId;
        this.eMail = eMail;
        this.verificationCode = verificationCode;
        this.mandant = mandant;
        this.url = url;
        this.username = username;
        this.remoteUserId = remoteUserId;
        this.description = description;
        this.properties = properties;
        this.deleted = deleted;
        this.readonly = readonly;
        this.globalId = globalId;
        this.companyUUID = companyUUID;
        this.employeeUUID = employeeUUID;
        this.deepboxAccountId = deepboxAccountId;
        this.hidden = hidden;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getAbaCliKAccountDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public String getAndroidAccountId() {
        return androidAccountId;
    }

    public void setAndroidAccountId(String androidAccountId) {
        this.androidAccountId = androidAccountId;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public Integer getMandant() {
        return mandant;
    }

    public void setMandant(Integer mandant) {
        this.mandant = mandant;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public void setRemoteUserId(String remoteUserId) {
        this.remoteUserId = remoteUserId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getCompanyUUID() {
        return companyUUID;
    }

    public void setCompanyUUID(String companyUUID) {
        this.companyUUID = companyUUID;
    }

    public String getEmployeeUUID() {
        return employeeUUID;
    }

    public void setEmployeeUUID(String employeeUUID) {
        this.employeeUUID = employeeUUID;
    }

    public Long getDeepboxAccountId() {
        return deepboxAccountId;
    }

    /**
     * Changes only the key and leaves the cached object in place; the next getDeepboxAccount call
     * sees the mismatch and reloads.
     */
    public void setDeepboxAccountId(Long deepboxAccountId) {
        this.deepboxAccountId = deepboxAccountId;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** To-one relationship, resolved on first access. */
    public DeepboxAccount getDeepboxAccount() {
        Long __key = this.deepboxAccountId;
        // Reloads when nothing has been resolved yet or the key has changed, e.g. resolved key 5
        // but deepboxAccountId now 8.
        if (deepboxAccount__resolvedKey == null || !deepboxAccount__resolvedKey.equals(__key)) {
            // Loading needs an attached session; a detached entity gets a DaoException here
            // instead of a NullPointerException on daoSession.
            __throwIfDetached();
            DeepboxAccountDao targetDao = daoSession.getDeepboxAccountDao();
            DeepboxAccount deepboxAccountNew = targetDao.load(__key);
            // The load runs outside the lock, and the lock only makes the object and its resolved
            // key change together.
            synchronized (this) {
                deepboxAccount = deepboxAccountNew;
            	deepboxAccount__resolvedKey = __key;
            }
        }
        return deepboxAccount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDeepboxAccount(DeepboxAccount deepboxAccount) {
        synchronized (this) {
            this.deepboxAccount = deepboxAccount;
            // Keeps the foreign key and the resolved key in step with the object, so the getter
            // does not reload; passing null clears both.
            deepboxAccountId = deepboxAccount == null ? null : deepboxAccount.getId();
            deepboxAccount__resolvedKey = deepboxAccountId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Guards the DAO forwarding methods, since myDao is set only by __setDaoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Transient
    public Type getTypeEnum() {
        return Type.fromId(type);
    }

    /**
     * A null argument throws NullPointerException when reading type.id.
     */
    public void setTypeEnum(Type type) {
        this.type = type.id;
    }

    @Transient
    public JSONObject getPropertiesJson() throws JSONException {
        // Reuse the parsed object as long as the properties string instance is unchanged
        if (propertiesJSON != null && cachedPropertiesString == properties) {
            return propertiesJSON;
        }
        // A null properties string yields an empty object; malformed text throws JSONException and
        // leaves both cache fields as they were. Changes made to the returned object are not
        // written back to properties.
        propertiesJSON = properties == null ? new JSONObject() : new JSONObject(properties);
        cachedPropertiesString = properties;
        return propertiesJSON;
    }

}
