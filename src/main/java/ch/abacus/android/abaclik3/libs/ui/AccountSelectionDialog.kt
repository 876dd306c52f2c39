/*
 * One bottom sheet serves three uses, chosen by Type. The fields are set in newInstance, and
 * onCreateView reads them to decide which parts to show. A tap on an account or on a document
 * button calls the host activity through the matching listener and closes the sheet. If the
 * activity does not implement that listener, the tap only closes the sheet.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.DialogAccountBinding
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.DateFormat

/**
 * Lets the user pick the account an expense (or a card transaction handed over by a deep link)
 * belongs to, or choose what to do with a shared document: scan it into an expense or upload it
 * to DeepBox. The host activity gets the answer through [AccountChangeListener] or
 * [DocumentListener].
 */
class AccountSelectionDialog : BottomSheetDialogFragment() {

    /**
     * DEEPLINK_TRANSACTION adds a summary above the account list. DOCUMENT_UPLOAD replaces the
     * list with the two document buttons.
     */
    enum class Type { ACCOUNT_SELECTION, DEEPLINK_TRANSACTION, DOCUMENT_UPLOAD }

    interface AccountChangeListener {
        fun accountChanged(accountItem: AccountItem)
    }

    interface DocumentListener {
        fun handleDocument(isUrl: Boolean, filePath: String?, url: String?)
    }

    /**
     * These fields are set directly, not through arguments, so a dialog built without newInstance
     * shows plain account selection with an empty list.
     */
    private var type = Type.ACCOUNT_SELECTION
    private var accounts: List<AccountItem> = emptyList()
    private var currentAccountId = 0L
    private var importedTransaction: ImportedTransactionItem? = null
    private var filePath: String? = null
    private var fileUri: String? = null

    companion object {
        /**
         * JvmOverloads lets Java callers leave out filePath and fileUri, which then default to
         * null.
         */
        @JvmOverloads
        fun newInstance(type: Type, accounts: List<AccountItem>, currentAccountId: Long, importedTransaction: ImportedTransactionItem?,
                        filePath: String? = null, fileUri: String? = null) = AccountSelectionDialog().apply {
            this.type = type
            this.accounts = accounts
            this.currentAccountId = currentAccountId
            this.importedTransaction = importedTransaction
            this.filePath = filePath
            this.fileUri = fileUri
        }
    }

    /**
     * Shows the sheet with the tag "AccountSelection". Any context that is not an
     * AppCompatActivity throws IllegalArgumentException.
     */
    fun display(context: Context) {
        (context as? AppCompatActivity)?.let { show(it.supportFragmentManager, "AccountSelection") }
            ?: throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogAccountBinding.inflate(inflater, container, false)
        // The account list is shown for every type except DOCUMENT_UPLOAD. addAccount is hidden
        // for all types.
        binding.deepLinkSummary.visibility = if (type == Type.DEEPLINK_TRANSACTION) View.VISIBLE else View.GONE
        binding.uploadDocumentLayout.visibility = if (type == Type.DOCUMENT_UPLOAD) View.VISIBLE else View.GONE
        binding.accountList.visibility = if (type == Type.DOCUMENT_UPLOAD) View.GONE else View.VISIBLE
        binding.addAccount.visibility = View.GONE
        importedTransaction?.let { showTransaction(binding, it) }
        binding.createExpense.setOnClickListener { documentChosen(true) }
        binding.uploadToDeepBox.setOnClickListener { documentChosen(false) }
        binding.accountList.layoutManager = LinearLayoutManager(context)
        binding.accountList.adapter = AccountAdapter()
        return binding.root
    }

    private fun showTransaction(binding: DialogAccountBinding, transaction: ImportedTransactionItem) = binding.apply {
        // The amount is in cents and is formatted by CurrencyUtils. Any missing value leaves its
        // view blank instead of showing "null".
        amountView.text = transaction.amount?.let { CurrencyUtils.currencyAmountToView(it) } ?: ""
        currencyView.text = transaction.currency ?: ""
        dateView.text = transaction.date?.let { DateFormat.getDateInstance().format(it) } ?: ""
        txtCreditorName.text = transaction.description ?: ""
        // A row is hidden when its value is null or empty. For example, card digits "1234" show as
        // "*1234".
        cardNumberContainer.visibility = if (transaction.cardNoLastDigits.isNullOrEmpty()) View.GONE else View.VISIBLE
        cardNumberView.text = transaction.cardNoLastDigits?.let { "*$it" } ?: ""
        ibanContainer.visibility = if (transaction.iban.isNullOrEmpty()) View.GONE else View.VISIBLE
        ibanView.text = transaction.iban ?: ""
        // Only a null rate hides its row. Any rate that is present, including 0.0, is shown
        // through Double.toString.
        exchangeRateContainer.visibility = if (transaction.origFxRate == null) View.GONE else View.VISIBLE
        exchangeRateView.text = transaction.origFxRate?.toString() ?: ""
    }

    /**
     * The first argument is true from the create-expense button and false from the DeepBox button.
     * The file path and URI are passed as given to newInstance.
     */
    private fun documentChosen(createExpense: Boolean) {
        (activity as? DocumentListener)?.handleDocument(createExpense, filePath, fileUri)
        dismiss()
    }

    private inner class AccountAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun getItemCount() = accounts.size

        /**
         * Each row uses the platform simple_list_item_1 layout, so itemView is the TextView that
         * the cast expects.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val account = accounts[position]
            (holder.itemView as TextView).apply {
                text = account.name
                // The account the item belongs to now stands out.
                setTypeface(null, if (account.id == currentAccountId) Typeface.BOLD else Typeface.NORMAL)
            }
            // The chosen AccountItem is passed to the activity as is, even when it is already the
            // current account.
            holder.itemView.setOnClickListener {
                (activity as? AccountChangeListener)?.accountChanged(account)
                dismiss()
            }
        }
    }
}
