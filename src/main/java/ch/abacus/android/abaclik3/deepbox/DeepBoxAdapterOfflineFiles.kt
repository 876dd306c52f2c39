/*
 * Shows locally stored DeepBox files in a RecyclerView and passes each row's delete and upload
 * taps to a Callback supplied by the host. The adapter keeps one mutable list. setNewList replaces
 * its contents and updateList appends to it; both then toggle the optional empty view and ask the
 * RecyclerView to redraw every row. Each bound row gets the file title, a fixed new-file icon, a
 * business marker when the file is flagged for the business box, and click handlers that capture
 * that row's item.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ViewDeepboxListItemOfflineBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder

class DeepBoxAdapterOfflineFiles(
    private var items: ArrayList<LocalDeepBoxFile>,
    private val emptyView: View?,
    private val listener: Callback
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>() {

    /**
     * Wraps the inflated offline-row binding so that onBindViewHolder can cast holder.binding back
     * to it.
     */
    class DataViewHolder(binding: ViewDeepboxListItemOfflineBinding) : BouncyRecyclerViewHolder(binding)

    interface Callback {
        fun onItemDeleteClicked(item: LocalDeepBoxFile)
        fun onItemUploadClicked(item: LocalDeepBoxFile)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BouncyRecyclerViewHolder {
        val binding = ViewDeepboxListItemOfflineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun getItemCount() = items.size

    /**
     * Replaces all rows, so 3 current items followed by a list of 2 leave 2 rows.
     */
    fun setNewList(nodes: List<LocalDeepBoxFile>) {
        items.clear()
        items.addAll(nodes)
        handleEmptyView()
        this.notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so 3 current items plus 2 new ones give 5 rows, and duplicates are
     * kept.
     */
    fun updateList(nodes: List<LocalDeepBoxFile>) {
        items.addAll(nodes)
        handleEmptyView()
        this.notifyDataSetChanged()
    }

    /**
     * Runs after every list change, so the empty view shows exactly when there are no items; a
     * null view is skipped.
     */
    private fun handleEmptyView() {
        if (items.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {

        val item = items[position]
        val binding = holder.binding as ViewDeepboxListItemOfflineBinding

        binding.nameTextView.text = item.title
        binding.textViewSubView.visibility = View.GONE
        binding.thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_action_new_file))


        // Only a true flag shows the business icon; any other value hides it, which also resets a
        // recycled row.
        if(item.uploadToBusinessDeepBox == true){
            binding.businessImageView.visibility = View.VISIBLE
        }else {
            binding.businessImageView.visibility = View.GONE
        }

        // Listeners are set again on every bind, so a recycled row reports the item that is bound
        // now, not an earlier one.
        binding.buttonDelete.setOnClickListener {
            listener.onItemDeleteClicked(item)
        }

        binding.buttonUpload.setOnClickListener {
            listener.onItemUploadClicked(item)
        }


        // Set transition name
        ViewCompat.setTransitionName(holder.itemView, position.toString())

    }




}
