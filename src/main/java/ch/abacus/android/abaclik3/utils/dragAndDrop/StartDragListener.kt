package ch.abacus.android.abaclik3.utils.dragAndDrop

import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter calls this on touch-down of a row's thumbnail.
 */
interface StartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    fun requestDrag(viewHolder: RecyclerView.ViewHolder?)
}
