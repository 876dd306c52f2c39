/*
 * Feeds a lookup dialog with merchant codes filtered by their localized description and passes the
 * picked code to a listener.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context

import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.ui.ItemType
import ch.abacus.android.abaclik3.libs.ui.LookupDataDelegate
import ch.abacus.android.abaclik3.libs.ui.LookupListItemModel
import ch.abacus.android.abaclik3.libs.ui.LookupListener

class MerchantCodePickerDelegate(
        private val context: Context,
        private val listener: OnMerchantCodeSelectedListener,
        private val allMerchantCodes: List<MerchantItem.Code>,
        override val initialSelection: Long
) : LookupDataDelegate, LookupListener {

    interface OnMerchantCodeSelectedListener {
        fun onMerchantCodeSelected(code: MerchantItem.Code)
    }

    /**
     * Keeps codes whose description contains the text, ignoring case; an empty filter keeps all.
     * Each item uses the code id as itemId and carries the code as its payload.
     */
    override fun filterWith(newFilterText: String): List<LookupListItemModel> {
        return allMerchantCodes.filter {
            val description = context.getString(it.editedDesc)
            description.contains(newFilterText, true)
        }.map {
            LookupListItemModel(
                    itemType = ItemType.NORMAL,
                    mainText = context.getString(it.editedDesc),
                    subText = null,
                    itemId = it.id.toLong(),
                    payload = it
            )
        }
    }

    fun reload() {
        // Not necessary
    }

    override fun itemSelected(position: Int, itemModel: LookupListItemModel) {
        // The payload cast works because filterWith stores each code as the payload.
        listener.onMerchantCodeSelected(itemModel.payload as MerchantItem.Code)
    }
}
