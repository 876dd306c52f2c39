/*
 * newInstance fills the fields and builds rows, the editable lines of the current mode. The
 * adapter binds each row to an amount field and a rate spinner, and both write straight into that
 * row's TaxItem. The add button appends a row with the mode's first rate and a tax taken from
 * totalAmount. onDestroyView is the single point where results leave the dialog: it sends the
 * untouched lines followed by the kept rows to the activity, if that activity implements
 * OnTaxDialogListener. rows holds the same TaxItem objects as taxItems, so edits also change the
 * caller's items in place.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.DialogTaxBinding
import ch.abacus.abaclik3.databinding.DialogTaxItemBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.utils.CurrencyUtils

/**
 * Edits the tax lines of an expense: in [Mode.TAX] the lines with a rate above zero, chosen from
 * the country's rates, in [Mode.TAX_FREE] the tax-free (0 %) amounts. Tip lines and the lines of
 * the other mode are handed back unchanged when the dialog closes. The system recreates the dialog
 * without the expense's lines; such a dialog closes itself before it has a view, so it hands back
 * nothing.
 */
class ExpenseTaxDialog : DialogFragment() {

    /**
     * TAX covers rates above zero and TAX_FREE covers a rate of exactly 0.0.
     */
    enum class Mode { TAX, TAX_FREE }

    interface OnTaxDialogListener {
        fun taxDialogClosed(taxItems: List<TaxItem>)
    }

    private var taxRates: List<TaxRatesManager.TaxRate> = emptyList()
    /**
     * Every line as passed in, including tips and the lines of the other mode.
     */
    private var taxItems: List<TaxItem> = emptyList()
    private var totalAmount = 0
    private var currency: String? = null
    private var mode = Mode.TAX
    /**
     * The adapter's data: the edited lines in display order.
     */
    private val rows = ArrayList<TaxItem>()
    private var listener: OnTaxDialogListener? = null

    companion object {
        /**
         * [totalAmount] is the expense's gross amount in cents; a new line's tax is taken from it.
         */
        fun newInstance(taxRates: List<TaxRatesManager.TaxRate>, taxItems: List<TaxItem>, ratesForCountry: List<TaxRatesManager.TaxRate>,
                        totalAmount: Int, currency: String?, mode: Mode) = ExpenseTaxDialog().apply {
            // distinctBy keeps the first entry per rate, so an entry from taxRates wins over a
            // country rate. For example, [7.7 "A"] + [7.7 "B", 2.5] gives [7.7 "A", 2.5], and 7.7
            // shows description "A".
            this.taxRates = (taxRates + ratesForCountry).distinctBy { it.rate }
            this.taxItems = taxItems
            this.totalAmount = totalAmount
            this.currency = currency
            this.mode = mode
            // Tip lines never become rows, even when their rate fits the mode.
            rows.addAll(taxItems.filter { !it.isTip && inMode(it) })
        }
    }

    /**
     * A negative rate fits neither mode, so such a line is passed back unchanged.
     */
    private fun inMode(item: TaxItem) = if (mode == Mode.TAX) item.rate > 0 else item.rate == 0.0

    /**
     * In TAX mode this is the positive rates in taxRates order, possibly none; in TAX_FREE mode it
     * is only 0.0.
     */
    private fun rates(): List<Double> = if (mode == Mode.TAX) taxRates.map { it.rate }.filter { it > 0 } else listOf(0.0)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnTaxDialogListener
    }

    fun display(context: Context) {
        (context as? AppCompatActivity)?.let { show(it.supportFragmentManager, "Taxes") }
            ?: throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, R.style.ExpensesFullScreenDialog)
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogTaxBinding.inflate(inflater, container, false)
        binding.toolbar.setTitle(if (mode == Mode.TAX) R.string.tax_name else R.string.taxfree_name)
        binding.toolbar.setNavigationIcon(R.drawable.ic_action_close)
        binding.toolbar.setNavigationOnClickListener { dismiss() }
        binding.listTaxes.layoutManager = LinearLayoutManager(context)
        val adapter = TaxAdapter()
        binding.listTaxes.adapter = adapter
        binding.actionAdd.setOnClickListener {
            // When TAX mode has no positive rate, the new row gets 0.0, and taxFor gives it the
            // whole totalAmount, for example 5000 cents.
            val rate = rates().firstOrNull() ?: 0.0
            rows.add(TaxItem(rate, taxFor(rate), false))
            adapter.notifyItemInserted(rows.size - 1)
        }
        return binding.root
    }

    /**
     * A 0 % line takes the whole gross total as its amount. Any other rate takes the tax share
     * that CurrencyUtils.getTaxFromBrutto derives from the total.
     */
    private fun taxFor(rate: Double) = if (rate == 0.0) totalAmount else CurrencyUtils.getTaxFromBrutto(rate, totalAmount)

    /**
     * Only rows whose amount and rate are both zero are dropped. A tax-free row cleared to 0
     * disappears, but a 7.7 % row with amount 0 stays.
     */
    override fun onDestroyView() {
        // The other lines stay as they were; the edited ones follow them.
        listener?.taxDialogClosed(taxItems.filter { it.isTip || !inMode(it) } + rows.filter { it.amount != 0 || it.rate != 0.0 })
        super.onDestroyView()
    }

    private inner class TaxAdapter : RecyclerView.Adapter<TaxAdapter.Holder>() {
        inner class Holder(val binding: DialogTaxItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(DialogTaxItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = rows[position]
            val rates = rates()
            holder.binding.apply {
                currencyTextView.text = currency ?: ""
                amount.setText(CurrencyUtils.currencyAmountToView(item.amount))
                // The row is looked up by the holder's current position when the text changes, so
                // the value lands in the row the holder shows now. Text that fails to parse stores
                // 0.
                amount.doAfterTextChanged { text ->
                    rows.getOrNull(holder.bindingAdapterPosition)?.amount = runCatching { CurrencyUtils.currencyAmountToModel(text.toString()) }.getOrDefault(0)
                }
                // Labels come from the Double's string form, for example "7.7%" or "0.0%".
                taxRates.adapter = ArrayAdapter(root.context, android.R.layout.simple_spinner_dropdown_item, rates.map { "$it%" })
                // When the row's rate is not offered, index 0 is shown instead of -1.
                taxRates.setSelection(rates.indexOf(item.rate).coerceAtLeast(0))
                taxNote.text = taxRatesFor(item.rate)
                taxRates.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                        // The early return on an unchanged rate keeps a typed amount when the
                        // spinner reports its current selection again, for example right after
                        // binding.
                        val row = rows.getOrNull(holder.bindingAdapterPosition) ?: return
                        if (row.rate == rates[index]) return
                        row.rate = rates[index]
                        // A newly picked rate replaces any typed amount with the amount computed
                        // from the total.
                        row.amount = taxFor(row.rate)
                        amount.setText(CurrencyUtils.currencyAmountToView(row.amount))
                        taxNote.text = taxRatesFor(row.rate)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }

        /**
         * Returns the description of the first rate with that value, or an empty text when there
         * is none, for example 0.0 in TAX mode.
         */
        private fun taxRatesFor(rate: Double) = taxRates.firstOrNull { it.rate == rate }?.description ?: ""
    }
}
