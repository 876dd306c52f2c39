package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilterEntry;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.ContactDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ProductServiceDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Persistence operations for items.
 */
public class ItemManager {

	public interface ChangeListener {
		int TIMER = 1 << 4;
		int ATTACHMENT_ADDED = 1 << 5;
		/**
		 * Equals ATTACHMENT_ADDED with bit 0 also set (32 | 1).
		 */
		int ATTACHMENT_UPDATED = 33;
		void onItemsChanged(List<Item> changedItems, int kinds);
	}

	public enum SuggestionType {
		MOST_RECENTLY_USED
	}

	public class ItemMutabilityInfo {
		public boolean locked;
		public boolean editable;
		public boolean startDateEditable;
		public boolean endDateEditable;
	}

	public static class TimerStats {
		public long totalTimespanDuration;
		public long totalTimespanCount;
		public long activeTimespanDuration;
		public long activeTimespanCount;
		public long committedTimeSpanDuration;
		public long committedTimeSpanCount;
	}

	private class ItemQueryBuilder {

		private final ItemFilter filter;
		private final String tableAlias;
		private final String searchQuery;
		private String[] selectionArgs;
		private QueryBuilder<Item> builder;
		public ItemQueryBuilder(ItemFilter filter, String tableAlias, String searchQuery, String[] selectionArgs) {
			this.filter = filter;
			this.tableAlias = tableAlias;
			this.searchQuery = searchQuery;
			this.selectionArgs = selectionArgs;
		}
		
		/**
		 * Returns a copy, so callers cannot change the builder's arguments. It only holds the
		 * filter and search arguments after get() has run.
		 */
		public String[] getSelectionArgs() {
			return selectionArgs != null ? (String[]) selectionArgs.clone() : null;
		}
		
		/**
		 * Placeholders are bound in the order they were added: the filter's where clause comes
		 * before the search's whereOr, so the filter's arguments must come first in selectionArgs
		 * too.
		 */
		public QueryBuilder<Item> get() {
			builder = daoSession.getItemDao().queryBuilder();
			ItemFilter.SQLPredicate predicate;
			// Newest first unless the filter's predicate sets its own order.
			String order = "DESC";
			if (filter != null) {
				order = "DESC";
				predicate = filter.getSQLPredicate(context, daoSession, tableAlias);
				if (predicate.getSelection() != null && predicate.getSelection().length() > 0) {
					builder.where(new WhereCondition.StringCondition(predicate.getSelection(), predicate.getSelectionArgs()));
					this.selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
				}
				if (predicate.getOrder() != null) {
					order = predicate.getOrder();
				}
			}
			String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
			if (pattern != null) {
				builder.whereOr(
					ItemDao.Properties.Currency.like(pattern),
					ItemDao.Properties.Comment.like(pattern),
					new WhereCondition.StringCondition(exprScaleColumn(tableAlias, ItemDao.Properties.Amount.columnName,
						Convert.CURRENCY_AMOUNT_SCALE_FACTOR.longValueExact(), 3) + " LIKE ?", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT * FROM ENUMERATOR e " +
						" WHERE e." + EnumeratorDao.Properties.Id.columnName + " IN ( " +
							tableAlias + "." + ItemDao.Properties.ExpenseTypeId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.ActivityTypeId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.FolderId.columnName + ", " +
							tableAlias + "." + ItemDao.Properties.ProjectId.columnName +
						") AND (e." + EnumeratorDao.Properties.Label.columnName + " LIKE ? " +
							"OR e." + EnumeratorDao.Properties.SecondaryLabel.columnName + " LIKE ?" +
						"))", pattern, pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT * FROM GEO_OBJECT l " +
						" WHERE l." + GeoObjectDao.Properties.Id.columnName + " = " + tableAlias + "." + ItemDao.Properties.LocationId.columnName +
						" AND (COALESCE(" +
							"l." + GeoObjectDao.Properties.Name.columnName + ", " +
							"l." + GeoObjectDao.Properties.Street.columnName + " || ', ' || " +
							"l." + GeoObjectDao.Properties.City.columnName + ") LIKE ?))", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM ZONE z WHERE z." + ZoneDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ZoneId.columnName +
						" AND z.name LIKE ?)", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM PRODUCT_SERVICE p WHERE p." + ProductServiceDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ProductId.columnName +
						" AND p.product_description LIKE ?)", pattern),
					new WhereCondition.StringCondition(
						"EXISTS (SELECT *" +
						" FROM CONTACT c WHERE c." + ContactDao.Properties.Id.columnName + "=" + tableAlias + "." + ItemDao.Properties.ContactId.columnName +
						" AND c.label LIKE ?)", pattern)
				);
				// Nine arguments, one per LIKE placeholder above: currency, comment, amount, two
				// for the enumerator label and secondary label, then location, zone, product and
				// contact. Adding or removing a condition means changing this list to match.
				this.selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs,
					new String[] {
						pattern, pattern, pattern, pattern, pattern,
						pattern, pattern, pattern, pattern
					}
				);
			}
			// Id comes after date so items with the same date still come back in a fixed order.
			builder.orderCustom(ItemDao.Properties.Date, order);
			builder.orderCustom(ItemDao.Properties.Id, order);
			return builder;
		}

		/**
		 * Turns the stored scaled integer into a rounded decimal so it can be matched as text.
		 * With a scale factor of 1000 and precision 3, a stored 12500 becomes 12.5.
		 */
		private String exprScaleColumn(String tableAlias, String columnName, long scaleFactor, int precision) {
			return "ROUND(CAST(" + tableAlias + "." + SQLiteUtils.quoteName(columnName) +
				" AS REAL) / " + scaleFactor + ", " + precision + ")";
		}

	}

	/**
	 * Sorts by display name in the default locale. It is Serializable so collections sorted with
	 * it can be serialized.
	 */
	private static class CurrencyComparator implements Comparator<Currency>, Serializable {

		private static final long serialVersionUID = 2848487761494950620L;
		
		@Override
		public int compare(Currency lhs, Currency rhs) {
			return lhs.getDisplayName().compareTo(rhs.getDisplayName());
		}
		
	}

	/**
	 * get never returns null. A missing key gives PropertyConstraint.unspecified(), but
	 * containsKey still reports false.
	 */
	public static class ConstraintMap extends HashMap<String, PropertyConstraint> {

		@Override
		public PropertyConstraint get(Object key) {
			PropertyConstraint value = super.get(key);
			return value == null ? PropertyConstraint.unspecified() : value;
		}

	}

	public static class ItemCloneCallback {
		/**
		 * Refuses to clone while any time span has no end, meaning a timer is running.
		 */
		public void onPreClone(Item original) throws Exception {
			for (TimeSpan timeSpan : original.getTimeSpans()) {
				if (timeSpan.getEnd() == null) {
					throw new Exception("item has an active timer");
				}
			}
		}
		public void onPostClone(Item clone) throws Exception {
			// no op
		}
	}

	public enum TimerCommand {
		PAUSE,
		START,
		STOP
	}

	/**
	 * Maps item id to the token holding its lock. Every access synchronizes on this map.
	 */
	protected final Map<Long, String> lockedItems;
	private final Context context;
	private final SupportSQLiteDatabase db;
	private final DaoSession daoSession;

	public Map<Long, String> loadItemsToDownload(AbaCliKAccount account, boolean allowLocallyModified, ItemFilter filter) {
		Map<Long, String> result = new HashMap<>();
		// Local accounts and deleted accounts have nothing to download, so the result is an empty
		// map.
		if (!account.getTypeEnum().remote || account.getDeleted()) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ")
			.append("t.").append(ItemDao.Properties.Id.columnName).append(',')
			.append("t.").append(ItemDao.Properties.RemoteId.columnName).append(',')
			.append("t.").append(ItemDao.Properties.Status.columnName).append(',')
			.append("t.").append(ItemDao.Properties.AccountId.columnName)
		.append(" FROM ITEM t")
		.append(" WHERE ")
			.append("t.").append(ItemDao.Properties.AccountId.columnName).append("=").append(account.getId()).append(" AND ")
			.append("t.").append(ItemDao.Properties.RemoteId.columnName).append(" IS NOT NULL").append(" AND ")
			.append("t.").append(ItemDao.Properties.Status.columnName).append(" > ").append(Item.Status.FLAGGED.id).append(" AND ")
			.append("t.").append(ItemDao.Properties.Status.columnName).append(" != ").append(Item.Status.REMOTE_PROCESSED.id);
		// Without permission, locally modified items are left out so the download does not
		// overwrite local edits.
		if (!allowLocallyModified) {
			sb.append(" AND ")
				.append("t.").append(ItemDao.Properties.ModifiedLocally.columnName).append(" == ").append(0);
		}
		// With permission, items that failed remotely are still left out.
		if (allowLocallyModified) {
			sb.append(" AND ")
				.append("t.").append(ItemDao.Properties.Status.columnName).append("!=").append(Item.Status.REMOTE_FAILED.id);
		}
		String[] selectionArgs = null;
		if (filter != null) {
			// The predicate must use the alias "t", as in the query above.
			ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, daoSession, "t");
			sb.append(" AND ")
				.append("(").append(predicate.getSelection()).append(")");
			selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
		}
		Cursor c = db.query(sb.toString(), selectionArgs);
		try {
			while (c.moveToNext()) {
				Long id = !c.isNull(0) ? c.getLong(0) : null;
				String remoteId = !c.isNull(1) ? c.getString(1) : null;
				Item.Status status = !c.isNull(2) ? Item.Status.fromId(c.getInt(2)) : null;
				Long accountId = !c.isNull(3) ? c.getLong(3) : null;
				// The WHERE clause already rules out a null remote id, so these checks only catch
				// rows that break that rule.
				if (remoteId == null) {
					throw new IllegalArgumentException("item has no remoteId");
				}
				if (id == null) {
					throw new IllegalArgumentException("item has no id");
				}
				if (status == null) {
					throw new IllegalArgumentException("item " + id + " has no status");
				}
				if (accountId == null) {
					throw new IllegalArgumentException("item " + id + " has no account");
				}
				result.put(id, remoteId);
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * SQLITE_SEQUENCE has a row for an AUTOINCREMENT table only after its first insert, so no row
	 * means the next id is 1. Otherwise it is seq + 1; for example, seq 41 gives 42.
	 */
	private long getNextRowId(String tableName) {
		Cursor cursor = db.query("SELECT * FROM SQLITE_SEQUENCE WHERE name=?;", new String[] { tableName });
		try {
			if (cursor.getCount() == 0) {
				return 1;
			}
			if (cursor.getCount() != 1) {
				throw new IllegalArgumentException("Non-unique result for sequence query with table: " + tableName);
			}
			cursor.moveToNext();
			return cursor.getLong(cursor.getColumnIndex("seq")) + 1;
		} finally {
			cursor.close();
		}
	}

	public String getLabel(AbaCliKAccount account, Enumerator enumerator) {
		if (enumerator == null) {
			return null;
		}
		Enumerator linkedEnumerator = getLinkedEnumerator(enumerator, account);
		// The linked enumerator's label is used only when it is non-empty; otherwise the
		// enumerator's own label is returned.
		return linkedEnumerator != null && !TextUtils.isEmpty(linkedEnumerator.getLabel()) ? linkedEnumerator.getLabel() : enumerator.getLabel();
	}

	public List<Action> getAccountActions(AbaCliKAccount account) {
		List<Action> actions = new ArrayList<Action>();

		actions.add(new Action(null, R.string.list_projects,
			ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_projects,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.ProjectId), "DESC", R.string.no_project_assigned)
		));

		actions.add(new Action(null, R.string.list_categories,
			ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_categories,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.EXPENSE }, ItemDao.Properties.ExpenseTypeId), "DESC", R.string.no_expense_type_assigned)
		));

		actions.add(new Action(null, R.string.list_activity_types,
			ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_activity_types,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.ACTIVITY }, ItemDao.Properties.ActivityTypeId), "DESC", R.string.no_activity_type_assigned)
		));

		actions.add(new Action(null, R.string.list_folders,
			ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_folders,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, null, ItemDao.Properties.FolderId), "DESC", R.string.no_folder_assigned)
		));

		actions.add(new Action(null, R.string.list_trips,
			ItemFilterListActivity.createIntent(context, ChangeListener.TIMER, R.string.list_trips,
				ItemFilter.createItemEnumeratorPropertyFilter(daoSession, account, new Item.Type[] { Item.Type.TRIP_EXPENSE }, ItemDao.Properties.TripId), "DESC", R.string.no_trip_assigned)
		));

		return actions;
	}

	public List<ItemFilterEntry> getAccountFilterEntries(AbaCliKAccount account) {
		List<ItemFilterEntry> entries = new ArrayList<>();

		final int DEFAULT_FLAGS = 32914;
				
		{	
			ItemFilter filter = new ItemFilter().withStatuses(Item.Status.STATUSES_NOT_COMPLETED).withDeleted(Boolean.FALSE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_pending, filter, DEFAULT_FLAGS));
		}
		{
			ItemFilter filter = new ItemFilter().withStatuses(Item.Status.STATUSES_COMPLETED).withDeleted(Boolean.FALSE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_completed, filter, DEFAULT_FLAGS));
		}
		{
			ItemFilter filter = new ItemFilter().withDeleted(Boolean.TRUE).order(Order.DESC);
			entries.add(new ItemFilterEntry(null, R.string.item_filter_deleted, filter, DEFAULT_FLAGS));
		}

		// The account restriction is added after all entries exist, so every entry gets it. A null
		// account leaves them open to all accounts.
		if (account != null) {
			for (ItemFilterEntry entry : entries) {
				entry.getFilter().inAccount(account.getId());
			}
		}

		return entries;
	}

	/**
	 * An item is taken if it is unlocked or already held by the same token; items held by another
	 * token are skipped. Returns true if at least one item was taken. A null id throws partway
	 * through, and items taken before it stay locked.
	 */
	public boolean lockItems(String lockToken, Set<Long> intoLocked, Set<Long> itemIds) {
		// XXX possible side effects on illegal arguments (partial changes)
		Objects.requireNonNull(lockToken);
		boolean result = false;
		synchronized (lockedItems) {
			Iterator<Long> iterator = itemIds.iterator();
			while (iterator.hasNext()) {
				Long itemId = iterator.next();
				if (itemId == null) {
					throw new NullPointerException();
				}
				String currentToken = lockedItems.get(itemId);
				boolean tokenEquals = false;
				if (currentToken != null) {
					tokenEquals = lockToken.equals(currentToken);
				}
				boolean currentLock = !(currentToken != null && !tokenEquals);
				if (currentLock) {
					// Holding the same token already counts as locked, so the map is not written
					// again.
					if (!tokenEquals) {
						lockedItems.put(itemId, lockToken);
					}
					intoLocked.add(itemId);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Releases every item that is unlocked or held by this token; items held by another token are
	 * left alone. Returns true if at least one item matched, even if it was already unlocked.
	 */
	public boolean unlockItems(String lockToken, Set<Long> fromLocked, Set<Long> itemIds) {
		// XXX possible side effects on illegal arguments (partial changes)
		Objects.requireNonNull(lockToken);
		boolean result = false;
		synchronized (lockedItems) {
			Iterator<Long> iterator = itemIds.iterator();
			while (iterator.hasNext()) {
				Long itemId = iterator.next();
				String currentToken = lockedItems.get(itemId);
				boolean tokenEquals = false;
				if (currentToken != null) {
					tokenEquals = lockToken.equals(currentToken);
				}
				boolean currentLock = !(currentToken != null && !tokenEquals); 
				if (currentLock) {
					// When both sets are the same object, removing from it here would change the
					// set being iterated and throw ConcurrentModificationException.
					if (fromLocked != itemIds) {
						fromLocked.remove(itemId);
					}
					if (currentToken != null) {
						lockedItems.remove(itemId);
					}
					result = true;
				}
			}
		}
		return result;
	}

	public boolean lockItem(String lockToken, Set<Long> intoLocked, Long itemId) {
		// A null set becomes a throwaway set, so only the return value tells the caller the
		// result.
		if (intoLocked == null) {
			intoLocked = new HashSet<>();
		}
		return lockItems(lockToken, intoLocked, Collections.singleton(itemId));
	}

	public boolean unlockItem(String lockToken, Set<Long> fromLocked, Long itemId) {
		if (fromLocked == null) {
			fromLocked = new HashSet<>();
		}
		return unlockItems(lockToken, fromLocked, Collections.singleton(itemId));
	}

	public boolean lockItem(String lockToken, Long itemId) {
		return lockItem(lockToken, null, itemId);
	}

	public boolean unlockItem(String lockToken, Long itemId) {
		return unlockItem(lockToken, null, itemId);
	}

	/**
	 * The returned set cannot be modified.
	 */
	public Set<Long> lockItems(String lockToken, Set<Long> itemIds) {
		Set<Long> result = new HashSet<>(itemIds);
		lockItems(lockToken, result, itemIds);
		return Collections.unmodifiableSet(result);
	}

	public boolean unlockItems(String lockToken, Set<Long> itemIds) {
		// Passes the same set twice, so the caller's set is not changed.
		return unlockItems(lockToken, itemIds, itemIds);
	}

	public boolean isLocked(Long itemId) {
		synchronized (lockedItems) {
			return lockedItems.containsKey(itemId);
		}
	}

	public boolean isLockedBy(String lockToken, Long itemId) {
		Objects.requireNonNull(lockToken);
		synchronized (lockedItems) {
			String currentToken = lockedItems.get(itemId);
			return currentToken != null && currentToken.equals(lockToken);
		}
	}

	public boolean isLocked(Item item) {
		// Items that were never saved have no id and are never locked.
		return item.getId() != null && isLocked(item.getId());
	}

	public boolean isLockedBy(String lockToken, Item item) {
		return item.getId() != null && isLockedBy(lockToken, item.getId());
	}

	public boolean isLinkMutable(Enumerator enumerator, AbaCliKAccount account) {
		// Links are never mutable here.
		return false;
	}

	// Throws any throwable without declaring it as checked.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
