/*
 * Shows shares in a RecyclerView, one row per Share, setting only the row's name text from
 * displayName and hiding its secondary text view. The adapter keeps the list it was given and
 * replaces that list's contents in place on updateList. updateList also toggles the optional empty
 * view: visible when the list is empty, gone otherwise.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.abaclik3.databinding.ViewDeepboxListItemBinding
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.models.Share
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder

class DeepBoxShareAdapter (
    private val deepBoxItems: ArrayList<Share>,
    private val emptyView: View?
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>() {

    interface Callback
    {
        fun onCellClicked(nodeId: String?, view: View, position: String, name: String?, type: String?, mimeType: String?, size: Int?, canListChildren: Boolean)
        fun onCellLongClicked(node : Node, shareElement: View)
        fun onItemDeleteClicked(id: String)
    }

    /**
     * BouncyRecyclerViewHolder keeps the binding, so onBindViewHolder reads it back from the
     * holder.
     */
    class DataViewHolder(binding: ViewDeepboxListItemBinding) : BouncyRecyclerViewHolder(binding)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        return DataViewHolder(
            ViewDeepboxListItemBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    override fun getItemCount(): Int = deepBoxItems.size

    /**
     * This changes only the backing list and the empty view. No notify call happens here, so the
     * RecyclerView redraws only once it is notified elsewhere.
     */
    fun updateList(nodes: List<Share>) {
        deepBoxItems.clear()
        deepBoxItems.addAll(nodes)
        handleEmptyView()
    }

    private fun handleEmptyView() {

        // A null emptyView is tolerated; the safe calls just skip it.
        if (deepBoxItems.isEmpty())
        {
            emptyView?.visibility = View.VISIBLE
        }
        else
        {
            emptyView?.visibility = View.GONE
        }
    }


    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {

        val item = deepBoxItems[position]

        // The cast holds because onCreateViewHolder inflates ViewDeepboxListItemBinding for every
        // view type.
        val binding = holder.binding as ViewDeepboxListItemBinding

        binding.nameTextView.text = item?.displayName

        binding.textViewSubView.visibility = View.GONE

        // The row's position string becomes its transition name, for example "3" for the fourth
        // row, giving each visible row a distinct shared-element name.
        holder.itemView.let { ViewCompat.setTransitionName(it, position.toString()) }
    }

}
