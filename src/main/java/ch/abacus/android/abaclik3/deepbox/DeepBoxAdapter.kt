/*
 * Shows a list of DeepBox nodes in a RecyclerView, where each null entry becomes a loading row and
 * every other entry becomes a swipeable item row. Callers fill and page the list through
 * setNewList, updateList and removeLoadingView. Those methods mutate the same ArrayList the
 * adapter was built with and drive an optional empty view from the isLoading flag. At bind time
 * each row's icon, enabled state and swipe buttons are chosen from the node's type, size, policy
 * and the current list type. Every click is forwarded to the Callback.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ViewDeepboxListItemBinding
import ch.abacus.abaclik3.databinding.ViewDeepboxLoadingListElementBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.BouncyRecyclerViewHolder
import java.util.ArrayList
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The list is held by reference, so the caller and this adapter see each other's changes.
 * isLoading starts as true, which keeps the empty view hidden until a first list arrives.
 */
class DeepBoxAdapter(
    listType: DeepBoxConfig.ListType,
    private val deepBoxItems: ArrayList<Node>,
    private val listener: Callback,
    private val emptyView: View?,
    private var isLoading: Boolean? = true
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {

    /**
     * Read when a row is bound and again when the delete button is clicked. After updateListType,
     * button visibility follows only on rebind, but delete already uses the new value.
     */
    private var selectedListType: DeepBoxConfig.ListType = listType

    /**
     * Koin resolves this lazily on first use, which is the mime-type icon lookup for a file row.
     */
    private val deepBoxFileManager: DeepBoxFileManager by inject()

    /**
     * These two values link getItemViewType to onCreateViewHolder and must stay distinct.
     */
    private val VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BouncyRecyclerViewHolder {

        // Any view type other than VIEW_TYPE_ITEM falls through to the loading layout.
        return if (viewType == VIEW_TYPE_ITEM) {

            var viewItem = ViewDeepboxListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            DataViewHolder(viewItem)

        } else {

            var viewItem = ViewDeepboxLoadingListElementBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            LoadingViewHolder(viewItem)

        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry in the list is what marks the loading placeholder row.
        return if (deepBoxItems[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return deepBoxItems.size
    }


    /**
     * No notify call is made here, so already bound rows keep their old buttons until they are
     * rebound.
     */
    fun updateListType(listType: DeepBoxConfig.ListType) {
        selectedListType = listType
    }

    /**
     * Replaces the whole contents and clears the loading state. Unlike updateList, it does not
     * call notifyDataSetChanged itself.
     */
    fun setNewList(nodes: List<Node>) {
        isLoading = false
        deepBoxItems.clear()
        deepBoxItems.addAll(nodes)

        handleEmptyView()
    }

    /**
     * Assumes the last entry is the loading placeholder. On an empty list the index is -1 and
     * removeAt throws.
     */
    fun removeLoadingView() {
        //Remove loading item
        deepBoxItems.removeAt(deepBoxItems.size - 1)
        notifyDataSetChanged()
    }

    /**
     * Appends a page, so 20 existing nodes plus 10 new ones gives 30 rows.
     */
    fun updateList(nodes: List<Node>) {
        isLoading = false
        deepBoxItems.addAll(nodes)

        handleEmptyView()

        notifyDataSetChanged()
    }

    /**
     * With isLoading null the check against false fails, so the empty view stays hidden even for
     * an empty list.
     */
    private fun handleEmptyView() {
        if (deepBoxItems.isEmpty() && isLoading == false) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {

        val currentItem = deepBoxItems[position]

        // A null item is the loading placeholder and needs no binding
        if (currentItem != null) {
            (holder.binding as ViewDeepboxListItemBinding).apply {
                nameTextView.text = currentItem.name

                //Set Item layout
                if (currentItem.type == "folder") {

                    if (currentItem.hasShares == true) {
                        if (currentItem.size != null && currentItem.size == 0) {
                            thumbnailImageView.setImageDrawable(
                                ContextCompat.getDrawable(nameTextView.context, R.drawable.ic_folder_shared_outline)
                            )
                        } else {
                            thumbnailImageView.setImageDrawable(
                                ContextCompat.getDrawable(nameTextView.context, R.drawable.ic_folder_shared)
                            )
                        }
                    } else if (currentItem.size != null && currentItem.size == 0) {
                        thumbnailImageView.setImageDrawable(
                            ContextCompat.getDrawable(nameTextView.context, R.drawable.ic_action_folder_outline)
                        )

                    } else {
                        thumbnailImageView.setImageDrawable(
                            ContextCompat.getDrawable(nameTextView.context, R.drawable.ic_folder_filled)
                        )
                    }

                    textViewSubView.visibility = View.GONE

                    // Recycled rows may still be swiped open from their previous node, so the
                    // slider is closed on every bind.
                    slider.reset()

                    // A null policy counts as not listable. A disabled row is dimmed to 0.3, and
                    // its click listener is swapped for a no-op so a recycled view cannot keep the
                    // previous node's action.
                    if (currentItem.policy?.canListChildren == true) {
                        root.alpha = 1f
                        root.setOnClickListener {
                            listener.onCellClicked(
                                currentItem.nodeId,
                                holder.itemView,
                                position.toString(),
                                currentItem.name,
                                currentItem.type,
                                currentItem.mimeType,
                                currentItem.size,
                                currentItem.policy!!.canListChildren
                            )
                        }
                    } else {
                        root.alpha = .3f
                        root.setOnClickListener { }
                    }


                } else {

                    //Update diabled state
                    if (currentItem.policy?.canDownload == true) {
                        root.alpha = 1f
                        root.setOnClickListener {
                            listener.onCellClicked(
                                currentItem.nodeId,
                                holder.itemView,
                                position.toString(),
                                currentItem.name,
                                currentItem.type,
                                currentItem.mimeType,
                                currentItem.size,
                                true
                            )
                        }
                    } else {
                        root.alpha = .3f
                        root.setOnClickListener { }
                    }


                    thumbnailImageView.setImageDrawable(
                        deepBoxFileManager.getDrawableToMimeType(
                            currentItem.mimeType
                        )
                    )

                    textViewSubView.visibility = View.VISIBLE

                    // Cleared to an empty string when size is null, so a recycled row does not
                    // show the previous node's size.
                    if (currentItem.size != null) {
                        textViewSubView.text =
                            AbaUtils.getFileSizeDeepBox(currentItem.size)

                    } else {
                        textViewSubView.text = ""
                    }

                    slider.reset()
                }

                // In the trash list, Restore replaces Info. Both actions close the slider after
                // notifying the listener.
                if (selectedListType == DeepBoxConfig.ListType.TRASH) {
                    buttonInfo.visibility = View.GONE
                    buttonRestore.visibility = View.VISIBLE
                    buttonRestore.setOnClickListener {
                        listener.onRestoreItemClicked(currentItem.nodeId)
                        slider.reset()
                    }

                } else {
                    buttonRestore.visibility = View.GONE
                    buttonInfo.visibility = View.VISIBLE
                    buttonInfo.setOnClickListener {
                        listener.onInfoItemClicked(currentItem)
                        slider.reset()
                    }
                }
                // In the trash, deletion needs canPurge, and elsewhere it needs canDelete. If the
                // policy allows it but nodeId is null, nothing is reported. The slider closes in
                // every case.
                buttonDelete.setOnClickListener {
                    //Delete item
                    if (selectedListType == DeepBoxConfig.ListType.TRASH) {
                        if (currentItem.policy?.canPurge == true) {
                            currentItem.nodeId?.let { listener.onItemDeleteClicked(it) }
                        } else {
                            AbaNotification.showNotificationError(
                                root,
                                R.string.app_not_deletable
                            )
                        }
                    } else {
                        if (currentItem.policy?.canDelete == true) {
                            currentItem.nodeId?.let { listener.onItemDeleteClicked(it) }
                        } else {
                            AbaNotification.showNotificationError(
                                root,
                                R.string.app_not_deletable
                            )
                        }
                    }
                    slider.reset()
                }
                // The popup icon and a long press both trigger onCellLongClicked. Returning true
                // consumes the long press, so no normal click follows it.
                popupImageView.setOnClickListener {
                    listener.onCellLongClicked(currentItem, holder.itemView)
                }
                root.setOnLongClickListener {
                    listener.onCellLongClicked(currentItem, holder.itemView)
                    return@setOnLongClickListener true
                }
            }
        }

        // The position string used here is the same one passed to onCellClicked, so a transition
        // can match the view by it. Loading rows get a name too.
        ViewCompat.setTransitionName(holder.itemView, position.toString())

    }


    /**
     * Receives every row action. Only onCellClicked and onRestoreItemClicked can receive a null
     * nodeId.
     */
    interface Callback {
        fun onCellClicked(
            nodeId: String?,
            view: View,
            position: String,
            name: String?,
            type: String?,
            mimeType: String?,
            size: Int?,
            canListChildren: Boolean
        )

        fun onCellLongClicked(nodeItem: Node, view: View)
        fun onItemDeleteClicked(nodeId: String)
        fun onInfoItemClicked(node: Node)
        fun onRestoreItemClicked(nodeId: String?)
    }

    /**
     * Both holders only pass their binding to the base class. onBindViewHolder casts that binding
     * to the item type only for non-null entries.
     */
    class DataViewHolder(binding: ViewDeepboxListItemBinding) : BouncyRecyclerViewHolder(binding)

    class LoadingViewHolder(binding: ViewDeepboxLoadingListElementBinding) :
        BouncyRecyclerViewHolder(binding)

}
