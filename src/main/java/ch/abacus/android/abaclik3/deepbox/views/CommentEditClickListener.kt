/*
 * Handles a tap on a comment's edit action by closing the slider and asking the dialog to launch
 * its comment dialog with this comment.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.view.View
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

class CommentEditClickListener(
    private val inlinedView: View,
    private val slider: LayerSliderLayout,
    private val comment: Comment,
    private val deleteButton: IconButton,
    private val dialog: DeepBoxInfoDialog
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Unlike the delete listener, this runs without checking for a node id.
        slider.close()
        dialog.launchCommentDialog(comment)
    }
}
