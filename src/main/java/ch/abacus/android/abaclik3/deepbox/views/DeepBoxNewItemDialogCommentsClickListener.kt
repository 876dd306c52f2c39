/*
 * Shows or hides the dialog's comments section on each click and swaps the arrow icon to match,
 * reading and writing view state held on DeepBoxNewItemDialog.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.android.abaclik3.R

internal class DeepBoxNewItemDialogCommentsClickListener(private val context: Context, private val dialog: DeepBoxNewItemDialog): View.OnClickListener {
  override fun onClick(v: View) {
    // Only VISIBLE counts as open, so a GONE or INVISIBLE container takes the else branch and is
    // shown.
    if(dialog.commentsContainer.visibility==View.VISIBLE) {
      dialog.commentsContainer.visibility = View.GONE
      dialog.expandCommentsImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_expand))
      // The tint is set again after each drawable swap, with the same content_icon color in both
      // branches.
      ImageViewCompat.setImageTintList(dialog.expandCommentsImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_icon)))
    } else {
      dialog.commentsContainer.visibility = View.VISIBLE
      dialog.expandCommentsImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_collapse))
      ImageViewCompat.setImageTintList(dialog.expandCommentsImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_icon)))
    }
  }
}
