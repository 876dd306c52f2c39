/*
 * Shows one expense for viewing and editing, and saves or uploads it. onCreate loads the
 * ExpenseItem through initItem, which takes a stored item by id, a scanned item held in
 * ExpensesHelper, an OCR scan result, or a new item prefilled from intent extras and the last
 * known location. refreshViews then redraws every section from that item. Dialogs and pickers
 * report back through the listener interfaces this activity implements, and their callbacks change
 * item or its first payment (mainPaymentItem) and call refreshViews again. So item is the state
 * all methods share, and most of them assume it holds at least one payment. Save and upload both
 * run checkSelectedPayment and processValidation, which store the item as CREATED or INVALID
 * before the activity finishes with a result or starts the sync, while a receipts pane above the
 * screen is slid in and out by toggleReceipt.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import cards.pay.paycardsrecognizer.sdk.Card
import ch.abacus.abaclik3.databinding.ActivityExpensesDetailsBinding
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Enumerator.Type
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.PaymentMedium
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.models.PaymentExtras
import ch.abacus.android.abaclik3.api.abaninja.utils.StringUtils
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.customfields.CustomFieldsManager
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem
import ch.abacus.android.abaclik3.libs.data.AccountItem
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem.InvoiceType
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB
import ch.abacus.android.abaclik3.libs.helpers.Account
import ch.abacus.android.abaclik3.libs.helpers.CountryCodeConverter
import ch.abacus.android.abaclik3.libs.helpers.DocScanner
import ch.abacus.android.abaclik3.libs.helpers.DocScannerPostProcessing
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.helpers.ViewHelper
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraint.Constraint
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager
import ch.abacus.android.abaclik3.libs.helpers.propertyConstraints.PropertyConstraintManager.Property
import ch.abacus.android.abaclik3.libs.ui.AbaChronPicker
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLocationLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.AbaTransactionLookupDialog
import ch.abacus.android.abaclik3.libs.ui.AccountSelectionDialog
import ch.abacus.android.abaclik3.libs.ui.LookupLocationListener
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.OfflineBanner
import ch.abacus.android.abaclik3.libs.ui.PaymentChangeDialog
import androidx.core.view.isVisible
import ch.abacus.android.abaclik3.modules.fabFavorites.FabFavoritesHandler
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsActivity
import ch.abacus.android.abaclik3.modules.routing.GoogleMapsUtils
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import ch.abacus.android.abaclik3.utils.hasLocationPermission
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.common.collect.Lists
import com.google.gson.Gson
import io.zerocopy.json.validator.SchemaViolation
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Implements the callbacks of the expense dialogs, the payment dialogs, the account selection, the
 * location lookup and the document scanner, so those components report results straight to this
 * activity; the callbacks update item and then redraw through refreshViews.
 */
class ExpensesDetailsActivity : AppCompatActivity(), KoinComponent,
    View.OnClickListener, ExpensePaymentDialog.OnPaymentListener,
    ExpenseCommentsDialog.CommentsListener, ExpenseTaxDialog.OnTaxDialogListener,
    AccountSelectionDialog.AccountChangeListener, LookupLocationListener,
    ExpenseMerchantDialog.ExpenseMerchantListener, PaymentChangeDialog.PaymentChangeListener, NewPaymentDialog.PaymentAddedListener, DocScanner.CompanyInfoInterface {
    /**
     * Request codes and intent extra keys shared with callers; the extras are read back in
     * getExpenseIdFromIntent and handleIntentParams.
     */
    companion object {
        const val LOCATION_DIALOG_REQUEST = 1989
        const val EXTRA_SHOW_HISTORY = "show_history"
        const val EXTRA_ID = "expense_id"
        const val EXTRA_EXPENSE_TYPE_SELECTED = "expense_type_id"
        const val EXTRA_PAYMENT_SELECTED = "payment_id"
        const val EXTRA_ALLOWANCE_SELECTED = "allowance_id"
        const val EXTRA_ROUTE_SELECTED = "route_id"
        /**
         * Request code used by startActivityForResult below; the caller then gets RESULT_OK with
         * EXTRA_ID carrying the saved item's id from finishActivityWithResult.
         */
        const val EXPENSE_SAVED = 5485
        /**
         * Request code handed to hasLocationPermission in showLocationDialog;
         * onRequestPermissionsResult answers it by opening the location lookup dialog.
         */
        private val CALL_REQUEST = 1989
        /**
         * Request code whose permission result starts the routing activity in
         * onRequestPermissionsResult.
         */
        private val LOCATION_REQUEST = 1971

        /**
         * Opens the screen for an expense id: a positive id loads the stored item, a negative id
         * uses a scan held in ExpensesHelper, and zero creates a new item, as decided in initItem.
         */
        fun startActivityForResult(activity: Activity, expenseId: Long) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra(EXTRA_ID, expenseId)
            }
            // The request code must match the one the calling activity checks when the result
            // comes back.
            activity.startActivityForResult(intent, EXPENSE_SAVED)
        }

        /**
         * Same as above but without a result, so the caller is not told when or whether the item
         * was saved.
         */
        fun startActivity(activity: Activity, expenseId: Long) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra(EXTRA_ID, expenseId)
            }
            activity.startActivity(intent)
        }

        /**
         * Opens a new expense preset to one enumerator. Null arguments are stored as null extras,
         * which Bundle.getLong reads back as 0, and handleIntentParams applies only the first
         * non-zero one in the order payment, route, allowance, expense type; passing routeId 7 and
         * expenseTypeId 9 sets the route only.
         */
        fun startActivityWithEnumeratorId(activity: Activity, paymentId: Long? = null, routeId: Long? = null, allowanceId: Long? = null, expenseTypeId: Long? = null) {
            val intent = Intent(activity, ExpensesDetailsActivity::class.java).apply {
                putExtra(EXTRA_PAYMENT_SELECTED, paymentId)
                putExtra(EXTRA_ROUTE_SELECTED, routeId)
                putExtra(EXTRA_ALLOWANCE_SELECTED, allowanceId)
                putExtra(EXTRA_EXPENSE_TYPE_SELECTED, expenseTypeId)
            }
            return activity.startActivity(intent)
        }

        /**
         * Shared by every instance through the companion; maps a scanner session id to whether its
         * images are QR or ESR codes. getReceiptImagesFromScanner writes it once per page, so the
         * last page of a session decides: pages [receipt, QR] leave the session at true.
         */
        val qrImages: HashMap<String, Boolean> = HashMap()
    }


    internal val dbHelper: DBHelper by inject()
    internal val accountManager: AbaCliKAccountManager by inject()
    private val userAccount: Account by inject()
    private val expensesManager: ExpensesManager by inject()
    /**
     * Created by Koin with this activity as parameter on first access; setListeners registers
     * OnScanListener on it, and onActivityResult forwards every result to it first.
     */
    internal val docScanner: DocScanner by inject { parametersOf(this) }
    private val taxRatesManager: TaxRatesManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val itemManager: ItemManager by inject()
    private val propertyConstraintManager: PropertyConstraintManager by inject()
    internal val fabFavoritesHandler: FabFavoritesHandler by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()
    /**
     * Built in onCreate on the custom fields holder before the first refreshViews, whose
     * refreshCustomFieldsView fills it; processValidation and onBackPressed read it, so it must
     * exist before either can run.
     */
    private lateinit var customFieldsManager: CustomFieldsManager

    /**
     * The expense being edited, read by nearly every method. Set by initItem and replaced
     * wholesale by onExpenseUpdate, by the post-processing callback in createScannedItems and
     * through onScanAnalyzed, so no method should hold on to an earlier instance.
     */
    lateinit var item: ExpenseItem
    /**
     * Read from the injected account manager when the activity is constructed; accountChanged
     * replaces it together with abacusSettings, and the account type checks in the refresh methods
     * use it.
     */
    private var currentAccount: AbaCliKAccount? = accountManager.currentAccount
    /**
     * True when the intent carries a data URI; it keeps initDocType from changing the type, hides
     * the payment app container and suppresses the location prompt at the end of onCreate.
     */
    private var activityOpenedViaDeeplink = false
    private var docType: DocType = DocType.RECEIPT

    /**
     * Pages of all scan sessions of the main payment, rebuilt by refreshReceiptImages and written
     * to storage by saveScannedImages on every save.
     */
    internal var receiptImages = ArrayList<ScannedDocumentItem>()
    /**
     * An anonymous subclass that overrides nothing, passed to syncExpenseItems so the sync runs
     * with the base class behaviour for its result.
     */
    private val syncItemExecutionListener: AbstractExecutionListener<Boolean> =
        object : AbstractExecutionListener<Boolean>() {}
    /**
     * The one snackbar this screen tracks, whether upload progress, validation messages or the
     * sync failure; onPause dismisses it and it is replaced whenever a new one is shown.
     */
    private var snackbar: Snackbar? = null
    /**
     * Set by refreshReceiptImages and cleared at the end of refreshViews, so only the refresh
     * right after a receipt reload may open the dialog for an unknown scanned card in
     * refreshPaymentMethodView.
     */
    private var isScanResult = false
    /**
     * All lookups returned by the scan post-processing; only the Consolidated_Results entry is
     * copied into item.
     */
    private var scannedItems: HashMap<DocScannerPostProcessing.Lookup, ExpenseItem>? = null
    private var abacusSettings: AbacusSettings? = null
    /**
     * Kept from onCreate because refreshLocationMapView can create the MapView later and needs the
     * same bundle for mapView.onCreate.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * Held so paymentFetched, paymentRemoved and paymentAdded can update the list of a dialog
     * still on screen instead of opening another one.
     */
    private var paymentChangeDialog: PaymentChangeDialog? = null
    /**
     * This class never assigns it; onActivityResult hands a payment card scan result, or the
     * failure, to it when it is set.
     */
    var newPaymentDialog: NewPaymentDialog? = null

    internal lateinit var binding: ActivityExpensesDetailsBinding
    private lateinit var offlineBanner: OfflineBanner

    /**
     * Order matters here: the window feature must be requested before setContentView, the binding
     * must exist before any view access, and initItem must load item before initDocType, the
     * visibility checks and refreshViews read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features can only be requested before content is added, so this has to stay ahead
        // of setContentView.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setupActivityTransition()

        /* Handle intent from deep linking. */
        intent?.data?.let { intentData ->
            activityOpenedViaDeeplink = true
            AbaLog.println("*** intent: " + intentData)
        }

        initViewBinding()

        setContentView(binding.root)

        // The toolbar comes from the binding, so this needs setContentView to have run.
        addToolbarLayout()

        // Only posts work for after the first layout, when the receipts pane has a height to hide
        // it by.
        addReceiptLayout()

        // Stored before refreshViews(true) below, which may create the map with it.
        this.savedInstanceState = savedInstanceState
        abacusSettings = accountManager.getAbacusSettings(currentAccount)

        offlineBanner = getKoin().get<OfflineBanner> { parametersOf(this) }

        // Needs the binding for its holder view, and must exist before refreshViews fills the
        // custom fields.
        customFieldsManager = CustomFieldsManager(layoutInflater, binding.body.customFieldsHolder)

        // EXTRA_ID defaults to 0, which makes initItem create a new item.
        initItem(getExpenseIdFromIntent())

        initDocType()

        handleDocTypeSelectorVisibility()

        // Hides save and upload for remotely processed items and copies the reimbursable and
        // billable flags into the switches.
        initView()

        // Starts loading receipt images and sets isScanResult, which the refreshViews call below
        // reads and then clears.
        refreshReceiptImages()

        // The full refresh also sets up the location map.
        refreshViews(true)

        // Remotely processed items are read-only: instead of wiring the click listeners,
        // hideActions disables the edit controls.
        if(item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            setListeners()
        } else {
            hideActions()
        }

        // Only for stored items: clears any modification flag raised while loading and refreshing,
        // so leaving right away does not ask to save. New items were already reset inside
        // initItem, before this refresh.
        if (item.id > 0) {
            item.resetModificationFlag()
        }

        // Deep link values are applied after that reset, so they count as unsaved changes; the
        // account dialog then decides which account the imported transaction belongs to.
        intent?.data?.let {
            handleDeepLinkParams(it)
            showAccountDialog()
        }

        // For stored, editable items not opened by a deep link, prompts for a location when the
        // creditor, its country or its street is missing, except for allowances, whose location
        // section refreshCreditorContainer hides.
        if (!activityOpenedViaDeeplink && item.id > 0 && item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            val merchantIsNotAllowance =
                    mainPaymentItem.merchantGroupId != MerchantItem.Category.ALLOWANCE.id
            if (merchantIsNotAllowance && (item.creditor == null || item.creditor?.country.isNullOrEmpty() || item.creditor?.address.isNullOrEmpty())) {
                showLocationDialog()
            }
        }
    }

    /**
     * Inflated once; every view access below goes through this binding.
     */
    private fun initViewBinding() {
        binding = ActivityExpensesDetailsBinding.inflate(layoutInflater)
    }

    /**
     * Flags the item for upload and reloads it to read the stored status back. Only a FLAGGED
     * status starts the sync, shown by an indefinite snackbar with a spinner; any other status
     * goes straight to the failure snackbar.
     */
    private fun performUpload() {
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
                // The spinner is added to the parent of the snackbar's text view at index 1, right
                // after the message.
                val textView = it.view.findViewById<View>(R.id.snackbar_text)
                val parent = textView.parent as ViewGroup
                val progressBar =
                    ProgressBar(this, null, android.R.attr.progressBarStyleSmall)
                // Padding of 20 dp on each side, converted to pixels.
                progressBar.setPadding(AbaUtils.dpToPx(20), AbaUtils.dpToPx(20), AbaUtils.dpToPx(20), AbaUtils.dpToPx(20))
                parent.addView(progressBar, 1)
                it.show()
            }
            // The account passed to the sync is looked up again from the database by the item's
            // account id.
            refreshDataManager.syncExpenseItems(this, item.id, syncItemExecutionListener, dbHelper.getAccountToId(item.account.id))
        } else {
            showSyncFailedSnackbar()
        }
    }

    /**
     * Links the expense to a card transaction. The card is found by the last four digits of the
     * first payment's card number, and the first transaction on that card with the same amount in
     * cents and no linked item is taken; nothing changes if the number is blank or nothing
     * matches.
     */
    private fun matchTransaction() {
        // Assumes the expense has at least one payment; otherwise this throws.
        val cardNumber =
            item.payments[0].paymentMethod.cardNumber.trim()
        // The number was trimmed above, so an all-space number also counts as blank and skips
        // matching.
        if (!cardNumber.isNullOrBlank()) {
            val card =
                dbHelper.getCardEnumeratorsToLastFourDigitsOfCardNumber(item.account.id, cardNumber).firstOrNull()
            if (card != null) {
                val transaction = dbHelper.getAllTransactionsForCardNumber(item.account.id, card.cardNumber)
                    .firstOrNull {
                        // Rounds the absolute amount to whole cents, so a transaction of -12.50
                        // becomes 1250 and matches a payment amount of 1250 regardless of its
                        // sign.
                        val transactionAmountCents = Math.round(kotlin.math.abs(it.amountValue) * 100).toInt()
                        // Transactions already linked to an item, with itemId set, are passed
                        // over.
                        transactionAmountCents == item.payments[0].amount && it.itemId == null
                    }
                // The link is set on the in-memory transaction and item only; this method does not
                // write it to the database.
                if (transaction != null) {
                    transaction.itemId = item.id
                    item.statement = transaction
                }
            }
        }
    }

    /**
     * The two document kinds a scan can be reprocessed as; the scan type rows pass one of them to
     * docScanner.rescanPage.
     */
    sealed class DocType {
        object INVOICE : DocType()
        object RECEIPT : DocType()
    }

    /**
     * Toolbar y recorded after the last swipe; dispatchTouchEvent only toggles the receipts while
     * the toolbar is still at that y.
     */
    private var lastToolbarY = 0f
    /**
     * Y of the last ACTION_DOWN, compared with ACTION_UP to measure a vertical swipe.
     */
    private var startSwipeY = 0f
    /**
     * Progress dialog shown while scan results are post-processed, dismissed by the
     * post-processing callback.
     */
    private var scanProcessingDialog: AlertDialog? = null
    /**
     * Set by the progress dialog's cancel listener; once true, the post-processing result is
     * dropped.
     */
    private var scanProcessingCancelled = false
    /**
     * Flipped by toggleReceipt on each call rather than set from its argument; onClick uses it to
     * choose the direction for the receipt icon.
     */
    private var receiptsExpanded = false
    /**
     * Main-thread handler used only for the delayed tag picker.
     */
    private val tagPickerHandler = Handler(Looper.getMainLooper())
    /**
     * The tag picker waiting on tagPickerHandler, kept so that a new picker or onDestroy can
     * remove it first.
     */
    private var pendingTagPicker: Runnable? = null

    /**
     * Shows the time field when the account's preferences hold the string true for that key. It
     * never hides the field, and processValidation passes this visibility on to validateItem.
     */
    private fun handleTimeTextViewVisibility() {
        currentAccount?.let { currentAccount ->
            val accountPrefs =
                preferenceManager.getAccount(
                    accountManager,
                    currentAccount.id
                )
            if (accountPrefs?.get(ch.abacus.android.abaclik3.R.string.pref_key_show_time_expenses) == "true") {
                binding.body.txtTimestampTime.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Decides whether the scan type selector can be opened. It resets the title to receipt with
     * the indicator hidden, switches the title for invoices, and removes the container's click
     * listener for handled invoice types, remotely processed items, payments without a first scan
     * session and imported transactions.
     */
    private fun handleDocTypeSelectorVisibility() {
        val invoiceTypeHandled = setOf(InvoiceItem.InvoiceType.ESR_EU,InvoiceItem.InvoiceType.ESR_CH,InvoiceItem.InvoiceType.QR_EU,InvoiceItem.InvoiceType.QR_CH)
        binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        binding.receipts.scanTypeDropdown.scanTypeTitle.text = getString(ch.abacus.android.abaclik3.R.string.expenses_receipt)
        // An item counts as invoice only when both the invoice object and the Invoice subtype are
        // present.
        if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice) {
            binding.receipts.scanTypeDropdown.scanTypeTitle.text = getString(ch.abacus.android.abaclik3.R.string.expenses_invoice)
           if (item.invoice!!.invoiceType in invoiceTypeHandled) {
                binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
                binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
            }
        }
        if (this.item?.statusEnum == Item.Status.REMOTE_PROCESSED) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
        // The scan type rows rescan docScannerSessionIds[0], so a missing or null first session
        // leaves nothing to switch.
        if (mainPaymentItem.docScannerSessionIds.size == 0 || mainPaymentItem.docScannerSessionIds[0] == null) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
        if (mainPaymentItem.importedTransaction != null) {
            binding.receipts.scanTypeDropdown.selectScanTypeContainer.setOnClickListener(null)
            binding.receipts.scanTypeDropdown.scanTypeSelectionIndicator.visibility = View.GONE
        }
    }

    private fun setupActivityTransition() {
        initTransitionReceivingActivity(this, android.R.id.content)
    }

    /**
     * Shows the container that opens a payment app only for QR or ESR invoices, when AbaUtils
     * reports a package installed for that invoice type, and never for deep links.
     */
    private fun handleYapealContainerVisibility() {
        val invoiceTypeHandled = listOf<InvoiceItem.InvoiceType>(InvoiceItem.InvoiceType.ESR_EU,InvoiceItem.InvoiceType.ESR_CH,InvoiceItem.InvoiceType.QR_EU,InvoiceItem.InvoiceType.QR_CH).toSet()
        binding.body.yapealContainer.visibility = if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice && item.invoice!!.invoiceType in invoiceTypeHandled && AbaUtils.isPackageInstalled(this.getPackageManager(), item!!.invoice!!.invoiceType) && !activityOpenedViaDeeplink) View.VISIBLE else View.GONE
    }

    /**
     * The home button shows a close icon and reaches onBackPressed through onOptionsItemSelected.
     */
    private fun addToolbarLayout() {
        setSupportActionBar(binding.head.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ch.abacus.android.abaclik3.R.drawable.ic_action_close)
    }

    /**
     * Hides the receipts pane above the screen. After the first layout, when heights are known,
     * the root is made taller by the pane height and shifted up by the same amount; with a 2000 px
     * screen and a 600 px pane the root becomes 2600 px high at translationY -600, and
     * toggleReceipt animates between -600 and 0.
     */
    private fun addReceiptLayout() {
        val screenHeight = Math.round(getResources().getDisplayMetrics().heightPixels.toFloat())
        binding.root.post {
            binding.root.layoutParams = binding.root.layoutParams.apply {
                height = screenHeight + binding.receipts.root.height
            }
            binding.root.translationY = (-binding.receipts.root.height).toFloat()
        }
        // Tabs follow the pager pages; the true flag makes them refresh when the adapter changes,
        // which reloadReceiptAdapter does on every reload.
        binding.receipts.receiptTabs.setupWithViewPager(binding.receipts.receiptPager, true)
    }

    /**
     * Shows the scan type selector only when the item has receipt images; the empty listener on
     * the container consumes taps, and the two rows reprocess the scan as receipt or invoice.
     */
    private fun setupDocTypeDropDown() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown
        val images = item.recieptImages

        if (images.isNullOrEmpty()) {
            docTypeDropdownView.selectScanTypeContainer.visibility = View.GONE
        } else {
            docTypeDropdownView.selectScanTypeContainer.visibility = View.VISIBLE
            // Keeps the container clickable so taps on it are consumed
            docTypeDropdownView.selectScanTypeContainer.setOnClickListener { }

            docTypeDropdownView.receiptRow.setOnClickListener { scanTypeReceiptSelected() }
            docTypeDropdownView.invoiceRow.setOnClickListener { scanTypeInvoiceSelected() }
        }
    }

    /**
     * Toggles the list of scan types and swaps the arrow icon to match its new state.
     */
    private fun expandOrCollapseScanTypeDropDown() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        if (docTypeDropdownView.scanTypeContainer.visibility == View.VISIBLE) {
            docTypeDropdownView.scanTypeContainer.visibility = View.GONE
            docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    ch.abacus.android.abaclik3.R.drawable.ic_action_expand
                )
            )
        } else {
            docTypeDropdownView.scanTypeContainer.visibility = View.VISIBLE
            docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    ch.abacus.android.abaclik3.R.drawable.ic_action_collapse
                )
            )
        }
    }

    /**
     * Reprocesses the first scan session as an invoice and switches the payment to the stored
     * invoice enumerator when there is one; the !! throws if the first session id is null.
     */
    private fun scanTypeInvoiceSelected() {
        binding.receipts.scanTypeDropdown.scanTypeContainer.visibility = View.GONE
        docScanner.rescanPage(mainPaymentItem.docScannerSessionIds[0]!!, DocType.INVOICE)

        dbHelper.getInvoiceEnumerator()?.let {
            paymentChanged(it)
        }
    }

    /**
     * Marks invoice as chosen in the selector; refreshDocTypeView calls it from item.subType.
     */
    private fun changeDropDownUIForInvoiceSelection() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        docTypeDropdownView.scanTypeTitle.text =
            getString(ch.abacus.android.abaclik3.R.string.expenses_invoice)
        docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                ch.abacus.android.abaclik3.R.drawable.ic_action_expand
            )
        )
        docTypeDropdownView.receiptSelectedIndicator.visibility = View.GONE
        docTypeDropdownView.invoiceSelectedIndicator.visibility = View.VISIBLE
    }

    /**
     * Receipt counterpart of changeDropDownUIForInvoiceSelection.
     */
    private fun changeDropDownUIForReceiptSelection() {
        val docTypeDropdownView = binding.receipts.scanTypeDropdown

        docTypeDropdownView.scanTypeTitle.text =
            getString(ch.abacus.android.abaclik3.R.string.expenses_receipt)
        docTypeDropdownView.scanTypeSelectionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                ch.abacus.android.abaclik3.R.drawable.ic_action_expand
            )
        )
        docTypeDropdownView.receiptSelectedIndicator.visibility = View.VISIBLE
        docTypeDropdownView.invoiceSelectedIndicator.visibility = View.GONE
    }

    /**
     * Reprocesses the first scan session as a receipt and switches the payment to the stored cash
     * enumerator when there is one.
     */
    private fun scanTypeReceiptSelected() {
        binding.receipts.scanTypeDropdown.scanTypeContainer.visibility = View.GONE
        docScanner.rescanPage(mainPaymentItem.docScannerSessionIds[0]!!, DocType.RECEIPT)

        dbHelper.getCashEnumerator()?.let {
            paymentChanged(it)
        }
    }
    /**
     * Loads item from one of four sources picked by the id and the ExpensesHelper holders: a
     * positive id loads the stored item, a negative id with a pending scan result builds the item
     * from it, a negative id with a held scanned item reuses that, and anything else creates a new
     * item. Scanned sources also get the current account and a transaction match.
     */
    private fun initItem(id: Long) {
        if (id > 0) {
            if (ExpensesHelper.scannedExpenseItem != null) {
                // A held scanned item with the same id takes precedence over the stored row, and
                // finish clears the holder. For id 42 with scannedExpenseItem.id 42 the held item
                // is used; with any other held id the database is read.
                if (ExpensesHelper.scannedExpenseItem!!.id == id) {
                    item = ExpensesHelper.scannedExpenseItem!!
                    item.account = userAccount.getAccountItem(currentAccount)
                } else {
                    // The !! throws when no stored item has this id.
                    item = expensesManager.getExpenseItem(id)!!
                }
            } else {
                item = expensesManager.getExpenseItem(id)!!
            }

            item.resetModificationFlag()
        } else if (id < 0 && ExpensesHelper.scanResult != null) {
            // Cleared right after use so the same scan result is consumed once.
            item = createScannedItems(ExpensesHelper.scanResult!!)
            ExpensesHelper.scanResult = null
            item.account = userAccount.getAccountItem(currentAccount)
            matchTransaction()
        } else if (id < 0 && ExpensesHelper.scannedExpenseItem != null) {
            // onScanAnalyzed also reaches this branch by calling initItem(-1L) after putting a
            // scan into the holder.
            item = ExpensesHelper.scannedExpenseItem!!
            item.account = userAccount.getAccountItem(currentAccount)
            matchTransaction()
            // Scanned items open with the receipts pane shown.
            toggleReceipt(true)
        } else {
            item = ExpenseItem()
            item.account = userAccount.getAccountItem(currentAccount)

            // Extras from startActivityWithEnumeratorId preset the payment or the category.
            val bundle = intent.extras
            if (bundle != null) {
                handleIntentParams(bundle)
            }

            // Reset after the presets so opening a preset new item and leaving at once is not
            // treated as an unsaved change.
            item.resetModificationFlag()

            // Fills the item's coordinates from the last known location, but only when location
            // permission is already granted; no permission is requested here.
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
                    // The location arrives asynchronously through InitItemSuccessListener and only
                    // sets latitude and longitude; the views are not refreshed for it.
                    fusedLocationProviderClient.lastLocation.addOnSuccessListener(
                        InitItemSuccessListener(
                            this
                        )
                    )
                }
            }
        }
    }

    /**
     * Picks docType from item.subType, except that an invoice counts as a receipt on accounts
     * other than ABANINJA, STANDALONE and ABACUS whose settings do not report invoices as active.
     */
    private fun initDocType() {
        // the document type is left unchanged when the activity was opened via deeplink
        if (activityOpenedViaDeeplink) {
            return
        }

        // For example an Invoice item on an account of another type with isInvoiceActive not true
        // gives RECEIPT, the same item on an ABACUS account gives INVOICE, and every non-invoice
        // item gives RECEIPT.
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

    /**
     * Applies at most one preset, checking payment, route, allowance and expense type in that
     * order; getLong returns 0 for missing or null extras, so those are skipped.
     */
    private fun handleIntentParams(bundle: Bundle) {
        if (bundle.getLong(EXTRA_PAYMENT_SELECTED) != 0L) {
            val enumerator =
                dbHelper.getEnumeratorToId(bundle.getLong(EXTRA_PAYMENT_SELECTED))
            if (enumerator != null) {
                // Goes through paymentChanged so the payment method, the statement reset and the
                // transaction match behave as if the user had picked it.
                paymentChanged(enumerator)

                // display available transactions
                if (enumerator.cardNumber != null) {
                    // A card payment opens the transaction list straight away so the new expense
                    // can be linked to a card transaction.
                    showTransactionsDialog()
                }
            }
        } else if (bundle.getLong(EXTRA_ROUTE_SELECTED) != 0L) {
            // Route, allowance and expense type presets set the merchant group and use the id as
            // the main payment's expense type.
            mainPaymentItem.merchantGroupId = MerchantItem.Category.ROUTE.id
            mainPaymentItem.expenseTypeId = bundle.getLong(EXTRA_ROUTE_SELECTED)
            // Routes need a map selection, so the routing activity starts at once.
            startRoutingActivity()
        } else if (bundle.getLong(EXTRA_ALLOWANCE_SELECTED) != 0L) {
            mainPaymentItem.merchantGroupId = MerchantItem.Category.ALLOWANCE.id
            mainPaymentItem.expenseTypeId = bundle.getLong(EXTRA_ALLOWANCE_SELECTED)
        } else if (bundle.getLong(EXTRA_EXPENSE_TYPE_SELECTED) != 0L) {
            mainPaymentItem.merchantGroupId = MerchantItem.Category.EXPENSE_TYPES.id
            mainPaymentItem.expenseTypeId = bundle.getLong(EXTRA_EXPENSE_TYPE_SELECTED)
        }
    }

    /**
     * Save and upload are shown only for items that are not remotely processed; the switches take
     * their state from the item.
     */
    private fun initView() {
        if (item.status != null && Item.Status.fromId(item.status!!) == Item.Status.REMOTE_PROCESSED) {
            binding.body.saveAndUploadButtons.visibility = View.GONE
        } else {
            binding.body.saveAndUploadButtons.visibility = View.VISIBLE
        }
        binding.body.switchReimbursable.isChecked = item.isReimbursable
        binding.body.switchBillable.isChecked = item.isBillable
    }

    private fun getExpenseIdFromIntent(): Long {
        // 0 when the extra is missing, which initItem treats as a new item.
        return intent.getLongExtra(EXTRA_ID, 0L)
    }

    /**
     * Reloads the item to pick up the status the failed sync left, removes the progress snackbar
     * and shows an indefinite error with an OK action; runOnUiThread lets this be reached from a
     * thread other than the UI thread.
     */
    private fun showSyncFailedSnackbar() {
        item = expensesManager.reloadFromItem(item)

        snackbar?.dismiss()

        runOnUiThread(ShowSyncFailedSnackbarRunnable(this))
    }

    /**
     * Rebuilds receiptImages from all scan sessions of the main payment. The session ids are
     * copied because getReceiptImagesFromScanner removes them from its list as it goes, and the !!
     * throws if the payment has no session list.
     */
    private fun refreshReceiptImages() {
        isScanResult = true
        receiptImages = arrayListOf()

        val scannerSessionIds = ArrayList(mainPaymentItem.docScannerSessionIds!!)
        getReceiptImagesFromScanner(scannerSessionIds)
    }

    // Load the receipt images from the docscanner (returns qr images and receipt images)
    private fun getReceiptImagesFromScanner(scannerSessionIds: ArrayList<String>?) {
        // Loads one session at a time: the callback for the first id removes it and recurses on
        // the rest, and after the last one reloadReceiptAdapter runs once. For sessions [a, b] the
        // adapter is rebuilt after b's images arrive; with no sessions it is rebuilt at once.
        if (scannerSessionIds != null && scannerSessionIds.size > 0) {
            val sessionId = scannerSessionIds[0]
            docScanner.getReceiptImages(sessionId) { result: ArrayList<ScannedDocumentItem>? ->
                if (result != null) {
                    for (i in result.indices) {
                        // Written per page, so the session ends with the flag of its last page.
                        qrImages[sessionId] = result[i].qrCode || result[i].esrCode
                        // QR and ESR pages get the qr_ prefix in their file name, which also holds
                        // the session id and the page index.
                        val prefix =
                            if (result[i].qrCode || result[i].esrCode) "qr_" else ""
                        result[i].filename = DocScanner.getReceiptImageFilename(
                            sessionId,
                            i,
                            prefix
                        )
                        // Skips pages already in the list, as decided by ScannedDocumentItem
                        // equality.
                        if (!receiptImages.contains(result[i])) {
                            receiptImages.add(result[i])
                        }
                    }
                }

                // Removed even when result is null, so a session without images does not stop the
                // chain.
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
        // The adapter gets a copy, so later changes to receiptImages do not reach it until the
        // next reload. A new adapter is set each time and is told to be read-only for remotely
        // processed items.
        val myReceiptImages: ArrayList<ScannedDocumentItem> = ArrayList(receiptImages)
        val adapter = ReceiptAdapter(
            this@ExpensesDetailsActivity, myReceiptImages,
            ReceiptAdapterListener(),
            item.statusEnum == Item.Status.REMOTE_PROCESSED,
            docScanner,
            fabFavoritesHandler,
            accountManager,
            dbHelper
        )
        binding.receipts.receiptPager.adapter = adapter
    }

    /**
     * Writes the last known location into the item when one is available; a null location leaves
     * the coordinates unchanged.
     */
    inner class InitItemSuccessListener(var expensesDetailsActivity: ExpensesDetailsActivity) :
        OnSuccessListener<Location?> {
        override fun onSuccess(location: Location?) {
            if (location != null) {
                item.latitude = location.latitude
                item.longitude = location.longitude
            }
        }
    }

    /**
     * Shows the sync failure as an indefinite snackbar that stays until its OK action dismisses
     * it.
     */
    inner class ShowSyncFailedSnackbarRunnable(var act: ExpensesDetailsActivity) : Runnable {
        override fun run() {
            snackbar = Snackbar.make(
                binding.root, getString(R.string.abacliknet_error),
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(R.string.ok) { snackbar!!.dismiss() }

            snackbar!!.show()
        }
    }

    // Lists the tax entries with a zero rate; the section is hidden for non-receipts, routes and allowances.
    private fun refreshTaxFreeRatesView() {
        // Same guard as refreshTaxRatesView: only receipts outside the route and allowance
        // categories list tax-free entries.
        if (item.subType == ExpenseItem.SubType.Receipt &&
                mainPaymentItem.merchantGroupId != MerchantItem.Category.ROUTE.id &&
                mainPaymentItem.merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {

            binding.body.apply {
                val rateLayout = imgTaxfreeRates
                // Rows are cleared first because refreshViews runs many times and would otherwise
                // stack duplicate rows.
                rateLayout.removeAllViews()
                handleFilledTextView(txtTaxfreeName, getString(R.string.taxfree_name))
                // With no zero-rate entry the label shows the missing hint and the button reads
                // add; otherwise it reads change.
                txtTaxfreeChange.text = if (item.taxes.filter { v -> v.rate == 0.0 }
                        .isEmpty()) {
                    handleEmptyTextView(txtTaxfreeName, getString(R.string.taxfree_amounts_missing))
                    getString(R.string.app_add)
                } else {
                    handleFilledTextView(txtTaxfreeName, getString(R.string.taxfree_name))
                    getString(R.string.app_change)
                }

                // Only entries whose rate is exactly 0.0 are listed here; tip entries carry the
                // tip label after the rate.
                item.taxes.filter { v -> v.rate == 0.0 }.forEach {
                    val rate = it.rate.toString() + "%"
                    val amount = CurrencyUtils.currencyAmountToView(it.amount) + " " + item.currency
                    val row = LayoutInflater.from(this@ExpensesDetailsActivity).inflate(R.layout.row_exp_tax_rates, null)
                    val taxRate = row.findViewById<TextView>(R.id.taxRate)
                    taxRate.text =
                            if (it.isTip) "$rate (" + getString(R.string.tip) + ")" else rate
                    val taxAmount = row.findViewById<TextView>(R.id.taxAmount)
                    taxAmount.text = amount
                    rateLayout.addView(row)
                }
            }
        } else {
            binding.body.taxFreeContainer.visibility = View.GONE
        }
    }


    // Lists the tax entries with a positive rate; the section is hidden for non-receipts, routes and allowances.
    private fun refreshTaxRatesView() {
        // Tax rows only apply to receipts outside the route and allowance categories; any other
        // item hides the section.
        if (item.subType == ExpenseItem.SubType.Receipt &&
                mainPaymentItem.merchantGroupId != MerchantItem.Category.ROUTE.id &&
                mainPaymentItem.merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {
            binding.body.apply {
                taxContainer.visibility = View.VISIBLE

                // The tip tax is synchronised first and then amounts are capped, so the rows below
                // list the corrected values.
                createTaxForTipIfNecessary()
                adjustTaxes()

                // A null tax code shows as empty text.
                txtTaxCode.text = item.taxCode ?: ""

                val rateLayout = imgTaxRates
                rateLayout.removeAllViews()

                handleFilledTextView(txtTaxName, getString(R.string.tax_name))

                txtTaxChange.text = if (item.taxes.filter { v -> v.rate > 0 }
                        .isEmpty()) {
                    handleEmptyTextView(txtTaxName, getString(R.string.vat_rates_missing))
                    getString(R.string.app_add)
                } else {
                    handleFilledTextView(txtTaxName, getString(R.string.tax_name))
                    getString(R.string.app_change)
                }

                // Positive rates only; zero rates belong to the tax-free section.
                item.taxes.filter { v -> v.rate > 0 }.forEach {
                    val rate = it.rate.toString() + "%"
                    val amount = CurrencyUtils.currencyAmountToView(it.amount) + " " + item.currency
                    val row = LayoutInflater.from(this@ExpensesDetailsActivity).inflate(R.layout.row_exp_tax_rates, null)
                    val taxRate = row.findViewById<TextView>(R.id.taxRate)
                    taxRate.text =
                            if (it.isTip) "$rate (" + getString(R.string.tip) + ")" else rate
                    val taxAmount = row.findViewById<TextView>(R.id.taxAmount)
                    taxAmount.text = amount
                    rateLayout.addView(row)
                }
            }
        } else {
            binding.body.taxContainer.visibility = View.GONE
        }
    }

    // With an imported transaction and fewer than two visible accounts, the first one is taken without asking.
    private fun showAccountDialog() {

        // Without an imported transaction the regular selection dialog lists the visible accounts.
        if (mainPaymentItem.importedTransaction == null) {
            AccountSelectionDialog.newInstance(AccountSelectionDialog.Type.ACCOUNT_SELECTION, userAccount.availableAccounts.filterNot { it.isHidden },
                    item.account.id, mainPaymentItem.importedTransaction
            ).display(this)
        } else {
            val accountList = userAccount.availableAccounts
                    .filterNot { it.isHidden }
            if (accountList.size < 2) {
                // A single visible account is applied directly, which for deep links also
                // reapplies the link parameters and the payment in accountChanged.
                accountChanged(accountList[0])
            } else {
                // With several visible accounts the deep link variant of the dialog is shown along
                // with the imported transaction.
                AccountSelectionDialog.newInstance(AccountSelectionDialog.Type.DEEPLINK_TRANSACTION, accountList,
                        item.account.id, mainPaymentItem.importedTransaction
                ).display(this)

            }
        }
    }


    /**
     * Validates the item, stores the result on it and saves it whatever the outcome, so invalid
     * items are kept with status INVALID. Without violations it uploads or finishes. Otherwise a
     * snackbar lists them: warnings only, or a plain save, get an action that uploads or finishes
     * anyway, while errors on upload get an OK action without a listener.
     */
    fun processValidation(isUpload: Boolean) {
        val validationErrors = item.validateItem(
            this,
            expensesManager,
            propertyConstraintManager,
            customFieldsManager,
            dbHelper,
            binding.body.txtTimestampTime.isVisible
        )
        // saveOrUpdateItem reads these stored errors to choose CREATED or INVALID, so they must be
        // set before the save.
        ValidationErrorUtils.setValidationErrors(item, validationErrors)
        saveOrUpdateItem()
        if (validationErrors.isEmpty()) {
            if (isUpload) {
                uploadItem()
            } else {
                finishActivityWithResult()
            }
        } else {
            // ready as is when there are only warnings and no ERROR violations
            var isReadyAsIs = true
            // Any ERROR severity makes the item not ready; warnings alone keep it ready.
            validationErrors.forEach { error ->
                if (error.severity == SchemaViolation.Severity.ERROR) isReadyAsIs = false
            }
            if (!isReadyAsIs) {
                // After the save, only the errors are kept on the item, so the message built below
                // lists errors and leaves the warnings out.
                ValidationErrorUtils.setValidationErrors(
                    item,
                    validationErrors.filter { it.severity == SchemaViolation.Severity.ERROR }
                )
            }
            val text =
                ValidationErrorUtils.getValidationErrorsAsBulletListString(this@ExpensesDetailsActivity, item)
            var actionTitle = getString(R.string.app_ok)
            // Warnings on upload give the action label with spaces turned into line breaks, and it
            // uploads anyway; errors on save keep OK but still finish; errors on upload get no
            // listener.
            val actionListener: View.OnClickListener? = if (isReadyAsIs || !isUpload) {
                if (isUpload) actionTitle =
                    getString(R.string.validation_action_label).replace(" ", "\n")
                View.OnClickListener {
                    if (isUpload) uploadItem() else finishActivityWithResult()
                }
            } else {
                null
            }
            snackbar = AbaNotification.showSnackbarExplicitly(
                Notification.Builder(binding.root, text)
                    .setLength(Notification.NotificationLength.INDEFINITE)
                    .setHtmlOutput(true)
                    .setAction(Notification.NotificationAction(actionTitle, R.color.white, actionListener))
                    .setSeverity(if (isReadyAsIs) Notification.Severity.WARNING else Notification.Severity.ERROR)
                    .setMaxLines(10)
                    .build()
            )

            // Scrolling the body dismisses the message.
            binding.body.root.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, y, oldScrollX, oldY ->
                snackbar?.dismiss()
            })
            // The first touch dismisses it and removes this listener; returning false lets the
            // touch reach the views underneath.
            binding.body.root.setOnTouchListener { v, event ->
                if (snackbar != null && snackbar!!.isShown) {
                    snackbar?.dismiss()
                }
                binding.body.root.setOnTouchListener(null)

                false
            }
        }
    }

    /**
     * Removes the first payment session matching the page's session, which drops every page of
     * that session, then reloads the images; nothing is removed when no session matches.
     */
    fun deleteReceipt(scannedDocumentItem: ScannedDocumentItem) {
        val items = mainPaymentItem.docScannerSessionIds
        for (n in items.indices) {
            if (items[n] == scannedDocumentItem.sessionId) {
                items.removeAt(n)
                break
            }
        }
        refreshReceiptImages()
    }

    /**
     * For deep links: selects a stored card of the imported transaction's provider with the same
     * last digits, or creates one when none exists.
     */
    private fun checkImportedTransactionPayment() {
        val existedCards = dbHelper.getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(
            item.account.id,
            mainPaymentItem.importedTransaction?.cardNoLastDigits
        )
        if (existedCards.isEmpty()) {
            createYapealPayment(mainPaymentItem.importedTransaction)
        } else {
            paymentChanged(existedCards.first())
        }
    }

    /**
     * Builds and stores a credit card enumerator for the imported transaction. Without last digits
     * the number is fully masked and no account is set, so paymentChanged, which branches on
     * accountId, treats it as a cash payment. The parameter item shadows the activity's item.
     */
    private fun createYapealPayment(item: ImportedTransactionItem) {
        val enumerator = Enumerator()
        enumerator.setType(Enumerator.Type.CREDIT_CARD.id)
        enumerator.setDeleted(false)
        if (!item.cardNoLastDigits.isNullOrEmpty()) {
            // The masked number keeps only the given digits, which the last-digit lookups compare
            // against.
            enumerator.setCardNumber("************${item.cardNoLastDigits}")
            enumerator.setAccountId(currentAccount?.id)
        } else {
            enumerator.setCardNumber("****************")
            enumerator.setAccountId(null)
        }
        enumerator.setCurrency(item.currency)
        enumerator.setCardOwner("")
        enumerator.setCardPrivate(true)
        enumerator.setLabel("Yaepal")
        enumerator.setIsActive(true)
        // The IBAN is stored inside the JSON extras; the other fields are empty.
        val extras = PaymentExtras("", item.iban, "", "")
        enumerator.setExtras(Gson().toJson(extras))
        enumerator.setCardType("Yapeal")
        enumerator.setCardProvider("Yapeal")
        enumerator.setCardCategory("credit")
        // Stored before it is selected, so later lookups by card number find it.
        dbHelper.insertOrUpdateEnumerator(enumerator)
        paymentChanged(enumerator)
    }

    /**
     * Copies the deep link's query parameters into the item and into an ImportedTransactionItem
     * attached to the main payment. A link without parameters clears any imported transaction.
     * Each parameter is optional, and numbers that do not parse throw NumberFormatException.
     */
    private fun handleDeepLinkParams(uri: Uri) {
        if (uri.queryParameterNames.isEmpty()) {
            mainPaymentItem.importedTransaction = null
            return
        }
        val importedTransactionItem = ImportedTransactionItem()
        if (uri.queryParameterNames.contains("date")) {
            // A value not in this pattern is caught below, printed, and leaves the timestamp as it
            // was.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
            try {
                // getQueryParameter already decodes the value; URLDecoder decodes it once more,
                // which also turns a plus sign into a space.
                val date = sdf.parse(URLDecoder.decode(uri.getQueryParameter("date"), "UTF-8"))
                item.timestamp = date
                binding.body.txtTimestampDate.text =
                    if (item.timestamp != null && item.timestamp.time > 0) item.getFormattedTimestamp(BaseItem.DATEFORMAT_EEEddMMMyyyy) else "???"
                importedTransactionItem.date = item.timestamp
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        if (uri.queryParameterNames.contains("mcc")) {
            val mccId = uri.getQueryParameter("mcc")
            if (mccId != null) {
                // Unknown merchant codes leave the category unchanged; known ones set group and
                // code and clear the expense type.
                val merchantCode = MerchantItem.Code.fromId(mccId.toInt())
                if (merchantCode != null) {
                    mainPaymentItem.merchantGroupId = merchantCode.mcgId
                    mainPaymentItem.merchantCodeId = merchantCode.mcc
                    mainPaymentItem.expenseTypeId = 0L
                }
                // Copied even when the code was unknown, so the import records whatever group the
                // payment has.
                importedTransactionItem.merchantGroupId = mainPaymentItem.merchantGroupId
            }
        }
        if (uri.queryParameterNames.contains("description")) {
            val description = uri.getQueryParameter("description")
            if (description != null) {
                val decodedDescription = URLDecoder.decode(description, "UTF-8")
                // The description becomes the name of a new creditor, replacing any existing
                // creditor.
                item.creditor = EntityItem().also { it.name = decodedDescription }
                importedTransactionItem.description = decodedDescription
            }
        }
        if (uri.queryParameterNames.contains("amount")) {
            val amount = uri.getQueryParameter("amount")
            if (amount != null) {
                // Major units become hundredths, e.g. "12.50" gives 1250. The value is rounded to
                // the nearest hundredth, and a non-numeric value throws NumberFormatException,
                // which is not caught here.
                mainPaymentItem.amount = Math.round(amount.toFloat() * 100)
                item.payments[0] = mainPaymentItem
                importedTransactionItem.amount = mainPaymentItem.amount
            }
        }
        if (uri.queryParameterNames.contains("currency")) {
            val currency = uri.getQueryParameter("currency")
            if (currency != null) {
                // Taken as given; refreshExtraPaymentView can later replace a code unknown to
                // java.util.Currency with CHF.
                item.currency = currency
                importedTransactionItem.currency = item.currency
            }
        }
        if (uri.queryParameterNames.contains("uid")) {
            val uid = uri.getQueryParameter("uid")
            if (uid != null) {
                importedTransactionItem.uid = uid
            }
        }
        if (uri.queryParameterNames.contains("iban")) {
            val iban = uri.getQueryParameter("iban")
            if (iban != null) {
                importedTransactionItem.iban = iban
            }
        }
        if (uri.queryParameterNames.contains("cardNoLastDigits")) {
            val cardNoLastDigits = uri.getQueryParameter("cardNoLastDigits")
            if (cardNoLastDigits != null) {
                importedTransactionItem.cardNoLastDigits = cardNoLastDigits
            }
        }
        // The original amount and currency replace amount and currency only when both are present;
        // amount=10.00 with origAmount=9.50 and origCurrency=EUR leaves the payment at 950 in EUR.
        if (uri.queryParameterNames.contains("origAmount") && uri.queryParameterNames.contains("origCurrency")) {
            val origAmount = uri.getQueryParameter("origAmount")
            if (origAmount != null) {
                mainPaymentItem.amount = Math.round(origAmount.toFloat() * 100)
                item.payments[0] = mainPaymentItem
                importedTransactionItem.origAmount = mainPaymentItem.amount
            }
            val origCurrency = uri.getQueryParameter("origCurrency")
            if (origCurrency != null) {
                item.currency = origCurrency
                importedTransactionItem.origCurrency = item.currency
            }
            if (uri.queryParameterNames.contains("origFxRate")) {
                val origFxRate = uri.getQueryParameter("origFxRate")
                if (origFxRate != null) {
                    importedTransactionItem.origFxRate = origFxRate.toDouble()
                }
            }
            // The same card digits as above, read again inside this branch.
            if (uri.queryParameterNames.contains("cardNoLastDigits")) {
                val cardNoLastDigits = uri.getQueryParameter("cardNoLastDigits")
                if (cardNoLastDigits != null) {
                    importedTransactionItem.cardNoLastDigits = cardNoLastDigits
                }
            }
        }
        // Attached last, so the imported transaction holds every value read above.
        mainPaymentItem.importedTransaction = importedTransactionItem
    }


    /**
     * Redraws every section from item in a fixed order. Several steps also write to item: the
     * currency fallback, payment preselection, constant project or work package values, dropping
     * the destination for non-routes, the contact reset and automatic tag selection, which calls
     * refreshViews again from inside. fullRefresh only adds the map setup, which creates the
     * MapView.
     */
    internal fun refreshViews(fullRefresh: Boolean = false) {
        refreshCategoryView()
        refreshExtraPaymentView()
        refreshToolbarView()
        refreshCommentsView()
        if (fullRefresh) {
            refreshLocationMapView()
        }
        refreshLocationAddressView()
        refreshCreditorContainer()
        refreshDateTimeView()
        refreshPaymentMethodView()
        refreshTransactionView()
        refreshReimbursableView()
        refreshBillableView()
        refreshEnumeratorViews()
        refreshAccountView()
        refreshCustomerView()
        refreshTaxRatesView()
        refreshTaxFreeRatesView()
        refreshCustomFieldsView()
        refreshButtonsView()
        refreshDocTypeView()
        handleDocTypeSelectorVisibility()
        setupDocTypeDropDown()
        handleYapealContainerVisibility()

        // Cleared here so the unknown-card dialog appears at most on the refresh that follows a
        // receipt reload.
        isScanResult = false
        // Hides the soft keyboard after each redraw.
        AbaUtils.hideKeyboard(this)
        handleTimeTextViewVisibility()
    }

    private fun refreshDocTypeView(){

        if (item.subType == ExpenseItem.SubType.Invoice){
            changeDropDownUIForInvoiceSelection()

        }else{
            changeDropDownUIForReceiptSelection()
        }
    }

    /**
     * The subtitle prefers the merchant code's description, falls back to the expense type's label
     * and hides when neither exists.
     */
    private fun refreshCategoryView() {
        ExpensesHelper.setCategories(this, item, binding.head.txtCategory)
        val txtSubCategory = binding.head.txtSubCategory
        val merchantCode = MerchantItem.Code.fromId(mainPaymentItem.merchantCodeId)
        val enumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)

        when {
            merchantCode != null -> {
                txtSubCategory.visibility = View.VISIBLE
                txtSubCategory.setText(merchantCode.editedDesc)
            }
            enumerator?.label?.isNotEmpty() == true -> {
                txtSubCategory.visibility = View.VISIBLE
                txtSubCategory.text = enumerator.label
            }
            else -> {
                txtSubCategory.visibility = View.GONE
            }
        }
    }

    /**
     * Fixes the currency, then shows the second payment. Without an expense type, or with a
     * currency unit, an item currency unknown to java.util.Currency becomes CHF; any other unit
     * replaces the currency with the unit's name, and a missing unit gives CHF. So XYZ becomes CHF
     * while EUR stays.
     */
    private fun refreshExtraPaymentView() {
        val category = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val currency = category?.let { itemManager.getUnit(it) }
        if (category == null || currency?.type == ch.abacus.android.data.Unit.Type.CURRENCY) {
            // Fall back to CHF when the stored currency code is unknown
            val currencies = Currency.getAvailableCurrencies()
            if (currencies.find { it.currencyCode == item.currency } == null) {
                item.currency = "CHF"
            }
        } else {
            item.currency = currency?.name ?: "CHF"
        }

        // The second payment, when present, is shown with its category icon; an amount not
        // included in the total gets a plus sign in front.
        if (item.payments.size > 1) {
            val extraPayment = item.payments[1]
            var currencyAmount: String = CurrencyUtils.currencyAmountToView(extraPayment.amount) + " " + item.currency
            if (!extraPayment.isIncludedInTotal) {
                currencyAmount = "+$currencyAmount"
            }
            binding.head.extraMerchantGroupImage.apply {
                visibility = View.VISIBLE
                setImageDrawable(ContextCompat.getDrawable(
                        this@ExpensesDetailsActivity, MerchantItem.Category.fromId(extraPayment.merchantGroupId).icon))
            }
            binding.head.extraPaymentLabel.apply {
                visibility = View.VISIBLE
                text = currencyAmount
            }
        } else {
            binding.head.extraMerchantGroupImage.visibility = View.GONE
            binding.head.extraPaymentLabel.visibility = View.GONE
        }
    }

    private fun refreshToolbarView() {
        // The collapsing toolbar title shows the item's main amount text.
        binding.head.toolbarLayout.title = item.mainAmountText
    }

    /**
     * The comment is mandatory when its constraint has a minimum length above 0, which adds an
     * asterisk to the placeholder. A present comment is cut to its first 150 characters.
     */
    private fun refreshCommentsView() {
        val enumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val propertyConstraints = propertyConstraintManager.getPropertyConstraints(enumerator)
        val commentConstraint = propertyConstraints[PropertyConstraintManager.Property.COMMENT]
        val commentIsMandatory = (commentConstraint?.minLength?.toInt() ?: 0) > 0

        binding.head.txtAddComment.visibility = View.VISIBLE
        val comment = item.getComment(ExpenseItem.COMMENT_NORMAL)
        if (comment.isNotEmpty()) {
            val displayedComment = comment.substring(0, comment.length.coerceAtMost(150))
            binding.head.txtAddComment.text = displayedComment
        } else {
            binding.head.txtAddComment.setText(R.string.expenses_comments)
            if (commentIsMandatory) {
                binding.head.txtAddComment.append("*")
            }
        }
    }

    /**
     * Three states: no creditor coordinates hide the map, coordinates without a snapshot show a
     * live MapView with a marker, and a snapshot is shown as a still image instead.
     */
    internal fun refreshLocationMapView() {
        val mapView = binding.body.mapMain
        val mapFrame = binding.body.mapFrame
        val mapImage = binding.body.mapImage
        val latLng = item.creditor?.coords?.latLng
        if (latLng == null) {
            mapFrame.visibility = View.GONE
            mapView.visibility = View.GONE
            mapImage.visibility = View.GONE
        } else if (item.creditor?.coords?.snapshot == null){
            mapFrame.visibility = View.VISIBLE
            mapView.visibility = View.VISIBLE
            mapImage.visibility = View.GONE

            // The MapView lifecycle is driven by hand: created here with the saved bundle and
            // resumed below, while onPause, onResume and onDestroy forward only while it is
            // visible. refreshViews calls this method only on a full refresh.
            mapView.onCreate(savedInstanceState)
            mapView.getMapAsync { googleMap ->
                MapsInitializer.initialize(this)
                googleMap.addMarker(MarkerOptions().position(latLng))
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }
            mapView.onResume()

        } else {
            mapFrame.visibility = View.VISIBLE
            mapImage.visibility = View.VISIBLE
            mapView.visibility = View.GONE
            mapImage.setImageBitmap(item.creditor?.coords?.snapshot)
        }
    }


    /**
     * Fills the creditor name and address lines, hiding empty ones, and for routes also the
     * destination. Postcode 8000 and town Zurich give 8000 Zurich; a missing postcode gives just
     * the town.
     */
    fun refreshLocationAddressView() {
        var creditorName: String? = null
        if (item.creditor != null) {
            val creditorStreet = if (TextUtils.isEmpty(item.creditor.address)) {
                ""
            } else {
                item.creditor.address
            }
            val creditorStreetNumber = if (TextUtils.isEmpty(item.creditor.number)) {
                ""
            } else {
                item.creditor.number
            }
            creditorName = item.creditor.name
            showTextView(creditorName, binding.body.txtCreditorName)
            // Street and number joined by a space; missing parts become empty strings.
            showTextView("$creditorStreet $creditorStreetNumber", binding.body.txtCreditorAddress1)

            // postcode and town
            val creditorPostcode =
                if (TextUtils.isEmpty(item.creditor.postcode)) "" else item.creditor.postcode
            val creditorCity =
                if (TextUtils.isEmpty(item.creditor.town)) "" else item.creditor.town!!
            val creditorAddress: String = if (!creditorPostcode.isNullOrEmpty()) {
                "$creditorPostcode $creditorCity"
            } else {
                creditorCity
            }
            showTextView(creditorAddress, binding.body.txtCreditorAddress2)

            // country
            val creditorCountry = item.creditor.country
            showTextView(creditorCountry, binding.body.txtCreditorCountry)

            binding.body.txtCreditorChange.setText(R.string.app_change)
        } else {
            showTextView("", binding.body.txtCreditorName)
            showTextView("", binding.body.txtCreditorAddress1)
            showTextView("", binding.body.txtCreditorAddress2)
            showTextView("", binding.body.txtCreditorCountry)
            binding.body.txtCreditorChange.setText(R.string.app_add)
        }


        // Writes to the item: any category other than route drops the destination address.
        if (mainPaymentItem.merchantGroupId != MerchantItem.Category.ROUTE.id) {
            // not a route
            item.destinationAddress = null
        }
        if (item.destinationAddress != null) {
            binding.body.routeEndContainer.visibility = LinearLayout.VISIBLE

            // Joins street and house number and trims spaces and control characters at both ends,
            // so missing parts leave no stray blank.
            val endAddressLine1 = "${item.destinationAddress?.thoroughfare ?: ""} ${
                item.destinationAddress?.subThoroughfare
                    ?: ""
            }".trim { it <= ' ' }
            showTextView(
                endAddressLine1,
                binding.body.txtCreditorAddressEndAddress
            )

            val postCode = if (item.destinationAddress?.postalCode.isNullOrEmpty()) {
                ""
            } else {
                item.destinationAddress?.postalCode
            }
            val city = if (item.destinationAddress?.locality.isNullOrEmpty())
                ""
            else
                item.destinationAddress?.locality
            // The same trimming for postcode and locality.
            val endAddressLine2 = (postCode + " " + city).trim { it <= ' ' }
            showTextView(endAddressLine2, binding.body.txtCreditorAddressEndLocation)
            binding.body.txtCreditorAddressEndCountry.text = item.destinationAddress?.countryCode
            // for routes the creditor name field shows the start location label
            val startLocationLabel = getString(R.string.route_txt_start_location)
            showTextView(startLocationLabel, binding.body.txtCreditorName)
        } else {
            binding.body.routeEndContainer.visibility = LinearLayout.GONE
        }
    }

    /**
     * The location section is hidden for allowances and for read-only items without a creditor.
     */
    private fun refreshCreditorContainer() {
        if (mainPaymentItem.merchantGroupId == MerchantItem.Category.ALLOWANCE.id || (item.creditor == null && item.statusEnum == Item.Status.REMOTE_PROCESSED)) {
            binding.body.locationLayout.visibility = LinearLayout.GONE
        } else {
            binding.body.locationLayout.visibility = LinearLayout.VISIBLE
        }
    }

    /**
     * A missing timestamp, or one at or before the epoch, shows ??? in both fields.
     */
    private fun refreshDateTimeView() {
        binding.body.txtTimestampDate.text = if (item.timestamp != null && item.timestamp!!.time > 0) {
            item.getFormattedTimestamp(BaseItem.DATEFORMAT_EEEddMMMyyyy)
        } else {
            "???"
        }
        binding.body.txtTimestampTime.text = if (item.timestamp != null && item.timestamp!!.time > 0) {
            item.getFormattedTimestamp(BaseItem.DATEFORMAT_HHmm)
        } else {
            "???"
        }
    }

    /**
     * Shows the provider label followed by the masked number: everything but the last four
     * characters is replaced by a space and an asterisk, so 1234567812345678 becomes " *5678". It
     * assumes at least four characters, and its parameter item shadows the activity's item.
     */
    private fun formatYapealCard(item: PaymentMethodItem, txtTextView: TextView) {
        // mask all but the last four digits of the card number
        val cardNumber = if (item.cardNumber.isNullOrEmpty()) {
            ""
        } else {
            item.cardNumber.replaceRange(0, item.cardNumber.length - 4, " *")
        }
        handleFilledTextView(txtTextView, getString(R.string.payment_method_yapeal) + cardNumber)
    }


    /**
     * Shows the payment method and adjusts it. Inside this method item is the main payment and
     * this.item the expense. Cards found by their last digits take the stored method and full
     * number, an unknown scanned card opens the change dialog once, and new items without remote
     * cards are set to cash.
     */
    private fun refreshPaymentMethodView() {
        val item = mainPaymentItem

        val paymentMethod = item.paymentMethod
        if (paymentMethod.method != PaymentMethodItem.PaymentMethod.Unknown) {
            // Regular payments show the method label and the formatted card number.
            if (item.importedTransaction == null) {
                handleFilledTextView(
                    binding.body.txtPaymentMethod, getString(paymentMethod.labelStringId)
                            + StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                )
            } else {
                val cardEnumeratorsToCardNumber =
                    dbHelper.getCardEnumeratorsToCardNumber(
                        currentAccount?.id,
                        paymentMethod.cardNumber
                    )
                // For imported transactions the first stored card with this number decides: the
                // provider compared here gets the masked format, any other the regular label.
                if (cardEnumeratorsToCardNumber.firstOrNull()?.cardProvider == "Yapeal") {
                    formatYapealCard(paymentMethod, binding.body.txtPaymentMethod)
                } else {
                    handleFilledTextView(
                        binding.body.txtPaymentMethod, getString(paymentMethod.labelStringId)
                                + StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                    )
                }
            }
        } else {
            handleEmptyTextView(
                binding.body.txtPaymentMethod,
                getString(R.string.payment_missing)
            )
        }


        // Show different change button labels
        when (paymentMethod.method) {
            // Cash, invoice and unknown methods have no card, so the transactions row is hidden;
            // only the unknown method offers add.
            PaymentMethodItem.PaymentMethod.Cash -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.GONE
            }
            PaymentMethodItem.PaymentMethod.Invoice -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.GONE
            }
            PaymentMethodItem.PaymentMethod.Unknown -> {
                binding.body.txtPaymentChange.setText(R.string.app_add)
                binding.body.transactionsView.visibility = View.GONE
            }
            else -> {
                binding.body.txtPaymentChange.setText(R.string.app_change)
                binding.body.transactionsView.visibility = View.VISIBLE

                // Imported transactions look only among the provider's cards and hide the
                // transaction row; other payments search all cards by the last four digits.
                val cardEnumeratorsToLastFourDigitsOfCardNumber =
                    if (item.importedTransaction != null) {
                        binding.body.transactionsView.visibility = View.GONE
                        // Yapeal
                        dbHelper.getYapealCardEnumeratorsToLastFourDigitsOfCardNumber(
                            this.item.account.id,
                            paymentMethod.cardNumber
                        )
                    } else {
                        dbHelper.getCardEnumeratorsToLastFourDigitsOfCardNumber(
                            this.item.account.id,
                            paymentMethod.cardNumber
                        )
                    }
                // A scanned card number matching no stored card opens the change dialog with all
                // cards and that number as shown value, and isScanResult is cleared so it opens
                // once. Routes skip this.
                if (item.merchantGroupId != MerchantItem.Category.ROUTE.id &&
                    isScanResult &&
                    paymentMethod.cardNumber.isNotEmpty() &&
                    cardEnumeratorsToLastFourDigitsOfCardNumber.isEmpty()
                ) {
                    // Show dialog
                    showPaymentChangeDialog(
                        dbHelper.getAllCardEnumerators(currentAccount?.id),
                        StringUtils.formatStringToPaymentFormat(paymentMethod.cardNumber)
                    )
                    isScanResult = false
                } else {
                    // try to set payment info
                    if (cardEnumeratorsToLastFourDigitsOfCardNumber.isNotEmpty()) {
                        if (cardEnumeratorsToLastFourDigitsOfCardNumber[0].cardCategory == "debit") {
                            paymentMethod.method = PaymentMethodItem.PaymentMethod.DebitCard
                        } else {
                            paymentMethod.method = PaymentMethodItem.PaymentMethod.CreditCard
                        }
                        paymentMethod.cardNumber =
                            cardEnumeratorsToLastFourDigitsOfCardNumber[0].cardNumber
                    }
                }
            }
        }

        // Show payment info for registered cards without remote id and for unregistered credit cards
        binding.body.txtPaymentInfoYapeal.visibility = View.GONE
        val cardEnumeratorsToCardNumber =
            dbHelper.getCardEnumeratorsToCardNumber(this.item.account.id, paymentMethod.cardNumber)
        // The info line stays hidden for registered cards with a remote id and for unregistered
        // numbers that are not credit cards.
        if (cardEnumeratorsToCardNumber.isNotEmpty() && !cardEnumeratorsToCardNumber[0].remoteId.isNullOrEmpty() ||
            cardEnumeratorsToCardNumber.isEmpty() && paymentMethod.method != PaymentMethodItem.PaymentMethod.CreditCard
        ) {
            binding.body.txtPaymentInfo.visibility = View.GONE
        } else {
            // On ABACUS accounts without an imported transaction, unregistered numbers or provider
            // cards show the provider hint and the masked number; other registered cards without a
            // remote id get the warning that they are sent as cash.
            if (currentAccount?.typeEnum == AbaCliKAccount.Type.ABACUS && item.importedTransaction == null) {
                if (cardEnumeratorsToCardNumber.isEmpty() || !cardEnumeratorsToCardNumber.first().cardProvider.isNullOrEmpty() && cardEnumeratorsToCardNumber.first().cardProvider == "Yapeal") {
                    binding.body.txtPaymentInfoYapeal.visibility = View.VISIBLE
                    formatYapealCard(paymentMethod, binding.body.txtPaymentMethod)
                } else {
                    binding.body.txtPaymentInfo.text = String.format(
                        getString(R.string.brackets, getString(R.string.expenses_warning_sent_as_cash))
                    )
                    binding.body.txtPaymentInfo.visibility = View.VISIBLE
                }
            } else {
                binding.body.txtPaymentInfo.visibility = View.GONE
            }
        }

        // Payment
        if (item.merchantGroupId != MerchantItem.Category.ROUTE.id &&
            item.merchantGroupId != MerchantItem.Category.ALLOWANCE.id
        ) {
            binding.body.paymentContainer.visibility = View.VISIBLE
        } else {
            binding.body.paymentContainer.visibility = View.GONE
        }

        // Preselect payment method
        if (this.item.id <= 0 && paymentMethod.method == PaymentMethodItem.PaymentMethod.Unknown) {
            val allCardEnum = dbHelper.getRemoteCardEnumerators(this.item.account.id)

            // No remote card enumerators -> set to "Cash"
            if (allCardEnum.isNullOrEmpty()) {
                dbHelper.getCashEnumerator()?.let { paymentChanged(it) }
            }
        }
    }

    /**
     * Reimbursable only appears for ABANINJA receipts paid in cash or with a card stored as
     * private.
     */
    private fun refreshReimbursableView() {
        val reimbursableContainer: RelativeLayout = binding.body.reimbursableContainer

        reimbursableContainer.visibility = when {
            currentAccount?.typeEnum != AbaCliKAccount.Type.ABANINJA -> {
                View.GONE
            }
            item.subType != ExpenseItem.SubType.Receipt -> {
                View.GONE
            }
            else -> {
                val paymentMethod = mainPaymentItem.paymentMethod
                val enumeratorByCardNumber =
                    dbHelper.getCardEnumeratorsToCardNumber(
                        currentAccount?.id,
                        paymentMethod.cardNumber
                    ).firstOrNull()

                if (paymentMethod.method == PaymentMethodItem.PaymentMethod.Cash ||
                    enumeratorByCardNumber != null && enumeratorByCardNumber.cardPrivate
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * Billable only appears for ABANINJA receipts.
     */
    private fun refreshBillableView() {
        binding.body.billableContainer.visibility =
            if (currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA &&
                item.subType == ExpenseItem.SubType.Receipt
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Clears everything tied to the previous account: expense type, project, work package, folder
     * and custom fields.
     */
    private fun clearEnumerators() {
        mainPaymentItem.expenseTypeId = 0
        item.projectId = 0
        item.workPackageId = 0
        item.folderId = 0
        item.customProperties.clear()
    }

    /**
     * Shows the linked statement's category and its absolute amount with two decimals, so -12.5
     * appears as 12.50 with the currency; without a statement a placeholder shows and the clear
     * button hides.
     */
    private fun refreshTransactionView() {
        // Transactions
        val buttonClearTransaction: View = binding.body.buttonClearTransaction
        if (item.statement != null) {
            handleFilledTextView(binding.body.txtTransactions, "")
            val decimalFormat = DecimalFormat("0.00")
            val amount = decimalFormat.format(abs(item.statement!!.amountValue.toFloat().toDouble()))
            binding.body.txtTransactions.text = item.statement?.category
            binding.body.txtTransactionsAmount.text = String.format(
                getString(R.string.two_placeholders_formatted, amount, item.statement?.amountCurrency)
            )
            binding.body.txtTransactionsChange.setText(R.string.app_change)
            buttonClearTransaction.visibility = View.VISIBLE
        } else {
            handleEmptyTextView(
                binding.body.txtTransactions, getString(R.string.expense_transactions_missing)
            )
            binding.body.txtTransactionsAmount.text = ""
            buttonClearTransaction.visibility = View.GONE
        }
    }

    /**
     * Applies the expense type's constraints to project and work package, then draws all four
     * enumerator rows. A constant constraint writes its value, looked up by remote id and 0 if
     * unknown, and disables clearing; a row that is not allowed resets its id to 0. The !! assumes
     * the constraint map always holds project and work package entries.
     */
    private fun refreshEnumeratorViews() {
        val expenseTypeEnumerator = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val constraints = propertyConstraintManager.getPropertyConstraints(expenseTypeEnumerator)
        val projectConstraint = constraints[Property.PROJECT]

        // Computed before the project is written; canHaveProject does not read projectId, but
        // canHaveWorkPackage below does, so the constant project must be set first.
        val canHaveProject = canHaveProject(constraints)
        if (projectConstraint!!.constant) {
            item.projectId = projectConstraint.constantValue?.let {
                getEnumeratorId(Type.PROJECT, it)
            } ?: 0L
        }
        var allowCancelOnProject = true
        if (projectConstraint.constant) {
            allowCancelOnProject = false
        }
        // The reset also makes canHaveWorkPackage below false, since it requires a project id
        // above 0.
        if (!canHaveProject) {
            item.projectId = 0
        }
        refreshProjectView(canHaveProject, allowCancelOnProject)

        val workpackageConstraint = constraints[Property.WORK_PACKAGE]
        val canHaveWorkPackage = canHaveWorkPackage(constraints)
        if (workpackageConstraint!!.constant) {
            item.workPackageId = workpackageConstraint.constantValue?.let {
                getEnumeratorId(Type.WORK_PACKAGE, it)
            } ?: 0L
        }
        var allowCancelOnWorkPackage = true
        if (workpackageConstraint.constant) {
            allowCancelOnWorkPackage = false
        }
        if (!canHaveWorkPackage) {
            item.workPackageId = 0
        }
        refreshWorkPackageView(canHaveWorkPackage, allowCancelOnWorkPackage)

        val canHaveFolder = canHaveFolder()
        refreshFolderView(canHaveFolder, true)
        val canHaveTag = canHaveTag()
        refreshTagView(canHaveTag, true)
        // The whole section hides only when none of the four rows applies.
        if (!canHaveProject && !canHaveWorkPackage && !canHaveFolder && !canHaveTag) {
            binding.body.enumeratorContainer.visibility = View.GONE
        } else {
            binding.body.enumeratorContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the project as label plus its remote id in parentheses; the clear button needs
     * clearing allowed and a project set.
     */
    private fun refreshProjectView(canHaveProject: Boolean, allowClear: Boolean) {
        val btnCancelProject = binding.body.buttonClearProject
        val panel = binding.body.txtProjectPanel
        val txtProjectName = binding.body.txtProjectName
        val txtProjectChange = binding.body.txtProjectChange

        val enumerator = dbHelper.getEnumeratorToId(item.projectId)
        val projectName = if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            projectName,
            txtProjectName,
            txtProjectChange,
            R.string.no_projects,
            allowClear
        )
        panel.visibility = if (canHaveProject) View.VISIBLE else View.GONE
        btnCancelProject.visibility =
            if (allowClear && item.projectId > 0) View.VISIBLE else View.GONE
    }

    /**
     * Same layout as the project row, for the work package.
     */
    private fun refreshWorkPackageView(
        canHaveWorkPackage: Boolean,
        allowClear: Boolean
    ) {
        val btnCancelWorkpackage = binding.body.buttonClearWorkpackage
        val panel = binding.body.txtWorkpackagePanel
        val txtWorkpackageName = binding.body.txtWorkpackageName
        val txtWorkpackageChange = binding.body.txtWorkpackageChange

        val enumerator = dbHelper.getEnumeratorToId(item.workPackageId)
        val workpackageName =
            if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            workpackageName,
            txtWorkpackageName,
            txtWorkpackageChange,
            R.string.no_workpackage,
            allowClear
        )
        panel.visibility = if (canHaveWorkPackage) View.VISIBLE else View.GONE
        btnCancelWorkpackage.visibility =
            if (allowClear && item.workPackageId > 0) View.VISIBLE else View.GONE
    }

    /**
     * Same layout for the folder; refreshEnumeratorViews always passes true, so a set folder can
     * be cleared.
     */
    private fun refreshFolderView(canHaveFolder: Boolean, allowClear: Boolean) {
        val btnCancelFolder = binding.body.buttonClearFolder
        val panel = binding.body.txtFolderPanel
        val txtFolderName = binding.body.txtFolderName
        val txtFolderChange = binding.body.txtFolderChange

        val enumerator = dbHelper.getEnumeratorToId(item.folderId)
        val folderName =
            if (enumerator == null) "" else enumerator.label + if (enumerator.remoteId != null) " (${enumerator.remoteId})" else ""
        setValuesToEnumeratorView(
            folderName,
            txtFolderName,
            txtFolderChange,
            R.string.no_folder,
            allowClear
        )
        panel.visibility = if (canHaveFolder) View.VISIBLE else View.GONE
        btnCancelFolder.visibility =
            if (allowClear && item.folderId > 0) View.VISIBLE else View.GONE
    }

    /**
     * The tag is the main payment's expense type. Besides drawing it, this fetches merchant code
     * groups for ABACUS accounts that have none stored and picks a tag when none is set.
     */
    private fun refreshTagView(canHaveTag: Boolean, allowClear: Boolean) {
        val btnCancelTag = binding.body.buttonClearTag
        val panel = binding.body.txtTagPanel
        val txtTagName = binding.body.txtTagName
        val txtTagChange = binding.body.txtTagChange

        val enumerator: Enumerator? =
            dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)
        val tagName = enumerator?.label ?: ""
        setValuesToEnumeratorView(
            tagName,
            txtTagName,
            txtTagChange,
            R.string.no_tag,
            allowClear
        )
        panel.visibility = if (canHaveTag) View.VISIBLE else View.GONE
        btnCancelTag.visibility =
            if (allowClear && mainPaymentItem.expenseTypeId > 0) View.VISIBLE else View.GONE

        // Load the merchant code groups when none are stored for an Abacus account
        val account: AbaCliKAccount? = dbHelper.getAccountToId(item.account.id)
        // Only ABACUS accounts fetch the groups, and only when none are stored for the account.
        if (account != null && account.typeEnum === AbaCliKAccount.Type.ABACUS) {
            val merchantCodeGroups =
                dbHelper.getEnumeratorsToType(account.id, Type.MCG)
            if (merchantCodeGroups == null || merchantCodeGroups.isEmpty()) {
                refreshDataManager.fetchMerchantCodeGroups(this)
            }
        }

        // Without a tag, pick one from the tags allowed for the merchant code group
        if (enumerator == null && canHaveTag && item.statusEnum !== Item.Status.REMOTE_PROCESSED) {
            // The group enumerator is found by the merchant group id used as remote id.
            val merchantCodeGroup = dbHelper.getEnumeratorToRemoteId(
                item.account.id, Type.MCG,
                mainPaymentItem.merchantGroupId.toString()
            )
            if (merchantCodeGroup != null) {
                val enumerators =
                    AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
                enumerators.account =
                    dbHelper.getAccountToId(item.account.id)
                enumerators.restrictingEnumerators =
                    arrayListOf(merchantCodeGroup)
                enumerators.restrictEnumeratorsWhenNoCombinationConstraintsAvailable =
                    true
                enumerators.layout = AbaEnumeratorDialog.Layout.TAGS
                val filteredEnumerators = enumerators.getResults()
                // Exactly one allowed tag is set directly and the views are redrawn, running this
                // method again; with the tag set, the nested pass skips this block.
                if (filteredEnumerators.size == 1) {
                    mainPaymentItem.expenseTypeId = filteredEnumerators.first().id
                    refreshViews()
                } else if (filteredEnumerators.size > 1) {
                    // Several tags open the picker after 500 ms. A picker still waiting is removed
                    // first so repeated refreshes leave just one, and it is skipped if the
                    // activity is finishing or destroyed.
                    pendingTagPicker?.let { tagPickerHandler.removeCallbacks(it) }
                    val picker = Runnable {
                        pendingTagPicker = null
                        if (!isFinishing && !isDestroyed) tagChangeClicked(enumerators)
                    }
                    pendingTagPicker = picker
                    tagPickerHandler.postDelayed(picker, 500)
                }
            }
        }
    }

    /**
     * Shared row drawing: a name shows in the primary colour with change, no name shows the
     * placeholder with add. When clearing is not allowed the change label turns INVISIBLE, keeping
     * its space, and the name is greyed.
     */
    private fun setValuesToEnumeratorView(
        name: String,
        enumeratorName: TextView,
        enumeratorChange: TextView,
        noItemValue: Int,
        allowClear: Boolean
    ) {

        if (name.isNotEmpty()) {
            enumeratorName.text = name
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_primary))
            enumeratorChange.setText(R.string.app_change)
        } else {
            enumeratorName.setText(noItemValue)
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_secondary))
            enumeratorChange.setText(R.string.app_add)
        }
        enumeratorChange.visibility = if (allowClear) View.VISIBLE else View.INVISIBLE
        if (!allowClear)
            enumeratorName.setTextColor(ContextCompat.getColor(this, R.color.content_text_secondary))
    }

    /**
     * Finds the local id of an enumerator by its remote id in the item's account; 0 when it is not
     * stored.
     */
    private fun getEnumeratorId(type: Type, name: String): Long {
        val account = item.account
        val enumerator = dbHelper.getEnumeratorToRemoteId(account.id, type, name)
        return enumerator?.id ?: 0L
    }

    /**
     * Projects need a constraint other than NONE, an account that is not ABANINJA and settings
     * that do not report isProjIsTimeControl as true; missing settings allow them.
     */
    private fun canHaveProject(constraints: HashMap<Property, PropertyConstraint?>): Boolean {
        val constraint = constraints[Property.PROJECT]
        return constraint!!.constraint != Constraint.NONE && item.account.type !== Account.Type.ABANINJA && (abacusSettings == null || abacusSettings?.isProjIsTimeControl() != true)
    }

    /**
     * Work packages also need a project to be allowed and chosen, so projectId 0 hides them.
     */
    private fun canHaveWorkPackage(map: HashMap<PropertyConstraintManager.Property, PropertyConstraint?>) = map[PropertyConstraintManager.Property.WORK_PACKAGE]!!.constraint != PropertyConstraint.Constraint.NONE && canHaveProject(map) && item.projectId > 0
    /**
     * Folders exist only for PERSONAL accounts.
     */
    private fun canHaveFolder() = item.account.type == Account.Type.PERSONAL
    /**
     * Tags need an ABACUS account, a category for which ExpensesHelper requires tags, and at least
     * one tag for the group.
     */
    private fun canHaveTag() = item.account.type == Account.Type.ABACUS &&
            ExpensesHelper.isTagRequired(MerchantItem.Category.fromId(mainPaymentItem.merchantGroupId)) && tags.isNotEmpty()

    /**
     * Queries the tags allowed for the main payment's merchant group on each access; empty when
     * the group enumerator is not stored.
     */
    private val tags: List<Enumerator?>
        get() {
            return dbHelper.getEnumeratorToRemoteId(
                item.account.id,
                Enumerator.Type.MCG,
                Integer.valueOf(mainPaymentItem.merchantGroupId).toString()
            )?.let {
                val enumerators = AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
                enumerators.account = dbHelper.getAccountToId(item.account.id)
                enumerators.restrictingEnumerators = arrayListOf(it)
                enumerators.restrictEnumeratorsWhenNoCombinationConstraintsAvailable = true
                enumerators.layout = AbaEnumeratorDialog.Layout.TAGS
                enumerators.getResults()
            } ?: ArrayList()
        }

    /**
     * The account name, or the personal label when no account is set.
     */
    private fun refreshAccountView() {
        if (item.account != null) {
            binding.body.txtCompanyName.text = item.account.name
        } else {
            binding.body.txtCompanyName.setText(R.string.acc_personal)
        }
        binding.body.txtCompanyChange.setText(R.string.app_change)
    }

    /**
     * The customer row exists only for ABANINJA, and other accounts reset the contact to 0. A
     * contactId of -1 shows add. Any other id shows change with the missing hint, which the
     * matching contact's label replaces, and the return then leaves the method; so an id of 0
     * shows change with the hint.
     */
    private fun refreshCustomerView() {
        val showTextPanel = currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA
        val addressPanel = binding.body.txtAddressPanel
        val addressTextView = binding.body.txtAddressesName
        val changeBtn = binding.body.txtAddressesChange

        if (showTextPanel) {
            addressPanel.visibility = View.VISIBLE
            if (item.contactId != -1L) {
                val contacts = dbHelper.getContacts(currentAccount?.id)
                handleEmptyTextView(addressTextView, getString(R.string.customer_missing))
                changeBtn.setText(R.string.app_change)
                contacts?.forEach { contact ->
                    if (contact.id == item.contactId) {
                        handleFilledTextView(addressTextView, contact.label)
                        return
                    }
                }
            } else {
                changeBtn.setText(R.string.app_add)
            }
        } else {
            this.item.contactId = 0
            addressPanel.visibility = View.GONE
        }
    }

    private fun refreshCustomFieldsView() {
        // Field definitions depend on both the expense type and the project, so both enumerators
        // are passed, nulls included.
        val enumerators = dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId) to dbHelper.getEnumeratorToId(item.projectId)
        val allEnumerators = Lists.newArrayList<Enumerator?>(enumerators.toList())
        val properties = item.account?.let { expensesManager.loadUserFieldsPropertyDefinitions(it.id, Item.Type.EXPENSE, allEnumerators) }
        customFieldsManager.populateView(properties, item.customProperties)
        // The container hides when the item has no custom properties, even if definitions exist.
        binding.body.customFieldsContainer.visibility = if (item.customProperties.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Upload is offered only for accounts whose type the manager reports as syncable.
     */
    private fun refreshButtonsView() {
        if (accountManager.hasSyncableType(currentAccount))
            binding.body.btnUpload.visibility = View.VISIBLE
        else binding.body.btnUpload.visibility = View.GONE
    }

    /**
     * Keeps a 0 % tip tax entry in step with the last TIPS payment, but only when the country has
     * a rate at or below 0. A tip payment of 300 adds TaxItem(0.0, 300, true) or updates the
     * existing tip entry to 300; without a tip payment the entry is removed.
     */
    private fun createTaxForTipIfNecessary() {
        var tipApplyable = false
        taxRatesManager.getRatesForCountry(getCountryCode()).forEach {
            if (it != null && it.rate <= 0) tipApplyable = true
        }
        if (tipApplyable) {
            val tipPayment = item.payments.findLast { it.merchantGroupId == MerchantItem.Category.TIPS.id }
            val tipTax = item.taxes.findLast { it.isTip }
            if (tipPayment != null) {
                if (tipTax == null) item.taxes.add(TaxItem(0.0, tipPayment.amount, true))
                else tipTax.setAmount(tipPayment.amount)
            } else {
                tipTax?.let { item.taxes.remove(it) }
            }
        }
    }

    /**
     * Caps non-tip tax amounts: an entry larger than the main payment amount is recomputed by
     * CurrencyUtils.getTaxFromBrutto from that amount and its rate, so a tax of 1500 on a payment
     * of 1000 is recomputed from 1000.
     */
    private fun adjustTaxes() {
        val paymentAmount = mainPaymentItem.amount
        item.taxes.forEach {
            if (it.amount > paymentAmount && !it.isTip) it.setAmount(CurrencyUtils.getTaxFromBrutto(it.rate, paymentAmount))
        }
    }

    /**
     * Takes the scanned creditor and, when present, its tax code; only a new creditor needs the
     * full refresh that sets up the map again.
     */
    private fun updateCreditorAndTaxCode(result: ExpenseItem) {
        if (result.creditor != null) {
            this.item.creditor = result.creditor
            if (!result.taxCode.isNullOrEmpty()) this.item.taxCode = result.taxCode
            refreshViews(true)
        } else {
            refreshViews(false)
        }
    }

    /**
     * For an invoice scanned without amount, creditor name and street, takes the current item's
     * main amount and creditor; otherwise the scanned values stay.
     */
    private fun fillInvoiceItemWithExpenseItem(invoiceItem: InvoiceItem): InvoiceItem {
        if (invoiceItem.amount == 0 && invoiceItem.creditorAddress.name == null && invoiceItem.creditorAddress.address == null) {
            invoiceItem.amount = item.mainAmount
            invoiceItem.creditorAddress = item.creditor
        }
        return invoiceItem
    }

    /**
     * Forwards pause to the MapView only while it is visible, and dismisses the tracked snackbar.
     */
    override fun onPause() {
        super.onPause()
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onPause()
        snackbar?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onResume()
    }

    override fun onDestroy() {
        // Removes a tag picker still waiting so it cannot run after destroy.
        pendingTagPicker?.let { tagPickerHandler.removeCallbacks(it) }
        pendingTagPicker = null
        if (binding.body.mapMain.visibility == View.VISIBLE) binding.body.mapMain.onDestroy()
        super.onDestroy()
    }

    /**
     * The grant results are not checked: both codes go on as if the permission had been granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            LOCATION_REQUEST -> startRoutingActivity()
            CALL_REQUEST -> {
                AbaLocationLookupDialog
                    .newInstance(R.style.AbaBottomSheetDialog, item.creditor)
                    .display(this@ExpensesDetailsActivity)
            }
        }
    }

    /**
     * Only home is handled, yet true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * Clears the held scanned item so a later initItem does not pick it up by id, and slides this
     * screen down.
     */
    override fun finish() {
        ExpensesHelper.scannedExpenseItem = null
        overridePendingTransition(0, R.anim.slide_down)
        super.finish()
    }

    /**
     * Copies the switch state into the item without redrawing.
     */
    private inner class ReimbursableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            item.isReimbursable = isChecked
        }
    }

    private inner class BillableChangedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            item.isBillable = isChecked
        }
    }


    /**
     * Unsaved changes prompt a dialog: discard leaves, save runs saveClicked and then leaves.
     * Custom field edits are only noticed here, by comparing them with the item's properties, and
     * remotely processed items never prompt.
     */
    override fun onBackPressed() {
        if (customFieldsManager.customPropertiesChanged(item.customProperties)) {
            item.isModified = true
        }
        if (item.isModified && item.statusEnum != Item.Status.REMOTE_PROCESSED) {
            val builder = AlertDialog.Builder(this, 0)
            builder.setMessage(R.string.app_unsaved_changes)
            builder.setNegativeButton(R.string.app_discard_exit) { _, _ -> super.onBackPressed() }
            builder.setPositiveButton(R.string.app_save_exit) { _, _ ->
                saveClicked()
                // saveClicked may already have finished the activity through
                // finishActivityWithResult; super.onBackPressed runs either way.
                super.onBackPressed()
            }
            builder.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the document scanner first, whatever its request code.
        docScanner.processDocScanResults(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // payment card scan
        if (requestCode == NewPaymentDialog.SCANNER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The !! throws if a successful scan result lacks the card extra.
                val scanResult: Card = data!!.getParcelableExtra("RESULT_PAYCARDS_CARD")!!
                newPaymentDialog?.setCardInfo(scanResult)
            } else {
                AbaLog.i("ExpensePaymentDialog", "Scan canceled/failed")
                newPaymentDialog?.scanFailed()
            }
        // location / route picked on the map
        } else if (requestCode == GoogleMapsActivity.LBS_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A picked location or route: the place name becomes the comment, a destination
                // sets route and round trip, the currency becomes the kilometre unit and the
                // distance becomes the amount.
                val locationData = GoogleMapsUtils.LocationData(data, this)
                val loc: GeoObject = GoogleMapsUtils.getSelectionResult(dbHelper, locationData)
                val place = createGeoObject(locationData)
                item.setComment(loc.name, ExpenseItem.COMMENT_NORMAL)
                locationData.destinationAddress?.let { destinationAddress ->
                    item.setDestinationAddress(destinationAddress)
                    item.setRoundTrip(locationData.roundTrip)
                }
                item.setCurrency(getString(R.string.unit_km))
                val distance = GoogleMapsUtils.getDistanceResult(locationData)
                if (distance != null) {
                    // toInt drops the fraction, so 12.7 becomes 12.
                    // Invoices keep their own amount, which must match the main payment.
                    if (item.subType == ExpenseItem.SubType.Invoice) {
                        item.invoice.amount = distance.toInt()
                    }

                    mainPaymentItem.setAmount(distance.toInt())
                }
                // Stores the origin as creditor and redraws; for routes no company info is
                // fetched.
                placeSelected(place)
            }
        }
    }

    /**
     * Builds the creditor from the route origin; the address feature name is used as house number
     * and the first address line as name.
     */
    private fun createGeoObject(locationData: GoogleMapsUtils.LocationData): EntityItem {
        val place = EntityItem()
        place.coords = GeoItem(locationData.latOrigin, locationData.lonOrigin)
        place.address = locationData.originAddress?.thoroughfare
        place.number = locationData.originAddress?.featureName
        place.postcode = locationData.originAddress?.postalCode
        place.town = locationData.originAddress?.locality
        place.country = locationData.originAddress?.countryCode
        place.name = locationData.originAddress?.getAddressLine(0)
        return place
    }


    /**
     * Read-only mode: visible edit controls become INVISIBLE so the layout keeps its shape, the
     * timestamp change text and margin are cleared, click listeners are removed and both switches
     * are disabled. The receipt icon gets its listener back so the receipts can still be opened.
     */
    internal fun hideActions() {
        arrayOf(binding.body.txtCreditorChange,
                binding.body.txtPaymentChange,
                binding.body.txtTransactionsChange,
                binding.body.txtTaxChange,
                binding.body.txtTaxfreeChange,
                binding.body.txtProjectChange,
                binding.body.txtWorkpackageChange,
                binding.body.txtCompanyChange,
                binding.body.txtFolderChange,
                binding.body.txtTagChange,
                binding.body.txtAddressesChange,
                binding.body.btnSave,
                binding.body.btnUpload)
                .filter { it.isVisible }
                .forEach { it.visibility = View.INVISIBLE }

        // Only touched while visible; the text is emptied and its left margin set to 0.
        if (binding.body.txtTimestampChange.isVisible) {
            binding.body.txtTimestampChange.text = ""
            val layoutParams = binding.body.txtTimestampChange.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = 0
        }

        // onCreate runs hideActions instead of setListeners, so most of these views have no
        // listener yet.
        arrayOf(binding.head.toolbar,
                binding.head.paymentLabel,
                binding.head.imgReceipt,
                binding.head.txtAddComment,
                binding.head.txtCategory,
                binding.body.txtTimestampDate,
                binding.body.txtTimestampTime,
                binding.body.buttonClearTransaction,
                binding.body.buttonClearProject,
                binding.body.buttonClearWorkpackage,
                binding.body.buttonClearFolder,
                binding.body.buttonClearTag).forEach {
            it.setOnClickListener(null)
        }

        arrayOf(
                binding.body.switchReimbursable,
                binding.body.switchBillable
        ).forEach { it.isEnabled = false }

        with(binding.receipts) {
            // Reattached after the loop above removed it, so the receipts stay viewable.
            binding.head.imgReceipt.setOnClickListener(this@ExpensesDetailsActivity)
            binding.head.txtAddComment.setTextColor(ContextCompat.getColor(this@ExpensesDetailsActivity, R.color.steel))
            scanTypeDropdown.selectScanTypeContainer.visibility = View.GONE
        }
    }

    /**
     * The activity is the click listener of every listed view and dispatches by id in onClick; a
     * view added here also needs a branch there.
     */
    private fun setListeners() {
        arrayOf<View>(
                binding.head.toolbar,
                binding.head.paymentLabel,
                binding.head.imgReceipt,
                binding.head.txtAddComment,
                binding.head.txtCategory,
                binding.body.txtCreditorChange,
                binding.body.txtTimestampDate,
                binding.body.txtTimestampTime,
                binding.body.txtTimestampChange,
                binding.body.txtPaymentChange,
                binding.body.txtTransactionsChange,
                binding.body.txtTaxChange,
                binding.body.txtTaxfreeChange,
                binding.body.txtProjectChange,
                binding.body.txtWorkpackageChange,
                binding.body.txtFolderChange,
                binding.body.txtTagChange,
                binding.body.txtCompanyChange,
                binding.body.txtAddressesChange,
                binding.body.txtYapeal,
                binding.body.buttonClearTransaction,
                binding.body.buttonClearProject,
                binding.body.buttonClearWorkpackage,
                binding.body.buttonClearFolder,
                binding.body.buttonClearTag,
                binding.body.btnSave,
                binding.body.btnUpload).forEach { it.setOnClickListener(this) }
        binding.body.switchReimbursable.setOnCheckedChangeListener(ReimbursableChangedListener())
        binding.body.switchBillable.setOnCheckedChangeListener(BillableChangedListener())
        // Scan results for receipts added in this screen arrive through OnScanListener.
        docScanner.setOnScanListener(OnScanListener())
    }

    /**
     * Routes each view id to its handler; the timestamp change button and the date text both open
     * the date picker.
     */
    override fun onClick(v: View) {
        when (v.id) {
            binding.head.toolbar.id -> {
                onToolbarClicked()
            }
            binding.head.txtCategory.id -> {
                onCategoryClicked()
            }
            binding.head.paymentLabel.id -> {
                showPaymentDialog()
            }
            binding.head.imgReceipt.id -> {
                toggleReceipt(!receiptsExpanded)
            }
            binding.head.txtAddComment.id -> {
                showCommentDialog()
            }
            binding.body.txtTimestampChange.id -> {
                setTime(AbaChronPicker.PickerType.Date)
            }
            binding.body.txtTimestampDate.id -> {
                setTime(AbaChronPicker.PickerType.Date)
            }
            binding.body.txtTimestampTime.id -> {
                setTime(AbaChronPicker.PickerType.Time)
            }
            binding.body.txtCreditorChange.id -> {
                showLocationDialog()
            }
            binding.body.txtPaymentChange.id -> {
                onPaymentChangeClicked()
            }
            binding.body.txtTransactionsChange.id -> {
                showTransactionsDialog()
            }
            binding.body.txtTaxChange.id -> {
                onTaxChangeClicked()
            }
            binding.body.txtTaxfreeChange.id -> {
                onTaxFreeChangeClicked()
            }
            binding.body.txtProjectChange.id -> {
                onProjectChangeClicked()
            }
            binding.body.txtWorkpackageChange.id -> {
                onWorkPackageChangeClicked()
            }
            binding.body.txtCompanyChange.id -> {
                showAccountDialog()
            }
            binding.body.txtAddressesChange.id -> {
                showAddressDialog()
            }
            binding.body.txtFolderChange.id -> {
                onFolderChangeClicked()
            }
            binding.body.txtTagChange.id -> {
                onTagChangeClicked()
            }
            binding.body.txtYapeal.id -> {
                openYapealApp()
            }
            binding.body.buttonClearTransaction.id -> {
                deselectTransaction()
            }
            binding.body.buttonClearProject.id -> {
                clearProject()
            }
            binding.body.buttonClearWorkpackage.id -> {
                clearWorkPackage()
            }
            binding.body.buttonClearFolder.id -> {
                clearFolder()
            }
            binding.body.buttonClearTag.id -> {
                clearTag()
            }
            binding.body.btnSave.id -> {
                saveClicked()
            }
            binding.body.btnUpload.id -> {
                uploadClicked()
            }
        }
    }

    /**
     * Opens a payment app for the invoice: QR types pass the stored QR code after the qrbill
     * scheme, ESR types open the esrbill scheme without data. Nothing happens without an invoice,
     * the Invoice subtype and a QR code.
     */
    private fun openYapealApp() {
        val qrTypes = setOf(
                InvoiceItem.InvoiceType.QR_EU,
                InvoiceItem.InvoiceType.QR_CH
        )
        val esrTypes = setOf(
                InvoiceItem.InvoiceType.ESR_EU,
                InvoiceItem.InvoiceType.ESR_CH
        )
        AbaLog.println("${item.invoice?.qrCode}")
        if (item.invoice != null && item.subType == ExpenseItem.SubType.Invoice && item.invoice.qrCode != null) {
            if (qrTypes.contains(item.invoice.invoiceType)) {
                val uri = Uri.parse("qrbill://" + item.invoice.qrCode)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else if (esrTypes.contains(item.invoice.invoiceType)) {
                val uri = Uri.parse("esrbill://")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    /**
     * Unlinks the statement and stores it. Inside apply, itemId and item are the statement's own
     * properties, not the activity's item; the expense's link is cleared afterwards.
     */
    private fun deselectTransaction() {
        item.statement?.apply {
            itemId = null
            item = null
            dbHelper.insertOrUpdateTransaction(this)
        }
        item.statement = null
        refreshTransactionView()
    }

    private fun clearProject() {
        item.projectId = 0L
        refreshEnumeratorViews()
    }

    private fun clearWorkPackage() {
        item.workPackageId = 0L
        refreshEnumeratorViews()
    }

    private fun clearFolder() {
        item.folderId = 0L
        refreshEnumeratorViews()
    }

    /**
     * The tag is the main payment's expense type; with only one allowed tag, refreshTagView sets
     * it again right away.
     */
    private fun clearTag() {
        mainPaymentItem.expenseTypeId = 0L
        refreshEnumeratorViews()
    }

    /**
     * The payment check runs before validation so the saved item already carries the corrected
     * method.
     */
    private fun saveClicked() {
        checkSelectedPayment()
        processValidation(false)
    }

    private fun uploadClicked() {
        checkSelectedPayment()
        processValidation(true)
    }

    /**
     * Falls back to the default cash medium for ABACUS items whose card is stored locally without
     * a remote id, unless the payment came from an imported transaction. Unregistered numbers and
     * cards with a remote id keep their method.
     */
    private fun checkSelectedPayment() {
        val default: Enumerator?

        // check if selected payment already has a remoteId. If not the payment was created locally, reset to Cash
        val existingMedia: List<Enumerator> = dbHelper.getCardEnumeratorsToCardNumber(item.account.id, mainPaymentItem.paymentMethod.cardNumber)
        val isNewPaymentMethod = existingMedia.isEmpty()
        if (isNewPaymentMethod) {
            return
        }
        val remoteId = existingMedia[0].remoteId
        if (!remoteId.isNullOrEmpty()) {
            return
        }

        if (currentAccount?.getTypeEnum() == AbaCliKAccount.Type.ABACUS) {
            // Only reset to Cash if this is not an imported transaction
            val paymentItem = mainPaymentItem
            if (paymentItem.importedTransaction == null) {
                default = dbHelper.getDefaultPaymentMedium(PaymentMedium.Type.CASH)
                default?.let {
                    paymentChanged(it)
                }
            }
        }
    }

    /**
     * The toolbar opens the category dialog while the category text is on screen, and the payment
     * dialog once it has scrolled away.
     */
    private fun onToolbarClicked() {
        when (ViewHelper.isOnScreen(binding.head.txtCategory)) {
            true -> onCategoryClicked()
            else -> showPaymentDialog()
        }
    }

    /**
     * The current category, code and expense type preselect the merchant dialog.
     */
    private fun onCategoryClicked() {
        val paymentItem = mainPaymentItem
        val validCategory = MerchantItem.Category.fromId(paymentItem.merchantGroupId)
        val validCode = MerchantItem.Code.fromId(paymentItem.merchantCodeId)
        val tag = dbHelper.getEnumeratorToId(paymentItem.expenseTypeId)
        showMerchantDialog(validCategory, validCode, tag)
    }

    /**
     * Tax rates come from the creditor's country or the device locale, and the main payment amount
     * is the total.
     */
    private fun onTaxChangeClicked() {
        val countryTaxRates = taxRatesManager.getRatesForCountry(getCountryCode())
        val totalAmount = mainPaymentItem.amount
        showTaxDialog(countryTaxRates, totalAmount)
    }

    private fun onTaxFreeChangeClicked() {
        val countryTaxRates = taxRatesManager.getRatesForCountry(getCountryCode())
        val totalAmount = mainPaymentItem.amount
        showTaxFreeDialog(countryTaxRates, totalAmount)
    }

    /**
     * Does nothing without stored cards or without a payment.
     */
    private fun onPaymentChangeClicked() {
        val existingMedia: List<Enumerator> = dbHelper.getAllCardEnumerators(currentAccount?.id)
        if (existingMedia.isEmpty() || item.payments == null || item.payments.size < 1 ) return

        showPaymentChangeDialog(existingMedia, null)
    }

    private fun onProjectChangeClicked() {
        showProjectsDialog()
    }

    private fun onWorkPackageChangeClicked() {
        showWorkPackagesDialog()
    }

    private fun onFolderChangeClicked() {
        showFoldersDialog()
    }

    private fun onTagChangeClicked() {
        showTagDialog()
    }

    /**
     * Runs the picker at once on the calling thread.
     */
    private fun tagChangeClicked(enumerators: AbaEnumerators) = TagViewRunnable(enumerators, this).run()

    // ----------------------------------------------------------------------
    // --------------------------- UI helpers -------------------------------
    // ----------------------------------------------------------------------

    internal val mainPaymentItem
        get() = item.payments[0]

    /**
     * The creditor's country when set; otherwise the device locale's ISO3 country, converted by
     * CountryCodeConverter.
     */
    private fun getCountryCode(): String? {
        // Prefer the creditor's country, fall back to the device locale
        return if (item.creditor == null || item.creditor.country.isNullOrEmpty())
            Locale.getDefault().isO3Country.let { CountryCodeConverter.iso3ToIso2(it) }
        else item.creditor.country
    }

    /**
     * Empty or null text hides the view.
     */
    private fun showTextView(text: String?, view: TextView) {
        view.text = text
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    /**
     * Placeholder style: grey text.
     */
    private fun handleEmptyTextView(view: TextView, hint: String?) {
        view.setTextColor(ContextCompat.getColor(this, R.color.steel))
        view.text = hint
    }

    /**
     * Filled style: dark text.
     */
    private fun handleFilledTextView(view: TextView, text: String?) {
        view.setTextColor(ContextCompat.getColor(this, R.color.charcoal_grey))
        view.text = text
    }


  /**
   * Sets CREATED or INVALID from the stored validation errors, where any ERROR means INVALID,
   * inserts new items (id 0 or below) or updates stored ones, and clears the modification flag.
   */
  private fun saveOrUpdateItem() {
    val invalidItems = ValidationErrorUtils.getValidationErrors(item).any { it.severity == SchemaViolation.Severity.ERROR }

    if (!invalidItems) {
      item.statusEnum = Item.Status.CREATED
    } else {
      item.statusEnum = Item.Status.INVALID
    }

    if (item.id <= 0) {
      saveItem()
    } else {
      updateItem()
    }

    item.resetModificationFlag()
  }

  private fun showMerchantDialog(
    category: MerchantItem.Category,
    code: MerchantItem.Code?,
    expenseType: Enumerator?
  ) {
    val accountId = item.account.id
    // The selection comes back through merchantSelected.
    ExpenseMerchantDialog(accountId, category, code, expenseType, false).display(this)
  }

  /**
   * Each comment kind is offered unless its constraint is NONE; with no expense type there are no
   * constraints, null differs from NONE, and all three are offered.
   */
  private fun showCommentDialog() {
    val propertyConstraints =
      dbHelper.getEnumeratorToId(mainPaymentItem.expenseTypeId)?.let {
        propertyConstraintManager.getPropertyConstraints(it)
      }

    val commentItem = propertyConstraints?.get(Property.COMMENT)
    val showComment = commentItem?.constraint != Constraint.NONE

    val internalCommentItem = propertyConstraints?.get(Property.INTERNAL_COMMENT)
    val showInternalComment = internalCommentItem?.constraint != Constraint.NONE

    val externalCommentItem = propertyConstraints?.get(Property.EXTERNAL_COMMENT)
    val showExternalComment = externalCommentItem?.constraint != Constraint.NONE

    ExpenseCommentsDialog.newInstance(
      item.comments,
      showComment,
      showInternalComment,
      showExternalComment
    ).display(this)
  }

  /**
   * QR invoices with a country keep their address, so only a warning shows. Routes open the
   * routing activity. Otherwise the lookup opens when hasLocationPermission returns true; the
   * CALL_REQUEST result in onRequestPermissionsResult opens the same lookup.
   */
  private fun showLocationDialog() {
    val allowedQrTypes = setOf(
      InvoiceType.QR_EU,
      InvoiceType.QR_CH
    )

    if (item.invoice != null &&
      item.subType == ExpenseItem.SubType.Invoice &&
      allowedQrTypes.contains(item.invoice!!.invoiceType) &&
      !item.creditor?.country.isNullOrEmpty()
    ) {
      // Dismissed first so the warning replaces any open message.
      snackbar?.dismiss()

      val sbInfo = AbaNotification.showSnackbarExplicitly(
        Notification.Builder(binding.root, R.string.expenses_warning_address_not_editable)
          .setSeverity(Notification.Severity.WARNING)
          .setLength(Notification.NotificationLength.INDEFINITE)
          .setAction(
            Notification.NotificationAction(
              getString(R.string.app_ok),
              R.color.white, null
            )
          )
          .build()
      )

      // The warning hides once the body is scrolled down.
      binding.body.root.setOnScrollChangeListener(LocationScrollListener(sbInfo))
    } else if (mainPaymentItem.merchantGroupId == MerchantItem.Category.ROUTE.id) {
      startRoutingActivity()
    } else if (hasLocationPermission(CALL_REQUEST)) {
      AbaLocationLookupDialog.newInstance(
        R.style.AbaBottomSheetDialog,
        item.creditor
      )
        .display(this)
    }
  }

  /**
   * Without creditor coordinates the map opens for a new selection; with them it opens on the
   * known route, passing the destination, the main amount as distance (or -1 without payments) and
   * the round trip flag. The result returns in onActivityResult under LBS_REQUEST.
   */
  private fun startRoutingActivity() {
    val latitude = item.creditor?.coords?.latitude
    val longitude = item.creditor?.coords?.longitude
    val fromCoords = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null
    val toCoords = item.getDestinationAddress()?.let { LatLng(it.latitude, it.longitude) }

    val intent: Intent = when (fromCoords) {
      null ->
        GoogleMapsActivity.createLbsIntent(
          this,
          ContextCompat.getColor(this, R.color.expenses_accent),
          true,
          false
        )

      else ->
        GoogleMapsActivity.createLbsIntent(
          this,
          fromCoords,
          toCoords,
          if (item.payments.size > 0) item.payments[0].amount.toLong() else -1L,
          null,
          ContextCompat.getColor(this, R.color.expenses_accent),
          true,
          item.isRoundTrip
        )
    }

    intent.putExtra(
      ActivityUtils.EXTRA_TRANSITION_ENTER,
      R.anim.slide_activity_left_in
    )
    intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in)

    startActivityForResult(intent, GoogleMapsActivity.LBS_REQUEST)
    // Slide-up transition for this screen while the map opens.
    overridePendingTransition(R.anim.slide_up, 0)
  }

  private fun showPaymentDialog() {
    ExpensePaymentDialog.newInstance(item).display(this)
  }

  /**
   * The second argument is shown by the dialog; refreshPaymentMethodView passes the formatted
   * scanned card number, the other callers null. The dialog is kept for the payment callbacks.
   */
  private fun showPaymentChangeDialog(
    exchangeableTypes: List<Enumerator>,
    settlementCurrency: String?
  ) {
    paymentChangeDialog =
      PaymentChangeDialog.newInstance(
        exchangeableTypes,
        mainPaymentItem,
        item.account,
        settlementCurrency
      )

    paymentChangeDialog!!.display(this)
  }

  /**
   * The second payment holds the tip. 0 removes it; any other value updates it or adds a new TIPS
   * payment, so setExtraAmount(250) on a single payment adds a second one of 250.
   */
  private fun setExtraAmount(tip: Int) {
    val hasTipItem = item.payments.size > 1
    if (tip == 0) {
      if (hasTipItem) {
        item.payments.removeAt(1)
      }

      return
    }

    val tipItem = item.payments.getOrNull(1) ?: ExpensePaymentItem(
      0,
      null,
      MerchantItem.Category.TIPS.id,
      100005,
      false
    )

    tipItem.amount = tip

    if (!hasTipItem) {
      item.addPayment(tipItem)
    }
  }

  /**
   * Lists the card's transactions; picking one links it, takes its currency and merchant code, and
   * reconciles the amounts.
   */
  private fun showTransactionsDialog() {
    val selectionListener = object : AbaTransactionLookupDialog.OnTransactionSelectedListener {
      override fun onTransactionSelected(transaction: Statement) {
        item.statement = transaction
        item.currency = transaction.amountCurrency

        val merchantCodeId = transaction.merchantCategoryCode
        // A known merchant code also sets its category.
        if (!merchantCodeId.isNullOrBlank()) {
          mainPaymentItem.merchantCodeId = merchantCodeId.toInt()
          MerchantItem.Code.fromId(mainPaymentItem.merchantCodeId)?.let {
            mainPaymentItem.merchantGroupId = MerchantItem.Category.fromId(it.mcgId).id
          }
        }

        // An empty amount takes the transaction amount and drops any tip, so a transaction of
        // -12.50 sets 1250.
        if (mainPaymentItem.amount == 0) {
          mainPaymentItem.amount = Math.round(abs(transaction.amountValue) * 100).toInt()
          setExtraAmount(0)
        } else {
          // Otherwise the difference is the tip: payment 1000 and transaction 12.50 give a tip of
          // 250; payment 1500 gives -250, so the payment becomes 1250 and the zero tip is removed.
          val transactionAmount = Math.round(100 * abs(transaction.amountValue)).toInt()
          val tip = transactionAmount - mainPaymentItem.amount
          if (tip < 0) {
            mainPaymentItem.amount = Math.round(100 * abs(transaction.amountValue)).toInt()
          }

          setExtraAmount(max(tip, 0))
        }

        refreshViews()
      }
    }

    val accountId = currentAccount?.id
    val selectedCardNumber = mainPaymentItem.paymentMethod.cardNumber
    // Transactions for the selected card in the current account.
    val statements = dbHelper.getAllTransactionsForCardNumber(accountId, selectedCardNumber)

    // An item without statement preselects id 0; refreshing is turned off for personal accounts.
    val dialog = AbaTransactionLookupDialog.Builder(
      selectionListener,
      accountId,
      selectedCardNumber,
      statements
    ).setInitialSelection(item.statement?.id ?: 0)
      .setIsRefresh(item.account.type != Account.Type.PERSONAL)
      .build()

    dialog.display(this)
  }


    /**
     * The country rates are passed twice, once as given and once fetched again; the dialog returns
     * through taxDialogClosed.
     */
    private fun showTaxDialog(taxRates: List<TaxRatesManager.TaxRate>, totalAmount: Int) {
        ExpenseTaxDialog.newInstance(
            taxRates, item.taxes,
            taxRatesManager.getRatesForCountry(getCountryCode()),
            totalAmount,
            item.currency, ExpenseTaxDialog.Mode.TAX
        ).display(this)
    }

    /**
     * Tax-free mode of the same dialog.
     */
    private fun showTaxFreeDialog(taxRates: List<TaxRatesManager.TaxRate>, totalAmount: Int) {
        ExpenseTaxDialog.newInstance(
            taxRates, item.taxes,
            taxRatesManager.getRatesForCountry(getCountryCode()),
            totalAmount,
            item.currency, ExpenseTaxDialog.Mode.TAX_FREE
        ).display(this)
    }

    /**
     * Open a dialog and lets user choose a project.
     * Updates the project id when selected. */
    private fun showProjectsDialog() {
        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.PROJECT)
        dialog.account = dbHelper.getAccountToId(item.account.id)

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(project: Enumerator) {
                //Remove work package whenever a new project is selected
                if (project.id != this@ExpensesDetailsActivity.item.projectId) {
                    clearWorkPackage()
                }
                this@ExpensesDetailsActivity.item.projectId = project.id
                refreshViews()
            }

            // A project created in the dialog is stored for this account and its new id selected.
            override fun createAndSelectEnumerator(project: Enumerator) {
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

            // Work packages are limited to the chosen project.
            val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.WORK_PACKAGE)
            dialog.account = dbHelper.getAccountToId(item.account.id)
            dialog.parentId = item.projectId

            val listener = object : AbaEnumeratorDialog.EnumeratorListener {
                override fun enumeratorSelected(item: Enumerator) {
                    this@ExpensesDetailsActivity.item.workPackageId = item.id
                    refreshViews()
                }

                // The create callback does nothing here.
                override fun createAndSelectEnumerator(item: Enumerator) {}
            }

            dialog.showDialog(this, listener, item.workPackageId)

        } else {
            // Without a stored project a notice asks for one instead.
            AbaNotification.showNotification(this, R.string.validation_project_missing)
        }
    }

    /**
     * Open a dialog and lets user choose a folder.
     * Updates the folder id when selected. */
    private fun showFoldersDialog() {
        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.FOLDER)
        dialog.account = dbHelper.getAccountToId(item.account.id)

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(item: Enumerator) {
                this@ExpensesDetailsActivity.item.folderId = item.id
                refreshViews()
            }

            // A new folder is stored for this account and selected by its returned id.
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
        // Leaves without a dialog when the merchant group has no stored enumerator.
        val tagGroup =
            dbHelper.getEnumeratorToRemoteId(
                item.account.id,
                Enumerator.Type.MCG,
                mainPaymentItem.merchantGroupId.toString()
            ) ?: return

        val dialog = AbaEnumerators(AbaEnumerators.EnumeratorType.EXPENSE_TYPE)
        dialog.account = dbHelper.getAccountToId(item.account.id)
        dialog.restrictingEnumerators = arrayListOf(tagGroup)
        dialog.restrictEnumeratorsWhenNoCombinationConstraintsAvailable = java.lang.Boolean.TRUE
        dialog.layout = AbaEnumeratorDialog.Layout.TAGS

        val listener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(expenseType: Enumerator) {
                // Selecting a tag sets the main payment's expense type.
                mainPaymentItem.expenseTypeId = expenseType.id
                refreshViews()
            }

            override fun createAndSelectEnumerator(expenseType: Enumerator) {}
        }
        dialog.showDialog(this, listener, mainPaymentItem.expenseTypeId)
    }

    private fun showAddressDialog() {

        // The delegate serves as both arguments of the lookup builder; a picked contact sets
        // contactId and redraws.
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
     * Replaces the whole item with the one reported back.
     */
    override fun onExpenseUpdate(updatedItem: ExpenseItem) {
        item = updatedItem
        refreshViews()
    }

    /**
     * Status and images are handled before the insert. The returned id is stored on item so that
     * finishActivityWithResult reports it as EXTRA_ID.
     */
    private fun saveItem() {
        saveScannedImages()
        // The returned id marks the item as stored, so later saves go through updateItem.
        item.id = expensesManager.insertExpenseItem(item)
    }

    private fun updateItem() {
        // Stored items write their images again before the update.
        saveScannedImages()
        expensesManager.updateExpenseItem(item)
    }

    /**
     * The caller gets RESULT_OK with the item id.
     */
    private fun finishActivityWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_ID, item.id)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Writes each page under the file name assigned in getReceiptImagesFromScanner.
     */
    private fun saveScannedImages() {
        receiptImages.forEach {
            docScanner.saveScannedImage(it.filename, it.scanPage)
        }
    }

    /**
     * Uploads the item. When offline, shows a notice that lets the user try the upload anyway. */
    fun uploadItem() {
        // When the banner reports offline, a notice offers to try anyway, which calls
        // performUpload without hiding the buttons.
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

    /**
     * Shows the failure and makes save and upload visible again after uploadItem hid them.
     */
    fun handleSyncFailed() {
        // show the failure and bring back the save and upload buttons
        showSyncFailedSnackbar()
        binding.body.saveAndUploadButtons.visibility = View.VISIBLE
    }

    // for detecting user swiping up or down in order to hide or show receipt
    private val tapSlopForAutoDownswipeToggleReceipt_Pixel = 100

    /**
     * Toggles the receipts on vertical swipes of 100 px or more. A swipe up collapses an expanded
     * pane and a swipe down expands a collapsed one, and only while the toolbar is where it was
     * after the last swipe. Down at 800 and up at 650 is a swipe up. Every event is still passed
     * to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startSwipeY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                if (abs(ev.y - startSwipeY) >= tapSlopForAutoDownswipeToggleReceipt_Pixel) {
                    if (ev.y - startSwipeY < 0) {
                        // swiping up?
                        if (lastToolbarY == binding.head.toolbar.y && binding.root.translationY == 0f)
                            toggleReceipt(false)
                    } else if (lastToolbarY == binding.head.toolbar.y && binding.root.translationY < 0f) {
                        // swiping down?
                            toggleReceipt(true)
                    }
                    // Updated after every swipe, toggled or not.
                    lastToolbarY = binding.head.toolbar.y
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Animates the root between minus the pane height (collapsed) and 0 (expanded) in 150 ms and
     * sets the icon for the requested direction.
     */
    private fun toggleReceipt(expand: Boolean) {
        binding.head.imgReceipt.setImageResource(if (expand) R.drawable.ic_action_contract else R.drawable.ic_action_expand)

        val from = if (expand) -binding.receipts.root.height else 0
        val to = if (expand) 0 else -binding.receipts.root.height

        ObjectAnimator.ofFloat(binding.root, "translationY", from.toFloat(), to.toFloat())
                .apply {
                    duration = 150
                    start()
                }
        receiptsExpanded = !receiptsExpanded
    }

    /**
     * Create items from the ocr scanner result
     *
     * @param result LookupResultItem
     * @return ExpenseItem
     */
    private fun createScannedItems(result: LookupResultItem): ExpenseItem {
        // The listener is registered before processing so the consolidated result can replace
        // item; until it arrives, the item built by setExpenseItem is used.
        val docScannerPostProcessing = DocScannerPostProcessing(this)
        docScannerPostProcessing.setOnExpenseListener(object : DocScannerPostProcessing.OnExpenseListener{
            override fun onExpenseReturned(expenseItems: HashMap<DocScannerPostProcessing.Lookup, ExpenseItem>) {
                // A cancelled progress dialog drops the result.
                if (!scanProcessingCancelled) {
                    scanProcessingDialog?.dismiss()
                    scannedItems = expenseItems
                    // The !! throws if the map lacks the consolidated entry.
                    item = scannedItems!![DocScannerPostProcessing.Lookup.Consolidated_Results]!!

                    if(item.account == null)
                        item.account = userAccount.getAccountItem(currentAccount)

                    // Coordinates need the full refresh to set up the map.
                    if (item.creditor.coords != null) {
                        refreshViews(true)
                    } else {
                        refreshViews(false)
                    }
                }
            }
        })
        docScannerPostProcessing.processResults(result)
        showScanProcessingProgressDialog()
        return docScannerPostProcessing.setExpenseItem(result)
    }

    /**
     * Show a progress dialog while the scan results are processed
     */
    private fun showScanProcessingProgressDialog() {
        // Reset for each new dialog so an earlier cancel does not drop this result.
        scanProcessingCancelled = false
        scanProcessingDialog = getDialogProgressBar().create()
        scanProcessingDialog?.show()
    }

    /**
     * Create the progress dialog
     */
    private fun getDialogProgressBar(): MaterialAlertDialogBuilder {
        // Not cancelable, so back and outside taps do not cancel it; the cancel listener only runs
        // if cancel is called on the dialog.
        return MaterialAlertDialogBuilder(this)
                .setTitle(R.string.scanner_progress_title)
                .setMessage(getString(R.string.scanner_progress_message))
                .setCancelable(false)
                .setOnCancelListener {
                    scanProcessingCancelled = true
                    it.dismiss()
                }
                .setView(ProgressBar(this).apply { layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) })
    }

    /**
     * Show the date or time picker dialog
     *
     * @param type date, time or datetime
     */
    private fun setTime(type: AbaChronPicker.PickerType) {
        // Starts at the item's time, or now when it is unset.
        val picker = AbaChronPicker(this, type)
        val value = Calendar.getInstance()
        if (item.timestamp != null && item.timestamp!!.time != 0L) {
            value.time = item.timestamp!!
        } else {
            value.time = Date()
        }
        picker.setTimestamp(value)
        picker.setOnClickListener(object : AbaChronPicker.OnClickListener{
            // The picked value replaces the timestamp and the views are redrawn.
            override fun onPositiveClick(result: Date) {
                item.timestamp = result
                refreshViews()
            }
        })
        picker.show(supportFragmentManager)
    }

    /**
     * Callback for the placepicker.
     * @param entity the chosen company/location
     */
    override fun placeSelected(entity: EntityItem) {
        item.creditor = entity
        // The coordinates are rebuilt from the entity's latLng.
        item.creditor.coords = GeoItem(entity.coords?.latLng)

        // disable fetching company info if trip planner is selected
        if (mainPaymentItem.merchantGroupId != MerchantItem.Category.ROUTE.id) {
            // Company info comes back in companyInfo and may set the tax code and category.
            docScanner.fetchCompanyInfo(entity, this)
        }

        refreshViews(true)
    }

    override fun taxDialogClosed(taxItems: List<TaxItem>) {
        // The dialog's list replaces all taxes.
        item.taxes = taxItems

        refreshViews()
    }

    /**
     * Callback for the expense category.
     * This lets an expense category to be chosen.
     * @param category selected merchant category
     * @param code selected merchant code, may be null
     * @param enumerator expense type selected by user, may be null
     */
    override fun merchantSelected(category: MerchantItem.Category, code: MerchantItem.Code?, enumerator: Enumerator?) {
        val mainPayment = mainPaymentItem
        mainPayment.merchantGroupId = category.id
        mainPayment.merchantCodeId = code?.mcc ?: 0

        val paymentExpenseTypeId = mainPayment.expenseTypeId
        val expenseTypeId = enumerator?.id
        // A changed or missing expense type clears custom fields and the comments its constraints
        // forbid; choosing allowance also drops the creditor, the payment method and all taxes.
        if (expenseTypeId == null || paymentExpenseTypeId != expenseTypeId) {
            item.customProperties.clear()

            enumerator?.let {
                val constraintMap = propertyConstraintManager.getPropertyConstraints(it)

                if (constraintMap[PropertyConstraintManager.Property.COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, ExpenseItem.COMMENT_NORMAL)
                }

                if (constraintMap[PropertyConstraintManager.Property.INTERNAL_COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, ExpenseItem.COMMENT_INTERNAL)
                }

                if (constraintMap[PropertyConstraintManager.Property.EXTERNAL_COMMENT]?.constraint == PropertyConstraint.Constraint.NONE) {
                    item.setComment(null, ExpenseItem.COMMENT_EXTERNAL)
                }
            }

            if (mainPayment.merchantGroupId == MerchantItem.Category.ALLOWANCE.id) {
                item.creditor = null
                mainPayment.paymentMethod.method = PaymentMethodItem.PaymentMethod.Unknown
                item.taxes.clear()
            }
        }
        // 0 when no expense type was picked.
        mainPayment.expenseTypeId = enumerator?.id ?: 0L

        refreshViews(true)

        // Picking the route category opens the map at once.
        if (mainPayment.merchantGroupId == MerchantItem.Category.ROUTE.id) {
            startRoutingActivity()
        }
    }

    /**
     * Callback for the payment dialog
     *
     * @param enumerator the selected payment
     */
    override fun paymentChanged(enumerator: Enumerator) {
        val payments = item.payments
        if (!payments.isEmpty()) {
            val payment = PaymentMethodItem()

            if (enumerator.accountId == null) {
                // payment has no default account, make assumptions
                payment.method = if (enumerator.label == "Invoice") PaymentMethodItem.PaymentMethod.Invoice else PaymentMethodItem.PaymentMethod.Cash
            } else {
                // Enumerators with an account are cards: debit by category, credit otherwise, with
                // their number.
                payment.method = if (enumerator.cardCategory == "debit") PaymentMethodItem.PaymentMethod.DebitCard else PaymentMethodItem.PaymentMethod.CreditCard
                payment.cardNumber = enumerator.cardNumber
            }
            val methodChanged = mainPaymentItem.paymentMethod.method !== payment.method
            val cardChanged = mainPaymentItem.paymentMethod.cardNumber != payment.cardNumber
            // Changing method or card number drops the linked statement before a new match is
            // tried.
            if (methodChanged || cardChanged) {
                item.statement = null // reset statement, in case user sets an other payment method
            }
            // A new method object replaces the old one; with no payments only the redraw happens.
            mainPaymentItem.paymentMethod = payment

            // try to match this expense with available statements
            matchTransaction()
        }

        refreshViews()
    }

    /**
     * Refreshes a visible change dialog with the newly fetched cards.
     */
    override fun paymentFetched() {
        paymentChangeDialog?.let {
            if (it.isVisible) {
                it.refreshPayments(dbHelper.getAllCardEnumerators(currentAccount?.id))
            }
        }
    }

    /**
     * Updates a visible change dialog, otherwise opens one without the removed card. The parameter
     * item shadows the activity's item.
     */
    override fun paymentRemoved(item: Enumerator) {
        paymentChangeDialog?.let {
            if (it.isVisible) {
                it.paymentDeleted(dbHelper.getAllCardEnumerators(currentAccount?.id), item)
                return
            }
        }
        val paymentList = dbHelper.getAllCardEnumerators(currentAccount?.id)
        if (paymentList.contains(item)) {
            paymentList.remove(item)
        }
        showPaymentChangeDialog(paymentList, null)
    }

    /**
     * Stores the new card and selects it; a visible change dialog is updated with its number,
     * otherwise the dialog opens with all cards.
     */
    override fun paymentAdded(enumerator: Enumerator) {
        dbHelper.insertOrUpdateEnumerator(enumerator)
        paymentChanged(enumerator) // use this payment as default
        paymentChangeDialog?.let {
            if (it.isVisible) {
                it.updatePayments(dbHelper.getAllCardEnumerators(currentAccount?.id), enumerator.cardNumber)
                return
            }
        }
        val paymentList = dbHelper.getAllCardEnumerators(currentAccount?.id)
        if (paymentList.isNotEmpty()) {
            showPaymentChangeDialog(paymentList, null)
        }

    }

    /**
     * Callback for comments dialog.
     * Receives the changed comments as array
     *
     * @param comments array of comments
     */
    override fun commentsChanged(comments: Array<String>) {
        // Replaces all comments with the dialog's array.
        item.comments = comments

        refreshViews()
    }

    /**
     * Callback when account is changed in the AccountSelectionDialog
     *
     * @param accountItem the changed AccountItem
     */
    override fun accountChanged(accountItem: AccountItem) {
        //update account and clear contact since it might be from previous account
        currentAccount = accountManager.getById(accountItem.id)
        // The settings follow the account, since initDocType, canHaveProject and others read them.
        abacusSettings = accountManager.getAbacusSettings(currentAccount)
        item.account = accountItem
        // Enumerator ids belong to the previous account and are cleared.
        clearEnumerators()
        item.contactId = 0

        // apply the deep link parameters again for the changed account
        intent?.data?.let {
            handleDeepLinkParams(it)
            // After the parameters, the payment is chosen or created from the imported card.
            checkImportedTransactionPayment()
        }

        refreshViews(false)

        // For deep links with an imported transaction, a receipt scan starts 500 ms later.
        if (intent?.data != null && mainPaymentItem.importedTransaction != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                docScanner.scanReceiptDocument(null, item, false)
            }, 500)
        }
    }


    /**
     * Applies a company lookup: the VAT number becomes the tax code, empty without VAT info, and
     * group and code are copied, clearing the expense type when the group changes. A missing
     * result, group or code clears group, code and expense type.
     */
    override fun companyInfo(result: ShallowDB.CompanyResult?) {
        if (result != null) {
            val vatNumber = result.vatInfo?.vatNumber ?: ""
            item.taxCode = vatNumber
            binding.body.txtTaxCode.text =  (if(item.taxCode != null) item.taxCode else "")
            val mcg = result.mcg
            val mcc = result.mcc
            if (mcg != null && mcc != null) {
                if (mainPaymentItem.merchantGroupId != mcg.toInt())
                    // reset expenseType
                    mainPaymentItem.expenseTypeId = 0
                mainPaymentItem.merchantGroupId = mcg.toInt()
                mainPaymentItem.merchantCodeId = mcc.toInt()
            } else {
                mainPaymentItem.merchantGroupId = 0
                mainPaymentItem.merchantCodeId  = 0
                mainPaymentItem.expenseTypeId  = 0
            }
        } else {
            item.taxCode = null
            binding.body.txtTaxCode.text = ""
            mainPaymentItem.merchantGroupId  = 0
            mainPaymentItem.merchantCodeId  = 0
            mainPaymentItem.expenseTypeId  = 0
        }
        refreshViews(false)
    }

    /**
     * Receipt pager actions, forwarded to the document scanner or to deleteReceipt.
     */
    inner class ReceiptAdapterListener : ReceiptAdapterCallback {
        override fun onAddReceipt(path: String?) {
            // Invoice scanning is offered when DocScanner reports it available for the account
            // manager's current account.
            docScanner.scanReceiptDocument(path, item,  DocScanner.isInvoiceAvailable(accountManager, accountManager.currentAccount))
        }

        override fun onReceiptClicked(scannedDocumentItem: ScannedDocumentItem) {
            // Opens the page's dialog from the scanner.
            docScanner.getReceiptDialog(scannedDocumentItem.pageId)
        }

        override fun onReceiptDelete(scannedDocumentItem: ScannedDocumentItem) {
            deleteReceipt(scannedDocumentItem)
        }
    }

    private inner class OnScanListener : DocScanner.OnScanListener {
        override fun onScanReturned(scanResult: LookupResultItem) {
            // A new session id is added once and the images reload; a result without session id
            // only expands the pane.
            scanResult.sessionId?.let {
                if (!mainPaymentItem.docScannerSessionIds.contains(it))
                    mainPaymentItem.addDocScannerSessionId(it)
                refreshReceiptImages()
            }
            // only expand stack if it's shown collapsed
            if (!receiptsExpanded) toggleReceipt(true)
        }

        /**
         * Merges an analysed scan. With no sessions on the main payment it is the first scan: the
         * result becomes the held scanned item, keeping a stored id, and initItem(-1L) loads it.
         * Otherwise a matching subtype merges the payments or, for imported transactions, updates
         * invoice and creditor, and a different subtype switches the subtype.
         */
        override fun onScanAnalyzed(expenseItem: ExpenseItem) {
            if (mainPaymentItem.docScannerSessionIds.isEmpty()) {
                ExpensesHelper.scannedExpenseItem = expenseItem
                // Keeping the id makes saveOrUpdateItem update the stored row.
                if (item.id > 0) ExpensesHelper.scannedExpenseItem.id = item.id
                // Takes the scanned-item branch of initItem unless ExpensesHelper.scanResult is
                // set, which that method checks first.
                initItem(-1L)
                this@ExpensesDetailsActivity.refreshViews(true)
                refreshReceiptImages()
            } else {
                if(item.subType == expenseItem.subType) {
                    if (mainPaymentItem.importedTransaction == null) { // merge the scanned payments into the current item
                        item.payments = expenseItem.payments
                        item.currency = expenseItem.currency
                        // The scanned payments replaced the old ones, so the first scanned session
                        // is added to the new main payment if missing.
                        val sessionId = expenseItem.payments[0].docScannerSessionIds[0]
                        if (!mainPaymentItem.docScannerSessionIds.contains(sessionId))
                            mainPaymentItem.addDocScannerSessionId(sessionId)
                        updateCreditorAndTaxCode(expenseItem)
                    } else {  // update creditor party for imported transactions
                        if (expenseItem.subType == ExpenseItem.SubType.Invoice)
                            item.invoice = fillInvoiceItemWithExpenseItem(expenseItem.invoice)
                        else
                            item.invoice = null
                        item.subType = expenseItem.subType
                        updateCreditorAndTaxCode(expenseItem)
                    }
                    refreshReceiptImages()
                } else {
                    // Switching subtype keeps the payments; only invoice data and subtype change.
                    if (expenseItem.subType == ExpenseItem.SubType.Invoice)
                         item.invoice = fillInvoiceItemWithExpenseItem(expenseItem.invoice)
                    item.subType = expenseItem.subType
                    this@ExpensesDetailsActivity.refreshViews(false)
                    refreshReceiptImages()
                }
            }
         // only expand stack if it's shown collapsed
            if (!receiptsExpanded) toggleReceipt(true)
            // show locationDialog if the creditor is missing or has no country or address
            if (item.subType == ExpenseItem.SubType.Receipt && (item.creditor == null || item.creditor?.country.isNullOrEmpty() || item.creditor?.address.isNullOrEmpty()))
                showLocationDialog()
        }
    }
}













// Hides the warning snackbar once the user scrolls the details down.
private class LocationScrollListener(val sbInfo: Snackbar?) :
  NestedScrollView.OnScrollChangeListener {

  /**
   * Dismisses only while scrolling down the content, when scrollY grows, not when scrolling back
   * up.
   */
  override fun onScrollChange(
    v: NestedScrollView,
    scrollX: Int,
    scrollY: Int,
    oldScrollX: Int,
    oldScrollY: Int
  ) {
    if (oldScrollY < scrollY) {
      sbInfo?.dismiss()
    }
  }
}
