/*
 * Converts locally stored records into the request models of the Ninja API, mostly by copying
 * fields one to one and filling in a few fixed strings. Only the contact mapping touches the
 * database: it uses a DBHelper that Koin injects to fetch the contact's addresses. Card payments
 * need a Context so that localized placeholder labels can be spotted and sent as null. The object
 * keeps no other state, so its functions can be called in any order.
 */
package ch.abacus.android.abaclik3.api.abaninja.mapper

import android.content.Context

import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.models.PaymentExtras
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddress
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddressList
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAddressExpense
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAttachment
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaBank
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaLocation
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaPayment
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaPaymentExtra
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaVat
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaAmount
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaCreditCard
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaFee
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaInstitute
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaMerchant
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaPayout
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTip
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTransaction
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.utils.CurrencyUtils

import com.google.gson.Gson

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Being a KoinComponent lets the dbHelper property below be resolved from the Koin container.
 */
object DbToApiMapper : KoinComponent {
    /**
     * Resolved lazily on first access, so Koin must already be started when mapContactToApi first
     * runs.
     */
    private val dbHelper: DBHelper by inject()
    /**
     * Arguments are positional, so their order must match NinjaTransaction's constructor.
     * categoryCode is passed twice: as the first value of NinjaMerchant and again right after
     * category.
     */
    fun mapStatementToApi(statement: Statement): NinjaTransaction {
        return NinjaTransaction(
            statement.remoteId,
            NinjaInstitute(statement.instituteId, statement.instituteType),
            statement.date,
            NinjaAmount(
                statement.amountValue,
                statement.amountCurrency
            ),
            NinjaFee(
                statement.feeValue,
                statement.feeCurrency
            ),
            NinjaTip(
                statement.tipValue,
                statement.tipCurrency
            ),
            NinjaPayout(
                statement.payoutId,
                statement.payoutDate,
                statement.payoutAmount
            ),
            statement.statementType,
            statement.bookingType,
            statement.state,
            statement.description,
            NinjaMerchant(
                statement.categoryCode,
                statement.merchantName
            ),
            NinjaCreditCard(
                statement.creditCardNumber,
                statement.creditCardBrand
            ),
            statement.category,
            statement.categoryCode,
            statement.paymentReference
        )
    }

    /**
     * Builds a payment with cardKind fixed to "cash". Only kind, amount, date and currency are
     * set; every other NinjaPayment field keeps its constructor default.
     */
    fun mapEnumeratorToCashApi(
        currency: String,
        amount: Float,
        date: String
    ): NinjaPayment {
        return NinjaPayment(
            cardKind = "cash",
            amount = amount,
            date = date, //todo generate time stamp?
            currency =  currency
        )
    }

    /**
     * Same as the cash variant but with cardKind "invoice"; the date string is passed through
     * unchanged.
     */
    fun mapEnumeratorToInvoiceApi(
        currency: String,
        amount: Float,
        date: String
    ): NinjaPayment {
        return NinjaPayment(
            cardKind = "invoice",
            amount = amount,
            date = date, //todo generate time stamp?
            currency =  currency
        )
    }

    /**
     * Returns null when key equals one of three localized placeholder texts (default card name, no
     * institute, missing-institute validation message), otherwise key itself. A null key also
     * comes back as null. For example, a card type equal to the default card name is sent as null.
     */
    private fun checkEntryToDefaultString(key: String?, context: Context): String? {
        // The list is rebuilt on each call from the given context, so matching uses that context's
        // current string resources.
        val defaultSettings: MutableList<String> = mutableListOf()
        defaultSettings.add(context.getString(R.string.new_credit_card_name_default))
        defaultSettings.add(context.getString(R.string.new_payment_institute_none))
        defaultSettings.add(context.getString(R.string.validation_error_no_institute))
        return if (defaultSettings.contains(key)) {
            null
        } else {
            key
        }
    }

    /**
     * Each user-entered label (card type, bank, institute) goes through checkEntryToDefaultString,
     * so placeholders reach the API as null. transactionStatus and transactionType are fixed
     * strings.
     */
    fun mapEnumeratorToCardApi(
        enumerator: Enumerator,
        amount: Float,
        date: String,
        currency: String,
        context: Context
    ): NinjaPayment {
        // The enumerator's extras string is parsed as JSON by Gson. A null extras yields a null
        // paymentExtras, which the safe calls below turn into a null bank. Malformed JSON makes
        // Gson throw.
        val paymentExtras = Gson().fromJson(enumerator.extras, PaymentExtras::class.java)
        return NinjaPayment(
            cardPrivate = enumerator.cardPrivate,
            transactionStatus = "pending",
            amount = amount,
            cardType = checkEntryToDefaultString(enumerator.cardType, context),
            cardNumber = enumerator.cardNumber,
            date = date, //todo generate time stamp?
            cardKind = enumerator.cardCategory, //todo bank / credit card
            bank = if (checkEntryToDefaultString(paymentExtras?.bank, context) != null) {
                // The bank is checked twice because the first check decides whether a NinjaBank is
                // created at all. A missing or placeholder bank therefore yields bank = null, not
                // a NinjaBank that wraps null.
                NinjaBank(checkEntryToDefaultString(paymentExtras?.bank, context))
            } else {
                null
            },
            institute = checkEntryToDefaultString(enumerator.cardProvider, context),
            transactionType = "payment",
            currency =  currency
        )
    }

    /**
     * Email addresses and phone numbers are always sent as null; every other address and location
     * field is copied from the geo object.
     */
    fun mapGeoObjectToApi(geoObject: GeoObject, vatNumber: String?): NinjaLocation {
        // vatNumber comes from the caller and countryCode from the geo object. The geo object's
        // name fills both address.name and name.
        return NinjaLocation(
            address = NinjaAddressExpense(
                street = geoObject.street,
                houseNumber = geoObject.houseNumber,
                state = geoObject.state,
                city = geoObject.city,
                vatNumber = vatNumber,
                countryCode = geoObject.countryCode,
                postcode = geoObject.postcode,
                emailAdresses = null,
                phoneNumbers = null,
                district = geoObject.district,
                name = geoObject.name
            ),
            premise = geoObject.premise,
            subpremise = geoObject.subpremise,
            name = geoObject.name,
            longitude = geoObject.longitude,
            latitude = geoObject.latitude
        )
    }

    /**
     * Only the upload URL, sent as uri, and the document id are sent.
     */
    fun mapAttachmentToApi(attachment: Attachment): NinjaAttachment {
        return NinjaAttachment(
            uri = attachment.uploadUrl,
            id = attachment.documentId
        )
    }

    /**
     * CurrencyUtils converts the stored amount to a Float. If the caller omits id, identifier is
     * the default value of the id parameter.
     */
    fun mapExpensePaymentItemToPaymentApi(expensePaymentItem: ExpensePaymentItem, id: String = ""): NinjaPaymentExtra {
        return NinjaPaymentExtra(
            amount = CurrencyUtils.currencyAmountAsFloat(expensePaymentItem.amount),
            inclusive = expensePaymentItem.isIncludedInTotal,
            identifier = id,
            merchantGroup = expensePaymentItem.merchantGroupId,
            merchantCode = expensePaymentItem.merchantCodeId
        )
    }

    /**
     * type is always "normal". rate passes through as is, and amount is converted with
     * CurrencyUtils as for payment items.
     */
    fun mapTaxItemToVatApi(
        taxItem: TaxItem,
        id: String
    ): NinjaVat {
        return NinjaVat(
            amount = CurrencyUtils.currencyAmountAsFloat(taxItem.amount),
            identifier = id,
            type = "normal",
            rate = taxItem.rate
        )
    }

    fun mapContactToApi(
        contact: Contact
    ): NinjaAddressList {
        // stays null when the contact has no addresses
        var addresses: ArrayList<NinjaAddress>? = null
        // map is used only for its side effect, and its result is discarded. A null result from
        // getAddressToContact is treated as an empty list through orEmpty.
        dbHelper.getAddressToContact(contact.id).orEmpty().map {
            if (addresses == null) {
                // The list is created on the first element. A contact with two stored addresses
                // thus yields a two-element list, in the order getAddressToContact returns them.
                addresses = arrayListOf()
            }
            addresses?.add(mapContactAddressToApi(it))
        }
        return NinjaAddressList(
            type = contact.type,
            isCompany = contact.isCompany,
            id = contact.remoteId,
            label = contact.label,
            firstName = contact.firstName,
            lastName = contact.lastName,
            customerNumber = contact.customerNumber,
            addresses = addresses
        )
    }

    /**
     * Renames streetNumber to houseNumber; all other fields are copied under the same names.
     */
    private fun mapContactAddressToApi(
        address: ContactAddress
    ): NinjaAddress {
        return NinjaAddress(
            type = address.type,
            street = address.street,
            houseNumber = address.streetNumber,
            state = address.state,
            city = address.city,
            postalCode = address.postalCode,
            countryCode = address.countryCode
        )
    }
}
