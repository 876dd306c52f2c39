/*
 * Lists the stored DeepBox accounts in a RecyclerView. The list is loaded from the database when
 * the adapter is built and again on each updateList call, and an optional empty view is shown or
 * hidden to match it. Each row is bound with the account's names and a highlight if its id is the
 * selected one. Its delete and click actions go to the optional Callback.
 */
package ch.abacus.android.abaclik3.deepbox.account

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.abaclik3.databinding.RowDeepboxAccountsListBinding
import ch.abacus.android.abaclik2.data.DeepboxAccount
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder
import ch.abacus.android.abaclik3.utils.themeColor

import org.koin.core.KoinComponent
import org.koin.core.inject

class DeepBoxAccountsListAdapter(
    private val activity: Activity,
    private val emptyView: TextView?,
    private val selectedDeepBoxAccountId: Long,
    val listener: Callback? = null
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {

    /**
     * Replaced as a whole by updateList. It is first set in init, so it is ready before
     * RecyclerView asks for the item count or a row.
     */
    lateinit var deepboxAccounts: ArrayList<DeepboxAccount>
    /**
     * Resolved lazily through Koin on first access, which happens during init through updateList.
     */
    private val dbHelper: DBHelper by inject()

    interface Callback {
        fun onItemClicked(deepboxAccount: DeepboxAccount)
        fun onItemDelete(deepboxAccount: DeepboxAccount)
    }

    /**
     * Runs after the property initializers above, so the dbHelper delegate already exists when
     * updateList reads it.
     */
    init {
        updateList()
    }

    private fun handleEmptyView() {
        if (deepboxAccounts.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * Call this after accounts change in the database. notifyDataSetChanged names no positions, so
     * every visible row is rebound.
     */
    fun updateList() {
        deepboxAccounts = getDeepboxAccountsFromDB()
        handleEmptyView()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BouncyRecyclerViewHolder {
        val binding = RowDeepboxAccountsListBinding.inflate(LayoutInflater.from(activity), parent, false)
        return DeepBoxAccountRow(binding)
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {
        val deepboxAccount: DeepboxAccount = deepboxAccounts[position]
        val binding = holder.binding as RowDeepboxAccountsListBinding
        binding.txtName.text = deepboxAccount.deepboxName
        binding.txtSummary.text = deepboxAccount.boxName
        binding.root.context?.let {
            // Both branches set a background, because recycled holders would otherwise keep the
            // highlight of the row they showed before.
            if (deepboxAccount.id == selectedDeepBoxAccountId) {
                binding.root.setBackgroundColor(
                    it.themeColor(
                        R.attr.colorOnBackground
                    )
                )
            } else {
                binding.root.setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        android.R.color.transparent
                    )
                )
            }
        }

        // Only tells the listener and resets the slider. The adapter's list is left unchanged, so
        // the row stays until the owner calls updateList.
        binding.btnDelete.setOnClickListener {
            listener?.onItemDelete(deepboxAccount)
            binding.slider.reset()
        }

        // The click is taken on the slider view, not on the row root.
        binding.slider.setOnClickListener {
            listener?.onItemClicked(deepboxAccount)
        }
    }

    /**
     * Copies the DB result into a new ArrayList, so the adapter holds its own list.
     */
    private fun getDeepboxAccountsFromDB(): ArrayList<DeepboxAccount> {
        return ArrayList(dbHelper.getAllDeepboxAccounts())
    }

    inner class DeepBoxAccountRow(binding: RowDeepboxAccountsListBinding) :
        BouncyRecyclerViewHolder(binding)

    override fun getItemCount(): Int {
        return deepboxAccounts.size
    }
}
