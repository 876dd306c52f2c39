/*
 * ItemTouchHelper drives this callback, and every event is passed on to the contract.
 * onRowSelected comes when a drag starts, onRowMoved for each step over another row, and
 * onRowClear when the row is released. The callback moves no data itself. Returning true from
 * onMove tells ItemTouchHelper the move has happened, so the contract must already have moved the
 * row in its data and notified the adapter.
 */
package ch.abacus.android.abaclik3.utils.dragAndDrop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets rows be dragged up and down (started by the adapter through its drag handle) and reports the
 * moves, the picked row and the dropped row to the contract. No swiping.
 */
class ItemMoveCallback(private val contract: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: DragAndDropRecyclerViewAdapter.MyViewHolder?)
        fun onRowClear(myViewHolder: DragAndDropRecyclerViewAdapter.MyViewHolder?)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Zero swipe flags: only vertical drags are allowed.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        contract.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // On release the state is idle and the holder may be null, so only real picks reach the
        // contract. Holders of other types are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is DragAndDropRecyclerViewAdapter.MyViewHolder) {
            contract.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super restores the view's resting state before the contract sees the drop.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is DragAndDropRecyclerViewAdapter.MyViewHolder) {
            contract.onRowClear(viewHolder)
        }
    }
}
