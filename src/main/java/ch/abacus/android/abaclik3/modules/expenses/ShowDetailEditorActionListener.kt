package ch.abacus.android.abaclik3.modules.expenses

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * Starts the card lookup when moving on from the number input of a credit card
 * and moves the editor to the card name afterwards.
 */
internal class ShowDetailEditorActionListener(val dialog: NewPaymentDialog) :
    TextView.OnEditorActionListener {
    /**
     * Only IME_ACTION_NEXT on a credit card triggers the lookup. The method always returns false,
     * so the default editor action still runs.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT &&
            dialog.selectedCardType == NewPaymentDialog.CardType.CreditCard
        ) {
            val number = dialog.textInput?.text.toString()
            dialog.startCardLookup(number)

            // The card name editor is set up 200 ms later on the main looper, after the lookup has
            // started.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ShowDetailRunnable(this), 200)
        }

        return false
    }

}
