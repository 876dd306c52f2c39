/*
 * Connects a DocScanner to the expenses screen. Both scan callbacks store their result in a static
 * field of ExpensesHelper and then open ExpensesDetailsActivity, passing -1, so the details screen
 * has to read that field. If the launching intent carries EXTRA_SCANDOC set to true, a receipt
 * scan starts right away.
 */
package ch.abacus.android.abaclik3.modules.docScanner

import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.android.abaclik3.modules.expenses.ExpensesHelper

fun setupDocScanner(docScanner: DocScanner, activity: AppCompatActivity, accountManager: AbaCliKAccountManager) {
    docScanner.setOnScanListener(object : DocScanner.OnScanListener {
        override fun onScanReturned(scanResult: LookupResultItem) {
            ExpensesHelper.scanResult = scanResult
            ExpensesDetailsActivity.startActivityForResult(activity, -1)
        }

        override fun onScanAnalyzed(expenseItem: ExpenseItem) {
            ExpensesHelper.scannedExpenseItem = expenseItem
            ExpensesDetailsActivity.startActivityForResult(activity, -1)
        }
    })

    activity.intent?.extras?.let {
        val scanDoc = it.getBoolean("EXTRA_SCANDOC", false)
        if (scanDoc)
            // Invoice scanning is offered only when isInvoiceAvailable allows it for the account
            // manager's current account.
            docScanner.scanReceiptDocument(null, null, DocScanner.isInvoiceAvailable(accountManager, accountManager.currentAccount))
    }
}
