/*
 * Holds view helpers. One sizes a bottom sheet dialog to the screen height minus the status bar
 * and opens it fully expanded. Another adds a dim behind a popup window, and a third shows an info
 * dialog without a title.
 */
package ch.abacus.android.abaclik3.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AlertDialogHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

object ViewUtils {

    private fun getWindowHeight(context: Context?): Int {
        var statusBarHeight = 0
        if (context != null) {
            // Looks up the platform's status_bar_height dimen by name. An id of 0 means it was not
            // found, so the height stays 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            }
        }

        // The context is cast to Activity here. With heightPixels 2400 and a 96 px status bar, the
        // sheet gets 2304 px.
        val displaymetrics = (context as Activity).resources.displayMetrics
        return displaymetrics.heightPixels - statusBarHeight
    }

    fun setupFullHeight(bottomSheetDialog: BottomSheetDialog, context: Context?) {
        // Finds the Material frame inside the dialog. If it is absent, the dialog is left
        // unchanged.
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams
            val windowHeight = getWindowHeight(context)
            layoutParams?.height = windowHeight
            // The params are assigned back so the new height is applied to the view.
            bottomSheet.layoutParams = layoutParams
            // Expanding makes the sheet open at full height instead of its peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }


    fun PopupWindow.dimBackground() {
        val container = contentView.rootView
        val context = contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The root view's params are cast to WindowManager.LayoutParams, so the popup's window
        // must already exist, that is, it must be showing.
        val layoutParams = container.layoutParams as WindowManager.LayoutParams
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Dims the content behind the popup by 30 percent.
        layoutParams.dimAmount = 0.3f
        wm.updateViewLayout(container, layoutParams)
    }

    fun showAlertDialog(context: Context, message: String) {
        AlertDialogHelper.showInfoDialog(
            context,
            null,
            message
        )
    }
}
