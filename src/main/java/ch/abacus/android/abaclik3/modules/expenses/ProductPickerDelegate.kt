/*
 * Loads the service products linked to one account from the database and serves them as lookup
 * rows that are filtered by text, then passes the product behind a picked row to a listener. The
 * product list is read when the object is built and is read again only when reload() is called, so
 * new data shows up only after a reload. filterWith puts each product into its row's payload, and
 * itemSelected relies on that to cast the payload back.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.ui.ItemType
import ch.abacus.android.abaclik3.libs.ui.LookupDataDelegate
import ch.abacus.android.abaclik3.libs.ui.LookupListItemModel
import ch.abacus.android.abaclik3.libs.ui.LookupListener

class ProductPickerDelegate(
    private val dbHelper: DBHelper,
    private val accountId: Long,
    private val listener: OnProductSelectedListener,
    override val initialSelection: Long
) : LookupDataDelegate, LookupListener {

    /**
     * A null result from the database is treated as an empty product list.
     */
    private var products = dbHelper.getServiceProductsToAccount(accountId) ?: emptyList()

    fun reload() {
        products = dbHelper.getServiceProductsToAccount(accountId) ?: emptyList()
    }

    override fun filterWith(newFilterText: String): List<LookupListItemModel> {
        return products
            .filter {
                // a missing description or key never matches the filter
                it.productDescription?.contains(newFilterText, ignoreCase = true) == true ||
                        it.productKey?.contains(newFilterText, ignoreCase = true) == true
            }
            .map {
                LookupListItemModel(
                    itemType = ItemType.NORMAL,
                    mainText = it.productDescription,
                    subText = it.productKey,
                    itemId = it.id!!,
                    payload = it,
                    unit = (it.cost?.let { cost -> "$cost ${it.unit}" }) ?: ""
                )
            }
    }

    override fun itemSelected(position: Int, itemModel: LookupListItemModel) {
        // The cast holds only for rows built by filterWith, which store the ProductService as the
        // payload.
        listener.onProductSelected(itemModel.payload as ProductService)
    }

    interface OnProductSelectedListener {
        fun onProductSelected(product: ProductService)
    }
}
