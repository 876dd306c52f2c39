/*
 * Closes the given snackbar on the first scroll change reported by the nested scroll view it is
 * attached to, whatever the offsets are.
 */
package ch.abacus.android.abaclik3.modules.expenses

import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar

internal class LocationDialogScrollListener(private val snackbar: Snackbar) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        snackbar.dismiss()
    }
}
