/*
 * Bottom sheet that lists accounts and lets the user pick several of them. newInstance writes the
 * list as JSON into the fragment arguments, and onCreate reads it back into accounts.
 * onViewCreated binds the views, fills the list and wires the save button. Tapping a row toggles
 * that account in selectedAccounts and flips its check mark. Saving hands the selection to the
 * host activity if it implements Callback, then dismisses. The selection lives only in memory, not
 * in the arguments.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik3.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class DeepBoxAccountSelectionDialog : BottomSheetDialogFragment() {

    private lateinit var accounts: List<AbaCliKAccount>
    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AccountAdapter
    private lateinit var title: TextView
    private lateinit var emptyView: TextView

    private var listener: Callback? = null

    /**
     * Rows are added and removed with List.contains and remove, so membership depends on
     * AbaCliKAccount equality; this same list object is handed to the callback.
     */
    internal var selectedAccounts: ArrayList<AbaCliKAccount> = ArrayList()

    private fun getArgs(accounts: List<AbaCliKAccount>): Bundle {
        val bundle = Bundle()
        bundle.putString(ACCOUNTS, Gson().toJson(accounts))
        return bundle
    }

    private fun putArgs(args: Bundle?) {
        // AccountListTypeToken supplies the generic list type Gson needs, since a plain class
        // literal would lose the element type.
        val accountList =
            Gson().fromJson<List<AbaCliKAccount>>(args?.getString(ACCOUNTS), AccountListTypeToken().type)
        accounts = accountList
    }

    fun display(context: Context) {
        // With any other context nothing is shown.
        if (context is AppCompatActivity) {
            this.show(context.supportFragmentManager, TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Callback leaves listener null, so save only dismisses.
        if (context is Callback) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.putArgs(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_deepbox_account_selection, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.refViews(view)
        this.setupRecyclerView()


        this.refreshList()

        view.findViewById<Button>(R.id.saveButton).setOnClickListener {
            listener?.onAccountSelected(selectedAccounts)
            dismiss()
        }

    }

    private fun refViews(view: View) {
        rootView = view.findViewById(R.id.rootView)
        recyclerView = view.findViewById(R.id.itemList)
        title = view.findViewById(R.id.txtTitle)
        emptyView = view.findViewById(R.id.emptyView)
    }

    private fun setupRecyclerView() {
        adapter = AccountAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    private fun refreshList() {
        // Shows the empty message for a zero-length list; the adapter is then told to redraw all
        // rows.
        if (accounts.isEmpty())
            emptyView.visibility = View.VISIBLE
        else
            emptyView.visibility = View.GONE

        adapter.notifyDataSetChanged()
    }

    private inner class AccountAdapter : RecyclerView.Adapter<BoxViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BoxViewHolder {
            val view = layoutInflater.inflate(R.layout.dialog_list_item_deepbox_account, viewGroup, false)
            return BoxViewHolder(view)
        }

        override fun getItemCount(): Int {
            return accounts.size
        }

        override fun onBindViewHolder(boxViewHolder: BoxViewHolder, i: Int) {
            boxViewHolder.bind(accounts[i])
        }
    }

    interface Callback {
        fun onAccountSelected(selectedAccounts: ArrayList<AbaCliKAccount>)
    }

    inner class BoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private var account: AbaCliKAccount? = null
        private val mainText: TextView = view.findViewById(R.id.main_text)
        val imageViewCheck: ImageView = view.findViewById(R.id.imageViewCheck)

        fun bind(account: AbaCliKAccount) {
            this.account = account
            this.mainText.text = account.getName()
            // Visibility is reset on every bind because a recycled holder may still show the
            // previous row's check.
            imageViewCheck.visibility =
                if (this@DeepBoxAccountSelectionDialog.selectedAccounts.contains(account)) View.VISIBLE else View.GONE

            // The listener is replaced on each bind so it always acts on the account now shown; it
            // updates the icon directly instead of notifying the adapter.
            this.view.setOnClickListener {
                if (this@DeepBoxAccountSelectionDialog.selectedAccounts.contains(account)) {
                    imageViewCheck.visibility = View.GONE
                    this@DeepBoxAccountSelectionDialog.selectedAccounts.remove(account)
                } else {
                    imageViewCheck.visibility = View.VISIBLE
                    this@DeepBoxAccountSelectionDialog.selectedAccounts.add(account)
                }
            }

        }
    }

    companion object {

        /**
         * Fragment tag used by display when showing the sheet.
         */
        const val TAG = "DeepBoxAccountBoxSelectionDialog"
        private val ACCOUNTS = "accounts"

        fun newInstance(accounts: List<AbaCliKAccount>): DeepBoxAccountSelectionDialog {
            val dialog = DeepBoxAccountSelectionDialog()
            // Accounts travel through the arguments, so they are restored when the system
            // recreates the fragment.
            dialog.arguments = dialog.getArgs(accounts)
            return dialog
        }
    }
}
