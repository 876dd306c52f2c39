/*
 * Looks up Contact rows and their ContactAddress rows through a caller-supplied greenDAO session,
 * by account, local id or remote id. It also bulk-deletes a contact's addresses. Each function
 * builds one query and runs it immediately, so nothing is shared between calls.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.android.abaclik2.data.ContactAddressDao
import ch.abacus.android.abaclik2.data.ContactDao
import ch.abacus.android.abaclik2.data.DaoSession

object DBHelperContact {

    /**
     * With a single account id, `in` behaves like an equality match.
     */
    fun getContactsForAccount(daoSession: DaoSession, accountId: Long?): List<Contact> {
        return daoSession.contactDao
            .queryBuilder()
            .apply {
                where(ContactDao.Properties.AccountId.`in`(accountId))
            }
            .list()
    }

    fun getContactToId(daoSession: DaoSession, id: Long): Contact? {
        return daoSession.contactDao
            .queryBuilder()
            .apply {
                where(ContactDao.Properties.Id.`in`(id))
            }
            .unique()
    }

    /**
     * The delete runs directly in the database. Address entities already cached in this session
     * are not detached, and no session clear follows here.
     */
    fun deleteAllAddressesForContact(daoSession: DaoSession, contactId: Long) {
        daoSession.contactAddressDao
            .queryBuilder()
            .apply {
                where(ContactAddressDao.Properties.ContactId.`in`(contactId))
            }
            .buildDelete().executeDeleteWithoutDetachingEntities()
    }

    fun getAddressToContact(daoSession: DaoSession, contactId: Long): List<ContactAddress> {
        return daoSession.contactAddressDao
            .queryBuilder()
            .apply {
                where(ContactAddressDao.Properties.ContactId.eq(contactId))
            }
            .list()
    }

    /**
     * Returns Contact rows, not addresses, whose primary key equals id, so the list holds at most
     * one element.
     */
    fun getAddressFromId(daoSession: DaoSession, id: Long): List<Contact> {
        return daoSession.contactDao
            .queryBuilder()
            .apply {
                where(ContactDao.Properties.Id.eq(id))
            }
            .list()
    }

    /**
     * unique returns null when no contact has this remote id and throws if several do.
     */
    fun getContactToRemoteId(daoSession: DaoSession, remoteId: Long): Contact? {
        return daoSession.contactDao
            .queryBuilder()
            .apply {
                where(ContactDao.Properties.RemoteId.eq(remoteId))
            }
            .unique()
    }

    /**
     * Returns a list rather than using unique, so duplicate remote ids do not throw here.
     */
    fun getDBContactToNinjaAddressList(daoSession: DaoSession, remoteId: Long?): List<Contact> {
        return daoSession.contactDao
            .queryBuilder()
            .apply {
                where(ContactDao.Properties.RemoteId.`in`(remoteId))
            }
            .list()
    }
}
