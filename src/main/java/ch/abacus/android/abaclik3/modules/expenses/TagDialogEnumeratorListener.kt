/*
 * Writes a chosen or newly created expense type onto the activity's main payment item and then
 * refreshes the views. A new entry is first linked to the item's account, typed as EXPENSE_TYPE
 * and saved. The id returned by the database helper is then used instead of the entry's own id.
 */
package ch.abacus.android.abaclik3.modules.expenses

import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog

class TagDialogEnumeratorListener(val enumerator: Enumerator, private val activity: ExpensesDetailsActivity) : AbaEnumeratorDialog.EnumeratorListener {

    override fun enumeratorSelected(expenseType: Enumerator) {
        activity.mainPaymentItem.expenseTypeId = expenseType.id


        activity.refreshViews()

    }

    override fun createAndSelectEnumerator(expenseType: Enumerator) {

        expenseType.accountId = activity.item.account.id
        expenseType.typeEnum = Enumerator.Type.EXPENSE_TYPE

        val expenseTypeId: Long = activity.dbHelper.insertOrUpdateEnumerator(expenseType)


        activity.mainPaymentItem.expenseTypeId = expenseTypeId

        activity.refreshViews()
    }
}
