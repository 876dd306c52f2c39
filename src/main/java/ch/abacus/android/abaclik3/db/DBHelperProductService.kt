/*
 * Queries product and service rows, either one row by remote id or all service entries of an
 * account.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.ProductServiceDao
import org.greenrobot.greendao.query.QueryBuilder

object DBHelperProductService {

  fun getProductServiceToRemoteId(daoSession: DaoSession, remoteId: String): ProductService? {
    val queryBuilder: QueryBuilder<ProductService> = daoSession.productServiceDao.queryBuilder()
    queryBuilder.where(ProductServiceDao.Properties.RemoteId.`in`(remoteId))
    // unique returns null when nothing matches and throws if several rows share the remote id.
    return queryBuilder.unique()
  }

  fun getServiceProductsToAccount(daoSession: DaoSession, accountId: Long): List<ProductService> {
    val queryBuilder: QueryBuilder<ProductService> = daoSession.productServiceDao.queryBuilder()
    // Both conditions are ANDed, so only rows of that account with IsService true are listed.
    queryBuilder.where(ProductServiceDao.Properties.AccountId.`in`(accountId), ProductServiceDao.Properties.IsService.eq(true))
    return queryBuilder.list()
  }
}
