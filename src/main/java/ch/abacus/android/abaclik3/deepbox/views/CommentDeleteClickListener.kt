/*
 * Deletes a comment when its delete action is tapped, passing the dialog's node id and the comment
 * id to the dialog.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.view.View
import ch.abacus.android.abaclik3.deepbox.models.Comment
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

class CommentDeleteClickListener(
    private val inlinedView: View,
    private val slider: LayerSliderLayout,
    private val comment: Comment,
    private val deleteButton: IconButton,
    private val dialog: DeepBoxInfoDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.node.nodeId?.let { nodeId ->
            slider.close()
            // A null comment id leaves the slider closed, but nothing is deleted.
            comment.commentId?.let {
                dialog.deleteComment(
                    nodeId, it
                )
            }
        }
    }
}
