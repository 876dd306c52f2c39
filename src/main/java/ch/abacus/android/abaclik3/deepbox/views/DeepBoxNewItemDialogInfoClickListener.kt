/*
 * Expands or collapses the dialog's info section on each click, keeping the expand or collapse
 * icon in step with the container's visibility.
 */
package ch.abacus.android.abaclik3.deepbox.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.android.abaclik3.R

internal class DeepBoxNewItemDialogInfoClickListener(private val context: Context, private val dialog: DeepBoxNewItemDialog): View.OnClickListener {
  override fun onClick(v: View) {
    // A container that is GONE or INVISIBLE is treated as collapsed and is shown.
    if(dialog.infoContainer.visibility==View.VISIBLE) {
      dialog.infoContainer.visibility = View.GONE
      dialog.expandInfoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_expand))
      // The tint color is the same in both branches; only the drawable differs.
      ImageViewCompat.setImageTintList(dialog.expandInfoImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_icon)))
    } else {
      dialog.infoContainer.visibility = View.VISIBLE
      dialog.expandInfoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_collapse))
      ImageViewCompat.setImageTintList(dialog.expandInfoImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_icon)))
    }
  }
}
