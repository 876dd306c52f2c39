/*
 * Looks up single item properties by key and bulk-deletes every property belonging to one item.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.ItemProperty
import ch.abacus.android.abaclik2.data.ItemPropertyDao
import org.greenrobot.greendao.query.QueryBuilder

object DBHelperItemProperty {
  fun getItemPropertyToId(daoSession: DaoSession, id: Long?): ItemProperty? {
    return daoSession.itemPropertyDao.load(id)
  }

  fun deleteAllItemPropertiesToItem(daoSession: DaoSession, itemId: Long) {
    val queryBuilder: QueryBuilder<ItemProperty> = daoSession.itemPropertyDao.queryBuilder()
    queryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(itemId))
    // Runs one SQL delete for all matching rows. Entities already cached in the session's identity
    // scope are not detached, so they may still be returned afterwards.
    queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities()
  }

}
