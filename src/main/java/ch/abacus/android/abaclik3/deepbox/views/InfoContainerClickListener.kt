/*
 * Toggles the general info section of the info dialog. A tap on the header hides the info
 * container if it is visible and shows it otherwise. The arrow icon swaps between the expand and
 * collapse drawables to reflect the new state, and the content icon tint is set again in both
 * branches, so the two states differ only in drawable and visibility.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.abaclik3.databinding.DialogDeepBoxInfoBinding
import ch.abacus.android.abaclik3.R

class InfoContainerClickListener(private val context: Context, private val binding: DialogDeepBoxInfoBinding) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // Only VISIBLE counts as open, so an INVISIBLE container is treated as closed and gets
        // shown.
        if (binding.infoContainer.visibility == View.VISIBLE) {
            binding.infoContainer.visibility = View.GONE
            // The expand icon marks the hidden state, where the next tap will open the section.
            binding.expandInfoImageView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_action_expand)
            )
            ImageViewCompat.setImageTintList(
                binding.expandInfoImageView, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.content_icon
                    )
                )
            )
        } else {
            binding.infoContainer.visibility = View.VISIBLE
            // The collapse icon marks the shown state, where the next tap will hide the section.
            binding.expandInfoImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_action_collapse
                )
            )
            ImageViewCompat.setImageTintList(
                binding.expandInfoImageView, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.content_icon
                    )
                )
            )
        }
    }
}
