/*
 * Shows an editable list of FabItem favourites that can be reordered by dragging and can have rows
 * deleted. Touching a row's thumbnail calls StartDragListener.requestDrag. The touch helper then
 * reports selection, moves and release through the ItemTouchHelperContract methods. Deletion is
 * handed to ItemRemovedListener. The adapter's list changes only through swaps in onRowMoved or
 * when it is replaced via updateData or itemRemoved.
 */
package ch.abacus.android.abaclik3.utils.dragAndDrop

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import java.util.Collections
import org.koin.core.KoinComponent

class DragAndDropRecyclerViewAdapter(
    private val context: Context?,
    data: ArrayList<FabItem>,
    val listener: ItemRemovedListener,
    private val mStartDragListener: StartDragListener
) :
    RecyclerView.Adapter<DragAndDropRecyclerViewAdapter.MyViewHolder>(), ItemMoveCallback.ItemTouchHelperContract,
    KoinComponent {

    /**
     * Holds the caller's own ArrayList, not a copy, so drag swaps are visible to whoever passed it
     * in.
     */
    private var listData: ArrayList<FabItem> = data

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
        val subTitle: TextView = itemView.findViewById(R.id.subTitleTextView)
        var rowView: View = itemView
        var deleteButton: ImageView = itemView.findViewById(R.id.deleteImageView)
        var imageView: ImageView = itemView.findViewById(R.id.thumbnailImageView)
        var fabView: ImageView = itemView.findViewById(R.id.fab)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_drag_and_drop_item, parent, false)

        return MyViewHolder(itemView)
    }

    fun updateData(newData: ArrayList<FabItem>) {
        listData = newData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.title.text = listData[position].title
        holder.subTitle.text = listData[position].subTitle
        if (context != null) {
            // The icon is resolved by the name in iconName among the app's drawables. The icon is
            // skipped when no context was given.
            holder.fabView.setImageDrawable(
                ContextCompat.getDrawable(
                    context, context.resources.getIdentifier(
                        listData[position].iconName, "drawable",
                        context.packageName
                    )
                )
            )
        }
        // Returning false leaves the touch unconsumed. The drag starts on ACTION_DOWN without
        // waiting for a long press.
        holder.imageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder)
                }
                return false
            }


        })
        holder.deleteButton.setOnClickListener {
            // At least one item always stays in the list: deleting the last one only shows a
            // notification.
            if (listData.size > 1) {
                listener.onItemRemoved(listData[position])
            } else {
                AbaNotification.showNotification(
                    holder.itemView,
                    R.string.fav_remove_last_item
                )
            }
        }
    }

    fun itemRemoved(newData: ArrayList<FabItem>) {
        listData = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int  = listData.size


    /**
     * Moves by adjacent swaps so the rows in between shift by one. For example, moving index 1 to
     * 3 in [A,B,C,D] swaps (1,2) then (2,3), giving [A,C,D,B].
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(listData, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(listData, i, i - 1)
            }
        }

        // Animates a single move instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition)
    }


    override fun onRowSelected(myViewHolder: MyViewHolder?) {
        // Grey marks the row while it is being dragged.
        myViewHolder?.rowView?.setBackgroundColor(Color.LTGRAY)
    }

    override fun onRowClear(myViewHolder: MyViewHolder?) {
        myViewHolder?.rowView?.setBackgroundColor(Color.WHITE)
        // After the drag, all rows are rebound, so each delete listener again captures the row's
        // current position.
        notifyDataSetChanged()
    }


    /**
     * Implemented by the owner, which receives the item the user asked to delete.
     */
    interface ItemRemovedListener {
        fun onItemRemoved(fabItem: FabItem)
    }
}
