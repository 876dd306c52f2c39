/*
 * A spinner that also reports when the current item is selected again. Each setSelection overload
 * checks whether the requested position is already the selected one before calling the base class.
 * In that case it calls the OnItemSelectedListener itself afterwards, with the selected view and
 * item id.
 */
package ch.abacus.android.abaclik3.modules.dashboard

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

@Suppress("DEPRECATION")
class TileSelectionSpinner : AppCompatSpinner {

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)

    override fun setSelection(position: Int, animate: Boolean) {
        // This check runs before super is called, because afterwards selectedItemPosition would
        // already match the new position.
        val sameSelected = position == selectedItemPosition
        return super.setSelection(position, animate).also {
            if (sameSelected) {
                val listener: AdapterView.OnItemSelectedListener? = onItemSelectedListener
                // Nothing happens when no listener is set.
                listener?.onItemSelected(this, selectedView, position, selectedItemId)
            }
        }
    }

    override fun setSelection(position: Int) {
        val sameSelected = position == selectedItemPosition
        return super.setSelection(position).also {
            if (sameSelected) {
                val listener: AdapterView.OnItemSelectedListener? = onItemSelectedListener
                listener?.onItemSelected(this, selectedView, position, selectedItemId)
            }
        }
    }
}
