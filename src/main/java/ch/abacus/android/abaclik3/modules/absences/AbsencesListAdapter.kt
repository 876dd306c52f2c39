/*
 * Builds the row list for an absences RecyclerView from the injected AbsencesManager and binds
 * each row. Pending absences (NEW or SUBMITTED) come first under one header, newest first,
 * followed by all other absences grouped by year, also newest first. A single footer item is
 * appended after the rows only when there is at least one absence; otherwise the given empty view
 * is shown instead. updateList rebuilds everything and runs once from init, and delete taps and
 * row clicks are passed to the listener.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.abaclik3.databinding.RowAbsencesListBinding
import ch.abacus.abaclik3.databinding.RowAbsencesListFooterBinding
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder

import org.koin.core.KoinComponent
import org.koin.core.inject

class AbsencesListAdapter(
    private val activity: Activity,
    private val emptyView: TextView?,
    private val abacusSettings: AbacusSettings?,
    private var listener: AbsencesListActivity? = null,
) :
    RecyclerView.Adapter<BouncyRecyclerViewHolder>(),
    KoinComponent {
    private val absencesManager: AbsencesManager by inject()
    private val dbHelper: DBHelper by inject()

    /**
     * Assigned by updateList during init, so it is set before RecyclerView asks for any row.
     */
    private lateinit var absenceItems: ArrayList<AbsenceItem>
    /**
     * Sentinel row recognised only through its viewType, which getItemViewType compares against
     * every entry.
     */
    private val footerView: AbsenceItem

    interface OnActionListener {
        fun onItemClicked(item: AbsenceItem, view: View)
        fun onItemDelete(item: AbsenceItem)
    }

    init {
        footerView = AbsenceItem()
        footerView.viewType = R.layout.row_absences_list_footer
        // Must come after footerView is assigned, because handleEmptyView appends footerView to
        // the freshly built list.
        updateList()
    }

    private fun handleEmptyView() {
        if (absenceItems.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
            // The footer is added only to a non-empty list: three absences give four rows, while
            // zero absences give zero rows and a visible empty view.
            absenceItems.add(footerView)
        }
    }

    fun updateList() {
        absenceItems = getAbsencesFromDB()
        handleEmptyView()
        // The whole list object is replaced, so every row is rebound rather than reporting
        // individual changes.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BouncyRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            val binding = RowAbsencesListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DataViewHolder(binding)
        } else {
            val binding = RowAbsencesListFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            FooterViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {
        val absence = absenceItems[position]
        val binding = holder.binding

        when (binding) {
            is RowAbsencesListBinding -> {
                // A null absenceTypeId leaves absenceType null, which gives an empty icon
                // (resource 0) and a null title below.
                val absenceType = absence.absenceTypeId?.let {
                    dbHelper.getEnumeratorToId(it.toLong())
                }

                // Header der Gruppe anzeigen oder verstecken
                if (absence.showGroupHeader) {
                    binding.txtFilterTitle.visibility = View.VISIBLE
                    binding.txtFilterTitle.text = absence.groupedTitle
                } else {
                    binding.txtFilterTitle.visibility = View.GONE
                }

                val iconResourceId = absenceType?.let { AbsencesHelper.getAbsenceTypeIconResource(it) } ?: 0
                binding.imgAbsenceIcon.setImageResource(iconResourceId)

                // The state icon is derived from the absence itself, so it does not depend on the
                // type lookup above.
                val stateResourceId = AbsencesHelper.getAbsenceStateIconResource(absence)
                binding.imgAbsenceState.setImageResource(stateResourceId)

                binding.txtAbsenceItemTitle.text = absenceType?.label
                binding.txtAbsenceItemSummary.text = AbsencesHelper.getFormattedDateTimeString(activity, absence)
                val comment = absence.comment
                if (comment != null && comment.isNotEmpty()) {
                    binding.txtAbsenceItemComment.visibility = View.VISIBLE
                    binding.txtAbsenceItemComment.text = absence.comment
                } else {
                    binding.txtAbsenceItemComment.visibility = View.GONE
                }

                // updateState
                AbaUtils.setItemStateToView(
                    binding.root.context,
                    absence,
                    binding.txtAbsenceItemStatus,
                    binding.txtAbsenceItemError,
                    false
                )

                // Show Delete button if item is deletable and modifying is allowed
                val canModify = abacusSettings != null && abacusSettings.isAbsencesModify(false)!!
                // canModify is false when settings are null; otherwise the result of
                // isAbsencesModify is force-unwrapped, so a null from it throws.
                binding.btnDelete.visibility = if (absence.deletable && canModify) View.VISIBLE else View.GONE
                binding.btnDelete.setOnClickListener {
                    listener?.onItemDelete(absence)
                    binding.slider.reset()
                }

                binding.slider.setOnClickListener { clickView ->
                    ViewCompat.setTransitionName(clickView, absence.remoteId)
                    listener?.onItemClicked(absence, clickView)
                }
            }
            is RowAbsencesListFooterBinding -> {
                // Footer binding besteht bereits
            }
            else -> {}
        }
    }

    private fun getAbsencesFromDB(): ArrayList<AbsenceItem> {
        val unorderedList = ArrayList<AbsenceItem>()
        // The list is read once, and both filters below work on this same snapshot.
        val items = absencesManager.absenceItems

        // Ausstehende (neu und submitted)
        val pendingItems = items
            .filter { it.absenceStatus == Item.AbsenceStatus.NEW || it.absenceStatus == Item.AbsenceStatus.SUBMITTED }
            .sortedByDescending { it.timestamp }

        // Alle anderen nach Jahr gruppieren
        val itemsYearMap = LinkedHashMap<String, ArrayList<AbsenceItem>>()
        // This filter is the exact complement of the pending one, so each absence lands in exactly
        // one group.
        val otherItems = items
            .filter { it.absenceStatus != Item.AbsenceStatus.NEW && it.absenceStatus != Item.AbsenceStatus.SUBMITTED }
            .sortedByDescending { it.timestamp }

        for (item in otherItems) {
            // LinkedHashMap keeps insertion order, and the input is sorted newest first, so year
            // groups come out newest first. Two items from a later year followed by one from an
            // earlier year give two groups, with headers on the first and third of these rows.
            val yearOfDate: String = AbsenceDateUtils.getDateFormat("yyyy").format(item.timestamp)
            itemsYearMap.getOrPut(yearOfDate) { ArrayList() }.add(item)
        }

        // Ausstehende Items hinzufügen (mit Header)
        for ((index, item) in pendingItems.withIndex()) {
            item.groupedTitle = activity.getString(R.string.absences_pending)
            // Only the first pending item shows the shared pending header.
            item.showGroupHeader = index == 0
            unorderedList.add(item)
        }

        // Jahresgruppen hinzufügen
        for ((year, yearList) in itemsYearMap) {
            for ((index, item) in yearList.withIndex()) {
                item.groupedTitle = year
                // This flag resets for each year, so each year's newest item carries that year's
                // header.
                item.showGroupHeader = index == 0
                unorderedList.add(item)
            }
        }

        // Every data row gets a layout id that differs from the footer's, so getItemViewType
        // classifies it as a data item.
        unorderedList.forEach { it.viewType = R.layout.row_absences_list }

        return unorderedList
    }

    override fun getItemViewType(position: Int): Int {
        // The choice is based on viewType alone, so any entry carrying the footer layout id is
        // treated as the footer.
        return if (absenceItems[position].viewType == footerView.viewType) VIEW_TYPE_FOOTER else VIEW_TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // This count includes the footer row whenever the list is non-empty.
        return absenceItems.size
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_FOOTER = 1
    }

    class DataViewHolder(binding: RowAbsencesListBinding) : BouncyRecyclerViewHolder(binding)
    class FooterViewHolder(binding: RowAbsencesListFooterBinding) : BouncyRecyclerViewHolder(binding)
}
