/*
 * Loads, lists and deletes DeepboxAccount rows by primary key through the caller's greenDAO
 * session.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.DeepboxAccount

object DBHelperDeepboxAccount {

    fun getDeepboxAccountToId(daoSession: DaoSession, id: Long?): DeepboxAccount? {
        return daoSession.deepboxAccountDao.load(id)
    }

    fun getAllDeepboxAccounts(daoSession: DaoSession): List<DeepboxAccount> {
        return daoSession.deepboxAccountDao.queryBuilder().list()
    }

    /**
     * deleteByKey removes only this row; AbaCliKAccount rows pointing to it through
     * DeepboxAccountId are left untouched.
     */
    fun deleteDeepboxAccount(daoSession: DaoSession, id: Long) {
        daoSession.deepboxAccountDao.deleteByKey(id)
    }
}
