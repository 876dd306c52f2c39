package ch.abacus.android.abaclik3.modules.expenses

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.OfflineBanner
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import kotlin.math.abs
import org.koin.core.KoinComponent

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent,
    View.OnClickListener,
    ExpensePaymentDialog.OnPaymentListener,
    ExpenseCommentsDialog.CommentsListener,
    ExpenseTaxDialog.OnTaxDialogListener,
    AccountSelectionDialog.AccountChangeListener,
    LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener,
    PaymentChangeDialog.PaymentChangeListener,
    NewPaymentDialog.PaymentAddedListener,
    DocScanner.CompanyInfoInterface {

    lateinit var binding: ActivityExpensesDetailsBinding

    lateinit var item: ExpenseItem

    private lateinit var offlineBanner: OfflineBanner
    private var startSwipeY = 0f

    private var lastTbY = 0f

    private var currentAccount: AbaCliKAccount? = null

    var receiptImages = ArrayList<ScannedDocumentItem>()

    private fun showTaxDialog(taxRates: List<TaxRatesManager.TaxRate>, taxCode: Int) {
        ExpenseTaxDialog.newInstance(
            taxRates, item.taxes,
            taxRatesManager.getRatesForCountry(getCountryCode()),
            taxCode,
            item.currency, ExpenseTaxDialog.Mode.TAX
        ).display(this)
    }

    /**
     * This differs from showTaxDialog only in the mode passed.
     */
    private fun showTaxFreeDialog(taxRates: List<TaxRatesManager.TaxRate>, taxCode: Int) {
        ExpenseTaxDialog.newInstance(
            taxRates, item.taxes,
            taxRatesManager.getRatesForCountry(getCountryCode()),
            taxCode,
            item.currency, ExpenseTaxDialog.Mode.TAX_FREE
        ).display(this)
    }

    /**
     * Open a dialog and lets user choose a project.
     * Updates the project id when selected. */
    private fun showProjectsDialog() {
        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.PROJECT)
        dialog.setAccount(dbHelper.getAccountToId(item.account.id))

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(project: Enumerator) {
                //Remove work package whenever a new project is selected
                if (project.id != this@ExpensesDetailsActivity.item.projectId) {
                    clearWorkPackage()
                }
                this@ExpensesDetailsActivity.item.projectId = project.id
                refreshViews()
            }

            override fun createAndSelectEnumerator(project: Enumerator) {
                // Account and type must be set before the insert so the new project is stored
                // under this expense's account. The returned id becomes projectId.
                project.accountId = this@ExpensesDetailsActivity.item.account.id
                project.typeEnum = Enumerator.Type.PROJECT
                this@ExpensesDetailsActivity.item.projectId =
                    this@ExpensesDetailsActivity.dbHelper.insertOrUpdateEnumerator(project)
                refreshViews()
            }
        }

        dialog.showDialog(this, listener, item.projectId)
    }

    /**
     * Open a dialog and lets user choose a work package.
     * Updates the work package id when selected. */
    private fun showWorkPackagesDialog() {
        // cannot select work package before project!
        if (item.projectId > 0 && dbHelper.getEnumeratorToId(item.projectId) != null) {

            val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.WORK_PACKAGE)
            dialog.setAccount(dbHelper.getAccountToId(item.account.id))
            dialog.setParentId(item.projectId)

            val listener = object : AbaEnumeratorDialog.EnumeratorListener {
                // The parameter shadows the activity's item, hence the qualified receiver.
                override fun enumeratorSelected(item: Enumerator) {
                    this@ExpensesDetailsActivity.item.workPackageId = item.id
                    refreshViews()
                }

                override fun createAndSelectEnumerator(item: Enumerator) {}
            }

            dialog.showDialog(this, listener, item.workPackageId)

        } else {
            AbaNotification.showNotification(this, R.string.validation_project_missing)
        }
    }

    /**
     * Open a dialog and lets user choose a folder.
     * Updates the folder id when selected. */
    private fun showFoldersDialog() {
        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.FOLDER)
        dialog.setAccount(dbHelper.getAccountToId(item.account.id))

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(item: Enumerator) {
                this@ExpensesDetailsActivity.item.folderId = item.id
                refreshViews()
            }

            override fun createAndSelectEnumerator(item: Enumerator) {
                item.accountId = this@ExpensesDetailsActivity.item.account.id
                item.typeEnum = Enumerator.Type.FOLDER
                this@ExpensesDetailsActivity.item.folderId =
                    this@ExpensesDetailsActivity.dbHelper.insertOrUpdateEnumerator(item)
                refreshViews()
            }
        }

        dialog.showDialog(this, listener, item.folderId)
    }

    /** Open a dialog and lets user choose a tag,
     *  restricted to the merchant group of the main payment. */
    private fun showTagDialog() {
        // The merchant group is looked up by the main payment's merchantGroupId as a remote id
        // string. If it is not found, no dialog opens.
        val tagGroup =
            dbHelper.getEnumeratorToRemoteId(
                item.account.id,
                Enumerator.Type.MCG,
                getMainPaymentItem().merchantGroupId.toString()
            ) ?: return

        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
        dialog.setAccount(dbHelper.getAccountToId(item.account.id))
        dialog.setRestrictingEnumerators(arrayListOf(tagGroup))
        // Restricts to the merchant group even when no combination constraints exist.
        dialog.setRestrictEnumeratorsWhenNoCombinationConstraintsAvailable(java.lang.Boolean.TRUE)
        dialog.setLayout(AbaEnumeratorDialog.Layout.TAGS)

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(expenseType: Enumerator) {
                getMainPaymentItem().expenseTypeId = expenseType.id
                refreshViews()
            }

            override fun createAndSelectEnumerator(expenseType: Enumerator) {}
        }
        dialog.showDialog(this, listener, getMainPaymentItem().expenseTypeId)
    }

    private fun showAddressDialog() {

        val picker = ContactPickerDelegate(
                dbHelper,
                currentAccount?.id,
                object: ContactPickerDelegate.OnContactSelectedListener {
                    override fun onContactSelected(contact: Contact) {
                        item.contactId = contact.id
                        refreshViews()
                    }
                },
                item.contactId
            )
        AbaLookupDialog.Builder(picker, picker)
                .setHint(R.string.customer_picker_header)
                .setTheme(R.style.AbaBottomSheetDialog)
                .setIsRefresh(item.account.type !=  Account.Type.PERSONAL)
            .build()
            .display(this)
    }

    /**
     * Replaces the whole item rather than merging changed fields.
     */
    override fun onExpenseUpdate(updatedItem: ExpenseItem) {
        item = updatedItem
        refreshViews()
    }

    /**
     * Status and images are handled before the insert. The returned id is stored on item so that
     * finishActivityWithResult reports it as "expense_id".
     */
    private fun saveItem() {
        item.statusEnum = Item.Status.CREATED
        saveScannedImages()
        item.id = expensesManager.insertExpenseItem(item)
    }

    private fun updateItem() {
        saveScannedImages()
        expensesManager.updateExpenseItem(item)
    }

    private fun finishActivityWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("expense_id", item.id)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Every scanned image in the list is saved again on each save or update.
     */
    private fun saveScannedImages() {
        receiptImages.forEach {
            docScanner.saveScannedImage(it.filename, it.scanPage)
        }
    }

    /**
     * Uploads the item. When offline, shows a notice that lets the user try the upload anyway. */
    fun uploadItem() {
        // When offline, the buttons stay visible and nothing uploads unless the user taps the
        // snackbar's try-anyway action.
        if (!offlineBanner.latestStateOnline()) {
            val waitForRegainingNetwork = AbaNotification.showSnackbarExplicitly(
                    Notification.Builder(binding.root, R.string.no_network_connection)
                            .setSeverity(Notification.Severity.INFO)
                            .setLength(Notification.NotificationLength.LONG)
                            .setAction(
                                    Notification.NotificationAction(
                                            getString(R.string.no_network_connection_try_anyway),
                                            R.color.expenses_accent,
                                            View.OnClickListener {
                                                performUpload()
                                            })
                            ).build()
            )

            // dismiss the offline notice once the body is scrolled
            binding.body.root.setOnScrollChangeListener { _, _, _, _, _ ->
                waitForRegainingNetwork.dismiss()
            }

        } else {

            // hide upload button until upload is complete or sync-error
            binding.body.saveAndUploadButtons.visibility = View.INVISIBLE

            performUpload()
        }
    }

    fun handleSyncFailed() {
        // show the failure and bring back the save and upload buttons
        showSyncFailedSnackbar()
        binding.body.saveAndUploadButtons.visibility = View.VISIBLE
    }

    // for detecting user swiping up or down in order to hide or show receipt
    private val tapSlopForAutoDownswipeToggleReceipt_Pixel = 100

    /**
     * Watches the vertical swipe distance between finger-down and finger-up to show or hide the
     * receipt. It always passes the event on to super, so child views still receive every touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only the down position is recorded. Move events are ignored, so only the net
                // distance between down and up counts.
                startSwipeY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                // A swipe counts only when it moves at least 100 px. For example, down at y=500
                // and up at y=380 gives 120, which counts, while up at y=420 gives 80, which is
                // treated as a tap or small drag.
                if (abs(ev.y - startSwipeY) >= tapSlopForAutoDownswipeToggleReceipt_Pixel) {
                    // A negative difference means the finger moved up. A swipe up toggles only
                    // while the root is untranslated, and a swipe down only while it is shifted up
                    // (translationY < 0). Both also require the toolbar to be at the same y as at
                    // the last counted swipe.
                    if (ev.y - startSwipeY < 0) {
                        // swiping up?
                        if (lastTbY == binding.head.toolbar.y && binding.root.translationY == 0f)
                            toggleReceipt(false)
                    } else if (lastTbY == binding.head.toolbar.y && binding.root.translationY < 0f) {
                        // swiping down?
                            toggleReceipt(true)
                    }
                    // This is updated after every counted swipe, even when no toggle happened, so
                    // the next swipe is compared against the toolbar position at this swipe.
                    lastTbY = binding.head.toolbar.y
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
