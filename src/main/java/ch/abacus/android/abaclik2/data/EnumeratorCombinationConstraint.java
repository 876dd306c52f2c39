/*
 * Stores one combination rule for an Enumerator as a greenDAO entity: the required enumeratorId
 * points at the owning item, while targetEnumeration, baseRule and date hold plain numbers. The
 * int constants NIL, ALL_EXCEPT and NONE_EXCEPT sit beside baseRule, but no setter checks values
 * against them. getEnumerator loads and caches the owner through the session that __setDaoSession
 * attaches, and delete, update and refresh need that session too.
 */
package ch.abacus.android.abaclik2.data;

import java.util.EnumSet;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

public class EnumeratorCombinationConstraint {

    /**
     * The five Enumerator kinds listed as restrictable; nothing in this class consults the set.
     */
    public static final Set<Enumerator.Type> RESTRICTABLE_TYPES = EnumSet.of(Enumerator.Type.EXPENSE_TYPE, Enumerator.Type.TRIP_EXPENSE_TYPE, Enumerator.Type.ACTIVITY_TYPE, Enumerator.Type.PROJECT, Enumerator.Type.MCG);
    public static final int NIL = 0;
    public static final int ALL_EXCEPT = 1;
    public static final int NONE_EXCEPT = 2;

    private Long id;

    /**
     * Primitive, so the relation can never be absent; a fresh entity holds 0.
     */
    private long enumeratorId;

    private Enumerator enumerator;

    private int targetEnumeration;

    private int baseRule;

    private long date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnumeratorCombinationConstraintDao myDao;

    /**
     * Id of the last loaded or set enumerator; null forces a load on the next getEnumerator.
     */
    private transient Long enumerator__resolvedKey;


    public EnumeratorCombinationConstraint() {
    }

    public EnumeratorCombinationConstraint(Long id) {
        this.id = id;
    }

    public EnumeratorCombinationConstraint(Long id, long enumeratorId, int targetEnumeration, int baseRule, long date) {
        this.id = id;
        this.enumeratorId = enumeratorId;
        this.targetEnumeration = targetEnumeration;
        this.baseRule = baseRule;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEnumeratorCombinationConstraintDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getEnumeratorId() {
        return this.enumeratorId;
    }

    public void setEnumeratorId(long enumeratorId) {
        this.enumeratorId = enumeratorId;
    }

    public int getTargetEnumeration() {
        return this.targetEnumeration;
    }

    public void setTargetEnumeration(int targetEnumeration) {
        this.targetEnumeration = targetEnumeration;
    }

    public int getBaseRule() {
        return this.baseRule;
    }

    public void setBaseRule(int baseRule) {
        this.baseRule = baseRule;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getEnumerator() {
        long __key = this.enumeratorId;
        // The long key is boxed for equals, so the cached object is kept until enumeratorId
        // changes; a reload on a detached entity throws DaoException.
        if (enumerator__resolvedKey == null
                || !enumerator__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator enumeratorNew = targetDao.load(__key);
            synchronized (this) {
                enumerator = enumeratorNew;
                enumerator__resolvedKey = __key;
            }
        }
        return enumerator;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setEnumerator(Enumerator enumerator) {
        // Rejected because enumeratorId is a primitive and cannot record an absent relation.
        if (enumerator == null) {
            throw new DaoException(
                    "To-one property 'enumeratorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.enumerator = enumerator;
            // Unboxing the id throws NullPointerException if the given enumerator has no id yet.
            enumeratorId = enumerator.getId();
            enumerator__resolvedKey = enumeratorId;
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

}
