/*
 * Drives document scanning and turns its results into expense items. Launcher methods open
 * ScanActivity in camera, gallery, URL, ESR or DeepBox mode under the request codes in the
 * companion object. processDocScanResults takes the returned session id and calls
 * initiateAnalysis. That method builds a LookupResultItem from the first page, looks up a missing
 * VAT number through ShallowDB, then runs doAnalysis: remote invoice or receipt analysis, a
 * hand-over to DeepBox, or a plain return of the raw result. handleResolvedDocument builds the
 * ExpenseItem through setExpenseItem, fetches the bank address for invoices, and reports through
 * OnScanListener. The shared state is sessionId, which must be set before any analysis;
 * existingExpenseItem and isImportedTransaction, which scanReceiptDocument sets for the next
 * analysis; and the progress dialog.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.deepbox.DeepBoxActivity
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpenseItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.GeoItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.LookupResultItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.data.ScannedDocumentItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.libs.data.VatItem
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.ShallowDB
import ch.abacus.android.abaclik3.libs.ui.ProgressDialog
import ch.abacus.android.abaclik3.modules.expenses.ExpensesDetailsActivity
import ch.abacus.android.abaclik3.modules.expenses.TaxRatesManager
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import ch.abacus.docscan.lookup.DeepPayBankClient
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.billInfoVatDate
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.field
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.model.structure.ScanQRCode.QRField
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.docscan.shallowdb.SDResolvedDocument
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.ux.main.ScanActivity
import ch.abacus.docscan.ux.zoom.ZoomActivity
import ch.abacus.documentscanner.model.structure.ScanEsrCode

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Most launchers cast context to Activity, so an instance built from a non-Activity context throws
 * ClassCastException as soon as a scan is started or a receipt is zoomed.
 */
class DocScanner(internal val context: Context) : KoinComponent {
    /**
     * Both managers are resolved lazily by Koin on first access, so building a DocScanner does not
     * need them yet.
     */
    private val accountManager: AbaCliKAccountManager by inject()
    private val taxRatesManager: TaxRatesManager by inject()

    /**
     * Both the endpoint and the key are read once from string resources and passed unchanged to
     * every analyzeInvoice and analyzeReceipt call.
     */
    private val analysisEndPoint = context.getString(R.string.url_analysis)
    private val analysisApiKey = context.getString(R.string.key_analysis)
    /**
     * This is set by processDocScanResults or rescanPage and read by initiateAnalysis, doAnalysis,
     * handleResolvedDocument, createPaymentMethodItem and setExpenseItem; reading it before either
     * setter has run throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionId : String
    /**
     * Created by scanProcessingProgressDialog and dismissed on each path that ends an analysis; it
     * stays null when the dialog was never shown, so the dismiss calls go through ?.
     */
    internal var scanProcessingDialog : Dialog? = null

    private var onScanListener : OnScanListener? = null
    /**
     * Removes every match of the pattern; with REGEX_NUM, "12.50 CHF" becomes "1250".
     */
    val regexStrip: (String, String) -> String = { text, regex -> text.replace(Regex(regex), "") }
    /**
     * Keeps only the digits and parses them, so "CHF 12.50" gives 1250 and "-5" gives 5. A null
     * input fails on !!, text without digits becomes "" and fails toInt, and a digit string beyond
     * Int range overflows; each of these is caught, logged and gives 0.
     */
    val safeParseInt: (String?) -> Int = { num ->
        try {
            regexStrip(num!!, REGEX_NUM).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
    /**
     * Trims surrounding whitespace and passes null through unchanged.
     */
    val cleanString: (String?) -> String? = { text -> text?.trim() }

    /**
     * A null filename does nothing; otherwise the zoom screen opens with a slide-up animation.
     */
    fun getReceiptDialog(filename: String?) {
        if (filename != null) {
            val intent = ZoomActivity.createIntent(context, filename)
            (context as Activity).startActivity(intent)
            context.overridePendingTransition(R.anim.slide_up, 0)
        }
    }

    fun renderScanPageImage(scanPage: ScanPage, imageView: ImageView) {
        ScanDataClient(context).renderScanPageImage(scanPage, imageView)
    }

    /**
     * The pages of the session are gathered by the collector built from sessionId, which hands the
     * ScannedDocumentItem list to results.
     */
    fun getReceiptImages(sessionId: String, results: (ArrayList<ScannedDocumentItem>) -> Unit) {
        val client = ScanDataClient(context)
        client.withSession(sessionId, receiptImagesCollector(sessionId, results))
    }

    fun rescanPage(sessionId: String, type: ExpensesDetailsActivity.DocType) {
        val client = ScanDataClient(context)
        // The field is set before the session is opened, so analysis started from the rescan
        // callback reads this session id.
        this.sessionId = sessionId
        client.withSession(sessionId, rescanPageCallback(this, type, client, sessionId))
    }

    /**
     * Opens the scanner in DeepBox mode.
     */
    fun startScannerInDeepBoxMode() {
        // No location is passed, and the result comes back under DOCUMENT_SCAN like the ESR scan.
        val intent = ScanActivity.createIntent(context, null, deepBoxMode = true)
        (context as Activity).startActivityForResult(intent, DOCUMENT_SCAN)
        context.overridePendingTransition(R.anim.slide_up, 0)
    }


    private var existingExpenseItem : ExpenseItem? = null
    /**
     * The remembered item is updated in place by the next analysis instead of creating a new one.
     * The flag is read only from the first payment and is cleared at the start of every call.
     */
    fun scanReceiptDocument(location: String?, existingExpenseItem: ExpenseItem? = null, isImportedExpense: Boolean) {

        // The item is kept until handleResolvedDocument reports a result, which then clears it;
        // the imported flag is reset first so a flag from a previous scan never carries over.
        this.existingExpenseItem = existingExpenseItem
        this.isImportedTransaction = false
        this.existingExpenseItem?.let {
            if(it.payments != null) {
                // An empty payments list gives null here.
                val expensePayment = it.payments.firstOrNull()
                if (expensePayment != null && expensePayment.importedTransaction != null) {
                    this.isImportedTransaction = true
                }
            }
        }

        // Invoices are disallowed here, and the result is reported under CAMERA_PICK, the same
        // code that pickImageFromCamera uses.
        val intent = ScanActivity.createIntent(
            context,
            location,
            esrMode = false,
            allowsInvoices = false,
            deepBoxMode = false
        )
        (context as Activity).startActivityForResult(intent, CAMERA_PICK)
        context.overridePendingTransition(R.anim.slide_up, 0)
    }


    fun pickReceiptFromGallery(isImportedTransaction: Boolean) {
        // Imported transactions open the picker with invoices disallowed; the result arrives under
        // GALLERY_PICK.
        val intent = ScanActivity.createIntent(context, null, defaultPicker = ScanActivity.DEFAULT_PICKER_GALLERY, allowsInvoices = !isImportedTransaction)
        (context as Activity).startActivityForResult(intent, GALLERY_PICK)
        context.overridePendingTransition(R.anim.slide_up, 0)
    }

    fun pickImageFromCamera() {
        // DeepBox mode is enabled, but the result still comes back under CAMERA_PICK and goes
        // through the same analysis path.
        val intent = ScanActivity.createIntent(context, null, defaultPicker = ScanActivity.DEFAULT_PICKER_CAMERA, deepBoxMode = true)
        (context as Activity).startActivityForResult(intent, CAMERA_PICK)
        context.overridePendingTransition(R.anim.slide_up, 0)
    }

    fun pickFromUrl(url: String, isImportedTransaction: Boolean) {
        // The URL is given to the scanner as the image path, with the same invoice rule as the
        // gallery pick.
        val intent = ScanActivity.createIntent(context, null, imagePath = url, allowsInvoices = !isImportedTransaction)
        (context as Activity).startActivityForResult(intent, URI_PICK)
        context.overridePendingTransition(R.anim.slide_up, 0)
    }

    fun startESRScan(isImportedTransaction: Boolean) {
        // The scanner starts in ESR mode and, like DeepBox mode, reports under DOCUMENT_SCAN.
        val intent = ScanActivity.createIntent(context, null, esrMode = true, allowsInvoices = !isImportedTransaction)
        (context as Activity).startActivityForResult(
            intent,
            DOCUMENT_SCAN
        )
        context.overridePendingTransition(R.anim.slide_up, 0)
    }

    /**
     * A null resolved document makes initiateAnalysis run again with useAbacusService false; that
     * call rebuilds the lookup result and ends in onScanReturned. Otherwise the metadata gathered
     * here feeds setExpenseItem.
     */
    private fun handleResolvedDocument(resolvedDocument: SDResolvedDocument?, lookupResult: LookupResultItem, results: List<ScanPage>) {
        val expenseItem : ExpenseItem
        if (resolvedDocument == null) {
            initiateAnalysis(false)
        } else {
            val metadata = HashMap<String, String?>()
            metadata["sessionId"] = sessionId
            // The card suffix is always taken from the first page, even when the invoice page is a
            // later one.
            metadata["cardSuffix"] = results.first().scanResult?.cardSuffix
            // The timestamp is chosen in this order: the date tag of the first invoice page parsed
            // as dd.MM.yyyy, then the lookup timestamp. When the lookup timestamp is null, the
            // text "null" is stored, and setExpenseItem's toLong then fails and is logged.
            if(results.any{ it.documentType == DocumentType.invoice}) {
                val invoiceResult = results.first { it.documentType == DocumentType.invoice}
                val resultTag : List<ScanTag>? = invoiceResult.tagResults["date"]
                if(resultTag?.firstOrNull()?.payload?.matchedText != null) {
                    try {
                        val date = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(resultTag.first().payload.matchedText)
                        if(date != null) {
                            metadata["timestamp"] = date.time.toString()
                        }
                    } catch(e: Exception){
                        metadata["timestamp"] = lookupResult.timestamp?.time.toString()
                        e.printStackTrace()
                    }
                } else {
                    metadata["timestamp"] = lookupResult.timestamp?.time.toString()
                }
            } else {
                metadata["timestamp"] = lookupResult.timestamp?.time.toString()
            }
            // The expense is built from the first page, while the date above may come from a later
            // invoice page.
            expenseItem = setExpenseItem(resolvedDocument, metadata, page = results.first())
            // For invoices the dialog dismissal and the listener call wait for the bank lookup.
            // existingExpenseItem is cleared only after the report, so the next analysis builds a
            // new item unless scanReceiptDocument sets one again.
            if(expenseItem.subType == ExpenseItem.SubType.Invoice) {
                setBankDetails(expenseItem.invoice?.iban) {
                    expenseItem.invoice.bankAddress = it
                    scanProcessingDialog?.dismiss()
                    onScanListener?.onScanAnalyzed(expenseItem)
                    existingExpenseItem = null
                }
            } else {
                scanProcessingDialog?.dismiss()
                onScanListener?.onScanAnalyzed(expenseItem)
                existingExpenseItem = null
            }
        }
    }

    fun processDocScanResults(requestCode: Int?, resultCode:Int?, data: Intent?) {
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == DOCUMENT_SCAN ||
                    requestCode == GALLERY_PICK ||
                    requestCode == URI_PICK ||
                    requestCode == CAMERA_PICK
                    )
        ) {
            if(data != null) {
                // Results without a session id, cancelled results and foreign request codes are
                // ignored.
                data.getStringExtra("session_id")?.let {
                    sessionId = it
                    initiateAnalysis()
                }
            }
        }
    }

    /**
     * Loads the pages of the current session and starts the analysis of the first page.
     */
    internal fun initiateAnalysis(useAbacusService: Boolean = true) {
        val client = ScanDataClient(context)
        // An empty or null page list ends the analysis here without a listener call.
        client.withSession(sessionId) { session, results ->
            if (!results.isNullOrEmpty()) {
                val lookupResult = rawScanResult(results.first(), session?.guid)
                // When the first page yields no VAT number, the ShallowDB lookup runs first and
                // continues into doAnalysis through its callback; otherwise the analysis starts
                // directly.
                if (lookupResult.vatNo == null) {
                    findVATNumber(lookupResult, useAbacusService, client, results)
                } else {
                    doAnalysis(useAbacusService, lookupResult, client, results)
                }
            }
        }
    }

    /**
     * When several page types are mixed, any invoice page wins over pages of type other, and these
     * win over a plain receipt analysis.
     */
    private fun doAnalysis(useAbacusService: Boolean, lookupResult: LookupResultItem, client: ScanDataClient, results: List<ScanPage>) {
        if (useAbacusService) {
            // The dialog is shown before the remote call and dismissed in handleResolvedDocument
            // or in the DeepBox branches below.
            scanProcessingProgressDialog()
            if (results.filter { it.documentType == DocumentType.invoice }.isNotEmpty()) {
                client.analyzeInvoice(sessionId, context, analysisEndPoint, analysisApiKey) { resolvedDocument ->
                    handleResolvedDocument(resolvedDocument, lookupResult, results)
                }
            } else {
                // Pages of type other are handed over to DeepBox instead of being analyzed.
                if (results.filter { it.documentType == DocumentType.other }.isNotEmpty()) {
                    val currentAccount = accountManager.currentAccount
                    if (currentAccount?.deepboxAccount != null) {
                        // The DeepBox intent carries the session id so that DeepBoxActivity can
                        // open the same scanned pages.
                        GlobalScope.launch(Dispatchers.IO) {
                            val intent = DeepBoxActivity.getIntent(context, accountManager.currentAccount?.deepboxAccount)
                            intent.putExtra("session_id", sessionId)

                            scanProcessingDialog?.dismiss()
                            context.startActivity(intent)
                        }
                    }else{
                        scanProcessingDialog?.dismiss()
                        // Without a DeepBox account, only an alert is shown; no listener call
                        // follows and the session stays unanalysed.
                        AlertDialog.Builder(context)
                            .setTitle(R.string.deepbox_no_account)
                            .setMessage(R.string.deepbox_no_account_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_ok) { _, _ ->
                                // no need to cancel the activity.
                            }.show()
                    }
                } else {
                    client.analyzeReceipt(sessionId, context, analysisEndPoint, analysisApiKey) { resolvedDocument ->
                        handleResolvedDocument(resolvedDocument, lookupResult, results)
                    }
                }
            }
        } else {
            // This branch is also reached when the remote analysis returns null, so the dialog
            // shown earlier is closed here before the raw lookup result is handed back.
            scanProcessingDialog?.dismiss()
            onScanListener?.onScanReturned(lookupResult)
        }
    }

    /**
     * Looks up the VAT number in the shallow DB by the company's name and address,
     * then continues with the analysis.
     */
    private fun findVATNumber(lookupResult: LookupResultItem, useAbacusService: Boolean,
                              client: ScanDataClient, results: List<ScanPage>) {
        // A null lookup result keeps the current vatNo, and the analysis continues in every case.
        val processVatResult:(String?) -> Unit = { vatNumber ->
            if(vatNumber != null) {
                lookupResult.vatNo = vatNumber
            }
            doAnalysis(useAbacusService, lookupResult, client, results)
        }
        val shallowDB = ShallowDB(context)
        // The listener is registered before the query, so the callback is in place before
        // getCompanyByAttributes is called.
        shallowDB.setOnAPICallListener(VatNumberCallback(processVatResult))
        shallowDB.getCompanyByAttributes(
            lookupResult.name,
            lookupResult.city,
            lookupResult.zipCode,
            lookupResult.street)
    }

    /**
     * This uses the same ShallowDB company lookup as findVATNumber, keyed by the entity's name,
     * town, postcode and street, but the result goes to companyInfoInterface.
     */
    fun fetchCompanyInfo(entityItem: EntityItem, companyInfoInterface: CompanyInfoInterface) {
        val shallowDB = ShallowDB(context)
        shallowDB.setOnAPICallListener(CompanyInfoCallback(companyInfoInterface))
        shallowDB.getCompanyByAttributes(
            entityItem.name,
            entityItem.town,
            entityItem.postcode,
            entityItem.address)
    }

    internal fun scanProcessingProgressDialog() {
        // The dialog is created only for a live Activity, so other contexts run the analysis
        // without a progress dialog.
        if (context is Activity && !context.isDestroyed && !context.isFinishing) {
            scanProcessingDialog = ProgressDialog.showProgressDialog(
                context,
                context.getString(R.string.scanner_progress_message)
            )
            scanProcessingDialog?.setCanceledOnTouchOutside(false)
            // Back-press cancels the dialog; it is dismissed only while the Activity is still
            // alive.
            scanProcessingDialog?.setOnCancelListener { di ->
                if (context is Activity && !context.isDestroyed && !context.isFinishing) {
                    di.dismiss()
                }
            }
            scanProcessingDialog?.show()
        }
    }

    /**
     * The stored image is chosen in this order: a QR code rendered again as a 512×512 QR bitmap,
     * then an ESR code rendered by esrImage, then the page thumbnail. It is written as JPEG at
     * quality 100.
     */
    fun saveScannedImage(filename: String?, documentPage: ScanPage?) {
        if (documentPage != null) {
            val bitmap: Bitmap?
            if(documentPage.qrCode != null) {
                val barcodeEncoder = BarcodeEncoder()
                bitmap = barcodeEncoder.encodeBitmap(documentPage.qrCode, BarcodeFormat.QR_CODE, 512, 512)
            } else if(documentPage.esrCode != null) {
                val scanEsrCode = documentPage.esrCode!!
                bitmap = ScanEsrCode(scanEsrCode)?.let { it.esrImage(context) }
            } else {
                bitmap = ThumbnailStore.thumbnail(documentPage, context)
            }
            // A null bitmap skips compress, so the byte array is empty and an empty file is
            // written.
            val out = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            val bytes = out.toByteArray()
            val directory = File(context.filesDir, SCAN_STORAGE)
            // mkdir creates only the last level; its parent is the app's filesDir.
            if (!directory.exists()) {
                directory.mkdir()
            }
            if (filename != null) {
                val file = File(directory, filename)
                // An existing file is kept, so saving again under the same name never replaces the
                // first image.
                if (!file.exists()) {
                    try {
                        file.writeBytes(bytes)
                    } catch (e: IOException) {
                        AbaLog.println("Error: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Create a lookup result from the given scan page.
     */
    private fun rawScanResult(page: ScanPage?, sessionId: String?): LookupResultItem {

        // Coordinates are taken only when the page says it was captured at a location; otherwise
        // both stay null and become the text "null" in the result.
        var lat: Double? = null
        var lng: Double? = null
        if(page != null && page.metadata.receiptCapturedOnLocation) {
            lat = page.metadata.captureLocation?.latitude
            lng = page.metadata.captureLocation?.longitude
        }

        val scanResult = page?.scanResult

        // One Calendar starting at the current time is shared by all three values. calendar.time
        // returns a new Date each time, so later set calls do not change values already read.
        // Month is 1-based in the scan result and 0-based in Calendar, so month 3 is set as 2.
        val calendar = Calendar.getInstance()
        // The date keeps the current clock time of day, because only the year, month and day are
        // overwritten.
        val timestamp = scanResult?.date?.let { date ->
            calendar.set(Calendar.YEAR, date.year)
            calendar.set(Calendar.MONTH, date.month - 1)
            calendar.set(Calendar.DAY_OF_MONTH, date.day)
            calendar.time
        }
        // Without a date, startTime is the scanned time on the date already in the calendar, which
        // is the scan date when one was set above and today otherwise.
        val startTime = scanResult?.time?.let { time ->
            calendar.set(Calendar.HOUR_OF_DAY, time.hour)
            calendar.set(Calendar.MINUTE, time.minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.time
        }
        // endTime combines the scanned date with the scanned time when both are present, with
        // seconds set to 0.
        val endTime = scanResult?.date?.let { date ->
            calendar.set(Calendar.YEAR, date.year)
            calendar.set(Calendar.MONTH, date.month - 1)
            calendar.set(Calendar.DAY_OF_MONTH, date.day)
            scanResult.time?.let { time ->
                calendar.set(Calendar.HOUR_OF_DAY, time.hour)
                calendar.set(Calendar.MINUTE, time.minute)
                calendar.set(Calendar.SECOND, 0)
            }
            calendar.time
        }


        // A null, empty or blank country gives "CHF"; otherwise the country's currency is used, so
        // "DE" gives "EUR". An unrecognized country code also gives "CHF".
        val cc = scanResult?.country
        val currency = if(cc?.isBlank() == true || cc.isNullOrEmpty()) {
            "CHF"
        } else {
            try {
                Currency.getInstance(
                    if(cc != null) Locale("", cc) else Locale.getDefault()
                ).currencyCode
            } catch (e: IllegalArgumentException) {
                "CHF"
            }
        }
        return LookupResultItem(
            isEsr = false,
            fullStr = sessionId,
            name = scanResult?.name,
            street = scanResult?.streetAddress,
            zipCode = scanResult?.postCode,
            city = scanResult?.areaAddress,
            country = scanResult?.country,
            vatNo = scanResult?.vatCode,
            endTime = endTime,
            timestamp = timestamp,
            startTime = startTime,
            lat = lat.toString(),
            lng = lng.toString(),
            file = scanResult?.guid,
            documentAmount = scanResult?.amount,
            currencyCode = currency,
            cardNumber = scanResult?.cardSuffix
        )
    }

    /**
     * Every text field is taken from the resolved vendor and trimmed; a missing vendor gives an
     * entity whose text fields are all null.
     */
    private fun createCreditorObject(resolvedDocument: SDResolvedDocument?): EntityItem {
        val creditor = EntityItem()
        creditor.name = cleanString(resolvedDocument?.vendor?.name)
        creditor.address = cleanString(resolvedDocument?.vendor?.address?.street)
        creditor.number = cleanString(resolvedDocument?.vendor?.address?.houseNumber)
        creditor.postcode = cleanString(resolvedDocument?.vendor?.address?.zipCode)
        creditor.town = cleanString(resolvedDocument?.vendor?.address?.city)
        creditor.country = cleanString(resolvedDocument?.vendor?.address?.country)

        // Coordinates are attached only when both parse to non-zero values. An empty value counts
        // as 0.0, and a parse failure leaves (0.0, 0.0), so "47.1"/"8.2" is set, while "47.1" with
        // an empty longitude is dropped.
        var geoItem = GeoItem(0.0, 0.0)
        try {
            val latitude: Double = if (resolvedDocument?.vendor?.address?.latitude.isNullOrEmpty()) 0.0 else (resolvedDocument?.vendor?.address?.latitude?.toDouble()) ?: 0.0
            val longitude: Double = if (resolvedDocument?.vendor?.address?.longitude.isNullOrEmpty()) 0.0 else (resolvedDocument?.vendor?.address?.longitude?.toDouble()) ?: 0.0
            geoItem = GeoItem(latitude, longitude)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        if(geoItem.latitude != 0.0 && geoItem.longitude != 0.0) {
            creditor.coords = geoItem
        }

        return creditor
    }

    /**
     * amountInvoiced wins over the amount read from the page. Of amountInvoiced only digits are
     * kept, so "12.50" becomes 1250; the page's amount is read as a decimal, so "12.5" becomes
     * 1250. The result is 0 when neither is present.
     */
    private fun getAmount(resolvedDocument: SDResolvedDocument?, page: ScanPage?) : Int {

        var amount = 0
        if(!resolvedDocument?.amountInvoiced.isNullOrEmpty()) {
            amount = safeParseInt(resolvedDocument?.amountInvoiced)
        } else if(!page?.scanResult?.amount.isNullOrEmpty()){
            // The !! holds because the branch is entered only when this amount is non-empty.
            amount = CurrencyUtils.currencyAmountToModel(page?.scanResult?.amount!!)
        }

        return amount
    }

    /**
     * MCG and MCC are parsed from digits only and are 0 when missing. The method is credit card
     * when a card suffix exists, invoice when the item's sub type is already Invoice, and cash
     * otherwise, so the sub type must be set before this call.
     */
    private fun createPaymentMethodItem(amount:Int, vatItems: ArrayList<VatItem>,
                        resolvedDocument: SDResolvedDocument?, metadata: HashMap<String, String?>,
                        expenseItem: ExpenseItem) {

        val mcg = safeParseInt(resolvedDocument?.vendor?.mcg)
        val mcc = safeParseInt(resolvedDocument?.vendor?.mcc)
        val paymentItem = ExpensePaymentItem(amount, vatItems, mcg, mcc)
        // The field is tested, but the value added is the metadata entry; handleResolvedDocument
        // fills that entry from the same field.
        if(sessionId.isNotEmpty()) {
            paymentItem.addDocScannerSessionId(metadata["sessionId"])
        }
        if(!metadata["cardSuffix"].isNullOrBlank()) {
            val paymentMethod = PaymentMethodItem(PaymentMethodItem.PaymentMethod.CreditCard)
            paymentMethod.cardNumber = metadata["cardSuffix"]
            paymentItem.paymentMethod = paymentMethod
        } else if (expenseItem.subType == ExpenseItem.SubType.Invoice) {
            paymentItem.paymentMethod = PaymentMethodItem(PaymentMethodItem.PaymentMethod.Invoice)
        } else {
            paymentItem.paymentMethod = PaymentMethodItem(PaymentMethodItem.PaymentMethod.Cash)
        }

        // Existing payments are removed so that the item ends with exactly this one payment.
        if(expenseItem.payments.size > 0) expenseItem.clearPayments()
        expenseItem.addPayment(paymentItem)
    }

    /**
     * Up to three VAT slots are read, and a slot is added only when both its amount and its rate
     * are non-blank. For example, amount "7.70" with rate "7.7" gives VatItem(770, 7.7). A rate
     * that is not a number throws NumberFormatException out of this method.
     */
    private fun createVatItems(resolvedDocument: SDResolvedDocument?): ArrayList<VatItem> {
             val vatItems = ArrayList<VatItem>()

             if(!resolvedDocument?.vatAmount?.amount1.isNullOrBlank() &&
                 !resolvedDocument?.vatAmount?.rate1.isNullOrBlank()) {
                 val vatAmt = CurrencyUtils.currencyAmountToModel(resolvedDocument?.vatAmount!!.amount1!!)
                 vatItems.add(VatItem(vatAmt, resolvedDocument.vatAmount!!.rate1!!.toDouble()))
             }

             if(!resolvedDocument?.vatAmount?.amount2.isNullOrBlank() &&
                 !resolvedDocument?.vatAmount?.rate2.isNullOrBlank()) {
                 val vatAmt = CurrencyUtils.currencyAmountToModel(resolvedDocument?.vatAmount!!.amount2!!)
                 vatItems.add(VatItem(vatAmt, resolvedDocument.vatAmount!!.rate2!!.toDouble()))
             }

             if(!resolvedDocument?.vatAmount?.amount3.isNullOrBlank() &&
                 !resolvedDocument?.vatAmount?.rate3.isNullOrBlank()) {
                 val vatAmt = CurrencyUtils.currencyAmountToModel(resolvedDocument?.vatAmount!!.amount3!!)
                 vatItems.add(VatItem(vatAmt, resolvedDocument.vatAmount!!.rate3!!.toDouble()))
             }

            return vatItems
    }

    /**
     * This runs only while the item has no taxes. For each VAT value with a positive amount and
     * rate, it adds a TaxItem for every country rate exactly equal to it, so 7.7 matches 7.7 but
     * not 7.70001.
     */
    private fun fillTaxItems(expenseItem: ExpenseItem) {
        if(expenseItem.taxes.isEmpty()) {
            expenseItem.payments.forEach() { expensePayment ->
                expensePayment.vatValues.forEach { vatItem ->
                    val (amount, rate) = vatItem
                    if(amount > 0 && rate > 0.0) {
                        // The creditor's country is used when a creditor exists; otherwise the
                        // device locale's ISO-3 country is converted to ISO-2.
                        val country = if (expenseItem.creditor != null) expenseItem.creditor.country else CountryCodeConverter.iso3ToIso2(Locale.getDefault().isO3Country)
                        val rates = taxRatesManager.getRatesForCountry(country)
                        rates.forEach { taxRate ->
                            if(taxRate.rate == rate) {
                                expenseItem.taxes.add(TaxItem(taxRate.rate, amount, false))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This is set only by scanReceiptDocument, when the remembered item's first payment carries an
     * imported transaction.
     */
    private var isImportedTransaction = false
    /**
     * There are three paths. Without a remembered item and not imported, a new item is filled
     * completely. A remembered item that is not imported is merged. An imported transaction only
     * gets its vendor data and session id.
     */
    private fun setExpenseItem(resolvedDocument: SDResolvedDocument?,
                       metadata: HashMap<String, String?>,
                       page: ScanPage) : ExpenseItem {
        var expenseItem = ExpenseItem()

        if(existingExpenseItem != null) expenseItem = existingExpenseItem!!

        if(existingExpenseItem == null && !isImportedTransaction) {

            expenseItem.taxCode = resolvedDocument?.vendor?.vatInfo?.vatNumber
            if(!resolvedDocument?.invoiceCurrency.isNullOrBlank()) {
                expenseItem.currency = resolvedDocument?.invoiceCurrency
            }
            expenseItem.creditor = createCreditorObject(resolvedDocument)

            // The amount is stored back holding only its digits, so "12.50" becomes "1250" before
            // getAmount reads it.
            if(!resolvedDocument?.amountInvoiced.isNullOrBlank() && resolvedDocument != null) {
                resolvedDocument.amountInvoiced = regexStrip(resolvedDocument.amountInvoiced!!, REGEX_NUM)
            }

            val vatItems = createVatItems(resolvedDocument)

            expenseItem.amountPaid = resolvedDocument?.amountPaid
            expenseItem.amountTip = resolvedDocument?.amountTip

            val amount = getAmount(resolvedDocument, page)

            // The timestamp is reset here, before handleDocType, so a QR bill date set there is
            // kept and the metadata value fills in only without one. Without either it stays at
            // the epoch.
            expenseItem.timestamp = Date(0)
            // The !! holds because the creditor was assigned just above.
            handleDocType(page, expenseItem, amount, expenseItem.creditor!!)
            if(expenseItem.timestamp == Date(0) && !metadata["timestamp"].isNullOrBlank()) {
                try {
                    val millis = metadata["timestamp"]!!.toLong()
                    expenseItem.timestamp = Date(millis)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // This runs after handleDocType, so the sub type set there chooses between the invoice
            // and cash payment methods.
            createPaymentMethodItem(amount, vatItems, resolvedDocument, metadata, expenseItem)
            // Taxes are derived from the payment just added, so this must follow
            // createPaymentMethodItem.
            fillTaxItems(expenseItem)
        } else if(existingExpenseItem != null && !isImportedTransaction) {
            updateExistingExpenseItem(resolvedDocument, expenseItem, metadata, page)
        } else  {
            if (isImportedTransaction) {
                updateImportedTransaction(resolvedDocument, expenseItem)
            }

            if(sessionId.isNotEmpty()) {
                // The session id is added to the first payment only once, so a repeated analysis
                // of the same session does not add a duplicate.
                if(expenseItem.payments[0].docScannerSessionIds.contains(metadata["sessionId"]).not()) {
                    expenseItem.payments[0].addDocScannerSessionId(metadata["sessionId"])
                }
            }

        }

        return expenseItem
    }

    /**
     * A VAT number that is found always replaces the tax code. The creditor is rebuilt when it is
     * missing, has no address or has no country, and the sub type is always forced to Receipt.
     */
    private fun updateImportedTransaction(
        resolvedDocument: SDResolvedDocument?,
        expenseItem: ExpenseItem
    ) {
        resolvedDocument?.vendor?.vatInfo?.vatNumber?.let {
            expenseItem.taxCode = it
        }

        if (resolvedDocument?.vendor != null) {
            if (expenseItem.creditor == null) {
                expenseItem.creditor = createCreditorObject(resolvedDocument)
            } else {
                if (expenseItem.creditor?.address.isNullOrEmpty()) {
                    expenseItem.creditor = createCreditorObject(resolvedDocument)
                } else if (expenseItem.creditor?.country.isNullOrEmpty()) {
                    expenseItem.creditor = createCreditorObject(resolvedDocument)
                }
            }
        }
        expenseItem.subType =ExpenseItem.SubType.Receipt

    }


    /**
     * This fills gaps in a remembered item: the creditor is rebuilt only when it is missing or has
     * no address, and the tax code is set only when it is empty.
     */
    private fun updateExistingExpenseItem(
        resolvedDocument: SDResolvedDocument?,
        expenseItem: ExpenseItem,
        metadata: HashMap<String, String?>,
        page: ScanPage
    ) {
        if (expenseItem.creditor == null) {
            expenseItem.creditor = createCreditorObject(resolvedDocument)
        } else {
            if (expenseItem.creditor?.address.isNullOrEmpty()) {
                expenseItem.creditor = createCreditorObject(resolvedDocument)
            }
        }

        if (expenseItem.taxCode.isNullOrEmpty() && resolvedDocument != null) {
            resolvedDocument.vendor?.vatInfo?.vatNumber?.let {
                expenseItem.taxCode = it
            }
        }

        // A first payment with a non-zero amount is kept, and its amount is reused. Otherwise the
        // payment, taxes and currency are rebuilt from the analysis.
        val amount = if (!expenseItem.payments.isNullOrEmpty() && expenseItem.payments[0].amount != 0) {
            expenseItem.payments[0].amount
        } else {
            val newAmount = getAmount(resolvedDocument, page)
            val vatItems = createVatItems(resolvedDocument)
            createPaymentMethodItem(newAmount, vatItems, resolvedDocument, metadata, expenseItem)
            fillTaxItems(expenseItem)

            // Update the currency
            if (!resolvedDocument?.invoiceCurrency.isNullOrBlank()) {
                expenseItem.currency = resolvedDocument?.invoiceCurrency
            }
            newAmount
        }


        // handleDocType runs after the payment is rebuilt, so the payment method follows the sub
        // type the item had before this call. The !! holds because the creditor was ensured above.
        handleDocType(page, expenseItem, amount, expenseItem.creditor!!)

        if(sessionId.isNotEmpty()) {
            if(expenseItem.payments[0].docScannerSessionIds.contains(metadata["sessionId"]).not()) {
                expenseItem.payments[0].addDocScannerSessionId(metadata["sessionId"])
            }
        }
    }

    /**
     * A code on the page sets the invoice and the first sub type. QR takes precedence over ESR,
     * and a QR bill date, when present, replaces the timestamp. A known document type then
     * overrides the sub type. A null page also counts as known and ends as Receipt.
     */
    private fun handleDocType(page: ScanPage?, expenseItem: ExpenseItem, amount: Int, creditor: EntityItem) {
        // Handle DocType (if page is not null)
        if (page != null) {
            if (page.qrCode != null) {
                // QR text that cannot be parsed makes !! throw here.
                val code = ScanQRCode.ScanQRCode(page.qrCode!!)!!
                expenseItem.invoice = getQrInvoice(code)
                expenseItem.timestamp = code.billInfoVatDate() ?: expenseItem.timestamp
                expenseItem.subType = ExpenseItem.SubType.Invoice
            } else if (page.esrCode != null) {
                val esrCode = ScanEsrCode(page.esrCode!!)!!
                expenseItem.invoice = getEsrInvoice(esrCode)
                expenseItem.subType = ExpenseItem.SubType.Invoice
            } else {
                expenseItem.subType = ExpenseItem.SubType.Receipt
            }
        }

        // A known document type decides the sub type
        if (page?.documentType != DocumentType.unknown) {
            val subType: ExpenseItem.SubType = if (page?.documentType == DocumentType.invoice) {
                // An invoice amount of 0 is replaced by the amount computed from the analysis.
                if (expenseItem.invoice.amount == 0) {
                    expenseItem.invoice.amount = amount
                }
                // The creditor is copied only when the invoice's creditor has neither a name nor
                // an address.
                if (expenseItem.invoice.creditorAddress.name == null && expenseItem.invoice.creditorAddress.address == null) {
                    expenseItem.invoice.creditorAddress = creditor
                }
                ExpenseItem.SubType.Invoice
            } else {
                ExpenseItem.SubType.Receipt
            }
            expenseItem.subType = subType
        }
    }

    fun setOnScanListener(onScanListener: OnScanListener) {
        this.onScanListener = onScanListener
    }

    /**
     * The type is Credit only when the ESR transaction type's name is exactly "credit" and Debit
     * otherwise. The amount keeps only its digits, so "12.50" gives 1250.
     */
    private fun getEsrInvoice(code: ScanEsrCode): InvoiceItem {
        val invoiceItem = InvoiceItem()

        if(code.transactionType.name == "credit") {
            invoiceItem.transactionType = (InvoiceItem.TransactionType.Credit)
        } else {
            invoiceItem.transactionType = (InvoiceItem.TransactionType.Debit)
        }

        invoiceItem.invoiceType = (InvoiceItem.InvoiceType.ESR_CH)
        invoiceItem.iban = code.accNum
        invoiceItem.amount = safeParseInt(code.amount)
        invoiceItem.amountCheckDigit = code.check
        invoiceItem.currency = code.currency
        invoiceItem.refNum = code.refNum
        invoiceItem.refNumCheckDigit = code.refCheck
        invoiceItem.fullStr = code.string

        return invoiceItem
    }

    /**
     * A null IBAN calls back at once with an empty EntityItem. Otherwise the DeepPayBank lookup is
     * made with the key from resources, and its answer is passed on through bankDetailsCallback.
     */
    private fun setBankDetails(iban: String?, function: (EntityItem) -> Unit) {
        if(iban == null) {
            function(EntityItem())
        } else {
            val bankAPIKey = context.getString(R.string.key_deeppaybank)
            val bankClient = DeepPayBankClient(apiKey = bankAPIKey)
            bankClient.getDeepPayBank(iban, bankDetailsCallback(function))
        }
    }

    /**
     * The fields are copied from the QR bill. The currency defaults to "CHF" when absent, and the
     * amount keeps only its digits, so "12.50" gives 1250. The transaction type ends as Debit.
     */
    private fun getQrInvoice(code: ScanQRCode): InvoiceItem {
        val invoiceItem = InvoiceItem()

        invoiceItem.transactionType = (InvoiceItem.TransactionType.Unspecified)
        invoiceItem.iban = code.field(QRField.iban)

        invoiceItem.transactionType = (InvoiceItem.TransactionType.Debit)
        invoiceItem.amount = safeParseInt(code.field(QRField.amount))
        invoiceItem.currency = code.field(QRField.currency) ?: "CHF"
        invoiceItem.refNum = code.field(QRField.reference)
        invoiceItem.unstructuredMessage = code.field(QRField.unstructuredMessage)
        invoiceItem.qrCode = code.rawText
        invoiceItem.invoiceType = (InvoiceItem.InvoiceType.QR_CH)

        val entityCreditorItem = EntityItem().apply {
            name = code.field(QRField.creditorName)

            // Combined address (type K): both address lines are split into their parts
            if (code.field(QRField.creditorAddressType).equals("K", ignoreCase = true)) {
                // The street line is split on single spaces. "Hauptstrasse 1" gives address
                // "Hauptstrasse" and number "1", while a line with more or fewer parts stays whole
                // as the address and leaves the number unset.
                val street = code.field(QRField.creditorAddressStreet)?.split(" ")
                if (street != null && street.size == 2) {
                    address = street[0]
                    number = street[1]
                } else {
                    address = code.field(QRField.creditorAddressStreet)
                }

                // Exactly two parts, such as "8000 Bern", give postcode "8000" and town "Bern".
                // Any other shape uses the postal-code field and leaves the town unset.
                val postCode = code.field(QRField.creditorAddressBuildingNumber)?.split(" ")
                if (postCode != null && postCode.size == 2) {
                    this.postcode = postCode[0]
                    town = postCode[1]
                } else {
                    this.postcode =
                        code.field(QRField.creditorAddressPostalCode)
                }
            } else {
                address = code.field(QRField.creditorAddressStreet)
                number = code.field(QRField.creditorAddressBuildingNumber)
                postcode = code.field(QRField.creditorAddressPostalCode)
                town = code.field(QRField.creditorAddressTown)
            }
            country = code.field(QRField.creditorAddressCountry)
        }
        invoiceItem.creditorAddress = entityCreditorItem

        val entityDebitorItem = EntityItem().apply {
            name = code.field(QRField.debtorName)

            // The debtor address follows the same split rules as the creditor address above.
            if (code.field(QRField.debtorAddressType).equals("K", ignoreCase = true)) {
                val street = code.field(QRField.debtorAddressStreet)?.split(" ")
                if (street != null && street.size == 2) {
                    address = street[0]
                    number = street[1]
                } else {
                    address = code.field(QRField.debtorAddressStreet)
                }

                val postCode = code.field(QRField.debtorAddressBuildingNumber)?.split(" ")
                if (postCode != null && postCode.size == 2) {
                    this.postcode = postCode[0]
                    town = postCode[1]
                } else {
                    this.postcode =
                        code.field(QRField.debtorAddressPostalCode)
                }

            } else {
                address = code.field(QRField.debtorAddressStreet)
                number = code.field(QRField.debtorAddressBuildingNumber)
                postcode = code.field(QRField.debtorAddressPostalCode)
                town = code.field(QRField.debtorAddressTown)
            }
            country = code.field(QRField.debtorAddressCountry)
        }

        invoiceItem.debitorAddress = entityDebitorItem
        return invoiceItem
    }

    /**
     * onScanAnalyzed receives the fully built expense item, and onScanReturned receives only the
     * raw lookup result when no remote analysis was used or it returned nothing.
     */
    interface OnScanListener {
        fun onScanAnalyzed(expenseItem: ExpenseItem)
        fun onScanReturned(lookupResult: LookupResultItem)
    }

    companion object : KoinComponent {
        private const val ABACUS_POST_PROCESS = true
        private const val POST_PROCESS_FALLBACK = true
        /**
         * These request codes are the only ones processDocScanResults accepts.
         */
        const val CAMERA_PICK = 2579
        const val GALLERY_PICK = 2577
        const val URI_PICK = 2578
        const val DOCUMENT_SCAN = 2576
        /**
         * Scanned images are stored in this subdirectory of the app's filesDir.
         */
        const val SCAN_STORAGE = "documents"
        /**
         * Matches each non-digit character, so stripping it leaves only 0-9.
         */
        const val REGEX_NUM= "[^0-9]"

        /**
         * Get the filename for the given image.
         * @param sessionId Raw ID for the storage space.
         * @param page Page number of the image.
         */
        fun getReceiptImageFilename(sessionId: String, page: Int, qrNameAppend: String) : String {
            // For example, session "abc", page 1 and prefix "qr_" give "qr_abc-1.jpg".
            return "$qrNameAppend$sessionId-$page.jpg"
        }

        fun isInvoiceAvailable(accountManager: AbaCliKAccountManager, currentAccount: AbaCliKAccount?):Boolean {
            val abacusSettings = accountManager.getAbacusSettings(currentAccount)
            // Missing settings count as invoices being available.
            return abacusSettings?.isInvoiceActive(true)?:true
        }

        fun isDeepBoxAccountAvailable(accountManager: AbaCliKAccountManager): Boolean {
            val currentAccount = accountManager.currentAccount
            return currentAccount?.deepboxAccount != null
        }

        /**
         * Get the file for the image.
         */
        fun getReceiptImageFile(context: Context, sessionId: String, page: Int) : File {
            // A file with the "qr_" prefix wins. Otherwise the plain name is returned, whether or
            // not that file exists.
            val directory = File(context.filesDir, SCAN_STORAGE)
            if (!directory.exists()) {
                directory.mkdir()
            }

            if(File(directory, getReceiptImageFilename(sessionId, page, "qr_")).exists()) {
                return File(directory, getReceiptImageFilename(sessionId, page, "qr_"))
            }

            return File(directory, getReceiptImageFilename(sessionId, page, ""))
        }
    }

    /**
     * The company result may be null.
     */
    interface CompanyInfoInterface {
        fun companyInfo(companyResult: ShallowDB.CompanyResult?)
    }

}
