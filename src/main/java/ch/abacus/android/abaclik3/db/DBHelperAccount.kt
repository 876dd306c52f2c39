/*
 * Reads AbaCliKAccount rows through the greenDAO session passed to each call: by primary key, by
 * linked Deepbox account id, by type, or all of them. No state is kept between calls, so the
 * caller owns the session and its lifetime.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao
import ch.abacus.android.abaclik2.data.DaoSession

object DBHelperAccount {

    /**
     * load returns null when no row has this key.
     */
    fun getAccountToId(daoSession: DaoSession, id: Long): AbaCliKAccount? {
        return daoSession.abaCliKAccountDao.load(id)
    }

    fun getAccountsToDeepBoxAccountId(
        daoSession: DaoSession,
        deepboxAccountId: Long
    ): List<AbaCliKAccount> {
        return daoSession.abaCliKAccountDao
            .queryBuilder()
            .apply {
                where(AbaCliKAccountDao.Properties.DeepboxAccountId.eq(deepboxAccountId))
            }
            .list()
    }

    /**
     * Matches on the type's numeric id, since the type column stores that id rather than the enum
     * itself.
     */
    fun getAccountsForType(daoSession: DaoSession, type: AbaCliKAccount.Type): List<AbaCliKAccount> {
        return daoSession.abaCliKAccountDao
            .queryBuilder()
            .apply {
                where(AbaCliKAccountDao.Properties.Type.eq(type.id))
            }
            .list()

    }

    fun getAllAccounts(daoSession: DaoSession): List<AbaCliKAccount> {
        return daoSession.abaCliKAccountDao.loadAll()
    }
}
