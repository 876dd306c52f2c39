/*
 * Handles the edit tap on a swiped payment row, using the exact opposite test to the delete
 * listener: a payment with a non-empty remoteId or no account only shows a notice. A payment
 * without a remoteId that has an account opens a NewPaymentDialog on the hosting
 * ExpensesDetailsActivity, kept in its newPaymentDialog field.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.view.View
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.android.abaclik3.modules.expenses.NewPaymentDialog

internal class PaymentViewHolderEditListener(private val holder: PaymentChangeDialog.PaymentViewHolder, private val payment: Enumerator) : View.OnClickListener {

    override fun onClick(v: View) {
        if (payment.remoteId.isNullOrEmpty().not() || payment.account == null) {
            val rootView = holder.dialog.rootView
            if (rootView != null) {
                AbaNotification.showNotification(rootView, R.string.select_payment_edit_remote_payment)
            }
            holder.slider.close()
        } else {
            val activity = holder.dialog.activity as ExpensesDetailsActivity?
            if (activity != null) {
                activity.newPaymentDialog = NewPaymentDialog(activity, payment)
                activity.newPaymentDialog?.displayDialog(activity)
                holder.slider.close()
            }
        }
    }
}
