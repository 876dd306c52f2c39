/*
 * A shared click handler whose taps are consumed and do nothing.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.view.View

internal object DocTypeDropDownClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // clicks are ignored
    }
}
