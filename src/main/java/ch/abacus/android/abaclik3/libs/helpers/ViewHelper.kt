package ch.abacus.android.abaclik3.libs.helpers

import android.graphics.Rect
import android.view.View

object ViewHelper {

    /** True when some part of the view is shown inside the window. */
    fun isOnScreen(view: View): Boolean {
        if (!view.isShown) return false
        return view.getGlobalVisibleRect(Rect())
    }
}
