/*
 * Wraps one greenDAO DaoSession and hands every read to a per-entity helper object
 * (DBHelperAccount, DBHelperEnumerator, DBHelperItem and so on), always passing that same session.
 * Writes go through the private insertOrUpdate. It checks the runtime type of the entity, looks up
 * a stored row by the key that type uses (remote id, card number, own id or none), then updates
 * that row or inserts a new one and returns the row id. The batch methods loop over single writes.
 * They are not atomic unless the caller wraps them in runInTransaction, which runs a block in one
 * session transaction.
 */
package ch.abacus.android.abaclik3.db

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.android.abaclik2.data.DaoSession
import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ItemProperty
import ch.abacus.android.abaclik2.data.PaymentMedium
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik2.data.Zone
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import org.greenrobot.greendao.AbstractDao
import org.koin.core.KoinComponent

/**
 * The session is shared by all delegated queries and writes, so entities read through one method
 * and written through another belong to the same greenDAO identity scope.
 */
class DBHelper(val daoSession: DaoSession) : KoinComponent {

    /**
     * runInTx begins a database transaction, runs the block and commits only if it returns
     * normally. If the block throws, the work is rolled back and the exception propagates.
     */
    fun runInTransaction(runnable: Runnable) {
        daoSession.runInTx(runnable)
    }

    /**
     * Lambda overload of the transaction wrapper. Wrap batch writes in it so that the lookups and
     * inserts of many entities share one transaction.
     */
    fun runInTransaction(runnable: () -> Unit) {
        daoSession.runInTx(runnable)
    }

    fun getAccountToId(id: Long): AbaCliKAccount? {
        return DBHelperAccount.getAccountToId(daoSession, id)
    }

    fun getAccountsToDeepBoxAccountId(id: Long): List<AbaCliKAccount>? {
        return DBHelperAccount.getAccountsToDeepBoxAccountId(daoSession, id)
    }

    fun getAccountsForType(type: AbaCliKAccount.Type): List<AbaCliKAccount>? {
        return DBHelperAccount.getAccountsForType(daoSession, type)
    }

    fun getAllAccounts(): List<AbaCliKAccount>? {
        return DBHelperAccount.getAllAccounts(daoSession)
    }

    /**
     * Accounts are keyed only by their own id. A null id inserts a new row, and a non-null id
     * updates that row without checking that it exists.
     */
    fun insertOrUpdateAccount(account: AbaCliKAccount): Long {
        return insertOrUpdate(daoSession.abaCliKAccountDao, account)
    }

    //region Transaction/Statement
    fun getStatementToRemoteId(remoteId: String): Statement? {
        return DBHelperTransaction.getStatementToRemoteId(daoSession, remoteId)
    }

    fun getTransactionsForItemId(id: Long): List<Statement> {
        return DBHelperTransaction.getTransactionsForItemId(daoSession, id)
    }

    fun getAllTransactionsForCardNumber(accountId: Long?, cardNumber: String): List<Statement> {
        return DBHelperTransaction.getAllTransactionsForCardNumber(daoSession, accountId, cardNumber)
    }

    /**
     * A Statement is matched by its remoteId converted to a string. On a hit, the incoming object
     * takes the stored row's id and overwrites that row.
     */
    fun insertOrUpdateTransaction(statement: Statement): Long {
        return insertOrUpdate(daoSession.statementDao, statement)
    }
    //endregion

    //region Enumerator
    fun getEnumeratorToId(id: Long): Enumerator? {
        return DBHelperEnumerator.getEnumeratorToId(daoSession, id)
    }

    fun getEnumeratorToRemoteId(accountId: Long, enumType: Enumerator.Type, remoteId: String?): Enumerator? {
        return DBHelperEnumerator.getEnumeratorToRemoteId(daoSession, accountId, enumType, remoteId)
    }

    fun getEnumeratorsToType(accountId: Long, enumType: Enumerator.Type): List<Enumerator>? {
        return DBHelperEnumerator.getEnumeratorsToType(daoSession, accountId, enumType)
    }

    fun getEnumeratorsToUnitTypes(
        accountId: Long,
        enumType: Enumerator.Type,
        unitTypes: ArrayList<ch.abacus.android.data.Unit.Type>
    ): List<Enumerator> {
        return DBHelperEnumerator.getEnumeratorsToUnitTypes(daoSession, accountId, enumType, unitTypes)
    }

    fun getAllProjects(accountId: Long): List<Enumerator>? {
        return DBHelperEnumerator.getAllProjectsToAccountId(daoSession, accountId)
    }

    fun getAllActivityTypes(accountId: Long): List<Enumerator>? {
        return DBHelperEnumerator.getAllActivityTypesToAccountId(daoSession, accountId)
    }

    fun getRemoteCardEnumerators(accountId: Long): MutableList<Enumerator> {
        return DBHelperEnumerator.getRemoteCardEnumeratorsToAccountId(daoSession, accountId)
    }

    fun getAllCardEnumerators(accountId: Long?): MutableList<Enumerator> {
        return DBHelperEnumerator.getAllCardEnumeratorsToAccountId(daoSession, accountId)
    }

    fun getCardEnumeratorsToCardNumber(accountId: Long?, cardNumber: String): List<Enumerator> {
        return DBHelperEnumerator.getCardEnumeratorsToCardNumber(daoSession, accountId, cardNumber)
    }

    fun getCardEnumeratorsToLastFourDigitsOfCardNumber(accountId: Long, fourDigits: String): List<Enumerator> {
        return DBHelperEnumerator.getCardEnumeratorsToLastFourDigitsOfCardNumber(daoSession, accountId, fourDigits)
    }

    fun getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(accountId: Long, fourDigits: String?): List<Enumerator> {
        return DBHelperEnumerator.getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(daoSession, accountId, fourDigits)
    }

    fun createDefaultPaymentMedium() {
        DBHelperEnumerator.createDefaultPaymentMedium(daoSession)
    }

    fun getDefaultPaymentMedium(type: PaymentMedium.Type): Enumerator? {
        return DBHelperEnumerator.getDefaultPaymentMedium(daoSession, type)
    }

    fun deletePayment(payment: Enumerator) {
        DBHelperEnumerator.deletePayment(daoSession, payment)
    }

    fun getCashEnumerator(): Enumerator? {
        return DBHelperEnumerator.getCashEnumerator(daoSession)
    }

    fun getInvoiceEnumerator(): Enumerator? {
        return DBHelperEnumerator.getInvoiceEnumerator(daoSession)
    }

    /**
     * Credit-card enumerators are matched by id or card number, and all other enumerators by
     * account, type and remote id. See the Enumerator branch of insertOrUpdate.
     */
    fun insertOrUpdateEnumerator(enumerator: Enumerator): Long {
        return insertOrUpdate(daoSession.enumeratorDao, enumerator)
    }

    /**
     * Each element runs its own lookup and then an insert or update. A failure part-way leaves the
     * earlier elements written unless the caller holds a transaction.
     */
    fun batchInsertOrUpdateEnumerator(enumerators: List<Enumerator>) {
        batchInsertOrUpdate(daoSession.enumeratorDao, enumerators)
    }
    //endregion

    //region GeoObject
    fun getGeoObjectToId(id: Long): GeoObject? {
        return DBHelperGeoObject.getGeoObjectToId(daoSession, id)
    }

    fun insertOrUpdateGeoObject(geoObject: GeoObject): Long {
        return insertOrUpdate(daoSession.geoObjectDao, geoObject)
    }
    //endregion

    //region Zone (Location)

    fun getZoneToRemoteId(accountId: Long, remoteId: String?): Zone? {
        return DBHelperZone.getZoneToRemoteId(daoSession, accountId, remoteId)
    }

    fun getRemoteZoneItems(accountId: Long): List<Zone> {
        return DBHelperZone.getRemoteZoneItems(daoSession, accountId)
    }

    fun insertOrUpdateZone(zone: Zone): Long {
        return insertOrUpdate(daoSession.zoneDao, zone)
    }

    /**
     * Private because only the ZoneTrigger branch of insertOrUpdate uses it to find an existing
     * trigger.
     */
    private fun getZoneTriggerToRemoteId(remoteId: String?): ZoneTrigger? {
        return DBHelperZoneTrigger.getZoneTriggerToRemoteId(daoSession, remoteId)
    }

    fun insertOrUpdateZoneTrigger(zoneTrigger: ZoneTrigger): Long {
        return insertOrUpdate(daoSession.zoneTriggerDao, zoneTrigger)
    }
    //endregion


    //region Item

    fun getItemToId(id: Long?): Item? {
        return DBHelperItem.getItemToId(daoSession, id)
    }

    fun getItemToRemoteId(remoteId: String): Item? {
        return DBHelperItem.getItemToRemoteId(daoSession, remoteId)
    }

    fun deleteItemToRemoteId(remoteId: String, itemManager: ItemManager) {
        DBHelperItem.deleteItemToRemoteId(daoSession, remoteId, itemManager)
    }

    /**
     * Both this and getAbsenceItems call the same DBHelperItem.getItems and differ only in the
     * Item.Type passed. The deleted flag defaults to false.
     */
    fun getInOutItems(accountId: Long, deleted: Boolean = false): List<Item>? {
        return DBHelperItem.getItems(daoSession, accountId, Item.Type.IN_OUT, deleted)
    }

    fun getAbsenceItems(accountId: Long, deleted: Boolean = false): List<Item>? {
        return DBHelperItem.getItems(daoSession, accountId, Item.Type.ABSENCE, deleted)
    }

    fun getExpenseItemsToSync(accountId: Long): List<Item> {
        return DBHelperItem.getExpenseItemsToSync(daoSession, accountId)
    }

    fun getActivityItemsToSync(accountId: Long): List<Item> {
        return DBHelperItem.getActivityItemsToSync(daoSession, accountId)
    }

    fun getActivityItemsToSyncWithDeleted(accountId: Long): List<Item> {
        return DBHelperItem.getActivityItemsToSyncWithDeleted(daoSession, accountId)
    }

    fun getInOutItemsToSync(accountId: Long): List<Item> {
        return DBHelperItem.getInOutItemsToSync(daoSession, accountId)
    }

    fun getAbsenceItemsToSync(accountId: Long): List<Item>? {
        return DBHelperItem.getAbsenceItemsToSync(daoSession, accountId)
    }

    fun getTimerItem(accountId: Long, type: Item.Type, isTrackingActive: Boolean): Item? {
        return DBHelperItem.getTimerItem(daoSession, accountId, type, isTrackingActive)
    }

    /**
     * Items are matched on remoteId alone, with no account filter, so one remote id maps to at
     * most the first stored row the helper returns.
     */
    fun insertOrUpdateItem(item: Item): Long {
        return insertOrUpdate(daoSession.itemDao, item)
    }

    //endregion

    //region Attachment
    fun getAttachmentToRemoteId(remoteId: String): Attachment? {
        return DBHelperAttachment.getAttachmentToRemoteId(daoSession, remoteId)
    }

    fun getAttachmentsToSync(itemId: Long): List<Attachment> {
        return DBHelperAttachment.getAttachmentsToSync(daoSession, itemId)
    }

    fun getAttachmentToItemWithName(itemId: Long, name: String): Attachment? {
        return DBHelperAttachment.getAttachmentToItemWithName(daoSession, itemId, name)
    }

    fun deleteAllAttachmentsToItem(itemId: Long) {
        DBHelperAttachment.deleteAllAttachmentsToItem(daoSession, itemId)
    }

    fun insertOrUpdateAttachment(attachment: Attachment): Long {
        return insertOrUpdate(daoSession.attachmentDao, attachment)
    }
    //endregion

    //region Item-Properties
    private fun getItemPropertyToId(id: Long?): ItemProperty? {
        // Used only by the ItemProperty branch of insertOrUpdate. There an item property counts as
        // existing when a row with its own id is found.
        return DBHelperItemProperty.getItemPropertyToId(daoSession, id)
    }

    fun deleteAllItemPropertiesToItem(itemId: Long) {
        DBHelperItemProperty.deleteAllItemPropertiesToItem(daoSession, itemId)
    }

    fun insertOrUpdateItemProperty(itemProperty: ItemProperty): Long {
        return insertOrUpdate(daoSession.itemPropertyDao, itemProperty)
    }
    //endregion


    //region Contact
    fun getContacts(accountId: Long?): List<Contact>? {
        return DBHelperContact.getContactsForAccount(daoSession, accountId)
    }

    fun getAddressFromId(id: Long): List<Contact> {
        return DBHelperContact.getAddressFromId(daoSession, id)
    }

    fun getAddressToContact(contactId: Long): List<ContactAddress>? {
        return DBHelperContact.getAddressToContact(daoSession, contactId)
    }

    fun deleteAllAddressesForContact(contactId: Long) {
        DBHelperContact.deleteAllAddressesForContact(daoSession, contactId)
    }

    /**
     * Sits in the Contact region but delegates to DBHelperItem. It returns the GeoObjects linked
     * to an item id.
     */
    fun getLocations(itemId: Long): List<GeoObject>? {
        return DBHelperItem.getLocations(daoSession, itemId)
    }

    fun getContactToRemoteId(remoteId: Long): Contact? {
        return DBHelperContact.getContactToRemoteId(daoSession, remoteId)
    }

    fun getContactToId(id: Long): Contact? {
        return DBHelperContact.getContactToId(daoSession, id)
    }

    /**
     * A Contact is matched through DBHelperContact.getDBContactToNinjaAddressList using its
     * remoteId. The first result's id is reused for the update.
     */
    fun insertOrUpdateContact(contact: Contact): Long {
        return insertOrUpdate(daoSession.contactDao, contact)
    }

    /**
     * Contact addresses skip any lookup. batchInsertOrUpdate writes each one with insertOrReplace,
     * so rows are replaced by primary key.
     */
    fun batchInsertOrUpdateContactAddress(contactAddresses: List<ContactAddress>) {
        batchInsertOrUpdate(daoSession.contactAddressDao, contactAddresses)
    }
    //endregion

    //region ProductService
    fun getProductServiceToRemoteId(remoteId: String): ProductService? {
        return DBHelperProductService.getProductServiceToRemoteId(daoSession, remoteId)
    }

    fun getServiceProductsToAccount(accountId: Long): List<ProductService>? {
        return DBHelperProductService.getServiceProductsToAccount(daoSession, accountId)
    }

    fun batchInsertOrUpdateProductService(productServices: List<ProductService>) {
        batchInsertOrUpdate(daoSession.productServiceDao, productServices)
    }
    //endregion

    //region Deepbox
    fun getDeepboxAccountToId(id: Long?): DeepboxAccount? {
        return DBHelperDeepboxAccount.getDeepboxAccountToId(daoSession, id)
    }

    fun getAllDeepboxAccounts(): List<DeepboxAccount> {
        return DBHelperDeepboxAccount.getAllDeepboxAccounts(daoSession)
    }

    fun deleteDeepboxAccount(id: Long) {
        DBHelperDeepboxAccount.deleteDeepboxAccount(daoSession, id)
    }

    fun insertOrUpdateDeepboxAccount(deepboxAccount: DeepboxAccount): Long {
        return insertOrUpdate(daoSession.deepboxAccountDao, deepboxAccount)
    }
    //endregion

    fun <T> refresh(item: T) {
        // Reloads the entity's fields from its stored row through the session and discards unsaved
        // in-memory changes.
        daoSession.refresh(item)
    }

    @Throws(Exception::class)
    private fun <T, K> batchInsertOrUpdate(dao: AbstractDao<T, K>, items: List<T>) {
        for (item in items) {
            if (item is ContactAddress) {
                // A ContactAddress has no branch in insertOrUpdate and would reach the same
                // insertOrReplace there. Calling it here makes the by-primary-key replacement
                // explicit.
                dao.insertOrReplace(item)
            } else {
                insertOrUpdate(dao, item)
            }
        }
    }

    // Updates the stored row matching the entity (by remote id, card number or id) or inserts it; returns the row id.
    private fun <T, K> insertOrUpdate(dao: AbstractDao<T, K>, item: T): Long {
        if (item is Enumerator) {
            val cardEnumerator = item
            // The type field holds the numeric id of an Enumerator.Type, so card enumerators are
            // recognised by comparing with CREDIT_CARD.id rather than with the enum itself.
            return if (cardEnumerator.type == Enumerator.Type.CREDIT_CARD.id) {
                val cardEnumeratorsId: List<Enumerator>
                // With a known id, stored cards are looked up by that id passed as a string.
                // Without one, they are looked up by cardNumber, so a re-downloaded card with the
                // same number updates the existing row instead of duplicating it.
                if (cardEnumerator.id != null) {
                    cardEnumeratorsId =
                        DBHelperEnumerator.getCardEnumeratorsId(daoSession, cardEnumerator.id.toString())
                } else {
                    cardEnumeratorsId = DBHelperEnumerator.getCardEnumeratorsIdToCardNumber(daoSession, cardEnumerator.cardNumber)
                }
                val id: Long
                if (cardEnumeratorsId.isEmpty()) {
                    id = dao.insert(item)
                } else {
                    // When several rows match, only the first is used. Its id is copied onto the
                    // incoming object so that dao.update targets it. For example, if matches have
                    // ids 12 and 15, the item becomes id 12, row 12 is overwritten and 12 is
                    // returned.
                    cardEnumerator.id = cardEnumeratorsId[0].id
                    dao.update(item)
                    id = cardEnumerator.id
                }
                id
            } else {
                // Non-card enumerators are keyed by account id, enum type and remote id. typeEnum
                // is force-unwrapped, so an enumerator whose type maps to no Enumerator.Type
                // throws a NullPointerException here before any write.
                val enumerator = getEnumeratorToRemoteId(
                    cardEnumerator.accountId, cardEnumerator.typeEnum!!,
                    cardEnumerator.remoteId
                )
                val id: Long
                if (enumerator == null) {
                    // greenDAO's insert returns the new row id and also stores it as the entity's
                    // key, so later calls with the same object take the update path.
                    id = dao.insert(item)
                } else {
                    cardEnumerator.id = enumerator.id
                    dao.update(item)
                    id = cardEnumerator.id
                }
                id
            }
        } else if (item is Statement) {
            val statement = item
            // The lookup uses only the remote id, not the account id, so the same remoteId under
            // two accounts resolves to one stored statement.
            val databaseTransaction = getStatementToRemoteId(statement.remoteId.toString())
            val id: Long
            if (databaseTransaction == null) {
                id = dao.insert(item)
            } else {
                statement.id = databaseTransaction.id
                dao.update(item)
                id = statement.id
            }
            return id
        } else if (item is Contact) {
            val contact = item
            // The helper returns a list. An empty list means insert, and otherwise the first
            // element supplies the id to overwrite.
            val contactList = DBHelperContact.getDBContactToNinjaAddressList(daoSession, contact.remoteId)
            val id: Long
            if (contactList.isEmpty()) {
                id = dao.insert(item)
            } else {
                contact.id = contactList[0].id
                dao.update(item)
                id = contact.id
            }
            return id
        } else if (item is Zone) {
            val zone = item
            // Zones are matched per account. For example, incoming zone account 3, remote id R, id
            // null, with stored zone account 3, R, id 40: the incoming zone gets id 40, row 40 is
            // updated, and 40 is returned.
            val storedZone = getZoneToRemoteId(zone.accountId, zone.remoteId)
            val id: Long
            if (storedZone == null) {
                id = dao.insert(item)
            } else {
                zone.id = storedZone.id
                dao.update(item)
                id = zone.id
            }
            return id
        } else if (item is ZoneTrigger) {
            val zoneTrigger = item
            // Unlike zones, triggers are matched by remoteId only, with no account id involved.
            val storedZoneTrigger = getZoneTriggerToRemoteId(zoneTrigger.remoteId)
            val id: Long
            if (storedZoneTrigger == null) {
                id = dao.insert(item)
            } else {
                zoneTrigger.id = storedZoneTrigger.id
                dao.update(item)
                id = zoneTrigger.id
            }
            return id
        } else if (item is Item) {
            val itemObj = item
            // A hit replaces the whole stored item with the incoming object's field values. Any
            // field the caller left unset overwrites the stored value.
            val foundItem = getItemToRemoteId(itemObj.remoteId)
            val id: Long
            if (foundItem == null) {
                id = dao.insert(item)
            } else {
                itemObj.id = foundItem.id
                dao.update(item)
                id = itemObj.id
            }
            return id
        } else if (item is ItemProperty) {
            val itemObj = item
            // Matching is by the property's own id, so a property with a fresh id is always
            // inserted. A found row gets the same id reassigned before the update.
            val foundItemProperty = getItemPropertyToId(itemObj.id)
            val id: Long
            if (foundItemProperty == null) {
                id = dao.insert(item)
            } else {
                itemObj.id = foundItemProperty.id
                dao.update(item)
                id = itemObj.id
            }
            return id
        } else if (item is AbaCliKAccount) {
            val account = item
            val id: Long
            // No lookup is done for accounts. The caller decides between insert and update through
            // whether id is set.
            if (account.id == null) {
                id = dao.insert(item)
            } else {
                dao.update(item)
                id = account.id
            }
            return id
        } else if (item is ProductService) {
            val productService = item
            // The lookup is by remoteId only. The found row's id makes the update hit that row
            // even if the incoming object had a different local id.
            val productServiceById = getProductServiceToRemoteId(productService.remoteId)
            val id: Long
            if (productServiceById == null) {
                id = dao.insert(item)
            } else {
                productService.id = productServiceById.id
                dao.update(item)
                id = productService.id
            }
            return id
        } else if (item is DeepboxAccount) {
            val deepboxAccount = item
            val id: Long
            // Same rule as accounts: a null id inserts, and any other id is updated as it stands.
            if (deepboxAccount.id == null) {
                id = dao.insert(item)
            } else {
                dao.update(item)
                id = deepboxAccount.id
            }
            return id
        }

        // Every entity type without a branch above, such as GeoObject and Attachment from their
        // insertOrUpdate methods, is written with insertOrReplace. That inserts or replaces by
        // primary key and returns the row id.
        return dao.insertOrReplace(item)
    }
}
