package ch.abacus.android.abaclik3.modules.expenses

/**
 * Sets up the card name input of the listener's [NewPaymentDialog].
 */
internal class ShowDetailRunnable(private val listener: ShowDetailEditorActionListener) :
    Runnable {
    /**
     * The dialog's views are read when this runs, not when it is posted.
     */
    override fun run() {
        listener.dialog.setupEditText(
            NewPaymentDialog.EditType.CardName, listener.dialog.textViewCardName,
            listener.dialog.nameLayout, listener.dialog.nameTitleTextView
        )
    }
}
