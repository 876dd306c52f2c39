package ch.abacus.android.abaclik3.libs.ui

import android.view.View

/** True while the view is VISIBLE (not INVISIBLE or GONE). */
val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/** Shows the view, or hides it without keeping its space. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
