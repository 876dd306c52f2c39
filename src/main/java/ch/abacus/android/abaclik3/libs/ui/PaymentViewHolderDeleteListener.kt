/*
 * Handles the delete tap on a swiped payment row. Only a payment whose remoteId is null or empty
 * and which has an account is deleted from the database and reported to the dialog's listener; any
 * other payment only shows a notice. The slider closes either way.
 */
package ch.abacus.android.abaclik3.libs.ui

import android.view.View
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik3.R

internal class PaymentViewHolderDeleteListener(private val holder: PaymentChangeDialog.PaymentViewHolder, private val payment: Enumerator) : View.OnClickListener {
    override fun onClick(v: View) {
        if (payment.remoteId?.isEmpty() != false && payment.account != null) {
            holder.dialog.dbHelper.deletePayment(payment)
            holder.dialog.listener?.paymentRemoved(payment)
            holder.slider.close()
        } else {
            holder.dialog.rootView?.let {
                AbaNotification.showNotification(it, R.string.select_payment_delete_remote_payment)
            }
            holder.slider.close()
        }
    }
}
