/*
 * The dialog is created by newInstance, which stores a copy of the payments, the number of the
 * expense's current card and an optional scanned number in plain fields. None of these go into the
 * fragment's arguments, so a dialog that the system recreates starts with an empty list. The host
 * activity becomes the listener in onAttach and is told when a row is tapped or when a server
 * fetch ends. Once the host has a new card list, it pushes the list back through refreshPayments,
 * paymentDeleted or updatePayments, which replace the list, redraw the not-found line and rebind
 * the rows. Views exist only between onCreateView and onDestroyView; refresh calls outside that
 * window only update the fields.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.DialogPaymentChangeBinding
import ch.abacus.abaclik3.databinding.DialogPaymentChangeItemBinding
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.expenses.NewPaymentDialog
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Lists the payment cards of the expense's account: a tap makes the card the expense's payment,
 * a row's slider edits or deletes a card, the header adds a card or fetches them again from the
 * server. A scanned card number that matches no card is shown above the list.
 */
class PaymentChangeDialog : DialogFragment(), KoinComponent {

    /**
     * Within this dialog, paymentChanged receives the tapped row's payment just before the dialog
     * dismisses itself. paymentFetched follows every finished card fetch.
     */
    interface PaymentChangeListener {
        fun paymentChanged(payment: Enumerator)
        fun paymentFetched()
        fun paymentRemoved(item: Enumerator)
        fun paymentAdded(item: Enumerator)
    }

    /**
     * The edit and delete click listeners receive the holder, and through it they reach the dialog
     * and the row's views.
     */
    class PaymentViewHolder(val dialog: PaymentChangeDialog, val binding: DialogPaymentChangeItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val slider = binding.slider
    }

    val dbHelper: DBHelper by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and a tap just closes the dialog.
     */
    var listener: PaymentChangeListener? = null
    /**
     * Mirrors binding.root and is cleared together with it in onDestroyView.
     */
    var rootView: View? = null

    /**
     * The rows in display order. The list is replaced as a whole rather than changed in place, so
     * getItemCount always follows it.
     */
    private var payments: MutableList<Enumerator> = ArrayList()
    /**
     * The row whose cardNumber equals this value is shown bold. When it is null, every row without
     * a card number matches, because null == null is true in Kotlin.
     */
    private var selectedCardNumber: String? = null
    /**
     * While this is non-null, the not-found line shows it; updatePayments clears it.
     */
    private var scannedCardNumber: String? = null
    private var binding: DialogPaymentChangeBinding? = null

    companion object {
        /**
         * The list is copied, so later changes to the caller's list do not reach the adapter.
         * selectedCardNumber stays null when the main payment has no payment method.
         */
        fun newInstance(exchangeableTypes: List<Enumerator>, mainPaymentItem: ExpensePaymentItem, account: AccountItem?, scannedCardNumber: String?) =
            PaymentChangeDialog().apply {
                payments = ArrayList(exchangeableTypes)
                selectedCardNumber = mainPaymentItem.paymentMethod?.cardNumber
                this.scannedCardNumber = scannedCardNumber
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null instead of throwing when the host does not implement the
        // listener.
        listener = context as? PaymentChangeListener
    }

    fun display(context: Context) {
        (context as? AppCompatActivity)?.let { show(it.supportFragmentManager, "PaymentChange") }
            ?: throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before the dialog window is created, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.ExpensesFullScreenDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPaymentChangeBinding.inflate(inflater, container, false)
        this.binding = binding
        rootView = binding.root
        binding.contentList.layoutManager = LinearLayoutManager(context)
        binding.contentList.adapter = PaymentAdapter()
        // Opens NewPaymentDialog only when the host activity implements its PaymentAddedListener;
        // otherwise the click does nothing.
        binding.addNewItem.setOnClickListener {
            (activity as? NewPaymentDialog.PaymentAddedListener)?.let { NewPaymentDialog(it).displayDialog(requireActivity()) }
        }
        binding.refreshButton.setOnClickListener {
            // paymentFetched is called whether the result is true, false or null. The list shown
            // here changes only when one of the refresh methods is called.
            refreshDataManager.fetchCreditCards(requireActivity(), object : AbstractExecutionListener<Boolean>() {
                override fun onExecutionFinished(result: Boolean?) {
                    listener?.paymentFetched()
                }
            })
        }
        // Only now does the binding exist; earlier calls to refreshNotFound found it null and did
        // nothing.
        refreshNotFound()
        return binding.root
    }

    override fun onDestroyView() {
        // With binding null, later refresh calls skip the views and only update the fields.
        binding = null
        rootView = null
        super.onDestroyView()
    }

    fun refreshPayments(payments: List<Enumerator>) {
        this.payments = ArrayList(payments)
        refreshNotFound()
        binding?.contentList?.adapter?.notifyDataSetChanged()
    }

    fun paymentDeleted(payments: List<Enumerator>, deleted: Enumerator) {
        // Drops every element equal to deleted, duplicates included.
        refreshPayments(payments.filter { it != deleted })
    }

    /**
     * A card just added becomes the selected one.
     */
    fun updatePayments(payments: List<Enumerator>, cardNumber: String?) {
        // For example, after a card with number 1234 is added, the row with 1234 turns bold. The
        // scanned number line disappears unless the list is empty.
        selectedCardNumber = cardNumber
        scannedCardNumber = null
        refreshPayments(payments)
    }

    private fun refreshNotFound() {
        binding?.notFoundTextView?.apply {
            // With no scanned number and an empty list, the no_payment_medium text shows. With a
            // scanned number, that number shows whatever the list holds.
            visibility = if (scannedCardNumber != null || payments.isEmpty()) View.VISIBLE else View.GONE
            text = scannedCardNumber ?: getString(R.string.no_payment_medium)
        }
    }

    private inner class PaymentAdapter : RecyclerView.Adapter<PaymentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PaymentViewHolder(this@PaymentChangeDialog, DialogPaymentChangeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = payments.size

        override fun onBindViewHolder(holder: PaymentViewHolder, position: Int) {
            val payment = payments[position]
            holder.binding.mainText.text = payment.label
            holder.binding.mainText.setTypeface(null, if (payment.cardNumber == selectedCardNumber) Typeface.BOLD else Typeface.NORMAL)
            holder.binding.subText.text = payment.cardNumber ?: ""
            holder.binding.buttonEdit.setOnClickListener(PaymentViewHolderEditListener(holder, payment))
            holder.binding.buttonDelete.setOnClickListener(PaymentViewHolderDeleteListener(holder, payment))
            // Only the main text selects a payment; the listener is notified before the dialog is
            // dismissed.
            holder.binding.mainText.setOnClickListener {
                listener?.paymentChanged(payment)
                dismiss()
            }
        }
    }
}
