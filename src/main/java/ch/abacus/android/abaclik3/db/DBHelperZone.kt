/*
 * Looks up zones of an account, either one zone by its remote id or all zones that carry a remote
 * id.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.Zone
import ch.abacus.android.abaclik2.data.ZoneDao
import org.greenrobot.greendao.query.QueryBuilder

object DBHelperZone {

  fun getZoneToRemoteId(daoSession: DaoSession, accountId: Long?, zoneId: String?): Zone? {
    val queryBuilder: QueryBuilder<Zone> = daoSession.zoneDao.queryBuilder()
    queryBuilder.where(ZoneDao.Properties.AccountId.eq(accountId),
      ZoneDao.Properties.RemoteId.eq(zoneId))
    // Both account and remote id must match, and unique throws if several zones do.
    return queryBuilder.unique()
  }

  fun getRemoteZoneItems(daoSession: DaoSession, accountId: Long): List<Zone> {

    val queryBuilder: QueryBuilder<Zone> = daoSession.zoneDao.queryBuilder()
    // Zones whose remote id is null are left out.
    queryBuilder.where(ZoneDao.Properties.AccountId.eq(accountId),
      ZoneDao.Properties.RemoteId.isNotNull())

    return queryBuilder.list()
  }

}
