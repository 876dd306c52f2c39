/*
 * Collects enumerator criteria through chained setters and turns them into predicates on a Filter
 * over the enumerator table, under alias T. Each set criterion adds its own where call, and unset
 * (null or empty) criteria add nothing. Each restricting enumerator adds a clause built on the
 * combination constraint and exception tables. pruneIneffectiveCriteria can remove restricting ids
 * that have no constraint, which drops their clauses, but it only affects a built Filter if it
 * runs before createFilter. clone and the Parcel round trip both carry every field.
 */
package ch.abacus.android.abaclik2.activity.item.filter;

import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.persistence.SQLiteUtils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Criteria for enumerators: enumerations (types), account and predefined (account-less) entries,
 * parent, unit codes, deleted and tag flags, full-text patterns, and restricting enumerators whose
 * combination constraints limit which enumerators may be combined with them.
 */
public class EnumeratorFilter implements Parcelable, Cloneable {

    /**
     * Table names are spliced into the SQL; the constraint table is aliased c and the exception
     * table x.
     */
    private static final String CONSTRAINT = EnumeratorCombinationConstraintDao.TABLENAME;
    private static final String EXCEPTION = EnumeratorCombinationConstraintExceptionDao.TABLENAME;
    /**
     * Base-rule values: allowed means every target except the exceptions, and forbidden means only
     * the exceptions. Rows whose base rule is 0 are not counted as constraints, either by the
     * pruning query or by the fallback clause.
     */
    private static final int RULE_ALLOWED = 1;
    private static final int RULE_FORBIDDEN = 2;

    /**
     * The insertion-ordered sets keep duplicates out and give a fixed order, which the IN
     * placeholders and their arguments rely on.
     */
    private LinkedHashSet<Integer> enumerations = new LinkedHashSet<>();
    private Long account;
    /**
     * Only TRUE has an effect. With an account set, null and false both leave account-less
     * enumerators out; with no account set, they add no account clause at all.
     */
    private Boolean predefined;
    private Long parent;
    private ArrayList<String> unitCodes = new ArrayList<>();
    private Boolean deleted;
    private Boolean tags;
    /**
     * Null when unset, unlike the other lists, which start empty.
     */
    private ArrayList<String> fulltextPatterns;
    private LinkedHashSet<Long> restrictingEnumerators = new LinkedHashSet<>();
    /**
     * When false, a restricting enumerator that has no constraint for a row's type lets that row
     * through.
     */
    private boolean restrictEnumeratorsWhenNoCombinationConstraintsAvailable;
    private Integer itemTypeMask;

    public EnumeratorFilter() {
    }

    /**
     * A repeated id is kept only once.
     */
    public EnumeratorFilter inEnumeration(int... enumerations) {
        for (int enumeration : enumerations) {
            this.enumerations.add(enumeration);
        }
        return this;
    }

    public EnumeratorFilter inEnumeration(Enumerator.Type enumeration) {
        return inEnumeration(enumeration.id);
    }

    public EnumeratorFilter inAccount(Long accountId) {
        this.account = accountId;
        return this;
    }

    public EnumeratorFilter inAccount(AbaCliKAccount account) {
        // A null account clears the account criterion.
        return inAccount(account != null ? account.getId() : null);
    }

    /**
     * Whether the predefined enumerators (those of no account) are included.
     */
    public EnumeratorFilter predefined(boolean predefined) {
        this.predefined = predefined;
        return this;
    }

    public EnumeratorFilter withParent(Long parent) {
        this.parent = parent;
        return this;
    }

    public EnumeratorFilter withUnitCode(String unitCode) {
        unitCodes.add(unitCode);
        return this;
    }

    public EnumeratorFilter deleted(boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public EnumeratorFilter tags(boolean tags) {
        this.tags = tags;
        return this;
    }

    /**
     * SQL LIKE patterns of which each must match the label or the secondary label; null clears them.
     */
    public EnumeratorFilter withFulltextPattern(List<String> patterns) {
        // The list is copied, so later changes to the caller's list do not reach the filter.
        this.fulltextPatterns = patterns != null ? new ArrayList<>(patterns) : null;
        return this;
    }

    /**
     * Only the ids are kept, so adding the same enumerator twice has no effect.
     */
    public EnumeratorFilter withRestrictingEnumerators(Collection<Enumerator> enumerators) {
        for (Enumerator enumerator : enumerators) {
            restrictingEnumerators.add(enumerator.getId());
        }
        return this;
    }

    public void setRestrictEnumeratorsWhenNoCombinationConstraintsAvailable(boolean restrict) {
        this.restrictEnumeratorsWhenNoCombinationConstraintsAvailable = restrict;
    }

    public void clearRestrictingEnumerators() {
        restrictingEnumerators.clear();
    }

    /**
     * Returns null rather than an empty array when no enumeration is set; otherwise the ids in
     * insertion order.
     */
    public int[] getEnumerations() {
        if (enumerations.isEmpty()) {
            return null;
        }
        int[] result = new int[enumerations.size()];
        int i = 0;
        for (int enumeration : enumerations) {
            result[i++] = enumeration;
        }
        return result;
    }

    public Set<Enumerator.Type> getEnumerationsAsSet() {
        Set<Enumerator.Type> set = EnumSet.noneOf(Enumerator.Type.class);
        for (int enumeration : enumerations) {
            // Ids that forId maps to null are skipped, so the set can be smaller than
            // enumerations.
            Enumerator.Type type = Enumerator.Type.forId(enumeration);
            if (type != null) {
                set.add(type);
            }
        }
        return set;
    }

    public Long getAccount() {
        return account;
    }

    public Long getParent() {
        return parent;
    }

    public Integer getItemTypeMask() {
        return itemTypeMask;
    }

    /**
     * Returns null rather than an empty array when there are no restricting ids.
     */
    public long[] getRestrictingEnumerators() {
        if (restrictingEnumerators.isEmpty()) {
            return null;
        }
        long[] result = new long[restrictingEnumerators.size()];
        int i = 0;
        for (long id : restrictingEnumerators) {
            result[i++] = id;
        }
        return result;
    }

    /**
     * Drops the restricting enumerators that have no combination constraint for the filter's
     * enumerations, unless the filter restricts when there are none.
     */
    public static void pruneIneffectiveCriteria(DaoSession daoSession, EnumeratorFilter filter) {
        // There is nothing to prune without restricting ids. With the flag set, an enumerator
        // without constraints restricts anyway, so every id must stay.
        if (filter.restrictingEnumerators.isEmpty() || filter.restrictEnumeratorsWhenNoCombinationConstraintsAvailable) {
            return;
        }
        // Counts the restricting enumerator's constraints with a non-zero base rule, limited to
        // the filter's enumerations when any are set.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM " + CONSTRAINT + " c WHERE c."
                + EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName + " = ? AND c."
                + EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName + " != 0");
        List<String> baseArgs = new ArrayList<>();
        if (!filter.enumerations.isEmpty()) {
            sql.append(" AND c.").append(EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
                    .append(" IN (").append(placeholders(filter.enumerations.size())).append(")");
            for (int enumeration : filter.enumerations) baseArgs.add(String.valueOf(enumeration));
        }
        // Iterates over a copy because ids are removed from the set inside the loop. The id goes
        // first in the arguments, to match the first placeholder. Example: enumerations {3, 5} and
        // restricting {42} give the arguments "42", "3", "5", and a count of 0 removes 42.
        for (Long id : new ArrayList<>(filter.restrictingEnumerators)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(id));
            args.addAll(baseArgs);
            try (Cursor cursor = daoSession.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
                // An id is removed only when a row comes back and its count is 0; an empty cursor
                // keeps the id.
                if (cursor.moveToFirst() && cursor.getLong(0) == 0) {
                    filter.restrictingEnumerators.remove(id);
                }
            }
        }
    }

    /**
     * The filter as a query over the ENUMERATOR table (alias T).
     */
    public static Filter createFilter(DaoSession daoSession, EnumeratorFilter enumeratorFilter) {
        Filter filter = new Filter(EnumeratorDao.TABLENAME);
        enumeratorFilter.appendPredicates(filter);
        return filter;
    }

    private void appendPredicates(Filter filter) {
        // Every column is prefixed with alias T, which the constraint subqueries also use to
        // correlate with the outer row.
        String t = "T.";
        if (!enumerations.isEmpty()) {
            List<String> args = new ArrayList<>();
            for (int enumeration : enumerations) args.add(String.valueOf(enumeration));
            filter.where(t + EnumeratorDao.Properties.Type.columnName + " IN (" + placeholders(args.size()) + ")", args.toArray(new String[0]));
        }
        String accountColumn = t + EnumeratorDao.Properties.AccountId.columnName;
        if (account != null) {
            // With predefined TRUE, the account clause also accepts account-less rows. The account
            // is the single argument in both forms.
            filter.where(Boolean.TRUE.equals(predefined) ? "(" + accountColumn + " = ? OR " + accountColumn + " IS NULL)" : accountColumn + " = ?",
                    String.valueOf(account));
        } else if (Boolean.TRUE.equals(predefined)) {
            filter.where(accountColumn + " IS NULL");
        }
        if (parent != null) {
            filter.where(t + EnumeratorDao.Properties.ParentId.columnName + " = ?", String.valueOf(parent));
        }
        if (!unitCodes.isEmpty()) {
            filter.where(t + EnumeratorDao.Properties.ValueUnitCode.columnName + " IN (" + placeholders(unitCodes.size()) + ")",
                    unitCodes.toArray(new String[0]));
        }
        if (deleted != null) {
            filter.where(t + EnumeratorDao.Properties.Deleted.columnName + " = ?", SQLiteUtils.toSelectionArg(deleted));
        }
        if (tags != null) {
            filter.where(t + EnumeratorDao.Properties.IsTag.columnName + " = ?", SQLiteUtils.toSelectionArg(tags));
        }
        if (fulltextPatterns != null) {
            for (String pattern : fulltextPatterns) {
                filter.where("(" + t + EnumeratorDao.Properties.Label.columnName + " LIKE ? OR "
                        + t + EnumeratorDao.Properties.SecondaryLabel.columnName + " LIKE ?)", pattern, pattern);
            }
        }
        String id = t + EnumeratorDao.Properties.Id.columnName;
        String type = t + EnumeratorDao.Properties.Type.columnName;
        // A correlated subquery with one placeholder, the restricting id. It finds that
        // enumerator's constraints whose target enumeration is the outer row's type.
        String constraint = "SELECT 1 FROM " + CONSTRAINT + " c WHERE c." + EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName
                + " = ? AND c." + EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName + " = " + type;
        // True when constraint c lists the outer enumerator as an exception.
        String exception = "EXISTS (SELECT 1 FROM " + EXCEPTION + " x WHERE x." + EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName
                + " = c." + EnumeratorCombinationConstraintDao.Properties.Id.columnName + " AND x."
                + EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName + " = " + id + ")";
        String rule = "c." + EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName;
        // Adds one clause per restricting enumerator.
        for (long restricting : restrictingEnumerators) {
            // Allowed by a constraint: all but the exceptions, or only the exceptions.
            String allowed = "EXISTS (" + constraint + " AND ((" + rule + " = " + RULE_ALLOWED + " AND NOT " + exception + ") OR ("
                    + rule + " = " + RULE_FORBIDDEN + " AND " + exception + ")))";
            if (restrictEnumeratorsWhenNoCombinationConstraintsAvailable) {
                filter.where(allowed, String.valueOf(restricting));
            } else {
                // The fallback also lets the row through when the restricting enumerator has no
                // non-zero constraint for its type, so the same id fills both placeholders.
                // Example: 42 forbids type 3 except enumerator 7. A type-3 row 7 passes and a
                // type-3 row 8 fails. Any type-5 row passes here, but fails when the flag is true.
                filter.where("(" + allowed + " OR NOT EXISTS (" + constraint + " AND " + rule + " != 0))",
                        String.valueOf(restricting), String.valueOf(restricting));
            }
        }
    }

    /**
     * A count of 3 gives "?,?,?" and a count of 0 gives an empty string, so the callers here check
     * for empty collections first.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i > 0 ? ",?" : "?");
        }
        return builder.toString();
    }

    @Override
    public EnumeratorFilter clone() {
        try {
            // super.clone copies every field. The collections are then replaced by copies, so
            // edits to the clone do not change this filter; the boxed values are immutable and can
            // be shared.
            EnumeratorFilter clone = (EnumeratorFilter) super.clone();
            clone.enumerations = new LinkedHashSet<>(enumerations);
            clone.unitCodes = new ArrayList<>(unitCodes);
            clone.fulltextPatterns = fulltextPatterns != null ? new ArrayList<>(fulltextPatterns) : null;
            clone.restrictingEnumerators = new LinkedHashSet<>(restrictingEnumerators);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in exactly
        // the same order, so adding a field means changing both.
        dest.writeSerializable(enumerations);
        dest.writeValue(account);
        dest.writeValue(predefined);
        dest.writeValue(parent);
        dest.writeStringList(unitCodes);
        dest.writeValue(deleted);
        dest.writeValue(tags);
        // May be null, in which case readSerializable gives back null.
        dest.writeSerializable(fulltextPatterns);
        dest.writeSerializable(restrictingEnumerators);
        dest.writeInt(restrictEnumeratorsWhenNoCombinationConstraintsAvailable ? 1 : 0);
        dest.writeValue(itemTypeMask);
    }

    @SuppressWarnings("unchecked")
    protected EnumeratorFilter(Parcel in) {
        ClassLoader loader = EnumeratorFilter.class.getClassLoader();
        enumerations = (LinkedHashSet<Integer>) in.readSerializable();
        account = (Long) in.readValue(loader);
        predefined = (Boolean) in.readValue(loader);
        parent = (Long) in.readValue(loader);
        // unitCodes already holds the empty list from its initializer, and readStringList fills
        // it. The other collections are replaced by the objects read.
        in.readStringList(unitCodes);
        deleted = (Boolean) in.readValue(loader);
        tags = (Boolean) in.readValue(loader);
        fulltextPatterns = (ArrayList<String>) in.readSerializable();
        restrictingEnumerators = (LinkedHashSet<Long>) in.readSerializable();
        restrictEnumeratorsWhenNoCombinationConstraintsAvailable = in.readInt() != 0;
        itemTypeMask = (Integer) in.readValue(loader);
    }

    public static final Creator<EnumeratorFilter> CREATOR = new Creator<EnumeratorFilter>() {
        @Override
        public EnumeratorFilter createFromParcel(Parcel in) {
            return new EnumeratorFilter(in);
        }

        @Override
        public EnumeratorFilter[] newArray(int size) {
            return new EnumeratorFilter[size];
        }
    };
}
