/*
 * Uploads locally stored expense items to the Ninja REST API during a sync run. onPerformSync
 * either posts the single item named by the "itemId" extra or loops over every item the database
 * returns for the account, sending each through postExpenseItem. That method gives the item a
 * remote id, marks it FLAGGED, builds the request body with createNinjaExpenseObject, and posts it
 * only when the company check returns an account. The response decides whether the item is stored
 * as REMOTE_PROCESSED or as REMOTE_FAILED with a validation error. After the posts, an event on
 * the bus asks listeners to refresh expenses.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult

import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.signing.client.SigningException
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.mapper.DbToApiMapper
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaExpense
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaInvoiceDetails
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaLocation
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaPayment
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaPaymentExtra
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaVat
import ch.abacus.android.abaclik3.api.abaninja.utils.NinjaCompanyWrapper
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.utils.CurrencyUtils

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Koin resolves each dependency lazily through `by inject()`, on the first access of the property.
 */
class ExpenseUploadItemsHandlerNinja: RestSyncHandlerNinja(), KoinComponent {
    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val abaCliKAccountManager : AbaCliKAccountManager by inject()
    private val gson: Gson by inject()
    private val attachmentSigner : PdfSigner by inject()
    private val apiHelper : ApiHelper by inject()
    private val eventBus: EventBus by inject()
    private val abaclikAccountManager : AbaCliKAccountManager by inject()

    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext){

        val ninjaClient   = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        // The extra is stored as a string, so "42" becomes 42L. Missing extras or a missing key
        // give null, and a non-numeric string makes toLong throw.
        val itemId : Long?   = if (params.extras != null && params.extras?.getString("itemId") != null) params.extras?.getString("itemId")?.toLong() else null


        // Null or 0 selects the batch path. A nonzero id that the database does not know posts
        // nothing but still reaches the refresh event.
        if (itemId == null || itemId == 0L) {
            // The `!!` throws a NullPointerException if getAPIClient returned null.
            postAllExpenseItemsWithStateFlagged(params, executionContext, ninjaClient!!)
        } else {
            val item : Item? = dbHelper.getItemToId(itemId)
            if (item != null)
                postExpenseItem(item, params, executionContext, ninjaClient!!)
        }

        // This is posted whatever the outcome of the uploads, including when no item was found.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_EXPENSES)
    }

    private fun postExpenseItem(item: Item, params: SyncHandler.Params, context: ExecutionContext, ninjaClient: NinjaClient) {
        // The id is generated only while remoteId is null and is saved right away. Later uploads
        // of the same item therefore send the same remoteId in the expense body.
        if (item.remoteId == null) {
            item.remoteId = UUID.randomUUID().toString()
            dbHelper.insertOrUpdateItem(item)
        }
        // The item is stored as FLAGGED before any network work. It keeps that status until one of
        // the branches below writes REMOTE_PROCESSED or REMOTE_FAILED.
        item.status = Item.Status.FLAGGED.id
        dbHelper.insertOrUpdateItem(item)

        // Persist PDF attachments locally if the signing service is available
        if (PdfSigner.isServiceAvailable(context = this.context, abaclikAccount = params.abaclikAccount,
                                         abaClikAccountManager = abaCliKAccountManager, preferenceManager = null)) {
            // A SigningException is only logged, so the upload continues even if the attachments
            // could not be persisted.
            try {
                this.attachmentSigner.persistPdf(context = this.context, item = item)
            } catch (e: SigningException) {
                e.printStackTrace()
                AbaLog.e("", "Could not persist PDF attachments", e)
            }
        }

        // The item is re-read through dbHelper before the request body is built from it, after the
        // writes and PDF persistence above.
        dbHelper.refresh(item)
        val expense = createNinjaExpenseObject(item, params)
        // The returned value is used only as a null check. A null result skips the request
        // entirely and takes the no-employee failure branch.
        val checkedAccount = NinjaCompanyWrapper.callMethodWithCompanyUUid(
                params.abaclikAccount,
                context,
                ninjaClient,
                abaclikAccountManager,
                this.context,
                item
        )

        if (checkedAccount != null){
            val companyUuid = params.abaclikAccount.companyUUID
            // The `!!` throws if the account has no companyUUID.
            val resp = RestSyncHandlerNinja.execute(context, ninjaClient.postExpense(companyUuid!!, expense))
            if (resp.isSuccessful) {
                // The success status, the cleared validation error and the stored update are
                // applied together in one transaction.
                dbHelper.runInTransaction {
                    item.setStatusEnum(Item.Status.REMOTE_PROCESSED)
                    item.validationError = ""
                    this.itemManager.updateInternal(item, false, false, true)
                }
            } else {
                val respBody = resp.errorBody()
                if (respBody != null) {
                    try {
                        // The error body is parsed as a NinjaExpense only to read its
                        // validationError. Any parse or mapping exception is logged, and the item
                        // is still marked failed below.
                        val errorExpense = gson.fromJson(respBody.string(), NinjaExpense::class.java)
                        itemManager.setValidationError(item, ApiToDbMapper.mapValidationError(errorExpense?.validationError))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AbaLog.e("", "Could not fill the errorValidation field of item", e)
                    }
                }
                item.setStatusEnum(Item.Status.REMOTE_FAILED)
                this.itemManager.updateInternal(item, false, false, true)
                // Records a sync error that combines the localized message with the HTTP response.
                addError(context, this.context.getString(R.string.sync_item_error), resp)
            }
        } else {
                // No request is sent on this path. The item fails with a fixed validation message.
                item.setStatusEnum(Item.Status.REMOTE_FAILED)
                this.itemManager.updateInternal(item, false, false, true)
                NinjaItemsSyncHandler.addValidationError(arrayListOf<String>(
                        this.context.getString(R.string.validation_ninja_no_employee)
                ), item, itemManager)
        }
    }

    private fun postAllExpenseItemsWithStateFlagged(params: SyncHandler.Params, context: ExecutionContext, ninjaClient: NinjaClient) {
        val accountId = params.abaclikAccount.id
        // Items are posted one after another in the order the database returns them.
        val flaggedItems = dbHelper.getExpenseItemsToSync(accountId)
        for (item in flaggedItems) {
            postExpenseItem(item, params, context, ninjaClient)
        }
    }

    /**
     * Collects the item's transactions, attachments, location, contact, payments and taxes from
     * the database and maps them into the request body.
     */
    private fun createNinjaExpenseObject(item: Item, params: SyncHandler.Params): NinjaExpense {
        val transactions = dbHelper.getTransactionsForItemId(item.id)
        val attachments = dbHelper.getAttachmentsToSync(item.id)
        // A missing locationId or contactId yields an empty list rather than a query.
        val locations = if (item.locationId != null) dbHelper.getLocations(item.locationId) else ArrayList()
        val address = if (item.contactId != null) dbHelper.getAddressFromId(item.contactId) else ArrayList()

        // Invoice details exist only for INVOICE items whose stored invoice data can be turned
        // into an InvoiceItem. All other items send null.
        val invoiceDetails: NinjaInvoiceDetails? = if (item.typeEnum == Item.Type.INVOICE) {
            val invoiceItem = ExpensesManager.getInvoiceItem(item.invoice)
            if (invoiceItem != null) {
                val iban = invoiceItem.iban
                val referenceNum = invoiceItem.refNum
                // Both ESR variants map to "esrSwiss". Any other non-null type falls back to
                // "ocr", and a null type gives a null invoice type.
                val invoiceType = when (invoiceItem.invoiceType) {
                    InvoiceItem.InvoiceType.ESR_CH, InvoiceItem.InvoiceType.ESR_EU -> "esrSwiss"
                    InvoiceItem.InvoiceType.QR_CH -> "qrSwiss"
                    InvoiceItem.InvoiceType.QR_EU -> "qrEuro"
                    else -> if (invoiceItem.invoiceType != null) "ocr" else null
                }
                NinjaInvoiceDetails(iban, referenceNum, invoiceType)
            } else {
                null
            }
        } else {
            null
        }

        val statementList = transactions.orEmpty().map{DbToApiMapper.mapStatementToApi(it)}
        val attachmentList = attachments.map{DbToApiMapper.mapAttachmentToApi(it)}
        val addressList = address.map{DbToApiMapper.mapContactToApi(it)}

        var amount: Float = 0f
        // One id is shared by every tip payment extra and every tip tax entry, so these entries
        // carry the same reference. Non-tip entries each get a fresh UUID.
        val tipReferenceId = UUID.randomUUID().toString()
        val vatList: ArrayList<NinjaVat>?
        val geoObject: NinjaLocation?
        var paymentMethod: NinjaPayment? = null
        val paymentExtra: ArrayList<NinjaPaymentExtra>?
        var paymentFirst = NinjaPaymentExtra()

        if (item.amount != null) {
            // The stored amount is converted to a float through CurrencyUtils. This value is
            // replaced below when payment items exist.
            amount = CurrencyUtils.currencyAmountAsFloat(item.amount.toInt())
        }

        var taxIdentifier = item.taxIdentifier
        if (taxIdentifier != null) {
            // Removes every character except ASCII letters, digits and spaces. For example,
            // "CHE-123.456 MWST" becomes "CHE123456 MWST".
            taxIdentifier = taxIdentifier.replace("[^A-Za-z0-9 ]".toRegex(), "")
        }

        val extraList = ExpensesManager.getPaymentItems(item.extraPayments)

        if (extraList != null) {
            paymentExtra = ArrayList()
            for ((index, payment) in extraList.withIndex()){
                // The first payment item becomes the main payment. It supplies the merchant group,
                // the merchant code and the expense amount, while all later items become extra
                // payments.
                if ( index == 0 ) {
                    paymentFirst = DbToApiMapper.mapExpensePaymentItemToPaymentApi(payment)
                    val currency = item.currency
                    // A first payment without an amount sets the expense amount to 0 and discards
                    // the item amount computed above.
                    amount = paymentFirst.amount ?: 0f
                    // An item without an amount sends 0, as the expense amount above does.
                    val itemAmount = if (item.amount != null) CurrencyUtils.currencyAmountAsFloat(item.amount.toInt()) else 0f
                    // An item without a date sends an empty string.
                    val date = if (item.date != null) SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US).format(item.date) else ""
                    val paymentType = extraList[0].paymentMethod
                    paymentMethod = when (paymentType.method) {
                        // Invoice and cash payments are sent only when the matching enumerator
                        // exists. Otherwise paymentMethod stays null and an empty list is sent.
                        PaymentMethodItem.PaymentMethod.Invoice -> if (dbHelper.getInvoiceEnumerator() != null) DbToApiMapper.mapEnumeratorToInvoiceApi(currency, itemAmount, date) else null
                        PaymentMethodItem.PaymentMethod.Cash -> if (dbHelper.getCashEnumerator() != null) DbToApiMapper.mapEnumeratorToCashApi(currency, itemAmount, date) else null
                        else -> {
                            // Card payments are looked up by the card number of the first payment
                            // item, and only the first matching enumerator is used.
                            val enumerators = dbHelper.getCardEnumeratorsToCardNumber(item.accountId, extraList[0].paymentMethod.cardNumber)
                            if (enumerators != null && enumerators.isNotEmpty()) DbToApiMapper.mapEnumeratorToCardApi(enumerators[0], itemAmount, date, currency, this.context) else null
                        }
                    }
                } else {
                    val isTip = payment.merchantGroupId == MerchantItem.Category.TIPS.id
                    val uuid : String = if (isTip) tipReferenceId else UUID.randomUUID().toString()
                    paymentExtra.add(DbToApiMapper.mapExpensePaymentItemToPaymentApi(payment, uuid))
                }
            }

        } else {
            // Without payment items there is neither a main payment nor extra payments
            paymentMethod = null
            paymentExtra = null
        }

        // Process location
        geoObject = if (!locations.isNullOrEmpty()) {
            // Only the first location is sent, and the cleaned tax identifier travels inside the
            // geo object.
            DbToApiMapper.mapGeoObjectToApi(locations.get(0), taxIdentifier)
        } else {
            null
        }

        // Process the taxes
        val taxes = ExpensesManager.getTaxItems(item.taxes)
        // Null tax data gives a null VAT list. Parsed data always yields at least one entry,
        // because an empty list gets a single entry added.
        vatList = if (taxes != null){
            val defaultTaxes = ArrayList<NinjaVat>()
            for (tax: TaxItem in taxes) {
                val isTip = tax.isTip
                val uuid = if(isTip) tipReferenceId else UUID.randomUUID().toString()
                defaultTaxes.add(DbToApiMapper.mapTaxItemToVatApi(tax, uuid))
            }

            if (defaultTaxes.isEmpty()){
                // The fallback entry is built from TaxItem(0.0, 0, false) and receives its own
                // UUID, not the tip reference.
                val tax = TaxItem(0.0, 0, false)
                val uuid  = UUID.randomUUID().toString()
                defaultTaxes.add(DbToApiMapper.mapTaxItemToVatApi(tax, uuid))
            }
            defaultTaxes
        } else {
            null
        }
        // The account e-mail is the default. A non-empty "email" field in the user info replaces
        // it.
        var email = params.abaclikAccount.eMail
        val accountInfo = abaCliKAccountManager.getUserInfo(params.abaclikAccount)

        if(accountInfo != null){
            val nodeEmail = accountInfo.get("email")
            if(nodeEmail != null && nodeEmail.asText().isNotEmpty()){
                email = nodeEmail.asText()
            }
        }

        // The arguments are positional, so their order must match the NinjaExpense constructor.
        // Without payment items, paymentFirst is a default NinjaPaymentExtra whose merchant fields
        // are sent. The status is always "synchronizing", and only the first mapped contact
        // address, or null, is included.
        return NinjaExpense(
                statementList,
                paymentFirst.merchantGroup,
                "${paymentFirst.merchantCode}",
                item.internalText,
                item.externalText,
                item.comment,
                item.modificationDate,
                email,
                item.date.toString(),
                attachmentList,
                item.currency,
                amount,
                vatList,
                geoObject,
                if (paymentMethod != null) arrayListOf(paymentMethod!!) else ArrayList(),
                "synchronizing",
                Item.Type.fromType(Item.Type.fromId(item.type)),
                paymentExtra,
                item.remoteId,
                item.creditCard,
                addressList.getOrNull(0),
                item.billable,
                item.reimbursable,
                null,
                invoiceDetails
        )
    }
}
