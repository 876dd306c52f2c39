/*
 * Lists DeepBox folders as move targets, and dims and disables any row that cannot receive the
 * selected node. selectedNode is fixed when the adapter is built. updateList swaps the row list in
 * place and toggles the optional empty view. onBindViewHolder picks a shared or plain folder icon
 * for each row. It wires a click through CellClickListener only when the row passes the target
 * check.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ViewDeepboxListItemMoveBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder

class DeepBoxMoveAdapter(
    private val selectedNode: Node?,
    private val deepBoxItems: ArrayList<Node>,
    private val cellClickListener: CellClickListener,
    private val emptyView: TextView?
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>() {

    class DataViewHolder(binding: ViewDeepboxListItemMoveBinding) : BouncyRecyclerViewHolder(binding)

    interface CellClickListener {
        fun onCellClicked(cell: Node)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ViewDeepboxListItemMoveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun getItemCount() = deepBoxItems.size

    /**
     * Update the list of Nodes
     */
    fun updateList(nodes: List<Node>) {
        // Clears the ArrayList passed to the constructor, so the caller's list is emptied and
        // refilled as well.
        deepBoxItems.clear()
        deepBoxItems.addAll(nodes)
        handleEmptyView()
    }

    private fun handleEmptyView() {
        if (deepBoxItems.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {

        val currentItem: Node? = deepBoxItems[position]

        val binding = holder.binding as ViewDeepboxListItemMoveBinding

        // Setzt den Titel des Nodes
        binding.nameTextView.text = currentItem?.name

        // Setzt das Icon
        if (currentItem?.hasShares == true) {
            binding.thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_folder_shared))
        } else {
            binding.thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_folder_filled))
        }



        // Voraussetzungen für klickbares Item:
        // - unterschiedlich zwischen Item und ausgewähltem Node (also wenn es nicht das Item selbst ist)
        // - Policy: ist der ausgewählte Node ein Folder, muss er Children erlauben


        val policyCheck =
            selectedNode?.type == DeepBoxConfig.DEEP_BOX_FOLDER && selectedNode?.policy?.canAddChildren == false


        // A row is clickable only if it is not the selected node itself and the selected node is
        // not a folder whose policy sets canAddChildren to false. For example, a selected folder
        // with canAddChildren false dims every row. With canAddChildren null, only the node's own
        // row is dimmed.
        if (selectedNode?.nodeId != currentItem?.nodeId && !policyCheck) {
            holder.itemView.alpha = 1f
            binding.root.setOnClickListener {
                currentItem?.let { cellClickListener.onCellClicked(it) }
            }
        } else {
            holder.itemView.alpha = 0.3f
            // An empty listener replaces any handler left from an earlier bind of this recycled
            // view, so tapping a dimmed row does nothing.
            binding.root.setOnClickListener { }
        }
    }
}
