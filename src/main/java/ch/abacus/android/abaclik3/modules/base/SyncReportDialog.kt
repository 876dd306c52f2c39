/*
 * Shows a bottom sheet for choosing what to upload or report, in either an expense list or a day
 * list whose days expand into items. In expense mode the checked ids live in selectedExpenseItems,
 * which item clicks, the select-all checkbox and refreshUi all read or change, and the send button
 * passes them on. In day mode the selection is stored as the selected flag on each
 * SyncHelper.DialogItem, so the day, item and checkbox handlers all work on the same objects that
 * getSelection later collects. Upload hands the selection to the sync helper and closes the sheet,
 * while report either builds an email chooser or calls the helper's report and stays open.
 */
package ch.abacus.android.abaclik3.modules.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.helpers.EmailComposer
import ch.abacus.android.abaclik3.libs.helpers.SyncHelper
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Bottom sheet with two modes: when expenses is non-null it lists those expenses and tracks
 * selection by id, otherwise it lists days grouped with their items. Expenses win if both are
 * given. The system recreates the sheet without its sync helper, and such a sheet closes itself.
 */
class SyncReportDialog(
    private val syncHelper: SyncHelper? = null,
    private val days: ArrayList<SyncHelper.DialogDay>? = null,
    private val expenses: List<ExpenseItem>? = null,
    private val method: SyncHelper.Method = SyncHelper.Method.Upload,
    private val type: BaseItem.Type = BaseItem.Type.Expense,
) : BottomSheetDialogFragment() {

    /**
     * Gives 24-hour hours and minutes in the device locale, used only for item start and end times
     * outside timesheet mode.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Only the day-mode select-all checkbox flips this; it picks the selector label and the value
     * passed to DialogDayAdapter.selectAll.
     */
    private var allShown = false


    private lateinit var sendButton: ImageView
    private val adapter = ExpenseReportSendAdapter()
    private lateinit var selectButton: TextView
    /**
     * Holds expense ids in click order; the contains check before each add keeps an id from
     * appearing twice.
     */
    private val selectedExpenseItems = mutableListOf<Long>()
    /**
     * A null context also fails the type check, so it throws IllegalArgumentException as well.
     */
    fun display(context: Context?) {
        if (context !is AppCompatActivity) {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
        this.show(context.supportFragmentManager, "AbaLookupDialog")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_sync, container, false)
    }

    /**
     * Yields null when the fragment is detached, which leaves the label text empty.
     */
    val toggleSelectAll = {
        if (allShown) context?.getString(R.string.sync_dialog_select_none) else
            context?.getString(R.string.sync_dialog_select_all)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dismiss returns Unit, so this exits before any view is wired and both lateinit fields
        // stay unset.
        if (syncHelper == null) return dismiss()
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        titleTextView.setText(method.labelResId)
        if (expenses != null) {
            view.findViewById<RecyclerView>(R.id.sync_list).let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            }

            sendButton = view.findViewById(R.id.b_sync_button)

            sendButton.setImageResource(method.toolbarIconResId)
            // Stays disabled until refreshUi sees at least one selected id.
            sendButton.isEnabled = false

            sendButton.setOnClickListener {
                when (method) {
                    SyncHelper.Method.Upload -> {
                        // Hands over the selection list itself, then closes the sheet.
                        syncHelper.uploadExpenseItems(selectedExpenseItems)
                        dismiss()
                    }

                    SyncHelper.Method.Report -> {
                        context?.let { context ->
                            val emailComposer = EmailComposer(context)

                            // Filtering keeps the order of expenses, not click order: with
                            // expenses a, b, c and clicks on c then a, the mail gets a then c.
                            emailComposer.composeIntent(
                                expenses.filter { it.id in selectedExpenseItems }
                            ).let { intent: Intent ->
                                if (intent.resolveActivity(context.packageManager) != null) {
                                    context.startActivity(
                                        Intent.createChooser(
                                            intent,
                                            context.getString(R.string.app_send_report)
                                        )
                                    )
                                } else {
                                    // With no app that can take the intent, the error is shown on
                                    // the root view and the sheet stays open.
                                    AbaNotification.showNotificationError(
                                        view.rootView,
                                        R.string.app_no_email
                                    )
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }

            // Both lateinit fields are set only in this branch, which is why refreshUi is called
            // only from expense-mode handlers.
            selectButton = view.findViewById(R.id.b_sync_selector)
            selectButton.setText(toggleSelectAll())

            view.findViewById<CheckBox>(R.id.selectAllCheckbox).setOnClickListener {
                // Any partial selection is cleared rather than completed: with 2 of 5 checked, a
                // tap leaves none checked.
                if (selectedExpenseItems.isEmpty()) {
                    selectedExpenseItems.addAll(expenses.map { it.id })
                } else {
                    selectedExpenseItems.clear()
                }

                adapter.notifyDataSetChanged()
                refreshUi()
            }
        } else {
            val periodsLayout = view.findViewById<RecyclerView>(R.id.sync_list)
            periodsLayout.setHasFixedSize(true)
            periodsLayout.layoutManager = LinearLayoutManager(context)
            // With null days the list stays empty and neither button gets a handler.
            days?.let { dialogDays ->
                val dayAdapter = DialogDayAdapter(dialogDays)
                periodsLayout.adapter = dayAdapter

                val sendDialogData = view.findViewById<ImageView>(R.id.b_sync_button)
                sendDialogData.setImageResource(method.toolbarIconResId)

                sendDialogData.setOnClickListener {
                    // Builds new day objects that hold only the checked items, so unchecked items
                    // never reach the helper.
                    val itemsToSync = dayAdapter.getSelection()
                    when (method) {
                        SyncHelper.Method.Upload -> {
                            syncHelper.upload(itemsToSync)
                            dismiss()
                        }

                        SyncHelper.Method.Report -> {
                            // Unlike upload, reporting leaves the sheet open.
                            syncHelper.report(itemsToSync)
                        }

                        else -> {}
                    }
                }

                // This local shadows the lateinit field, which stays unset in day mode.
                val selectButton = view.findViewById<TextView>(R.id.b_sync_selector)
                selectButton.setText(toggleSelectAll())

                view.findViewById<CheckBox>(R.id.selectAllCheckbox).setOnClickListener {
                    // The flag flips before the label and the adapter read it, so the label offers
                    // the opposite of what was just applied.
                    allShown = !allShown
                    selectButton.setText(toggleSelectAll())
                    dayAdapter.selectAll(allShown)
                }
            }
        }
    }

    /**
     * The label says select all only when nothing is selected, and sending is allowed exactly when
     * something is.
     */
    private fun refreshUi() {
        if (selectedExpenseItems.isEmpty()) {
            selectButton.text = getString(R.string.app_select_all)
        } else {
            selectButton.text = getString(R.string.app_select_none)
        }
        sendButton.isEnabled = selectedExpenseItems.isNotEmpty()
    }


    /**
     * Reads the outer expenses and selectedExpenseItems directly, so it holds no data of its own.
     */
    inner class ExpenseReportSendAdapter() :
        androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.dialog_sync_report_list_item,
                    parent, false
                )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null expense list shows zero rows.
            return expenses?.size ?: 0
        }

        //populate the viewholder with data
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(expenses?.get(position), position)
        }
    }

    /**
     * Row and checkbox clicks share one handler, so either one toggles the same expense.
     */
    inner class ViewHolder(view: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(view), View.OnClickListener {

        private var mainText: TextView = view.findViewById(R.id.main_text)
        private var subText: TextView = view.findViewById(R.id.sub_text)

        private var checkbox: CheckBox = view.findViewById(R.id.checkbox)
        /**
         * Set on each bind so onClick knows which expense this recycled holder shows.
         */
        var index: Int = -1

        init {
            itemView.setOnClickListener(this)
            checkbox.setOnClickListener(this)
        }

        fun bind(item: ExpenseItem?, index: Int) {
            mainText.text = item?.getItemTitle(context)
            subText.text = item?.getItemSummary(context)
            this.index = index
            // A null item gives a null id, which is never in the list, so the box is unchecked.
            checkbox.isChecked = item?.id in selectedExpenseItems
        }

        /**
         * The checkbox has already flipped itself; notifyItemChanged rebinds it from the list so
         * it matches the stored selection.
         */
        override fun onClick(view: View) {
            expenses?.get(index)?.let { expenseItem ->
                if (expenseItem.id in selectedExpenseItems) {
                    selectedExpenseItems.remove(expenseItem.id)
                } else {
                    selectedExpenseItems.add(expenseItem.id)
                }

                adapter.notifyItemChanged(index)
                refreshUi()
            }
        }
    }

    /**
     * Works on the caller's day list and its item objects, so selectAll changes what getSelection
     * returns.
     */
    private inner class DialogDayAdapter(private var days: ArrayList<SyncHelper.DialogDay>) :
        RecyclerView.Adapter<DialogDayViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            // Returning the layout id as the view type lets onCreateViewHolder inflate it
            // directly; there is one type.
            return R.layout.dialog_sync_day
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogDayViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return DialogDayViewHolder(view)
        }

        override fun getItemCount(): Int {
            return days.size
        }

        override fun onBindViewHolder(holder: DialogDayViewHolder, position: Int) {
            holder.bind(days[position])
        }

        /**
         * Writes the flag into every item, then rebinds all days so each one builds a new item
         * adapter that shows the new state.
         */
        fun selectAll(value: Boolean) {
            for (dayIndex in 0 until days.size) {
                for (itemIndex in 0 until days[dayIndex].items.size) {
                    days[dayIndex].items[itemIndex].selected = value
                }
            }
            notifyDataSetChanged()
        }

        /**
         * For example, a day with items A (checked) and B (unchecked) becomes a new day with the
         * same timestamp holding only A, and a day with nothing checked is dropped.
         */
        fun getSelection(): ArrayList<SyncHelper.DialogDay> {
            val selectedData = ArrayList<SyncHelper.DialogDay>()
            days.forEach { day ->
                val selectedItems = ArrayList<SyncHelper.DialogItem>()
                day.items.forEach { item ->
                    if (item.selected) {
                        selectedItems.add(item)
                    }
                }
                if (selectedItems.isNotEmpty())
                    selectedData.add(
                        SyncHelper.DialogDay(
                            timestamp = day.timestamp,
                            items = selectedItems
                        )
                    )
            }
            return selectedData
        }
    }

    inner class DialogDayViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up on each bind, and a new item adapter is built for every bind.
         */
        fun bind(day: SyncHelper.DialogDay) {
            val items = view.findViewById<RecyclerView>(R.id.rec_periods)
            val layHeader = view.findViewById<View>(R.id.lay_header)
            val imgShowPeriods = view.findViewById<ImageView>(R.id.img_dialog_toggle)
            val dayHeader = view.findViewById<TextView>(R.id.txt_dayHeader)
            val dayTime = view.findViewById<TextView>(R.id.txt_dayTime)
            // Builds its own formatter for the day heading, such as a weekday, day number and
            // month name.
            val dateFormat = SimpleDateFormat("EEE, dd. MMMM", Locale.getDefault())
            val formattedDate = dateFormat.format(day.timestamp)
            dayHeader.text = formattedDate

            // totalTime counts minutes: 135 gives "02" and "15", while 6000 or more gives
            // three-digit hours.
            val hours = (day.totalTime / 60).toString().padStart(2, '0')
            val minutes = (day.totalTime % 60).toString().padStart(2, '0')
            val unit = context?.getString(R.string.unit_std)

            dayTime.text =
                String.format(getString(R.string.report_time_formatted), hours, minutes, unit)

            items.setHasFixedSize(true)
            items.layoutManager = LinearLayoutManager(context)
            // Sorts the shared item list in place, newest first, so getSelection sees the same
            // order.
            if (day.items.size > 1) {
                day.items.sortByDescending { item -> item.timestamp }
            }
            // Passes the day's own list, so a checkbox change here sets the flag on the object
            // getSelection reads.
            items.adapter = DialogItemAdapter(day.items)

            layHeader.setOnClickListener {
                // show or hide the report schedule list
                if (items.visibility == View.GONE) {
                    // Flipping scaleY turns the toggle icon upside down to show whether the list
                    // is open.
                    imgShowPeriods.scaleY = 1f
                    items.visibility = View.VISIBLE
                } else {
                    imgShowPeriods.scaleY = -1f
                    items.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shares its item objects with the day list, so setSelected is what getSelection later sees.
     */
    inner class DialogItemAdapter(var items: ArrayList<SyncHelper.DialogItem>) :
        RecyclerView.Adapter<DialogItemViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return R.layout.dialog_sync_item
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return DialogItemViewHolder(view, this)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: DialogItemViewHolder, position: Int) {
            holder.bind(items[position], position)
        }

        /**
         * Only updates the data; the checkbox has already shown the change.
         */
        fun setSelected(value: Boolean, position: Int) {
            items[position].selected = value
        }
    }

    /**
     * Holds its adapter so a checkbox click can write back to the shared items.
     */
    inner class DialogItemViewHolder(
        val view: View,
        val adapter: DialogItemAdapter,
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: SyncHelper.DialogItem, position: Int) {
            view.findViewById<CheckBox>(R.id.chk_work_item).let { chk_work_item ->
                chk_work_item.isChecked = item.selected
                // The position is captured at bind time, and the flag is copied from the box after
                // the click has flipped it.
                chk_work_item.setOnClickListener {
                    adapter.setSelected(chk_work_item.isChecked, position)
                    // Sets the view's selected state to match the stored flag, which at this point
                    // equals isChecked.
                    chk_work_item.isSelected = item.selected
                }
            }
            val timesheetLayout = view.findViewById<LinearLayout>(R.id.timesheetLayout)
            val inOutLayout = view.findViewById<LinearLayout>(R.id.inOutLayout)

            when (type) {
                BaseItem.Type.Timesheet -> {
                    val project = view.findViewById<TextView>(R.id.txt_project)
                    val activity = view.findViewById<TextView>(R.id.txt_activity)
                    timesheetLayout.visibility = View.VISIBLE
                    inOutLayout.visibility = View.GONE
                    // Such accounts show the item's address in place of a project, with a fallback
                    // text when it is null.
                    if (item.isNinjaAccount) {
                        project.text = item.address
                            ?: view.context.getString(R.string.activities_no_address)
                    } else {
                        project.text = item.project
                            ?: view.context.getString(R.string.no_projects)
                    }
                    activity.text =
                        item.activity
                            ?: view.context.getString(R.string.no_activity)
                }

                else -> {
                    timesheetLayout.visibility = View.GONE
                    inOutLayout.visibility = View.VISIBLE

                    val startTime = view.findViewById<TextView>(R.id.startTime)
                    val endTime = view.findViewById<TextView>(R.id.endTime)

                    // A timestamp at or before the epoch is shown as three question marks instead
                    // of a time.
                    startTime.text =
                        if (item.timestamp.time > 0) dateFormat.format(item.timestamp.time)
                        else "???"
                    // The end time is the start in epoch millis plus quantity. When quantity is
                    // null, endTime is cleared.
                    endTime.text = item.quantity?.let { dateFormat.format(item.timestamp.time + it) } ?: ""
                }
            }

            val periodTime = view.findViewById<TextView>(R.id.txt_periodTime)
            // Uses the item's own unit string, while the day total uses the fixed hours unit.
            val hours = (item.totalTime / 60).toString().padStart(2, '0')
            val minutes = (item.totalTime % 60).toString().padStart(2, '0')

            periodTime.text =
                String.format(getString(R.string.report_time_formatted), hours, minutes, item.unit)
        }
    }
}
