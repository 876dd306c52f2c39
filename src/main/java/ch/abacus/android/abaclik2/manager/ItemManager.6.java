package ch.abacus.android.abaclik2.manager;
import android.database.SQLException;
import ch.abacus.android.abaclik2.activity.item.filter.EnumeratorFilter;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.ColumnOrder;
import ch.abacus.android.abaclik2.persistence.Ordering;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoUtils;
import ch.abacus.android.abaclik2.util.UnionList;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * This manager is used to control all tasks that are related to the {@link Item} class.
 */
public class ItemManager {
	/**
	 * The session that holds references to all daos.
	 */
	private final DaoSession daoSession;

	/**
	 * The {@link AbaCliKAccountManager} that is used to retrieve information about the currently active account.
	 */
	private final AbaCliKAccountManager accountManager;

	/**
	 * The generator for the remote identifiers of new items.
	 */
	private final UuidGenerator uuidGenerator;

	/**
	 * The query to find an enumerator by account, type and remote id.
	 *
	 * @see #getEnumeratorByRemoteId(AbaCliKAccount, Enumerator.Type, String)
	 */
	private final Query<Enumerator> qEnumeratorByRemoteId;

	/**
	 * The query to find a barcode enumerator by account, barcode and type.
	 *
	 * @see #getEnumeratorByBarcode(AbaCliKAccount, String, Enumerator.Type)
	 */
	private final Query<Enumerator> qEnumeratorByBarcode;

	/**
	 * The query to find an enumerator by its global id.
	 *
	 * @see #getEnumeratorByGlobalId(String)
	 */
	private final Query<Enumerator> qEnumeratorByName;

	/**
	 * The query to find a link by account id, type and source id.
	 *
	 * @see #getLinkedEnumerator(Enumerator, AbaCliKAccount)
	 */
	private final Query<Link> qLink;

	/**
	 * Determines the order of the entries that will be returned as suggestion for a field.
	 */
	public enum SuggestionType {

		/**
		 * Specifies, that the suggested enumeratorItems should be ordered by their most recent use.
		 */
		MOST_RECENTLY_USED
	}

	/**
	 * The commands that can be applied to the timer of an {@link Item}.
	 */
	public enum TimerCommand {
		PAUSE,
		START,
		STOP
	}

	/**
	 * Returns the available {@link TimerCommand}s for a given {@link Item}.
	 *
	 * @param item the {@link Item}, for which the {@link TimerCommand}s should be determined. It must not be null.
	 * @return the available {@link TimerCommand}s for the given {@link Item}. It never returns null.
	 */
	public Set<TimerCommand> getAvailableTimerCommands(final Item item) {
		/* Contains the available timer commands for the given item. */
		Set<TimerCommand> result = EnumSet.noneOf(TimerCommand.class);

		boolean editable = isEditable(item);
		if (editable) {
			Optional<TimeSpan> activeSpan = getActiveTimeSpan(item);
			// PAUSE is offered while a span is active and START otherwise, never both.
			result.add(activeSpan.isPresent() ? TimerCommand.PAUSE : TimerCommand.START);

			/* Allow stop only if there is a latest time span. */
			Optional<TimeSpan> latestSpan = getLatestTimeSpan(item);
			// STOP can be offered together with PAUSE or with START.
			if (latestSpan.isPresent()) {
				result.add(TimerCommand.STOP);
			}
		}

		return result;
	}

	/**
	 * Controls the timer for the given {@link Item} by starting, pausing or stopping within a transaction and notifies
	 * about the change of the item afterwards.
	 *
	 * @param item            the {@link Item} which timer should be controlled. It must not be null.
	 * @param timerCommand    the {@link TimerCommand} to execute.
	 * @param date            a {@link Date} which will be associated to the time span for start / end.
	 * @param zoneTriggerType the initiator of the timer entry.
	 * @return true if the timer command could be executed, otherwise false.
	 */
	public boolean controlTimer(Item item, final TimerCommand timerCommand, final Date date,
								final ZoneTrigger.Type zoneTriggerType) {
		// Checked before the transaction, so a null item fails at the caller rather than inside
		// the callback.
		Objects.requireNonNull(item);
		final boolean result = daoSession.callInTxNoException(() -> controlTimerNonTransactional(item, timerCommand,
				date, zoneTriggerType));
		// The notification is sent after the transaction has finished, whether or not the command
		// was executed.
		notifyItemChanged(item, 16);
		return result;
	}
	/**
	 * Creates a presence item for the given {@link AbaCliKAccount} and {@link Zone}.
	 *
	 * @param account the account in which the item should be created. It must not be null.
	 * @param zone    the {@link Zone} for the item. It must not be null
	 * @return the created item.
	 */
	public Item createPresenceItem(final AbaCliKAccount account, final Zone zone) {
		final Item result = new Item();
		result.setAccount(account);

		// The unit comes from the default for IN_OUT items, matching the type set below.
		result.setQuantityUnitCode(getDefaultUnit(Item.Type.IN_OUT).getType().code);
		result.setDate(new Date());

		/* Generate a remote identifier and let the status be CREATED. */
		result.setRemoteId(uuidGenerator.generate());
		result.setStatusEnum(Item.Status.CREATED);
		result.setTypeEnum(Item.Type.IN_OUT);
		result.setZone(zone);
		return result;
	}

	/**
	 * Creates a presence item for the given {@link Zone} and its {@link Zone#getAccount()}.
	 *
	 * @param zone the {@link Zone} for the item. It must not be null
	 * @return the created item.
	 */
	public Item createPresenceItem(final Zone zone) {
		return createPresenceItem(zone.getAccount(), zone);
	}

	/**
	 * Starts the time span of the given {@link Item}. If there is already a latest time span, that time span is
	 * updated to match the given start date. Otherwise a new time span is started.
	 *
	 * @param item            the {@link Item} for which the time span should be started. It must not be null.
	 * @param zoneTriggerType the {@link ZoneTrigger.Type} that triggered the timer start.
	 * @param startDate       the start date.
	 */
	public void startPresenceItem(final Item item, final ZoneTrigger.Type zoneTriggerType, final Date startDate) {
		if (isEditable(item)) {
			// An existing latest span only gets its start moved. The item itself is not saved and
			// no change notification is sent on this path.
			TimeSpan timeSpan = getLatestTimeSpan(item).orNull();
			if (timeSpan != null) {
				timeSpan.setStart(startDate);
				daoSession.getTimeSpanDao().update(timeSpan);
			} else {
				controlTimer(item, TimerCommand.START, startDate, zoneTriggerType);
			}
		}
	}

	/**
	 * Stops the time span of the given {@link Item}. If the latest time span has already ended, its end is updated to
	 * match the given end date, otherwise the timer is stopped. Afterwards the status of the item is changed back to
	 * {@link Item.Status#CREATED} and its quantity is updated.
	 *
	 * @param item            the {@link Item} for which the time span should be stopped. It must not be null.
	 * @param zoneTriggerType the {@link ZoneTrigger.Type} that triggered the timer stop.
	 * @param endDate         the end date.
	 */
	public void stopPresenceItem(final Item item, final ZoneTrigger.Type zoneTriggerType, final Date endDate) {
		if (isEditable(item)) {
			TimeSpan timeSpan = getLatestTimeSpan(item).orNull();
			// Only a latest span that has already ended has its end moved. A running span, or no
			// span at all, goes through the STOP command. Status and quantity are rewritten either
			// way, even when STOP is not available.
			if (timeSpan != null && timeSpan.getEnd() != null) {
				timeSpan.setEnd(endDate);
				daoSession.getTimeSpanDao().update(timeSpan);
			} else {
				controlTimer(item, TimerCommand.STOP, endDate, zoneTriggerType);
			}
			item.setStatusEnum(Item.Status.CREATED);
			// The quantity is computed after the span end is written, so it includes the new end.
			item.setQuantity(getTotalTimeSpan(item, false));
			this.updateInternal(item, true, true, true);
		}
	}

	/**
	 * Returns all presence {@link Item}s of the given {@link Zone}.
	 *
	 * @param zoneId the id of the {@link Zone} for which the {@link Item}s should be queried.
	 * @return all presence items for the given zone.
	 */
	public List<Item> getStartedPresenceItems(final long zoneId) {
		return findByTypeAndZone(Item.Type.IN_OUT, zoneId);
	}

	/**
	 * Controls the timer for the given {@link Item} by starting, pausing or stopping and returns the flag whether the
	 * timer action was executed or not. It must be called within a transaction.
	 *
	 * @param item            the {@link Item} which timer should be controlled. It must not be null.
	 * @param timerCommand    the {@link TimerCommand} to execute.
	 * @param date            a {@link Date} which will be associated to the time span for start / end.
	 * @param zoneTriggerType the initiator of the timer entry.
	 * @return the flag whether the timer action was executed or not.
	 */
	public Boolean controlTimerNonTransactional(Item item, TimerCommand timerCommand, Date date, ZoneTrigger.Type zoneTriggerType) {
		// A non-editable item returns false and nothing is written.
		if (isEditable(item)) {
			Optional<TimeSpan> activeSpanOptional = getActiveTimeSpan(item);
			TimeSpan activeSpan = activeSpanOptional.orNull();
			// A command must be one of those currently available. START is refused while a span is
			// active, and STOP needs a latest span. STOP after a pause finds no active span: no
			// span changes, but the item is still refreshed, saved and true is returned.
			if (getAvailableTimerCommands(item).contains(timerCommand)) {
				/* The item must be persistent before time spans can refer to it. */
				persistIfNecessary(item);

				switch (timerCommand) {
					case START:
						/* Create a new time span if there is no active one. */
						if (activeSpan == null) {
							activeSpan = new TimeSpan();
							activeSpan.setItem(item);
							// startedAt records when the action happened, while start takes the
							// given date. Example: a start backdated to 08:00 that is recorded at
							// 08:05.
							activeSpan.setStartedAt(new Date());
						}
						activeSpan.setStart(date);
						// The trigger type is dereferenced here and for PAUSE and STOP with an
						// active span, so it must not be null there.
						activeSpan.setStartedBy(zoneTriggerType.id);
						break;

					case PAUSE:
					case STOP:
						/* Only an active time span can be ended. */
						if (activeSpan != null) {
							activeSpan.setEnd(date);
							activeSpan.setStoppedAt(new Date());
							activeSpan.setStoppedBy(zoneTriggerType.id);
						}
						break;

					default:
						break;
				}

				/* Update a loaded time span, insert a new one. */
				if (activeSpan != null) {
					// A span without an id was created by START above and is inserted. A loaded
					// span is updated.
					if (activeSpan.getId() != null) {
						daoSession.getTimeSpanDao().update(activeSpan);
					} else {
						daoSession.getTimeSpanDao().insert(activeSpan);
					}
				}

				// Reloads the item from the database after the span write. In-memory field changes
				// that were not saved are replaced by the stored values.
				item.refresh();
				updateInternal(item, true, true, true);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Inserts or updates the given enumerator.
	 *
	 * @param enumerator the enumerator that should be updated or inserted. It must not be null. The id of this
	 *                   enumerator will be updated.
	 */
	public void insertOrUpdate(Enumerator enumerator) {
		// A null id marks an unsaved enumerator. The insert assigns the new id to it.
		if (enumerator.getId() == null) {
			daoSession.getEnumeratorDao().insert(enumerator);
		} else {
			daoSession.getEnumeratorDao().update(enumerator);
		}
	}

	/**
	 * Returns the unique {@link Enumerator} entry that belongs to the given {@link AbaCliKAccount} and matches the given
	 * {@link Enumerator} type and {@link Enumerator#getRemoteId()}.
	 *
	 * @param account  The account the desired enumerator belongs to.
	 * @param type     The type of the desired enumerator.
	 * @param remoteId The id to filter the enumerator for.
	 * @return The matching enumerator with the given id, type and account or {@code null}.
	 */
	public Enumerator getEnumeratorByRemoteId(final AbaCliKAccount account, final Enumerator.Type type, final String remoteId) {
		// Parameter positions follow the query's condition order: account, type, remote id.
		// unique() returns null when nothing matches and throws when more than one row matches.
		return qEnumeratorByRemoteId.forCurrentThread()
				.setParameter_3(0, account.getId())
				.setParameter_3(1, type.id)
				.setParameter_3(2, remoteId)
				.unique();
	}

	/**
	 * Returns a list of all stored enumerator items that match the given {@link EnumeratorFilter}, ordered by type and
	 * label if an order is given.
	 *
	 * @param enumeratorFilter the filter that should be applied on the enumeratorItems. It must not be null.
	 * @param order            ordering, or null for no ordering
	 * @return the matching enumeratorItems.
	 */
	public List<Enumerator> getEnumerators(final EnumeratorFilter enumeratorFilter, Order order) {
		QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();

		String[] enumParams;
		// The returned parameters can only be bound once the query is built, after the ordering
		// has been added.
		enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);

		if (order != null) {
			qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Type,
					SQLiteUtils.getOrderDeclaration(order, Order.DESC));
			qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Label,
					SQLiteUtils.getOrderDeclaration(order, Order.DESC));
		}

		final Query<Enumerator> query = qb.build();
		GreenDaoUtils.setParameters(query, enumParams);

		return query.list();
	}

	/**
	 * Retrieves the {@link Enumerator} with the given barcode based on the given {@link AbaCliKAccount} and
	 * {@link Enumerator.Type}.
	 *
	 * @param account the account the enumerator belongs to.
	 * @param barCode the barcode of the enumerator.
	 * @param type    the {@link Enumerator.Type type} of the enumerator.
	 * @return the {@link Enumerator} associated with the given params
	 */
	public Enumerator getEnumeratorByBarcode(final AbaCliKAccount account, final String barCode, Enumerator.Type type) {
		final Query<Enumerator> query = qEnumeratorByBarcode.forCurrentThread();
		query.setParameter_3(0, account.getId());
		query.setParameter_3(1, 0);
		query.setParameter_3(2, barCode);
		query.setParameter_3(3, type.id);
		return query.unique();
	}

	/**
	 * Searches for the {@link Enumerator} with the given global id.
	 *
	 * @param globalId the global id of the enumerator.
	 * @return the enumerator with the given global id if such exists, else null.
	 */
	public Enumerator getEnumeratorByGlobalId(final String globalId) {
		final Query<Enumerator> query = qEnumeratorByName.forCurrentThread();
		query.setParameter_3(0, globalId);
		return query.unique();
	}

	/**
	 * Returns all enumeratorItems that represent absence times of a given {@link AbaCliKAccount}.
	 *
	 * @param account the account that should be used for enumerator query. It must not be null.
	 * @param type    the type of the enumerator item, which represent an absence time. It must not be null.
	 * @return all enumeratorItems that represent the given absence time type and account.
	 */
	public List<Enumerator> getEnumerationByAbsenceType(final AbaCliKAccount account, final Enumerator.BuiltinAbsenceType type) {
		QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
		qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.SubType.eq(type.id));
		qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.AccountId.eq(account.getId()));
		return qb.build().list();
	}

	/**
	 * Returns a union list that contains the enumeratorItems matching the given {@link EnumeratorFilter}. The result
	 * will be ordered by a given {@link Ordering}.
	 *
	 * <ul>
	 * <li>The first list contains up to {@code limit} suggested entries according to the given suggestion type. It is
	 * empty if no suggestions are requested.</li>
	 * <li>The second list contains the enumerators which have a remote id.</li>
	 * <li>The third list contains the enumerators without a remote id. It is only included if the current account is
	 * not an AbaNinja account.</li>
	 * </ul>
	 *
	 * @param enumeratorFilter the filter that should be applied on the enumeratorItems. It must not be null.
	 * @param ordering         the sort order that should be applied on the returned list. It must not be null.
	 * @param suggestionType   the suggestion type that should be used for the first list, or null if no suggestions are
	 *                         needed.
	 * @param limit            the maximum number of entries of the first list, or zero if no suggestions are needed.
	 * @param totalCount       return parameter containing the number of entries in the first list containing
	 *                         suggestions, or null.
	 * @return an union list containing two or three lists.
	 */
	public UnionList<Enumerator> getEnumeratorsWithSuggestions(final EnumeratorFilter enumeratorFilter,
															   final Ordering ordering, SuggestionType suggestionType, int limit,
															   AtomicInteger totalCount) {
		try {
			final Integer type;
			// A type is derived only when the filter names exactly one enumeration. None or
			// several leave the type null.
			if (enumeratorFilter.getEnumerations() != null && enumeratorFilter.getEnumerations().length == 1) {
				type = enumeratorFilter.getEnumerations()[0];
			} else {
				type = null;
			}

			Enumerator.Type enumeratorType = null;
			if (type != null) {
				enumeratorType = Resources.getBuiltinType(type);
			}
			final Property enumeratorFkProperty = getFkProperty(enumeratorType);

			/* Query for fetching suggestions. */
			final Query<Enumerator> querySuggestions;
			// Suggestions need both a positive limit and a suggestion type. Otherwise the first
			// list is empty and totalCount is set to 0.
			if (limit > 0 && suggestionType != null) {
				final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
				final String[] enumParams;
				enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);

				switch (suggestionType) {
					case MOST_RECENTLY_USED:
						String selectMostRecentlyUsed;
						if (enumeratorFkProperty != null) {
							// Correlated subquery over the outer enumerator alias t. It yields the
							// latest date of a non-deleted, non-flat item that references the
							// enumerator through the foreign key column. Example: items dated
							// Monday and Wednesday give Wednesday.
							selectMostRecentlyUsed = "(SELECT MAX(i."
									+ ItemDao.Properties.Date.columnName
									+ ") FROM ITEM i WHERE i."
									+ enumeratorFkProperty.columnName
									+ " = t."
									+ ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Id.columnName
									+ " AND i." + ItemDao.Properties.Deleted.columnName + " == 0 AND i."
									+ ItemDao.Properties.Flat.columnName + " == 0";
							// Restricts usage to the item types in the filter's mask. The type ids
							// are joined with commas; two types with ids 1 and 3 give "IN(1,3)".
							selectMostRecentlyUsed += (enumeratorFilter.getItemTypeMask() != null) ?
									" AND i."
											+ ItemDao.Properties.Type.columnName
											+ " IN("
											+ StringUtils.implodeToCharSequence(
											ItemFilter.itemTypeMaskToEnumList(enumeratorFilter.getItemTypeMask()), ",",
											new StringUtils.Appender<Item.Type>() {
												@Override
												public void append(StringBuilder builder, Item.Type object) {
													builder.append(object.id);
												}
											})
											+ ")"
									: "";
							selectMostRecentlyUsed += ")";
						} else {
							selectMostRecentlyUsed = null;
						}
						// An enumerator that no matching item references has no latest date and is
						// left out of the suggestions.
						qb.where(new WhereCondition.StringCondition(selectMostRecentlyUsed + " IS NOT NULL "));
						if (enumeratorFilter.getAccount() != null) {
							qb.whereOr(
									new WhereCondition.StringCondition("EXISTS (SELECT COUNT(*) FROM ACCOUNT AS ACCOUNT WHERE ACCOUNT." +
											"_id = " + enumeratorFilter.getAccount() + " AND NOT " +
											"ACCOUNT." +
											AbaCliKAccountDao.Properties.Business.columnName +
											")"), qb.or(EnumeratorDao.Properties.AccountId.isNotNull(),
											new WhereCondition.StringCondition(
													"EXISTS (SELECT COUNT(*) FROM LINK AS LINK " + "WHERE T." +
															"_id = LINK.SOURCE_ID AND LINK." +
															LinkDao.Properties.AccountId.columnName + ")")));
						}
						// Most recently used first, so the limit keeps the newest entries.
						qb.orderRaw(selectMostRecentlyUsed + " DESC");
						break;
					default:
						break;
				}
				// The limit caps only the suggestion list. The other lists are unbounded.
				qb.limit(limit);

				querySuggestions = qb.build();
				GreenDaoUtils.setParameters(querySuggestions, enumParams);
			} else {
				querySuggestions = null;
			}

			/* Query for fetching all enumeratorItems without a remote id. */
			final Query<Enumerator> queryRaw;
			// This depends on the current account of the account manager, not on the account in
			// the filter.
			if (accountManager.getCurrentAccount().getTypeEnum() != AbaCliKAccount.Type.ABANINJA) {
				final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
				String[] enumParams;
				enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);
				qb.where(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.RemoteId.isNull());

				for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
					// Each column needs either its own order or a default order.
					if (columnOrder.order == null && ordering.getDefaultOrder() == null) {
						throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");
					}

					// Column names are quoted and prefixed with the query alias T, because they
					// come from the ordering rather than from DAO properties.
					qb.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) + " " +
							SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
				}

				/* Order by label next. */
				if (ordering.getDefaultOrder() != null) {
					qb.orderCustom(ch.abacus.android.abaclik2.data.EnumeratorDao.Properties.Label,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				}

				queryRaw = qb.build();
				GreenDaoUtils.setParameters(queryRaw, enumParams);
			} else {
				queryRaw = null;
			}

			/* Query for fetching all entries with a remote id. */
			final QueryBuilder<Enumerator> qb = daoSession.getEnumeratorDao().queryBuilder();
			String[] enumParams;
			enumParams = buildBasicEnumeratorQuery(qb, enumeratorFilter);
			qb.where(EnumeratorDao.Properties.RemoteId.isNotNull());

			for (ColumnOrder columnOrder : ordering.getColumnOrders()) {
				if (columnOrder.order == null && ordering.getDefaultOrder() == null) {
					throw new IllegalArgumentException("columnOrder.order and ordering.defaultOrder are null");
				}

				qb.orderRaw("T." + SQLiteUtils.quoteName(columnOrder.column) + " " +
						SQLiteUtils.getOrderDeclaration(columnOrder.order, ordering.getDefaultOrder()));
			}

			/* Order by category or secondary label first, then by label. */
			if (ordering.getDefaultOrder() != null) {
				// Expense and trip expense types sort by category and tariffs by secondary label.
				// In all cases label is the last sort key.
				if (enumeratorType == Enumerator.Type.EXPENSE_TYPE || enumeratorType == Enumerator.Type.TRIP_EXPENSE_TYPE) {
					qb.orderCustom(EnumeratorDao.Properties.CategoryLabel,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				} else if (enumeratorType == Enumerator.Type.TARIFF) {
					qb.orderCustom(EnumeratorDao.Properties.SecondaryLabel,
							SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
				}
				qb.orderCustom(EnumeratorDao.Properties.Label,
						SQLiteUtils.getOrderDeclaration(ordering.getDefaultOrder(), Order.DESC));
			}

			final Query<Enumerator> queryUnioned = qb.build();
			GreenDaoUtils.setParameters(queryUnioned, enumParams);

			final List<Enumerator> l1 = querySuggestions != null ?
					querySuggestions.listLazy()
					: Collections.<Enumerator>emptyList();
			// Counts only the suggestions. The lazy list knows its size without loading the
			// entities.
			if (totalCount != null) {
				totalCount.set(l1.size());
			}

			/* Fetch all remaining results in union. */
			final List<Enumerator> l2 = queryUnioned.listLazy();

			// The union keeps the order suggestions, then enumerators with a remote id, then those
			// without. The suggestion query is not excluded from the others, so a suggested
			// enumerator also appears again in a later list.
			if (queryRaw == null) {
				return new UnionList<Enumerator>(l1, l2);
			}

			final List<Enumerator> l3 = queryRaw.listLazy();
			return new UnionList<Enumerator>(l1, l2, l3);
		} catch (Exception e) {
			// Every exception in this method reaches the caller wrapped in a RuntimeException,
			// including the IllegalArgumentException thrown for missing orders.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds a link between the given enumeratorItems within a transaction. The source must have neither an account nor
	 * a remote id, the target must have both. The types of these enumeratorItems must be equal. An existing link of
	 * the source for the account of the target is removed first.
	 *
	 * @param source the source enumerator that will be linked to a target enumerator. It must not be null.
	 * @param target the target enumerator that belongs to an account. It must not be null.
	 */
	public void linkEnumerator(final Enumerator source, final Enumerator target) {
		if (source == null || target == null) {
			// throw null raises a NullPointerException.
			throw null;
		}

		/* The enumerators are reloaded by their ids within the transaction. */
		final Long sourceId = source.getId();
		final Long targetId = target.getId();

		daoSession.runInTx(new Runnable() {
			@Override
			public void run() {
				Enumerator localSource = daoSession.getEnumeratorDao().load(sourceId);
				Enumerator localTarget = daoSession.getEnumeratorDao().load(targetId);

				if (localSource == null) {
					throw new NullPointerException("source enumerator is not persistent, id=" + sourceId);
				}

				if (localTarget == null) {
					throw new NullPointerException("target enumerator is not persistent, id=" + targetId);
				}

				if (localSource.getType() != localTarget.getType()) {
					throw new IllegalArgumentException("enumerator types must be equal");
				}

				if (localSource.getAccount() != null) {
					throw new IllegalArgumentException("abacus account of source must be null");
				}

				if (localSource.getRemoteId() != null) {
					throw new IllegalArgumentException("abacus id of source must be null");
				}

				if (localTarget.getAccount() == null) {
					throw new IllegalArgumentException("abacus account of target must not be null");
				}

				if (localTarget.getRemoteId() == null) {
					throw new IllegalArgumentException("abacus id of target must not be null");
				}

				// The previous link of the source for the target's account is removed first. This
				// leaves at most one link per source and account before the new one is written.
				unlinkEnumerator(localSource, localTarget.getAccount());

				Link link = new Link();
				link.setAccount(localTarget.getAccount());
				link.setType(localSource.getType());
				link.setSource(localSource);
				link.setTarget(localTarget);
				daoSession.getLinkDao().insertOrReplace(link);
			}
		});
	}

	/**
	 * Returns the abacus enumeratorItem that is linked to the given local enumeratorItem.
	 *
	 * @param localEnumerator the local enumeratorItem. It must not be null. If it is not persisted a
	 *                        {@link NullPointerException} will be thrown.
	 * @param account         the {@link AbaCliKAccount} for which the linked abacus enumeratorItem should be returned. There
	 *                        must not exist more than one linked enumeratorItem. If this is the case a {@link SQLException}
	 *                        will be thrown.
	 * @return the linked abacus enumeratorItem or null if no entry was found. If the given account is null null will be
	 * returned.
	 * @throws SQLException if there exists more than one linked enumeratorItem.
	 */
	public Enumerator getLinkedEnumerator(final Enumerator localEnumerator, final AbaCliKAccount account) {
		// A null account returns before any other check, so a null or unsaved enumerator is
		// accepted in that case.
		if (account == null) {
			return null;
		}

		Objects.requireNonNull(localEnumerator);
		Objects.requireNonNull(localEnumerator.getId(), "source must be persistent");
		Objects.requireNonNull(account.getId(), "account must be persistent");

		/* Find the link that does match the given source and account. */
		Query<Link> query = qLink.forCurrentThread();
		query.setParameter_3(0, account.getId());
		query.setParameter_3(1, localEnumerator.getType());
		query.setParameter_3(2, localEnumerator.getId());

		// The lazy list holds an open cursor and is closed in the finally block on every path,
		// including the non-unique case.
		LazyList<Link> links = query.listLazy();
		try {
			final int count = links.size();
			if (count == 0) {
				return null;
			} else if (count != 1) {
				throw new SQLException("Non-unique result; got " + links.size() + " rows");
			} else {
				return links.get(0).getTarget();
			}
		} finally {
			links.close();
		}
	}

	/**
	 * Resolves the given enumerators that restrict the entries of the given enumerator type to their linked
	 * enumerators. Null entries, entries of a non-restrictable type and entries of the given type are skipped.
	 *
	 * @param account             the account for which the linked enumerators should be resolved.
	 * @param enumeratorType      the enumerator type for which the restrictions should be returned. It must not be
	 *                            null.
	 * @param unresolvedEnumerate the enumerators that should be resolved. It must not be null.
	 * @return the resolved enumerator entries.
	 */
	public Collection<Enumerator> resolveRestrictingEnumerators(final AbaCliKAccount account,
																final Enumerator.Type enumeratorType,
																final Enumerator... unresolvedEnumerate) {

		/* Filter valid enumerators only. */
		Collection<Enumerator> filtered = Collections2.filter(Arrays.asList(unresolvedEnumerate),
				new Predicate<Enumerator>() {
					@Override
					public boolean apply(Enumerator input) {
						return input != null && EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains
								(input.getTypeEnum()) && input.getType() != enumeratorType.id;
					}
				});

		/* Transform enumerators to their linked one. */
		Collection<Enumerator> transformed = Collections2.transform(filtered, new Function<Enumerator, Enumerator>
				() {
			@Override
			public Enumerator apply(Enumerator input) {
				return resolveLinks(input, account);
			}
		});

		return transformed;
	}

	/**
	 * Returns all links that have the given enumerator as source.
	 *
	 * @param enumerator the enumerator for which all links should be returned. It must not be null.
	 * @return a list containing the links of the given enumerator, or an empty list if it is not persistent. It never
	 * returns null.
	 */
	public List<Link> getLinks(final Enumerator enumerator) {
		// An unsaved enumerator cannot be the source of a link.
		if (enumerator.getId() == null) {
			return Collections.emptyList();
		}

		QueryBuilder<Link> qb = daoSession.getLinkDao().queryBuilder();
		// The value is a placeholder. The real source id is bound as parameter 0 on the built
		// query.
		qb.where(LinkDao.Properties.SourceId.eq(null));
		Query<Link> query = qb.build();
		query.setParameter_3(0, enumerator.getId());
		return query.list();
	}

	/**
	 * Returns all items that reference a given enumerator.
	 *
	 * @param enumerator the enumerator for which all references should be returned. It must not be null.
	 * @param account    the account to which the items should belong, or null for items of all accounts.
	 * @return a list of {@link Item}s that reference the given enumerator.
	 * @throws IllegalArgumentException if items cannot reference enumerators of the given type.
	 */
	public List<Item> getReferencingItems(final Enumerator enumerator, final AbaCliKAccount account) {
		Property enumeratorFkProperty = getFkProperty(enumerator.getType());
		if (enumeratorFkProperty == null) {
			// Thrown when items have no foreign key column for the enumerator's type.
			throw new IllegalArgumentException();
		}

		QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
		// Parameters are numbered in the order the conditions were added. Index 1 for the account
		// exists only when the account condition was added.
		qb.where(enumeratorFkProperty.eq(null));
		if (account != null) {
			qb.where(ItemDao.Properties.AccountId.eq(null));
		}
		Query<Item> query = qb.build();
		query.setParameter_3(0, enumerator.getId());
		if (account != null) {
			query.setParameter_3(1, account.getId());
		}
		return query.list();
	}

}
