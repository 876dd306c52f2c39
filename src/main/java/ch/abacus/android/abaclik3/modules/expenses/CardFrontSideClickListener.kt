/*
 * On click, opens a lookup dialog with a currency picker delegate and the currency header hint,
 * displayed in the stored context.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import android.view.View

import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog

internal class CardFrontSideClickListener(private val context: Context, private val dialog: NewPaymentDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The id comes from the hash of the shown currency text, or is 0 when the view or its text
        // is null.
        val itemId =
            dialog.textViewCurrencyValue?.text?.hashCode()?.toLong() ?: 0L
        val currencyPickerDelegate = CurrencyPickerDelegate(dialog, itemId, context)
        AbaLookupDialog.Builder(currencyPickerDelegate)
            .setHint(R.string.currency_picker_header)
            .build()
            .display(context)
    }
}
