package ch.abacus.android.abaclik3.modules.expenses

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.DocScannerPostProcessing
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.OfflineBanner
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import com.google.android.material.snackbar.Snackbar
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent,
    View.OnClickListener, ExpensePaymentDialog.OnPaymentListener,
    ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener,
    AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {

    companion object {
        const val LOCATION_DIALOG_REQUEST = 1989
        const val EXTRA_SHOW_HISTORY = "show_history"
        const val EXTRA_ID = "expense_id"
        const val EXTRA_EXPENSE_TYPE_SELECTED = "expense_type_id"
        const val EXTRA_PAYMENT_SELECTED = "payment_id"
        const val EXTRA_ALLOWANCE_SELECTED = "allowance_id"
        const val EXTRA_ROUTE_SELECTED = "route_id"
        /**
         * Shared by every instance of this activity, so entries outlive a single screen.
         */
        private val qrImages = HashMap<String, Boolean>()
        const val EXPENSE_SAVED = 5485
    }

    internal val dbHelper: DBHelper by inject()
    internal val accountManager: AbaCliKAccountManager by inject()
    private val userAccount: UserAccount by inject()
    private val expensesManager: ExpensesManager by inject()
    private val docScanner: DocScanner by inject { parametersOf(this) }
    private val taxRatesManager: TaxRatesManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val itemManager: ItemManager by inject()
    private val propertyConstraintManager: PropertyConstraintManager by inject()
    private val fabFavoritesHandler: FabFavoritesHandler by inject()
    private val preferenceManager: PreferenceManager by inject()
    private var customFieldsManager: CustomFieldsManager? = null

    lateinit var item: ExpenseItem
    private var currentAccount: AbaCliKAccount? = accountManager.currentAccount
    private var activityOpenedViaDeeplink = false
    /**
     * Stays RECEIPT until initDocType sets it.
     */
    private var docType: DocType = DocType.RECEIPT

    internal var receiptImages = ArrayList<ScannedDocumentItem>()
    private val syncItemExecutionListener: AbstractExecutionListener<Boolean> =
        object : AbstractExecutionListener<Boolean>() {}
    private var snackbar: Snackbar? = null
    private var isScanResult = false
    private var scannedItems: HashMap<DocScannerPostProcessing.Lookup, ExpenseItem>? = null
    private var abacusSettings: AbacusSettings? = null
    private var savedInstanceState: Bundle? = null

    private var paymentChangeDialog: PaymentChangeDialog? = null
    var newPaymentDialog: NewPaymentDialog? = null

    internal lateinit var binding: ActivityExpensesDetailsBinding
    private var offlineBanner: OfflineBanner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the binding setup.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setupActivityTransition()

        /* Handle intent from deep linking. */
        intent?.data?.let { intentData ->
            activityOpenedViaDeeplink = true
            AbaLog.println("*** intent: " + intentData)
        }

        initViewBinding()

        setContentView(binding.root)

        addToolbarLayout()

        addReceiptLayout()

        this.savedInstanceState = savedInstanceState
        abacusSettings = accountManager.getAbacusSettings(currentAccount)

        offlineBanner = getKoin().get<OfflineBanner> { parametersOf(this) }

        customFieldsManager = CustomFieldsManager(layoutInflater, binding.body.customFieldsHolder)

        initItem(getExpenseIdFromIntent())

        initDocType()

        handleDocTypeSelectorVisibility()

        initView()

        refreshReceiptImages()

        refreshViews(true)

        // Remotely processed expenses are read-only: listeners are never attached and the actions
        // are hidden.
        if(item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            setListeners()
        } else {
            hideActions()
        }

        // Existing expenses start out unmodified once the views are filled.
        if (item.id > 0) {
            item.resetModificationFlag()
        }

        intent?.data?.let {
            handleDeepLinkParams(it)
            showAccountDialog()
        }

        // Asks for a location only for stored, unprocessed, non-deep-link expenses whose main
        // payment is not an allowance and whose creditor, country or address is missing.
        if (!activityOpenedViaDeeplink && item.id > 0 && item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            val merchantIsNotAllowance =
                    getMainPaymentItem().merchantGroupId != MerchantItem.Category.ALLOWANCE.id
            if (merchantIsNotAllowance && (item.creditor == null || item.creditor?.country.isNullOrEmpty() || item.creditor?.address.isNullOrEmpty())) {
                showLocationDialog()
            }
        }
    }

    private fun initViewBinding() {
        binding = ActivityExpensesDetailsBinding.inflate(layoutInflater)
    }

    private fun performUpload() {
        // The item is flagged and then reloaded, so the status checked below comes from the stored
        // record rather than the in-memory copy.
        expensesManager.flagItem(item.id, true)
        item = expensesManager.reloadFromItem(item)
        if (item.statusEnum == Item.Status.FLAGGED) {
            snackbar = AbaNotification.showSnackbarExplicitly(
                Notification.Builder(binding.root, R.string.sync_uploading_item)
                    .setSeverity(Notification.Severity.INFO)
                    .setLength(Notification.NotificationLength.INDEFINITE)
                    .build()
            )
            snackbar?.let {
                val textView = it.view.findViewById<View>(R.id.snackbar_text)
                val parent = textView.parent as ViewGroup
                val pb =
                    ProgressBar(this, null, android.R.attr.progressBarStyleSmall)
                pb.setPadding(AbaUtils.dpToPx(20), AbaUtils.dpToPx(20), AbaUtils.dpToPx(20), AbaUtils.dpToPx(20))
                // The progress bar goes in at index 1 of the snackbar text's parent, with 20dp
                // padding on every side.
                parent.addView(pb, 1)
                it.show()
            }
            // Sync runs only when flagging succeeded; any other status shows the failure snackbar
            // instead.
            refreshDataManager.syncExpenseItems(this, item.id, syncItemExecutionListener, dbHelper.getAccountToId(item.account.id))
        } else {
            showSyncFailedSnackbar()
        }
    }

    private fun matchTransaction() {
        // Assumes the expense has at least one payment and that the first is an
        // ExpensePaymentItem; otherwise this throws.
        val cardNumber =
            (item.payments[0] as ExpensePaymentItem).paymentMethod.cardNumber.trim()
        // A card number that is empty or only whitespace skips matching entirely.
        if (!cardNumber.isNullOrBlank()) {
            // Cards are looked up by the last four digits within the item's account; only the
            // first hit is used.
            val card =
                dbHelper.getCardEnumeratorsToLastFourDigitsOfCardNumber(item.account.id, cardNumber).firstOrNull()
            if (card != null) {
                val transaction = dbHelper.getAllTransactionsForCardNumber(item.account.id, card.cardNumber)
                    .firstOrNull {
                        // Truncates the absolute amount to whole cents, so a transaction of -12.50
                        // becomes 1250 and matches a payment amount of 1250 regardless of its
                        // sign.
                        val transactionAmountCents = (kotlin.math.abs(it.amountValue) * 100).toInt()
                        // Only transactions not yet linked to an item can match, and the first
                        // match wins.
                        transactionAmountCents == (item.payments[0] as ExpensePaymentItem).amount && it.itemId == null
                    }
                if (transaction != null) {
                    // Links the transaction and the expense to each other in memory.
                    transaction.itemId = item.id
                    item.statement = transaction
                }
            }
        }
    }

    /**
     * Sealed, so a when over DocType must cover both cases.
     */
    sealed class DocType {
        object INVOICE : DocType()
        object RECEIPT : DocType()
    }

    private var lastTbY = 0f
    private var startSwipeY = 0f
    private var scanProcessingDialog: AlertDialog? = null
    private var scanProcessingCancelled = false
    private var receiptsExpanded = false
}
