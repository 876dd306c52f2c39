package ch.abacus.android.abaclik3.api.abaninja.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** Share of the screen height above which the covered part counts as a soft keyboard. */
    private const val KEYBOARD_HEIGHT_RATIO = 0.15

    fun getActivityRoot(activity: Activity): View =
        activity.findViewById<View>(android.R.id.content).rootView

    /** True when the visible part of the window is shorter than the root by a keyboard's height. */
    fun isKeyboardVisible(activity: Activity): Boolean {
        val root = getActivityRoot(activity)
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val covered = root.height - visible.height()
        return covered > root.height * KEYBOARD_HEIGHT_RATIO
    }
}

/** Focuses the view and opens the soft keyboard for it. */
fun View.focusAndShowKeyboard() {
    requestFocus()
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
