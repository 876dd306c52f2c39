package ch.abacus.android.abaclik3.modules.expenses

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import ch.abacus.abaclik3.R
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings

import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent, View.OnClickListener,
        ExpensePaymentDialog.OnPaymentListener, ExpenseCommentsDialog.CommentsListener,
        ExpenseTaxDialog.OnTaxDialogListener, AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
        ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener,
        NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {
    lateinit var item: ExpenseItem
    private var docType: DocType? = null
    private var currentAccount: AbaCliKAccount? = null
    internal lateinit var binding: ActivityExpensesDetailsBinding

    internal lateinit var receiptImages: ArrayList<ScannedDocumentItem>

    private var abacusSettings: AbacusSettings? = null

    private var isScanResult = false
    private var activityOpenedViaDeeplink = false

    private var snackbar: Snackbar? = null

    sealed class DocType {
        object INVOICE : DocType()
        object RECEIPT : DocType()
    }

    private fun initItem(id: Long) {
        // A positive id loads a stored expense. The in-memory scanned item is reused only when its
        // id matches, and it is then given the current account's item.
        if (id > 0) {
            if (ExpensesHelper.scannedExpenseItem != null) {
                if (ExpensesHelper.scannedExpenseItem!!.id == id) {
                    item = ExpensesHelper.scannedExpenseItem!!
                    item.account = getUserAccount().getAccountItem(currentAccount)
                } else {
                    item = getExpensesManager().getExpenseItem(id)!!
                }
            } else {
                item = getExpensesManager().getExpenseItem(id)!!
            }

            // Clearing the flag after loading means the loaded state does not count as a user
            // change.
            item.resetModificationFlag()
        } else if (id < 0 && ExpensesHelper.scanResult != null) {
            item = createScannedItems(ExpensesHelper.scanResult!!)
            // The scan result is cleared once used, so a later open does not build the same items
            // again.
            ExpensesHelper.scanResult = null
            item.account = getUserAccount().getAccountItem(currentAccount)
            matchTransaction()
        } else if (id < 0 && ExpensesHelper.scannedExpenseItem != null) {
            item = ExpensesHelper.scannedExpenseItem!!
            item.account = getUserAccount().getAccountItem(currentAccount)
            matchTransaction()
            toggleReceipt(true)
        } else {
            item = ExpenseItem()
            item.account = getUserAccount().getAccountItem(currentAccount)

            val bundle = intent.extras
            if (bundle != null) {
                // Intent presets are applied before the flag is reset, so they are not treated as
                // edits.
                handleIntentParams(bundle)
            }

            item.resetModificationFlag()

            val permissionsHelper = PermissionsHelper(this)
            if (permissionsHelper.isPermissionGranted(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ), false
                )
            ) {
                // get and set the current location
                val fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(this)
                if (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The last known location may be null, in which case latitude and longitude
                    // keep their defaults.
                    fusedLocationProviderClient.lastLocation.addOnSuccessListener(
                        InitItemSuccessListener(
                            this
                        )
                    )
                }
            }
        }
    }

    private fun initDocType() {
        // the document type is left unchanged when the activity was opened via deeplink
        if (activityOpenedViaDeeplink) {
            return
        }

        // An invoice falls back to RECEIPT only when the account type is none of ABANINJA,
        // STANDALONE or ABACUS and invoices are not active. A null settings object or a null
        // account also counts here. Every other invoice stays INVOICE.
        docType = if (item.subType == ExpenseItem.SubType.Invoice && ((currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA) && (currentAccount?.typeEnum != AbaCliKAccount.Type.STANDALONE) && (abacusSettings?.isInvoiceActive(
                true
            ) != true) && (currentAccount?.typeEnum != AbaCliKAccount.Type.ABACUS))
        ) {
            DocType.RECEIPT
        } else if (item.subType == ExpenseItem.SubType.Invoice) {
            DocType.INVOICE
        } else {
            DocType.RECEIPT
        }
    }

    private fun handleIntentParams(bundle: Bundle) {
        // Bundle.getLong returns 0 for a missing key, so 0 means absent. Only the first non-zero
        // key in this order is applied.
        if (bundle.getLong("payment_id") != 0L) {
            val enumerator =
                getDbHelper().getEnumeratorToId(bundle.getLong("payment_id"))
            if (enumerator != null) {
                paymentChanged(enumerator)

                // display available transactions
                if (enumerator.cardNumber != null) {
                    showTransactionsDialog()
                }
            }
        } else if (bundle.getLong("route_id") != 0L) {
            getMainPaymentItem().merchantGroupId = MerchantItem.Category.ROUTE.id
            getMainPaymentItem().expenseTypeId = bundle.getLong("route_id")
            startRoutingActivity()
        } else if (bundle.getLong("allowance_id") != 0L) {
            getMainPaymentItem().merchantGroupId = MerchantItem.Category.ALLOWANCE.id
            getMainPaymentItem().expenseTypeId = bundle.getLong("allowance_id")
        } else if (bundle.getLong("expense_type_id") != 0L) {
            getMainPaymentItem().merchantGroupId = MerchantItem.Category.EXPENSE_TYPES.id
            getMainPaymentItem().expenseTypeId = bundle.getLong("expense_type_id")
        }
    }

    private fun initView() {
        // A null status keeps the save and upload buttons visible.
        if (item.status != null && Item.Status.fromId(item.status!!) == Item.Status.REMOTE_PROCESSED) {
            binding.body.saveAndUploadButtons.visibility = View.GONE
        } else {
            binding.body.saveAndUploadButtons.visibility = View.VISIBLE
        }
        binding.body.switchReimbursable.isChecked = item.isReimbursable
        binding.body.switchBillable.isChecked = item.isBillable
    }

    private fun getExpenseIdFromIntent(): Long {
        return intent.getLongExtra("expense_id", 0L)
    }

    private fun showSyncFailedSnackbar() {
        item = getExpensesManager().reloadFromItem(item)

        // Any existing snackbar is dismissed first so only one is shown.
        snackbar?.dismiss()

        // The snackbar is built on the UI thread, so this method can be called from any thread.
        runOnUiThread(ShowSyncFailedSnackbarRunnable(this))
    }

    private fun refreshReceiptImages() {
        isScanResult = true
        receiptImages = arrayListOf()

        // The list is copied because sessions are removed from it as they load. The payment item's
        // own list stays intact. It throws if the payment item has no session ids.
        val scannerSessionIds = ArrayList(getMainPaymentItem().docScannerSessionIds!!)
        getReceiptImagesFromScanner(scannerSessionIds)
    }

    // Load the receipt images from the docscanner (returns qr images and receipt images)
    private fun getReceiptImagesFromScanner(scannerSessionIds: ArrayList<String>?) {
        // Sessions load one at a time. The next one is requested from the previous callback, and
        // the adapter is rebuilt once after the last. An empty or null list rebuilds it
        // immediately.
        if (scannerSessionIds != null && scannerSessionIds.size > 0) {
            val sessionId = scannerSessionIds[0]
            getDocScanner().getReceiptImages(sessionId) { result: ArrayList<ScannedDocumentItem>? ->
                if (result != null) {
                    for (i in result.indices) {
                        qrImages[sessionId] = result[i].qrCode || result[i].esrCode
                        val prefix =
                            if (result[i].qrCode || result[i].esrCode) "qr_" else ""
                        // Filenames are indexed by position within the session. QR and ESR images
                        // get the "qr_" prefix.
                        result[i].filename = DocScanner.getReceiptImageFilename(
                            sessionId,
                            i,
                            prefix
                        )
                        // Images already in the list are skipped, so each appears only once.
                        if (!receiptImages.contains(result[i])) {
                            receiptImages.add(result[i])
                        }
                    }
                }

                // A null result still removes its session, so the chain always reaches the end.
                scannerSessionIds.removeAt(0)
                if (scannerSessionIds.isEmpty()) {
                    reloadReceiptAdapter()
                } else {
                    getReceiptImagesFromScanner(
                        scannerSessionIds
                    )
                }
            }
        } else {
            reloadReceiptAdapter()
        }
    }

    private fun reloadReceiptAdapter() {
        // The adapter gets its own copy, so later changes to receiptImages do not alter the shown
        // pages until the next reload.
        val myReceiptImages: ArrayList<ScannedDocumentItem> = ArrayList(receiptImages)
        val adapter = ReceiptAdapter(
            this@ExpensesDetailsActivity, myReceiptImages,
            ReceiptAdapterListener(),
            item.statusEnum == Item.Status.REMOTE_PROCESSED,
            getDocScanner(),
            getFabFavoritesHandler(),
            getAccountManager(),
            getDbHelper()
        )
        binding.receipts.receiptPager.adapter = adapter
    }

    inner class InitItemSuccessListener(var expensesDetailsActivity: ExpensesDetailsActivity) :
        OnSuccessListener<Location?> {
        override fun onSuccess(location: Location?) {
            if (location != null) {
                item.latitude = location.latitude
                item.longitude = location.longitude
            }
        }
    }

    inner class ShowSyncFailedSnackbarRunnable(var act: ExpensesDetailsActivity) : Runnable {
        override fun run() {
            // LENGTH_INDEFINITE keeps the message until OK is pressed or it is dismissed.
            snackbar = Snackbar.make(
                binding.root, getString(R.string.abacliknet_error),
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(R.string.ok) { snackbar!!.dismiss() }

            snackbar!!.show()
        }
    }
}
