package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.GeoObjectDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.FilterUtils;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.SQLiteUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ItemManager {
	private static final String TAG;

	public static final CurrencyComparator CURRENCY_COMPARATOR;

	private final Map<String, FixedPointConverter<CharSequence, Long>> durationConverters;

	private final Context context;

	private final DaoSession daoSession;

	private final SupportSQLiteDatabase db;

	private final AbaClikNotificationManager notificationManager;

	private final DeleteQuery<Link> qDeleteLink;

	private final AbaCliKPreferenceManager preferenceManager;
	private final AbaCliKAccountManager accountManager;
	private Unit defaultHourUnit;
	private Unit defaultQuantityUnit;
	private Unit defaultMoneyUnit;

	public long getReferenceCount(final Enumerator enumerator, final AbaCliKAccount account) {
		// Only folder, activity type, credit card, project and the two expense types have a
		// foreign-key column on the item; every other type throws here.
		final Property fkProperty = getFkProperty(enumerator.getType());

		if (fkProperty == null) {
			throw new IllegalArgumentException("Unsupported type enumeration type: " + enumerator.getType());
		}

		final QueryBuilder<Item> builder = daoSession.getItemDao().queryBuilder();
		// The condition value is a placeholder; the real enumerator id is bound below as parameter
		// 0, which is the first condition added.
		builder.where(fkProperty.eq(null));
		if (account != null) {
			builder.where(ItemDao.Properties.AccountId.eq(account.getId()));
		}
		final CountQuery<Item> query = builder.buildCount();
		// Parameter 0 is the foreign-key condition. The optional account condition keeps its own
		// bound value.
		query.setParameter(0, enumerator.getId());
		return query.count();
	}

	public void unlinkEnumerator(final Enumerator source, final AbaCliKAccount destination) {
		if (source == null || destination == null) {
			throw new NullPointerException();
		}
		// Only a persisted enumerator with no account and no remote id can be unlinked, and only
		// while the link is still mutable.
		Objects.requireNonNull(source.getId(), "source must be persistent");
		if (source.getAccount() != null) {
			throw new IllegalArgumentException("account of source must be null");
		}
		if (source.getRemoteId() != null) {
			throw new IllegalArgumentException("abacus id of source must be null");
		}
		if (!isLinkMutable(source, destination)) {
			throw new IllegalArgumentException("link ist not mutable");
		}

		// The bind order must match qDeleteLink's placeholders: destination account id, then
		// enumerator type, then source id.
		qDeleteLink.setParameter(0, destination.getId());
		qDeleteLink.setParameter(1, source.getType());
		qDeleteLink.setParameter(2, source.getId());
		// Entities already loaded in the session are not detached, so cached link objects can
		// outlive their deleted rows.
		qDeleteLink.executeDeleteWithoutDetachingEntities();
	}

	public boolean isEditable(final Enumerator enumerator) {
		return enumerator.getRemoteId() == null && !enumerator.getReadonly();
	}

	public boolean isDeletable(final Enumerator enumerator) {
		return enumerator.getRemoteId() == null && !enumerator.getReadonly();
	}

	public boolean isAssignableInContextOf(final Enumerator enumerator, final AbaCliKAccount abaCliKAccount) {
		final Enumerator linkedEnumerator = getLinkedEnumerator(enumerator, abaCliKAccount);

		// A global enumerator with no link, any linked enumerator, or one owned by the same
		// account (compared by id) counts as assignable.
		return enumerator.getAccount() == null && linkedEnumerator == null
				|| linkedEnumerator != null
				|| AbaCliKAccount.ID_COMPARATOR.compare(enumerator.getAccount(), abaCliKAccount) == 0;
	}

	public void delete(final Enumerator enumerator) {
		// This is a soft delete. An enumerator that was never stored is only flagged in memory.
		enumerator.setDeleted(true);
		if (enumerator.getId() != null) {
			daoSession.getEnumeratorDao().update(enumerator);
		}
	}

	private String[] buildBasicEnumeratorQuery(final QueryBuilder<Enumerator> builder, final EnumeratorFilter filter) {
		final Filter filter_ = EnumeratorFilter.createFilter(daoSession, filter);
		final StringBuilder selection = new StringBuilder();
		// "T" is the alias greenDAO gives the root table, so the filter predicate must be built
		// against that alias.
		final String[] args = FilterUtils.appendRootPredicate(filter_, null, "T", selection, null);
		builder.where(new WhereCondition.StringCondition(selection.toString(), args));
		return SQLiteUtils.appendSelectionArgs(null, args);
	}

	private static Property getFkProperty(final Enumerator.Type enumType) {
		if (enumType != null) {
			switch (enumType) {
				case FOLDER:
					return ItemDao.Properties.FolderId;
				case ACTIVITY_TYPE:
					return ItemDao.Properties.ActivityTypeId;
				case CREDIT_CARD:
					return ItemDao.Properties.PaymentMediumId;
				case PROJECT:
					return ItemDao.Properties.ProjectId;
				// Trip expense types share the expense type column.
				case TRIP_EXPENSE_TYPE:
				case EXPENSE_TYPE:
					return ItemDao.Properties.ExpenseTypeId;
			}
		}
		return null;
	}

	private static Property getFkProperty(final int enumType) {
		return getFkProperty(Resources.getBuiltinType(enumType));
	}

	public Unit getDefaultHourUnit() {
		return defaultHourUnit;
	}

	public Unit getUnit(final String unitTypeCode, final String unitCode) {
		final String unitCode_ = StringUtils.blankToNull(unitCode);
		return getUnit(Unit.Type.forCode(unitTypeCode), unitCode_);
	}

	public Unit getUnit(final Unit.Type unitType, final String unitCode) {
		if (unitType != null) {
			switch (unitType) {
				// For quantity, hours and currency, a missing unit code falls back to the
				// configured default. For minutes, days and kilometres, a Unit with a null code is
				// built instead.
				case _1:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultQuantityUnit;
				case H:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultHourUnit;
				case CURRENCY:
					return unitCode != null ? new Unit(unitType, unitCode) : defaultMoneyUnit;
				case MIN:
				case D:
				case KM:
					return new Unit(unitType, unitCode);
				default:
					throw new IllegalArgumentException();
			}
		}
		else {
			// With no unit type, the code is treated as a plain quantity unit.
			return unitCode != null ? new Unit(Unit.Type._1, unitCode) : defaultQuantityUnit;
		}
	}

	public Unit getUnit(final Enumerator enumerator) {
		final int enumTypeId = enumerator.getType();
		final Enumerator.Type enumType =Enumerator.Type.forId(enumTypeId);

		if (enumType == null) {
			notificationManager.log(LogMessage.Level.ERROR, TAG, "unknown enumerator type: " + enumTypeId, null);
			return null;
		}

		// For these types a unit is always resolved, even when the enumerator has no unit code.
		// Other types yield a unit only when a code is set.
		switch (enumType) {
			case ACTIVITY_TYPE:
			case EXPENSE_TYPE:
			case TRIP_EXPENSE_TYPE:
			case CREDIT_CARD:
			case ABSENCE_TYPE:
				return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
		}
		if (enumerator.getValueUnitCode() != null) {
			return getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
		}
		return null;
	}

	public FixedPointConverter<CharSequence, Long> getUnitConverter(final Unit unit) {
		// Only hours depend on the per-account duration format. With no current account, or no
		// converter registered for the stored format, the unit's default converter is used.
		if (unit.getType() == Unit.Type.H) {
			final AbaCliKAccount account = accountManager.getCurrentAccount();
			if (account!=null) {
				final String durationPrecision = preferenceManager.getAccount(accountManager, account.getId())
						.get(R.string.pref_key_duration_format);
				final FixedPointConverter<CharSequence, Long> converter = durationConverters.get(durationPrecision);
				if(converter!=null) {
					return converter;
				}
			}
		}
		return Convert.getDefaultUnitConverter(unit);
	}

	public Unit getCurrentUnit(final Item item) {
		final Unit linkedUnit = getLinkedUnit(item);
		final Unit.Type linkedUnitType = Unit.Type.forCode(item.getQuantityUnitCode());
		// The linked unit is used only when its type matches the item's stored quantity unit type.
		// Otherwise the default unit for that type applies.
		if (linkedUnit != null && linkedUnit.getType() == linkedUnitType) {
			return linkedUnit;
		}
		else {
			return getUnit(linkedUnitType, null);
		}
	}

	public Unit getLinkedUnit(final Item item) {
		final Unit unitInContextOfLink;
		final Enumerator linkedEnumerator;

		// In/out and document items never carry a link. Any other new item type throws until it is
		// handled here.
		switch (item.getTypeEnum()) {
			case ACTIVITY:
				linkedEnumerator = resolveLinks(item.getActivityType(), item.getAccount());
				break;
			case IN_OUT:
			case DEEPBOX:
				linkedEnumerator = null;
				break;
			case EXPENSE:
			case TRIP_EXPENSE:
				linkedEnumerator = resolveLinks(item.getExpenseType(), item.getAccount());
				break;
			default:
				throw new IllegalStateException("Unimplemented item type: " + item.getTypeEnum());
		}

		if (linkedEnumerator != null) {
			final String currentUniCode = item.getQuantityUnitCode();
			if (currentUniCode == null) {
				return null;
			}
			final String enumUnitCode = linkedEnumerator.getValueUnitCode();
			// The descriptive name is taken from the link only when the item's unit code equals
			// the enumerator's value unit code.
			if (currentUniCode.equals(enumUnitCode)) {
				unitInContextOfLink = getUnit(currentUniCode, linkedEnumerator.getValueUnitDescriptiveName());
			}
			else {
				unitInContextOfLink = null;
			}
		}
		else {
			unitInContextOfLink = null;
		}
		return unitInContextOfLink;
	}

	public BigDecimal getQuantity(final Item item, final AtomicBoolean unitInContextOfLink) {
		final Long unitValue = getRawQuantity(item, unitInContextOfLink);
		// Scaling always uses the default converter for the current unit, never the
		// duration-format converter. Values read here therefore match what setQuantity stores.
		final FixedPointConverter<CharSequence, Long> converter = Convert.getDefaultUnitConverter(getCurrentUnit(item));
		return Convert.getScaledValue(converter, unitValue);
	}

	public void setQuantity(final Item item, final BigDecimal quantity, final Unit unit) {
		final FixedPointConverter<CharSequence, Long> converter = Convert.getDefaultUnitConverter(unit);
		// Only the unscaled long and the unit type code are stored; the unit's own code is not
		// kept.
		item.setQuantity(Convert.getUnscaledValue(converter, quantity));
		item.setQuantityUnitCode(unit.getType().code);
	}

	public Unit getDefaultUnit(final Item.Type type) {
		switch (type) {
			case ACTIVITY:
			case IN_OUT:
				return defaultHourUnit;
			// Trip expenses are not listed, so they fall through to the quantity default.
			case EXPENSE:
				return defaultMoneyUnit;
			default:
				return defaultQuantityUnit;
		}
	}

	/**
	 * <p>Die zuletzt verwendete Währung des Kontos; falls keine vorhanden ist, die Währung der Standard-Locale.
	 */
	public Currency getDefaultCurrency(final AbaCliKAccount account) {
		// Asking for one currency returns the most recently used one, if any.
		final Set<Currency> lastUsedCurrencies = getLastUsedCurrencies(account, 1, null);
		Currency maybeCurrency = null;

		if (lastUsedCurrencies.size() > 0) {
			maybeCurrency = lastUsedCurrencies.iterator().next();
		}
		if (maybeCurrency == null) {
			try {
				maybeCurrency = CurrencyUtils.getCurrencyInstance(Locale.getDefault());
			}
			catch (IllegalArgumentException e) {
				// If the locale lookup throws, the result stays null.
				e.printStackTrace();
			}
		}
		return maybeCurrency;
	}

	/**
	 * Die verwendeten Währungen, die dem Muster entsprechen, geordnet nach der neuesten Buchung.
	 *
	 * @return eine geordnete Menge von Currency
	 */
	public Set<Currency> getLastUsedCurrencies(final AbaCliKAccount account, final int maxResult, final Pattern pattern) {

		// The LinkedHashSet keeps the query's most-recent-first order.
		final Set<Currency> currencies = new LinkedHashSet<Currency>();
		final QueryBuilder<Item> builder = daoSession.getItemDao().queryBuilder();
		builder.where(ItemDao.Properties.Currency.isNotNull());
		if (account != null && account.getId() != null) {
			builder.where(ItemDao.Properties.AccountId.eq(account.getId()));
		}
		builder.orderDesc(ItemDao.Properties.Date);
		builder.limit(maxResult);

		// Deleted items do not count as uses of a currency.
		final String usedCurrencyWhere = ItemDao.Properties.Currency.columnName + " IS NOT NULL"
				+ " AND " + ItemDao.Properties.Deleted.columnName + " != 1";
		String selection = null;
		String[] selectionArgs = null;

		if (account != null && account.getId() != null) {
			selection = usedCurrencyWhere + " AND " + ItemDao.Properties.AccountId.columnName + " = ?";
			selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, account.getId().longValue());
		} else {
			selection = usedCurrencyWhere;
		}
		// The arguments must follow the placeholder order: the account id, if present, and then
		// the LIMIT value last.
		selectionArgs = SQLiteUtils.appendSelectionArg(selectionArgs, maxResult);

		// raw query: distinct currencies ordered by their latest use
		final StringBuilder sql2 = new StringBuilder();
		// Grouping by currency and ordering by its latest date gives each currency once, most
		// recent first. LIMIT is applied before the pattern check, so fewer than maxResult
		// currencies may come back.
		sql2.append("SELECT ").append(ItemDao.Properties.Currency.columnName)
				.append(" FROM ").append("ITEM")
				.append(" WHERE ").append(selection)
				.append(" GROUP BY ").append(ItemDao.Properties.Currency.columnName)
				.append(" ORDER BY MAX(").append(ItemDao.Properties.Date.columnName).append(") DESC")
				.append(" LIMIT ?").append(';');

		final Cursor result = db.query(sql2.toString(), selectionArgs);
		try {
			while (result.moveToNext()) {
				try {
					final String currencyCode = result.getString(0);
					final Currency currency = Currency.getInstance(currencyCode);
					if (matchCurrency(pattern, currency)) {
						currencies.add(currency);
					}
				}
				catch (final IllegalArgumentException e) {
					// Codes that Currency.getInstance rejects are skipped, and the remaining rows
					// are still read.
					e.printStackTrace();
				}
			}
		} finally {
			result.close();
		}
		return currencies;
	}

	/**
	 * @param search der Suchstring oder <code>null</code>
	 * @param distinctCount limit the number of suggested currencies based on distinct existing currencies (distinct booking currencies) (greater than 0). Additional currencies will be suggested if less than that
	 *                      are available for booking.
	 * @return die Currency analog {@link #getLastUsedCurrencies(AbaCliKAccount, int, Pattern)}, jedoch ergänzt um diverse viele andere.
	 */
	public List<Currency> getCurrenciesWithSuggestions(final String search, final AbaCliKAccount account, final int distinctCount, final AtomicInteger distinctLimit) {
		final String pattern_ = PatternUtils.spaceSeparatedToRegexPattern(search, true, false, false);
		final Pattern pattern;

		if (pattern_ != null) {
			pattern = Pattern.compile(pattern_, Pattern.CASE_INSENSITIVE);
		}
		else {
			pattern = null;
		}

		final List<Currency> allPossibleCurrencies = CurrencyUtils.getAvailableCurrencies();

		final Set<Currency> distinctCurrencies = getLastUsedCurrencies(account, distinctCount, pattern);
		// This tells the caller how many leading entries are used currencies. For example, if two
		// used currencies match, it is set to 2, and list positions 0 and 1 hold them.
		distinctLimit.set(distinctCurrencies.size());

		final List<Currency> otherCurrencies = new ArrayList<Currency>();
		for (final Currency currency : allPossibleCurrencies) {
			if (matchCurrency(pattern, currency) && !distinctCurrencies.contains(currency)) {
				otherCurrencies.add(currency);
			}
		}

		Collections.sort(otherCurrencies, CURRENCY_COMPARATOR);

		// Used currencies stay first in recency order; all others follow, sorted by
		// CURRENCY_COMPARATOR.
		otherCurrencies.addAll(0, distinctCurrencies);

		return otherCurrencies;
	}

	private static boolean matchCurrency(final Pattern pattern, final Currency currency) {
		boolean ok;
		// A null pattern matches every currency. Otherwise the whole code, symbol or display name
		// must match, not just a substring.
		if (pattern == null
				|| pattern.matcher(currency.getCurrencyCode()).matches()
				|| currency.getSymbol() != null && pattern.matcher(currency.getSymbol()).matches()
				|| currency.getDisplayName() != null && pattern.matcher(currency.getDisplayName()).matches()) {
			ok = true;
		}
		else {
			ok = false;
		}
		return ok;
	}

	public List<GeoObject> getGeoObjects(final String filter) {
		// A null or empty filter returns an empty list without querying.
		if (filter == null || filter.isEmpty()) {
			return Collections.emptyList();
		}
		final QueryBuilder<GeoObject> builder = daoSession.getGeoObjectDao().queryBuilder();
		// The LIKE value is a placeholder, replaced below. For example, the filter "ber" is bound
		// as "%ber%".
		builder.where(GeoObjectDao.Properties.Name.like("%whatever%"));
		final Query<GeoObject> query = builder.build();
		query.setParameter(0, "%" + filter + "%");
		return query.list();
	}

	public void insertOrUpdate(final GeoObject geoObject) {
		if (geoObject.getId() != null) {
			daoSession.getGeoObjectDao().update(geoObject);
		}
		else {
			daoSession.getGeoObjectDao().insert(geoObject);
		}
	}

	public void delete(final GeoObject geoObject) {
		daoSession.getGeoObjectDao().delete(geoObject);

	}

	public Set<Long> loadItemsToUpload(final AbaCliKAccount account, final ItemFilter filter) {
		// The ids come back as a HashSet, so they carry no order.
		final Set<Long> itemIds = new HashSet<Long>();

		final StringBuilder selection = new StringBuilder();
		selection.append("SELECT ")
				.append("t.").append(ItemDao.Properties.Id.columnName).append(',')
				.append("t.").append(ItemDao.Properties.Status.columnName).append(',')
				.append("t.").append(ItemDao.Properties.AccountId.columnName)
				.append(" FROM ITEM t")
				.append(" WHERE ")
				.append("t.").append(ItemDao.Properties.AccountId.columnName).append("=").append(account.getId())
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.Status.columnName).append(" = ").append(Item.Status.FLAGGED.id)
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.Deleted.columnName).append(" = ").append(0)
				.append(" AND ")
				.append("t.").append(ItemDao.Properties.ModifiedLocally.columnName).append(" != ").append(0);

		String[] args = null;
		if (filter != null) {
			final ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, daoSession, "t");
			selection.append(" AND (").append(predicate.getSelection()).append(")");
			args = SQLiteUtils.appendSelectionArgs(null, predicate.getSelectionArgs());
		}
		final Cursor c = db.query(
				selection.toString()
				, args
		);
		try {
			while (c.moveToNext()) {

				final Long itemId = !c.isNull(0) ? c.getLong(0) : null;
				final Item.Status status = !c.isNull(1) ? Item.Status.fromId(c.getInt(1)) : null;
				final Long accountId = !c.isNull(2) ? c.getLong(2) : null;

				// A row with a null id, status or account aborts the whole load instead of being
				// skipped.
				if (itemId == null) {
					throw new IllegalArgumentException("item has no id");
				}
				if (status == null) {
					throw new IllegalArgumentException("item " + itemId + " has no status");
				}
				if (accountId == null) {
					throw new IllegalArgumentException("item " + itemId + " has no account");
				}
				itemIds.add(itemId);
			}
		}
		finally {
			c.close();
		}
		return itemIds;
	}

	public Item loadLastPresenceItemByAccountId(long accountId) {
		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		qb.where(ItemDao.Properties.Deleted.eq(0),
				ItemDao.Properties.AccountId.eq(accountId),
				ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id));
		qb.orderDesc(ItemDao.Properties.Date);
		// With limit 1, unique() returns the newest undeleted in/out item of the account, or null
		// if there is none.
		qb.limit(1);
		return qb.unique();
	}
}
