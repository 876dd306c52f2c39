/*
 * Shows a bottom-sheet picker of card statements for one account and card number, narrowed by a
 * text filter and a switch that admits statements already in use. A Builder writes the settings
 * straight into the fragment's fields, and display shows it. onViewCreated wires the views, runs
 * the first filter and, when refresh is on, starts a fetch through RefreshDataManager. Success or
 * failure of that fetch reloads the list from DBHelper, filters it again and stops the spinning
 * refresh icon. filterWith, the adapter and the row click handlers all read filteredTransactions.
 * Tapping a row that is not yet used passes it to the listener and dismisses the sheet.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.AfterTextChangedWatcher
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.themeColor
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs

import org.koin.core.KoinComponent
import org.koin.core.inject

class AbaTransactionLookupDialog : BottomSheetDialogFragment(), KoinComponent {
    companion object {
        const val TAG = "AbaLookupDialog"
    }

    /**
     * Assigned in onViewCreated; startAnimation and stopAnimation need that to have happened.
     */
    private lateinit var refreshButton: ImageView

    private lateinit var filterTextLayout: TextInputLayout
    private lateinit var filterText: TextInputEditText
    internal var listener: OnTransactionSelectedListener? = null

    val modules: Array<Any> = arrayOf()

    /**
     * Controls both whether the refresh button is visible and whether a fetch starts as soon as
     * the view is created.
     */
    private var isRefresh = false

    val dbHelper: DBHelper by inject()
    private var themeReference: Int = R.style.AbaBottomSheetDialog
    private var hintRes: Int = R.string.transaction_picker_header
    /**
     * A row whose id equals this value gets the accent highlight; the default 0 means no match
     * unless a statement id is 0.
     */
    private var initialSelectionId: Long = 0

    /**
     * One animation instance, reused for every refresh.
     */
    private var anim = UIUtils.getRotateAnimation()

    /**
     * The full list that is searched. Build sets it only from a non-empty list, and reload
     * replaces it with the database result.
     */
    private var filterableTransactions: List<Statement> = listOf()

    /**
     * Rebuilt by every filterWith call. Adapter positions index into it, so it must change only
     * together with notifyDataSetChanged in textChanged.
     */
    internal var filteredTransactions: List<Statement> = filterableTransactions

    /**
     * When non-zero, it overrides the peek height resource in onStart and in the focus listener;
     * at 0 the dimension resource is used.
     */
    private var reducedSize = 0
    private lateinit var behavior: BottomSheetBehavior<*>

    private lateinit var emptyView: TextView

    private var accountId: Long? = 0L

    private var cardNumber: String = ""

    private lateinit var usedSwitch: SwitchMaterial

    private val refreshDataManager: RefreshDataManager by inject()

    private fun startAnimation() {
        refreshButton.animation = anim
        refreshButton.startAnimation(anim)
    }

    private fun stopAnimation() {
        refreshButton.clearAnimation()
    }

    /**
     * Reads the stored statements for accountId and cardNumber, then textChanged applies the
     * current filter text and switch state to them. Only after that does the spinner stop.
     */
    private fun reload() {
        filterableTransactions = dbHelper.getAllTransactionsForCardNumber(accountId, cardNumber)
        textChanged()
        stopAnimation()
    }

    /**
     * Both outcomes reload, so after a failed fetch the list still shows what the database holds
     * and the spinner still stops.
     */
    private val transactionRefreshListener = object : AbstractExecutionListener<Boolean>() {
        override fun onExecutionFinished(result: Boolean) {
            reload()
        }

        override fun onExecutionFailed(e: Throwable) {
            reload()
        }
    }

    /**
     * Fetches only when the host is ExpensesDetailsActivity. It takes the card number of the
     * item's first payment (this local shadows the field), looks up card enumerators for it and
     * fetches with the first one. If any step finds nothing, control reaches stopAnimation so the
     * icon does not keep spinning.
     */
    private fun fetchTransactionList() {
        val currentActivity = activity
        if (currentActivity != null && currentActivity is ExpensesDetailsActivity) {
            val item = currentActivity.item
            val payments = item.payments
            if (payments.isNotEmpty()) {
                val payment = payments[0]
                val cardNumber = payment.paymentMethod.cardNumber
                val result = dbHelper.getCardEnumeratorsToCardNumber(accountId, cardNumber)
                if (result.isNotEmpty()) {
                    refreshDataManager.fetchTransactions(
                        currentActivity,
                        result[0],
                        transactionRefreshListener
                    )
                    return
                }
            }
        }
        stopAnimation()
    }

    /**
     * Collects the settings for one dialog; the theme has no setter and always keeps its default.
     */
    class Builder(
        private val listener: OnTransactionSelectedListener,
        private val accountId: Long?,
        private val cardNumber: String,
        private val transactionList: List<Statement>?
    ) {
        private var isRefresh = false
        private var theme: Int = R.style.AbaBottomSheetDialog
        private var hintRes: Int = R.string.transaction_picker_header

        private var initialSelectionId: Long = 0L

        fun setHint(hintRes: Int): Builder {
            this.hintRes = hintRes
            return this
        }

        fun setIsRefresh(isRefresh: Boolean): Builder {
            this.isRefresh = isRefresh
            return this
        }

        fun setInitialSelection(initialSelectionId: Long): Builder {
            this.initialSelectionId = initialSelectionId
            return this
        }

        /**
         * A null or empty transactionList leaves the dialog's list empty, so rows then come only
         * from a refresh.
         */
        fun build(): AbaTransactionLookupDialog {
            return AbaTransactionLookupDialog().also {
                it.themeReference = theme
                it.hintRes = hintRes
                it.listener = listener
                it.isRefresh = isRefresh
                it.accountId = accountId
                it.cardNumber = cardNumber
                it.initialSelectionId = initialSelectionId
                if (!transactionList.isNullOrEmpty()) {
                    it.filterableTransactions = transactionList
                }
            }
        }
    }

    /**
     * A row passes when the merchant name contains the filter (ignoring case) or the absolute
     * amount, formatted with two decimals, starts with it. For example, -12.5 becomes "12.50", so
     * "12" matches and "2.5" does not. An empty filter passes every row with an amount.
     */
    private fun filterWith(filter: String) {
        val df = DecimalFormat("0.00")
        // Matches by merchant name or amount; already used transactions only when the switch is on
        filteredTransactions = filterableTransactions.filter {
            (
                (it.merchantName?.contains(filter, ignoreCase = true) == true) ||
                    df.format(abs(it.amountValue)).startsWith(filter, ignoreCase = true)
                ) && (it.itemId == null && it.source == null || usedSwitch.isChecked)
        }.sortedByDescending {
            // Dates are compared as text; for the yyyy-MM-dd form the adapter parses, text order
            // is calendar order, so the newest rows come first.
            it.date
        }
    }

    /**
     * Needs the views from onViewCreated; the filter text is trimmed, so surrounding spaces never
     * affect matching.
     */
    private fun textChanged() {
        val text = filterText.text.toString()
        filterWith(text.trim())
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (filteredTransactions.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Only an AppCompatActivity provides the supportFragmentManager needed here; any other context
     * throws.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    /**
     * setStyle has to run before super.onCreate, before the dialog is built, for the theme to
     * apply.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (themeReference != 0) {
            setStyle(STYLE_NORMAL, themeReference)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * The dialog exists only from this point, so this is where behavior, which the focus listener
     * uses, gets assigned.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)?.let {
                behavior = BottomSheetBehavior.from(it)
                if (reducedSize != 0) {
                    behavior.peekHeight = reducedSize
                } else {
                    behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_transaction_lookup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter property is already set during construction, so it exists before this runs.
        view.findViewById<RecyclerView>(R.id.lst_suggestions).apply {
            layoutManager = LinearLayoutManager(this@AbaTransactionLookupDialog.context)
            adapter = this@AbaTransactionLookupDialog.adapter
        }

        usedSwitch = view.findViewById(R.id.usedSwitch)
        emptyView = view.findViewById(R.id.empty_view)

        filterTextLayout = view.findViewById(R.id.txt_filter_layout)
        filterText = view.findViewById(R.id.txt_filter)
        // Each edit of the filter text runs the full filter again and refreshes the list.
        filterText.addTextChangedListener(AfterTextChangedWatcher(AfterTextChangedWatcher.AfterTextChangedListener {
            textChanged()
        }))

        filterTextLayout.hint = getString(hintRes)
        // While the filter has focus the sheet is fully expanded and peek height set to 0; losing
        // focus sets the peek height again.
        filterText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = 0
            } else {
                behavior.peekHeight = if (reducedSize != 0) reducedSize else resources.getDimensionPixelSize(R.dimen.lookup_peek_height)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Toggling adds or removes the used statements without changing the text filter.
        usedSwitch.setOnCheckedChangeListener { _, _ ->
            textChanged()
        }

        refreshButton = view.findViewById(R.id.refresh_button)
        refreshButton.setOnClickListener {
            startAnimation()
            fetchTransactionList()
        }

        refreshButton.visibility = if (isRefresh) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Fills the list at once from the Builder's list (or shows the empty view) before any
        // refresh result arrives.
        textChanged()
        if (isRefresh) {
            // Goes through the same click handler, so the animation and the fetch start exactly as
            // they would on a tap.
            refreshButton.performClick()
        }
    }

    override fun onStop() {
        // Hides the keyboard while the view is still attached, before the fragment stops.
        AbaUtils.hideKeyboardFromView(view)
        super.onStop()
    }

    /**
     * Inner so that it can reach the listener, filteredTransactions, the dialog and
     * initialSelectionId of the enclosing fragment.
     */
    inner class LookupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layoutContentContainer: View = itemView.findViewById(R.id.layout_container)
        private val mainText: TextView = itemView.findViewById(R.id.main_text)
        private val subText: TextView = itemView.findViewById(R.id.sub_text)
        private val dateText: TextView = itemView.findViewById(R.id.date_text)
        private val divider: View = itemView.findViewById(R.id.divider)

        /**
         * Only rows with both itemId and source null can be selected. Other rows get an empty
         * listener, which replaces any listener left from an earlier binding of a recycled holder.
         */
        fun bind(model: Statement, lastDate: String, currentDate: String) {
            if (model.itemId == null && model.source == null) {
                itemView.setOnClickListener {
                    // Looks up the statement by position at click time, so the row reflects the
                    // current filtered list.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        listener?.onTransactionSelected(filteredTransactions[adapterPosition])
                        dialog?.dismiss()
                    }
                }
            } else {
                itemView.setOnClickListener { }
            }

            // Check if date header needs to be shown
            if (lastDate != currentDate) {
                dateText.text = currentDate
                dateText.visibility = View.VISIBLE
                // Hides the divider when a date header starts a new group; at position 0 the
                // divider keeps its previous visibility.
                if (adapterPosition != 0) {
                    divider.visibility = View.GONE
                }
            } else {
                dateText.visibility = View.GONE
                divider.visibility = View.VISIBLE
            }

            // Setting the colors of selected and disabled item
            context?.let { context: Context ->
                if (model.id != null && model.id == initialSelectionId) {
                    mainText.setTextColor(context.themeColor(R.attr.colorAccent))
                    subText.setTextColor(context.themeColor(R.attr.colorAccent))
                    layoutContentContainer.setBackgroundColor(context.themeColor(R.attr.colorOnBackground))
                } else if (model.itemId == null && model.source == null) {
                    mainText.setTextColor(ContextCompat.getColor(context, R.color.content_text_primary))
                    subText.setTextColor(ContextCompat.getColor(context, R.color.content_text_secondary))
                    layoutContentContainer.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                } else {
                    mainText.setTextColor(ContextCompat.getColor(context, R.color.content_text_disabled))
                    subText.setTextColor(ContextCompat.getColor(context, R.color.content_text_disabled))
                    layoutContentContainer.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
                }
            }

            if (!model.merchantName.isNullOrBlank()) {
                mainText.text = model.merchantName
                mainText.visibility = View.VISIBLE
            } else {
                mainText.visibility = View.GONE
            }

            // For example, an amount of -8.5 shows as "8.50" next to the currency code in the
            // string resource.
            if (model.amountValue != null) {
                val df = DecimalFormat("0.00")
                subText.text = String.format(
                    getString(
                        R.string.expenses_transaction_amount_with_currency,
                        df.format(abs(model.amountValue)),
                        model.amountCurrency
                    )
                )
                subText.visibility = View.VISIBLE
            } else {
                subText.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the rows of filteredTransactions and supplies each holder with its own and the
     * previous row's display date.
     */
    private inner class LookupAdapter : RecyclerView.Adapter<LookupViewHolder>() {
        private val dateFormat = SimpleDateFormat("d. MMM yyyy", Locale.getDefault())
        private val parseFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LookupViewHolder {
            val inflater = LayoutInflater.from(context)
            val layout = if (ItemType.values()[viewType] == ItemType.NORMAL)
                R.layout.transaction_list_item
            else
                R.layout.dialog_lookup_divider

            val view = inflater.inflate(layout, parent, false)
            return LookupViewHolder(view)
        }

        override fun getItemCount() =
            filteredTransactions.size

        override fun onBindViewHolder(holder: LookupViewHolder, position: Int) {
            val transaction = filteredTransactions[position]
            // Takes the text before "T", parses it as yyyy-MM-dd and formats it as "d. MMM yyyy"
            // for the header.
            val currentDate = parseFormat.parse(transaction.date.substringBefore("T"))?.let { dateFormat.format(it) } ?: ""
            // The first row is compared against "", so it gets a header whenever its own date is
            // non-empty.
            val previousDate = if (position > 0) parseFormat.parse(filteredTransactions[position - 1].date.substringBefore("T"))?.let { dateFormat.format(it) } ?: "" else ""
            holder.bind(transaction, previousDate, currentDate)
            // The header check compares against the date of the row before this one in the list.
        }
    }

    private val adapter = LookupAdapter()

    /**
     * Called with the tapped statement just before the dialog dismisses itself.
     */
    interface OnTransactionSelectedListener {
        fun onTransactionSelected(transaction: Statement)
    }
}
