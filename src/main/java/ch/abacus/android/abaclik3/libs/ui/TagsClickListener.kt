/*
 * Handles a tap on a tag row: it reports the enumerator as selected, hides the keyboard and
 * dismisses the dialog.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.view.View
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.utils.AbaUtils

internal class TagsClickListener(
    private val holder: AbaEnumeratorDialog.TagsViewHolder,
    private val enumerator: Enumerator
                      ) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // Unlike the enumerator row listener, there is no create entry here; every tap is a plain
        // selection.
        holder.dialog.listener?.enumeratorSelected(enumerator)
        AbaUtils.hideKeyboardFromView(holder.view)
        holder.dialog.dismiss()
    }
}
