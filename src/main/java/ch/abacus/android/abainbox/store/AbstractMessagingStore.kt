package ch.abacus.android.abainbox.store

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abainbox.data.Address
import ch.abacus.android.abainbox.data.MessagingAttachment
import ch.abacus.android.abainbox.services.sync.data.MessagingItem
import java.util.HashSet
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property

/**
 * Base class for Messaging stores.
 */
abstract class AbstractMessagingStore<T> protected constructor(session: DaoSession?, bus: EventBus?, /** Entity class used by store.  */
                                                               private val m_EntityClass: Class<T>) : AbstractStore<T>(session, bus) {
    /** Load all data (optionally restricted to the given owner ID) for Messaging store.  */
    abstract fun loadAll(pOwnerId: Long?): List<T>

    /** Insert an address in the address table.  */
    protected fun insertAddress(pAccount: AbaCliKAccount?, pOwnerId: Long, pOwnerType: String?,
                                pGuid: String?, pName: String?, pFullName: String?): Address {
        val wAddress = Address()
        wAddress.account = pAccount
        wAddress.ownerType = pOwnerType
        wAddress.guid = pGuid
        wAddress.name = pName
        wAddress.fullName = pFullName
        wAddress.ownerId = pOwnerId

        m_DaoSession.insert(wAddress)
        return wAddress
    }

    /** Insert attachment data in attachment table. The actual stream is not saved.  */
    protected fun insertAttachmentHeader(pAccount: AbaCliKAccount?, pOwnerId: Long, pOwnerType: String?,
                                         pIndex: Int, pName: String?, pType: Int, pDownload: Boolean): MessagingAttachment {
        val wAttachment = MessagingAttachment()
        wAttachment.ownerId = pOwnerId
        wAttachment.account = pAccount
        wAttachment.ownerType = pOwnerType
        wAttachment.index = pIndex
        wAttachment.name = pName
        wAttachment.type = pType
        wAttachment.download = pDownload
        m_DaoSession.insert(wAttachment)
        return wAttachment
    }

    /** Delete the given attachment.  */
    fun deleteAttachmentHeader(attachment: MessagingAttachment) {
        m_DaoSession.messagingAttachmentDao.delete(attachment)
    }

    /** Load an attachment with the given ID.  */
    fun loadAttachment(pId: Long): MessagingAttachment {
        return m_DaoSession.messagingAttachmentDao.loadDeep(pId)
    }

    /**
     * Save the items that were received from the server.
     * All items that are no longer on the server will be deleted.
     *
     * @param abaclikAccount Account instance.
     * @param serverItems    Items received from the server.
     */
    fun saveServerItems(abaclikAccount: AbaCliKAccount, serverItems: List<MessagingItem>) {
        // Delete all the messages that are no longer on the server
        m_DaoSession.runInTx { deleteItemsNotOnServer(abaclikAccount, serverItems) }

        // Save all the messages received from server
        // Post the event only after the transaction is complete
        val wEvent = arrayOfNulls<Any>(1)
        for (wServerItem in serverItems) {
            // Each item gets its own transaction, so a failure leaves earlier items committed. The
            // one-element array carries the result out of the transaction block.
            m_DaoSession.runInTx { wEvent[0] = saveServerItem(abaclikAccount, wServerItem) }
            // Posted only after that item's transaction has ended, so subscribers see committed
            // data.
            m_EventBus.post(wEvent[0])
        }
    }

    /** Find the DAO property with the given name.  */
    private fun getProperty(pDao: AbstractDao<*, *>, pName: String): Property? {
        // Linear scan by property name. Returns null when no property matches.
        for (wProperty in pDao.properties) {
            if (wProperty.name == pName) {
                return wProperty
            }
        }
        return null
    }

    /** Delete items in store that are not in server list.  */
    private fun deleteItemsNotOnServer(pAccount: AbaCliKAccount, pServerItems: List<MessagingItem>) {
        try {
            // The entity class must have a public getIdOnServer(). If it is missing, the catch
            // below rethrows it as RuntimeException, and runInTx then rolls back any deletions.
            val wMethod = m_EntityClass.getMethod("getIdOnServer")

            // Get server IDs
            val wDAO = m_DaoSession.getDao(m_EntityClass)
            val wQueryBuilder = wDAO.queryBuilder()
            // Duplicate server IDs collapse here. An empty server list deletes every local item
            // checked below.
            val wServerIds = HashSet<String>()
            for (wItem in pServerItems) {
                wServerIds.add(wItem.id)
            }

            // All messages belonging to account
            val wAccountIdProperty = getProperty(wDAO, "accountId")
            // When the DAO has an accountId property, only this account's rows are checked, so
            // other accounts' items stay untouched.
            wQueryBuilder.where(wAccountIdProperty?.eq(pAccount.id))

            // Get all local messages
            wQueryBuilder.listLazy()?.use { wLocalEntities  ->
                // Delete local messages that are no longer on the server
                for (wEntityToCheck in wLocalEntities) {
                    // A null or non-String ID fails this cast. The whole delete pass then aborts
                    // through the RuntimeException.
                    val wIdOnServer = wMethod.invoke(wEntityToCheck) as String
                    if (!wServerIds.contains(wIdOnServer)) {
                        @Suppress("UNCHECKED_CAST")
                        delete(wEntityToCheck as T)
                    }
                }
            }
        } catch (ex: Exception) {
            // Normally should never happen
            throw RuntimeException(ex)
        }

    }

    /** Insert or update an item in the DB.  */
    protected abstract fun saveServerItem(pAccount: AbaCliKAccount, pServerItem: MessagingItem): Any

    /** Delete all data for the given account for Messaging store.  */
    abstract override fun deleteAllDataForAccount(pAccount: AbaCliKAccount)

    /** Load a single item by server ID  */
    abstract fun loadByServerId(pAccount: AbaCliKAccount, pServerId: String): T?
}
