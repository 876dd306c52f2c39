/*
 * Shows a bottom sheet of year, month, week and day period rows and reports the label of the
 * tapped row to its host. The host activity must implement ItemClickListener, which onAttach
 * checks. onViewCreated wires the row clicks and highlights the preselected row. Each click sends
 * the row's text to the listener and closes the sheet.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik3.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * accentColor and selectorColor are color resource ids resolved through ContextCompat.getColor.
 * preselectedElement is compared with the visible row labels. When showYear is false, the year row
 * is hidden. The system recreates the sheet without these values, and such a sheet closes itself.
 */
class ListPeriodFilterDialog(
        private val preselectedElement: String = "",
        private val accentColor: Int = 0,
        private val selectorColor: Int = 0,
        private val showYear: Boolean = true
) : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * The host callback is set in onAttach and cleared in onDetach, so the sheet keeps no
     * reference to a detached activity.
     */
    private var mListener: ItemClickListener? = null

    companion object {
        const val TAG = "ActionBottomDialog"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_date_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null saved state means the system recreated the sheet with default constructor
        // values, so it closes instead.
        if (savedInstanceState != null) return dismiss()
        val textViewYearFilter: TextView = view.findViewById(R.id.yearFilterTextView)
        val yearLayoutFilterView: RelativeLayout = view.findViewById(R.id.yearFilterLayoutView)

        // A hidden year row gets no click listener, so only visible rows can report a choice.
        if (showYear) {
            yearLayoutFilterView.setOnClickListener(this)
        } else {
            yearLayoutFilterView.visibility = View.GONE
        }

        val textViewMonthlyFilter: TextView = view.findViewById(R.id.monthlyFilterTextView)
        val monthlyLayoutFilterView: RelativeLayout = view.findViewById(
                R.id.monthlyFilterLayoutView
        )
        monthlyLayoutFilterView.setOnClickListener(this)

        val textViewWeeklyFilter: TextView = view.findViewById(R.id.weeklyFilterTextView)
        val weeklyLayoutFilterView = view.findViewById<RelativeLayout>(
                R.id.weeklyFilterLayoutView
        )
        weeklyLayoutFilterView.setOnClickListener(this)

        val textViewDailyFilter: TextView = view.findViewById(R.id.dailyFilterTextView)
        val dailyLayoutFilterView: RelativeLayout = view.findViewById(R.id.dailyFilterLayoutView)
        dailyLayoutFilterView.setOnClickListener(this)

        // Matches preselectedElement against the row labels by equality; no match, including the
        // empty default, highlights the daily row. For example, passing the monthly row's label
        // highlights that row.
        when (preselectedElement) {
            textViewYearFilter.text -> {
                preselectItem(textViewYearFilter, yearLayoutFilterView)
            }
            textViewMonthlyFilter.text -> {
                preselectItem(textViewMonthlyFilter, monthlyLayoutFilterView)
            }
            textViewWeeklyFilter.text -> {
                preselectItem(textViewWeeklyFilter, weeklyLayoutFilterView)
            }
            else -> {
                preselectItem(textViewDailyFilter, dailyLayoutFilterView)
            }
        }
    }

    private fun preselectItem(textViewSelected: TextView, layoutSelected: View) {
        // Without an activity nothing is highlighted. Otherwise the stored resource ids are
        // resolved to colors for the text and the background.
        activity?.let {
            textViewSelected.setTextColor(ContextCompat.getColor(it, accentColor))
            layoutSelected.setBackgroundColor(ContextCompat.getColor(it, selectorColor))
        }
    }

    interface ItemClickListener {
        fun onItemClick(value: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when the host does not implement ItemClickListener, so an attached sheet has a
        // listener until it is detached.
        if (context is ItemClickListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(view: View) {
        // Any id other than the year, month and week rows maps to the daily row, which is the only
        // other view using this listener.
        when (view.id) {
            R.id.yearFilterLayoutView -> {
                prepareOnItemClick(R.id.yearFilterTextView)
            }
            R.id.monthlyFilterLayoutView -> {
                prepareOnItemClick(R.id.monthlyFilterTextView)
            }
            R.id.weeklyFilterLayoutView -> {
                prepareOnItemClick(R.id.weeklyFilterTextView)
            }
            else -> {
                prepareOnItemClick(R.id.dailyFilterTextView)
            }
        }
    }

    /**
     * Reads the label from the current view by id, reports it, then dismisses, so each tap closes
     * the sheet after notifying.
     */
    private fun prepareOnItemClick(id: Int) {
        val textView: TextView? = this.view?.findViewById(id)
        mListener?.onItemClick(textView?.text.toString())
        dismiss()
    }
}
