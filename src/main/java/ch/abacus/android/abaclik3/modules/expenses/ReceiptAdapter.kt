/*
 * Shows scanned receipts as pages of a ViewPager, with one inflated layout per item. Items with a
 * session id show a rendered thumbnail. An item without one is a placeholder that offers to start
 * the scanner or add a picture. The constructor can append such a placeholder, so the page count
 * includes it. Clicks go to the optional callback. Add requests pass the session id of the first
 * item. Pages are added to the container when they are created, and the page view itself is the
 * key that the pager compares.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler

class ReceiptAdapter(private val context: Context, private var images: ArrayList<ScannedDocumentItem>, private val callback: ReceiptAdapterCallback?, private val readOnly: Boolean, private val docScanner: DocScanner, private val fabFavoritesHandler: FabFavoritesHandler, private val accountManager: AbaCliKAccountManager, private val dbHelper: DBHelper) : PagerAdapter() {

    /**
     * The list is the caller's own ArrayList, so the caller sees the appended placeholder too. An
     * editable list with 2 scans gives 3 pages, the last one a placeholder. A read-only empty list
     * gives 1 placeholder page. A read-only list with scans gets no placeholder.
     */
    init {
        if(!readOnly || images.isEmpty())
            images.add(ScannedDocumentItem())
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): RelativeLayout {
        val image = images[position]

        val inflater = LayoutInflater.from(context)

        val layout = inflater.inflate(R.layout.activity_expenses_details_receiptpager, collection, false) as RelativeLayout

        val imgReceiptAdd = layout.findViewById<View>(R.id.imgReceiptAdd) as ImageView
        val receiptAddFab = layout.findViewById<View>(R.id.receiptAddFab) as RelativeLayout
        val imgReceiptAddNext = layout.findViewById<View>(R.id.imgReceiptAddNext) as ImageView
        val txtReceiptAdd = layout.findViewById<View>(R.id.txtReceiptAdd) as TextView
        val imgReceiptThumb = layout.findViewById<View>(R.id.imgReceiptThumb) as ImageView

        if(!readOnly) {
            imgReceiptAddNext.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_add))
            imgReceiptAddNext.setOnClickListener{
                if (callback != null) {
                    callback.onAddReceipt(images.firstOrNull()?.sessionId)
                }
            }
        } else if(images.size == 1) {
            txtReceiptAdd.text = context.getString(R.string.validation_receiptsmissing)
            receiptAddFab.visibility = View.GONE
            imgReceiptAdd.visibility = View.GONE
        }

        imgReceiptThumb.setOnClickListener{
            if (callback != null) {
                callback.onReceiptClicked(image)
            }
        }

        // A null or empty session id marks a placeholder: the thumbnail and the next-add button
        // are hidden.
        if(image.sessionId.isNullOrEmpty()){
            imgReceiptThumb.visibility = View.GONE
            imgReceiptAddNext.visibility = View.GONE

            if(!readOnly){
                // An empty item at position 0 gets the full scanner FAB. Empty items at later
                // positions get only the add-picture button.
                if(position == 0){
                    receiptAddFab.visibility = View.VISIBLE
                    // The context must be an AppCompatActivity, or this cast throws.
                    fabFavoritesHandler.setupFabForExpenseActivity(layout, context as AppCompatActivity, accountManager, docScanner, null, dbHelper)
                    txtReceiptAdd.text = context.getString(R.string.expenses_startScanner)
                    imgReceiptAdd.visibility = View.GONE
                } else {
                    txtReceiptAdd.text = context.getString(R.string.expenses_addpicture)
                    imgReceiptAdd.setOnClickListener{
                        if (callback != null) {
                            callback.onAddReceipt(images.firstOrNull()?.sessionId)
                        }
                    }
                    imgReceiptAdd.visibility = View.VISIBLE
                    receiptAddFab.visibility = View.GONE
                }
            }
            txtReceiptAdd.visibility = View.VISIBLE
        }else{
            imgReceiptThumb.visibility = View.VISIBLE
            imgReceiptAddNext.visibility = View.VISIBLE
            imgReceiptAdd.visibility = View.GONE
            receiptAddFab.visibility = View.GONE
            txtReceiptAdd.visibility = View.GONE
            // The thumbnail is rendered only when the item has a scan page. Otherwise the view is
            // shown but this code sets no image.
            image.scanPage?.run {
                docScanner.renderScanPageImage(this, imgReceiptThumb)
            }
        }

            // The PagerAdapter contract requires adding the page here. The returned layout is the
            // key that isViewFromObject compares.
            collection.addView(layout)

        return layout
    }

    /**
     * The container is assumed to be a ViewPager, and the key object is removed as a view.
     */
    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
