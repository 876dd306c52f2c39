/*
 * Builds and shows an action menu popup for one DeepBox node, anchored under or over a list row.
 * show() picks a downward or upward layout from the anchor's screen position and fills in the icon
 * and name. It then wires each action to the Callback only where the node's policy allows it,
 * hides the section that doesn't match the list type, and positions the window. The window it
 * creates is kept so that isShowing() and close() act on the most recent popup; before the first
 * show() they report false and do nothing.
 */
package ch.abacus.android.abaclik3.deepbox

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.deepbox.DeepBoxConfig.ListType
import ch.abacus.android.abaclik3.deepbox.models.Node
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxFileManager
import ch.abacus.android.abaclik3.deepbox.utils.DeepBoxUIUtils
import ch.abacus.android.abaclik3.utils.ViewUtils

import org.koin.core.KoinComponent
import org.koin.core.inject

class DeepBoxNodePopup(
    val activity: AppCompatActivity,
    val listener: Callback,
    private val type: ListType
): KoinComponent {

    /**
     * Most recently shown window; each show() call overwrites it.
     */
    private var popupWindow: PopupWindow? = null
    private val deepBoxFileManager by inject<DeepBoxFileManager>()

    fun show(node: Node, view: View): PopupWindow {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val y = location[1]
        val displayMetrics = activity.resources.displayMetrics
        // Rows in the upper half get the layout that opens downward. For example, on a 2000 px
        // tall display an anchor at y = 800 uses top_bottom and one at y = 1200 uses bottom_top;
        // the same test picks the offset further down.
        val popupView = if (y < displayMetrics.heightPixels / 2) {
            activity.layoutInflater.inflate(R.layout.view_list_item_deepbox_popup_top_bottom, null)
        } else {
            activity.layoutInflater.inflate(R.layout.view_list_item_deepbox_popup_bottom_top, null)
        }

        val rootView = popupView.findViewById<View>(R.id.rootView)
        val thumbnailImageView = popupView.findViewById<ImageView>(R.id.thumbnailImageView)
        val nameTextView = popupView.findViewById<TextView>(R.id.nameTextView)
        val actionInfo = popupView.findViewById<View>(R.id.actionInfo)
        val actionMove = popupView.findViewById<View>(R.id.actionMove)
        val actionShare = popupView.findViewById<View>(R.id.actionShare)
        val actionRename = popupView.findViewById<View>(R.id.actionRename)
        val actionDelete = popupView.findViewById<View>(R.id.actionDelete)
        val actionRestore = popupView.findViewById<View>(R.id.actionRestore)
        val infoContainer = popupView.findViewById<View>(R.id.infoContainer)
        val moveContainer = popupView.findViewById<View>(R.id.moveContainer)
        val shareContainer = popupView.findViewById<View>(R.id.shareContainer)
        val renameContainer = popupView.findViewById<View>(R.id.renameContainer)
        val deleteContainer = popupView.findViewById<View>(R.id.deleteContainer)
        val restoreContainer = popupView.findViewById<View>(R.id.restoreContainer)

        val width = LinearLayoutCompat.LayoutParams.MATCH_PARENT
        val height = LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        // This local shadows the field, so every click listener below dismisses the window it was
        // built with.
        val popupWindow = PopupWindow(popupView, width, height)

        if (node.type == "folder") {
            if (node.hasShares == true) {
                thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_folder_shared_outline))
            } else {
                thumbnailImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_folder_outline))
            }
        } else {
            // Non-folder nodes get an icon from their mime type, and their share row is switched
            // to a link icon and the file subtitle.
            thumbnailImageView.setImageDrawable(deepBoxFileManager.getDrawableToMimeType(node.mimeType))
            val addImageViewShare = popupView.findViewById<ImageView>(R.id.addImageViewShare)
            addImageViewShare.setImageDrawable(ContextCompat.getDrawable(addImageViewShare.context, R.drawable.ic_action_link))

            val shareSubtitle = popupView.findViewById<TextView>(R.id.shareSubtitle)
            shareSubtitle.text = popupView.context.getString(R.string.deepbox_menu_item_share_file_subtitle)
        }
        nameTextView.text = node.name

        // Info

        if (node.policy?.canReadNodeInfo == true) {
            actionInfo.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionInfoClicked(node)
            }
        } else {
            // Disallowed actions get no click listener and are only drawn at 30% opacity; a null
            // policy counts as not allowed.
            infoContainer.alpha = 0.3f
        }

        // Move

        if (node.policy?.canMoveWithinBox == true || node.policy?.canMoveOutOfBox == true) {
            actionMove.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionMoveClicked(node)
            }
        } else {
            moveContainer.alpha = 0.3f
        }

        // Share

        if (node.policy?.canShare == true || node.type == "file") {
            actionShare.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionShareClicked(node, isFile = node.type == "file")
            }
        } else {
            shareContainer.alpha = 0.3f
        }

        // Rename

        if (node.policy?.canRename == true) {
            actionRename.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionRenameClicked(node)
            }
        } else {
            renameContainer.alpha = 0.3f
        }

        // Restore

        if (node.policy?.canRevert == true) {
            actionRestore.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionRestoredClicked(node)
            }
        } else {
            restoreContainer.alpha = 0.3f
        }

        // Delete

        if (node.policy?.canDelete == true) {
            actionDelete.setOnClickListener {
                popupWindow.dismiss()
                listener.onActionDeleteClicked(node)
            }
        } else {
            deleteContainer.alpha = 0.3f
        }

        // Only one action group stays visible: filesContainer is hidden in trash lists, and
        // trashContainer is hidden in every other list type.
        if (type == ListType.TRASH) {
            popupView.findViewById<View>(R.id.filesContainer).visibility = View.GONE
        } else {
            popupView.findViewById<View>(R.id.trashContainer).visibility = View.GONE
        }

        // A focusable popup takes key input, such as back, away from the activity while it is
        // open.
        popupWindow.isFocusable = true
        popupWindow.elevation = 10f

        val maxItemWidth = activity.resources.getDimension(R.dimen.item_swipe_icon_min_width)
        val margin = activity.resources.getDimension(R.dimen.list_item_icon_margin)
        // The gap between the icon width and its margin, both passed through convertDpToPixel, is
        // the unit for the vertical offsets below.
        val difference = DeepBoxUIUtils.convertDpToPixel(maxItemWidth, activity) - DeepBoxUIUtils.convertDpToPixel(margin, activity)

        if (y < displayMetrics.heightPixels / 2) {
            // In the upper half the popup is lifted by half the unit to overlap the row, e.g. a
            // difference of 60 gives an offset of -30.
            popupWindow.showAsDropDown(view, 0, -((difference) / 2).toInt())
        } else {
            if (type == ListType.TRASH) {
                // In the lower half the popup is lifted above the row: with a difference of 60,
                // trash lists use 60 × -1.55 = -93 and other lists use -180.
                popupWindow.showAsDropDown(view, 0, (difference.toInt() * -1.55).toInt())
            } else {
                popupWindow.showAsDropDown(view, 0, difference.toInt() * -3)
            }
        }

        // run brings ViewUtils' dimBackground extension into scope for this window; it is called
        // only after the window has been shown.
        ViewUtils.run { popupWindow.dimBackground() }

        // Tapping the root outside the wired action views closes the menu without calling the
        // listener.
        rootView.setOnClickListener {
            popupWindow.dismiss()
        }

        this.popupWindow = popupWindow

        return popupWindow
    }

    /**
     * Returns false before any show() and after the last popup has been dismissed.
     */
    fun isShowing(): Boolean {
        return popupWindow?.isShowing == true
    }

    fun close() {
        popupWindow?.dismiss()
    }

    /**
     * show() dismisses the popup before calling any of these methods. It always passes isFile
     * explicitly, so the default of true is never used there.
     */
    interface Callback {
        fun onActionInfoClicked(node: Node)
        fun onActionMoveClicked(node: Node)
        fun onActionShareClicked(node: Node, isFile: Boolean = true)
        fun onActionRenameClicked(node: Node)
        fun onActionDeleteClicked(node: Node)
        fun onActionRestoredClicked(node: Node)
    }
}
