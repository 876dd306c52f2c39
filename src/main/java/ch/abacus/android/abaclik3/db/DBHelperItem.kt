/*
 * Reads and deletes local item rows, plus their geo locations, through greenDAO query builders,
 * with the DaoSession supplied by each caller. Each method builds and runs its own query, so no
 * state is kept between calls. Conditions passed to one where call, or to successive where calls,
 * are combined with AND.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.GeoObjectDao
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ItemDao
import ch.abacus.android.abaclik2.manager.ItemManager
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition
import java.util.Calendar

object DBHelperItem {
  fun getItemToId(daoSession: DaoSession, itemId: Long?): Item? {
    return daoSession.itemDao.load(itemId)
  }

  /**
   * An in condition with one value matches like equality. unique returns null when nothing matches
   * and throws if several items share the remote id.
   */
  fun getItemToRemoteId(daoSession: DaoSession, remoteId: String): Item? {
    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.RemoteId.`in`(remoteId))
    return queryBuilder.unique()
  }

  /**
   * Removal goes through the ItemManager rather than the DAO. Only the first matching item is
   * deleted, and nothing happens when none matches.
   */
  fun deleteItemToRemoteId(daoSession: DaoSession, remoteId: String, itemManager: ItemManager) {
    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.RemoteId.`in`(remoteId))
    val items = queryBuilder.list()
    if (!items.isNullOrEmpty()) {
      itemManager.delete(items[0])
    }
  }

  /**
   * Returns the items of one account. An empty types list adds no type filter. With deletedItems
   * false, rows flagged deleted are excluded.
   */
  fun getItems(daoSession: DaoSession, accountId: Long, types: List<Item.Type>, deletedItems: Boolean): List<Item> {

    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId))
    val typeConditions: MutableList<WhereCondition> = mutableListOf()

    for (type in types) {
      typeConditions.add(ItemDao.Properties.Type.eq(type.id))
    }
    // whereOr needs at least two conditions, so a single type uses a plain where. For three or
    // more types, the first two are passed explicitly and the rest as varargs; for example, types
    // A, B, C become whereOr(A, B, C), ANDed with the account filter.
    if (typeConditions.isNotEmpty()) {
      when (typeConditions.size) {
        1 -> {
          queryBuilder.where(typeConditions[0])
        }
        2 -> {
          queryBuilder.whereOr(typeConditions[0], typeConditions[1])
        }
        else -> {
          queryBuilder.whereOr(typeConditions[0], typeConditions[1], *typeConditions.subList(2, typeConditions.size).toTypedArray())
        }
      }
    }

    if (!deletedItems) { // not show deleted items
      queryBuilder.where(ItemDao.Properties.Deleted.notEq(true))
    }

    return queryBuilder.list()
  }

  /**
   * Finds today's item of the given type that has no quantity yet, matching isBillable against the
   * Timesheet column. The window runs from 00:00:00 to 23:59:59 of the current day in the default
   * time zone.
   */
  fun getTimerItem(daoSession: DaoSession, accountId: Long, type: Item.Type, isBillable: Boolean): Item? {
    val fromDate = Calendar.getInstance()
    fromDate[Calendar.HOUR_OF_DAY] = 0
    fromDate[Calendar.MINUTE] = 0
    fromDate[Calendar.SECOND] = 0

    val toDate = Calendar.getInstance()
    toDate[Calendar.HOUR_OF_DAY] = 23
    toDate[Calendar.MINUTE] = 59
    toDate[Calendar.SECOND] = 59

    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Deleted.eq(false),
        ItemDao.Properties.Quantity.isNull(),
        ItemDao.Properties.Type.eq(type.id),
        ItemDao.Properties.Timesheet.eq(isBillable),
        ItemDao.Properties.Date.between(fromDate.time, toDate.time)) //between datum
    // Sorting by date descending and limiting to one row makes unique return the newest match, or
    // null, instead of throwing on several rows.
    queryBuilder.orderDesc(ItemDao.Properties.Date)
    queryBuilder.limit(1)
    return queryBuilder.unique()
  }

  fun getItems(daoSession: DaoSession, accountId: Long, type: Item.Type, deletedItems: Boolean): List<Item> {
    return getItems(daoSession, accountId, arrayListOf(type), deletedItems)
  }

  // all Items to sync for status:Item.Status.FLAGGED
  fun getExpenseItemsToSync(daoSession: DaoSession, accountId: Long): List<Item> {

    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Status.eq(Item.Status.FLAGGED.id),
        ItemDao.Properties.Deleted.notEq(true))
    // This OR group is ANDed with the conditions above, so the result is flagged, non-deleted
    // items of the account whose type is expense or invoice.
    queryBuilder.whereOr(ItemDao.Properties.Type.eq(Item.Type.EXPENSE.id), ItemDao.Properties.Type.eq(Item.Type.INVOICE.id))
    return queryBuilder.list()
  }

  // all flagged & modifiedLocally Items (not Deleted) to sync
  fun getActivityItemsToSync(daoSession: DaoSession, accountId: Long): List<Item> {

    // Only activity items that are both flagged and modified locally qualify, and items flagged
    // deleted are left out.
    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id),
        ItemDao.Properties.Status.eq(Item.Status.FLAGGED.id),
        ItemDao.Properties.ModifiedLocally.eq(true),
        ItemDao.Properties.Deleted.notEq(true))

    return queryBuilder.list()
  }

  // all flagged Items (including Deleted) to sync
  fun getActivityItemsToSyncWithDeleted(daoSession: DaoSession, accountId: Long): List<Item> {

    // Unlike getActivityItemsToSync, neither the deleted flag nor the local-modification flag is
    // checked.
    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Type.eq(Item.Type.ACTIVITY.id),
        ItemDao.Properties.Status.eq(Item.Status.FLAGGED.id))
    return queryBuilder.list()
  }

  fun getInOutItemsToSync(daoSession: DaoSession, accountId: Long): List<Item> {

    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Type.eq(Item.Type.IN_OUT.id),
        ItemDao.Properties.Status.eq(Item.Status.FLAGGED.id))
    return queryBuilder.list()
  }

  fun getAbsenceItemsToSync(daoSession: DaoSession, accountId: Long): List<Item> {

    val queryBuilder: QueryBuilder<Item> = daoSession.itemDao.queryBuilder()
    queryBuilder.where(ItemDao.Properties.AccountId.eq(accountId),
        ItemDao.Properties.Type.eq(Item.Type.ABSENCE.id),
        ItemDao.Properties.Status.eq(Item.Status.FLAGGED.id))
    return queryBuilder.list()
  }

  /**
   * A single-value in condition on the primary key, so the list holds at most one geo object.
   */
  fun getLocations(daoSession: DaoSession, locationId: Long): List<GeoObject> {
    val queryBuilder: QueryBuilder<GeoObject> = daoSession.geoObjectDao.queryBuilder()
    queryBuilder.where(GeoObjectDao.Properties.Id.`in`(locationId))
    return queryBuilder.list()
  }

}
