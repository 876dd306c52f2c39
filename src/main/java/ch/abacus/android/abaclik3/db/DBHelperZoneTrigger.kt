/*
 * Fetches one zone trigger by its remote id. unique returns null when none matches and throws if
 * several rows share that id.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.data.ZoneTriggerDao
import org.greenrobot.greendao.query.QueryBuilder

object DBHelperZoneTrigger {

  fun getZoneTriggerToRemoteId(daoSession: DaoSession, trigger_id: String?): ZoneTrigger? {
    val queryBuilder: QueryBuilder<ZoneTrigger> = daoSession.zoneTriggerDao.queryBuilder()
    queryBuilder.where(ZoneTriggerDao.Properties.RemoteId.eq(trigger_id))
    return queryBuilder.unique()
  }
}
