/*
 * When run, opens the enumerator dialog for the activity. Picking an entry sets the main payment
 * item's expense type and refreshes the views; the create callback does nothing.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators

internal class TagViewRunnable(
    private val abaEnumerators: AbaEnumerators,
    private val activity: ExpensesDetailsActivity
) : Runnable {

    override fun run() {
        abaEnumerators.showDialog(activity, object: AbaEnumeratorDialog.EnumeratorListener{
            override fun enumeratorSelected(enumerator: Enumerator) {
                // mainPaymentItem is read when the choice is made, not when the dialog opens.
                activity.mainPaymentItem.expenseTypeId = enumerator.id

                activity.refreshViews()
            }

            override fun createAndSelectEnumerator(enumerator: Enumerator) {

            }
        })

    }
}
