/*
 * Toggles the comments section of the info dialog. Each tap hides the comments container if it is
 * visible and shows it otherwise. The arrow icon swaps between the expand and collapse drawables
 * to match, and both branches reapply the same content icon tint.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.abaclik3.databinding.DialogDeepBoxInfoBinding
import ch.abacus.android.abaclik3.R

class CommentsContainerClickListener(
    private val context: Context,
    private val binding: DialogDeepBoxInfoBinding
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Only VISIBLE counts as open, so an INVISIBLE container is treated as closed and gets
        // shown.
        if (binding.commentsContainer.visibility == View.VISIBLE) {
            binding.commentsContainer.visibility = View.GONE
            // The expand icon marks the hidden state, where a tap will open the section again.
            binding.expandCommentsImageView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_action_expand)
            )
            ImageViewCompat.setImageTintList(
                binding.expandCommentsImageView, ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.content_icon)
                )
            )
        } else {
            binding.commentsContainer.visibility = View.VISIBLE
            // The collapse icon marks the shown state, where a tap will hide the section.
            binding.expandCommentsImageView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_action_collapse)
            )
            ImageViewCompat.setImageTintList(
                binding.expandCommentsImageView, ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.content_icon)
                )
            )
        }
    }
}
