/*
 * Supplies contacts to a lookup list and reports the picked one to the listener. The account's
 * contacts are loaded from the database at construction and cached. filterWith searches only that
 * cache, so reload must be called to see database changes. Each row carries its Contact as
 * payload, and itemSelected casts it back.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.ui.ItemType
import ch.abacus.android.abaclik3.libs.ui.LookupDataDelegate
import ch.abacus.android.abaclik3.libs.ui.LookupListItemModel
import ch.abacus.android.abaclik3.libs.ui.LookupListener
import ch.abacus.android.abaclik3.utils.formatAddress

class ContactPickerDelegate(private val dbHelper: DBHelper, private val accountId: Long?, private val listener: OnContactSelectedListener, override val initialSelection: Long) : LookupDataDelegate, LookupListener {

    private var allContacts: List<Contact> = this.dbHelper.getContacts(this.accountId) ?: listOf()

    override fun filterWith(newFilterText: String): List<LookupListItemModel> {
        return allContacts.filter {
            // The match is a case-insensitive substring of the label, so contacts without a label
            // never match. The subtitle is the first address, formatted, or null when the contact
            // has no address.
            it.label?.contains(newFilterText, true) ?: false
        }.map { LookupListItemModel(ItemType.NORMAL, it.label, it.contactAddresses.firstOrNull()?.formatAddress(), it.id, it) }
    }

    override fun itemSelected(i: Int, itemModel: LookupListItemModel) {
        val payload = itemModel.payload as Contact
        listener.onContactSelected(payload)
    }

    fun reload() {
        allContacts = this.dbHelper.getContacts(this.accountId) ?: listOf()
    }

    interface OnContactSelectedListener {
        fun onContactSelected(contact: Contact)
    }

}
