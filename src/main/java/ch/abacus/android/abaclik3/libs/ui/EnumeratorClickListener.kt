/*
 * Handles a tap on an enumerator row: it notifies the dialog's listener, hides the keyboard and
 * closes the dialog.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.view.View
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.utils.AbaUtils

internal class EnumeratorClickListener(
    private val holder: AbaEnumeratorDialog.EnumeratorViewHolder,
    private val enumerator: Enumerator
                      ) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // When the dialog shows a create entry, the first row is that entry, so it creates the
        // enumerator instead of selecting it.
        if (holder.dialog.showCreateItem && holder.adapterPosition == 0)
        {
            holder.dialog.listener?.createAndSelectEnumerator(enumerator)
        }
        else
        {
            holder.dialog.listener?.enumeratorSelected(enumerator)
        }
        // Runs even without a listener, so a tap always closes the dialog.
        AbaUtils.hideKeyboardFromView(holder.view)
        holder.dialog.dismiss()
    }
}
