/*
 * Shows a bottom sheet with two sections of title and value rows for the start and end info of an
 * InOutItem. onCreateView first collects each info part's rows into its field list, then inflates
 * the layout. onViewCreated then turns each list into row views inside its section. The lists are
 * filled before the views exist, so row building relies on that call order.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.InOutInfoItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.utils.dayTimeFormatterLocale

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Instances are created through newInstance, which passes the item straight to the constructor.
 * The system recreates the sheet without its item, and such a sheet closes itself.
 */
class InOutInfoDialog(private val inOutItem: InOutItem? = null): BottomSheetDialogFragment() {
    /**
     * One row: a localized title and the text shown beside it.
     */
    private data class RowElement(val title: String, val value: String?)
    /**
     * These are section keys: createRows treats only INFO_START_LIST as the start section and any
     * other key as the end section.
     */
    private val INFO_START_LIST = "infoStartList"
    private val INFO_END_LIST = "infoEndList"
    private var infoStartList: MutableList<RowElement> = mutableListOf()
    private var infoEndList: MutableList<RowElement> = mutableListOf()

    companion object {
        const val TAG = "InOutInfoDialog"
        fun newInstance(item: InOutItem): InOutInfoDialog {
            return InOutInfoDialog(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // getString needs an attached fragment, which holds because onCreateView runs after
        // attachment. A null info part leaves its list empty.
        inOutItem?.infoStart?.let { setRowElements(inflater.context, it, infoStartList) }
        inOutItem?.infoEnd?.let { setRowElements(inflater.context, it, infoEndList) }
        return inflater.inflate(R.layout.dialog_inout_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated sheet has no item, so it closes instead of showing empty sections.
        if (inOutItem == null) return dismiss()
        createRows(view, infoStartList, INFO_START_LIST)
        createRows(view, infoEndList, INFO_END_LIST)
    }

    private fun createRows(view: View, list: List<RowElement>, listKey: String) {
        val isStart = listKey == INFO_START_LIST
        val parentView :LinearLayout
        if (isStart) {
            // A section with no rows is hidden as a whole. For example, an item whose infoEnd is
            // null leaves the end list empty and its container GONE.
            view.findViewById<LinearLayout>(R.id.infoStartContainer).visibility = if (list.size != 0) View.VISIBLE else View.GONE
            parentView = view.findViewById(R.id.infoStartRows)
        } else {
            view.findViewById<LinearLayout>(R.id.infoEndContainer).visibility = if (list.size != 0) View.VISIBLE else View.GONE
            parentView = view.findViewById(R.id.infoEndRows)
        }

        list.forEach {
            // The row is inflated with its parent for layout params but not attached, since
            // addView attaches it next.
            val childView = layoutInflater.inflate(R.layout.dialog_inout_info_row, parentView, false)
            childView.findViewById<TextView>(R.id.infoTitle).text = it.title
            childView.findViewById<TextView>(R.id.infoValue).text = it.value
            parentView.addView(childView)
        }
    }

    /**
     * Only an AppCompatActivity supplies the support fragment manager; any other context throws
     * IllegalArgumentException.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    /**
     * Appends rows in a fixed order: origin, creator, creation time, location, modifier, modifying
     * user, modify time. Null fields and UNKNOWN sources add no row, so an item with only
     * creationUser and modifyTime yields two rows.
     */
    private fun setRowElements(context: Context, item: InOutInfoItem, list: MutableList<RowElement>) {
        item.originSource?.takeIf{ it != InOutInfoItem.InfoSource.UNKNOWN }?.let {
            RowElement(getString(R.string.inout_info_dialog_origin), it.getLabel(context))
        }?.let { list.add(it) }

        item.creationUser?.let {
            RowElement(getString(R.string.inout_info_dialog_created_by), it)
        }?.let { list.add(it) }

        item.creationTime?.let {
            RowElement(getString(R.string.inout_info_dialog_created_at),
                    dayTimeFormatterLocale.format(it))
        }?.let { list.add(it) }

        item.locationText?.let {
            RowElement(getString(R.string.inout_info_dialog_location), it)
        }?.let { list.add(it) }

        item.modifySource?.takeIf{ it != InOutInfoItem.InfoSource.UNKNOWN }?.let {
            RowElement(getString(R.string.inout_info_dialog_modifier), it.getLabel(context))
        }?.let { list.add(it) }

        item.modifyUser?.let {
            RowElement(getString(R.string.inout_info_dialog_modified_by), it)
        }?.let { list.add(it) }

        item.modifyTime?.let {
            RowElement(getString(R.string.inout_info_dialog_modified_at),
                    dayTimeFormatterLocale.format(it))
        }?.let { list.add(it) }
    }
}
