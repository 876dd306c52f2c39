/*
 * Reads Statement rows from the local database by remote id, by owning item, or by account and
 * card number together.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik2.data.StatementDao
import org.greenrobot.greendao.query.QueryBuilder
import org.koin.core.KoinComponent

object DBHelperTransaction : KoinComponent {

  fun getStatementToRemoteId(daoSession: DaoSession, remoteId: String): Statement? {
    val queryBuilder: QueryBuilder<Statement> = daoSession.statementDao.queryBuilder()
    queryBuilder.where(StatementDao.Properties.RemoteId.`in`(remoteId))
    // unique gives null for no match and throws when more than one statement has this remote id.
    return queryBuilder.unique()
  }

  fun getTransactionsForItemId(daoSession: DaoSession, itemId: Long): List<Statement> {
    val queryBuilder: QueryBuilder<Statement> = daoSession.statementDao.queryBuilder()
    queryBuilder.where(StatementDao.Properties.ItemId.eq(itemId))
    return queryBuilder.list()
  }

  fun getAllTransactionsForCardNumber(daoSession: DaoSession, accountId: Long?, cardNumber: String): List<Statement> {
    val queryBuilder: QueryBuilder<Statement> = daoSession.statementDao.queryBuilder()
    // Each single-value in condition acts as equality, and the two are ANDed. Only statements of
    // that account with exactly this card number are returned.
    queryBuilder.where(StatementDao.Properties.AccountId.`in`(accountId),
      StatementDao.Properties.CreditCardNumber.`in`(cardNumber))
    return queryBuilder.list()
  }


}
