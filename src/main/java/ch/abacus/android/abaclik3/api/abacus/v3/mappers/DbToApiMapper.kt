/*
 * Converts locally stored Item records into the v3 API entry models (absence, activity, expense,
 * invoice and in/out entries) that are sent to the server. Each public map…ToApi method creates
 * one Entry subtype. It fills the shared header (remote id, type and status, through the two
 * lookup tables near the end), then the fields of that type. The private helpers handle
 * attachments, locations, amounts and user fields. JSON columns stored on the item, such as
 * payments, taxes and invoice data, are parsed through the injected Gson or the manager helpers,
 * and lookups by id go through the injected DBHelper. Every mapper sets the creation date to null.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.mappers

import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEntryMapper
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ItemProperty
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.util.RFC3339Converter
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AbsenceCommentItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.PaymentMethodItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.modules.absences.AbsencesManager
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import ch.abacus.android.lib.gson.GsonUtils
import ch.abacus.android.lib.util.StringUtils
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.AbsenceComment
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ActivityType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Address
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Extras
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InOut
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InputFormat
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Invoice
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InvoiceDetails
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InvoiceDiscount
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Location
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Statement
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementAmount
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementCreditCard
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementExchange
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementInstitute
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementMerchant
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementMerchantLocation
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.StatementPayout
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TimeStamp
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TriggerType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Vat
import ch.abacus.api.impl.clik.v3.ApiConstants
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Singleton resolved through Koin: the three dependencies are fetched lazily by inject() on first
 * access, so Koin must be started before any mapping method runs. The object keeps no mutable
 * state of its own, so calls do not depend on each other's order.
 */
object DbToApiMapper : KoinComponent {
    val dbHelper: DBHelper by inject()
    val itemManager: ItemManager by inject()
    val gson: Gson by inject()

    /**
     * Builds an Absence. It sends day-only start and end dates, derived from item.date and
     * item.quantity, plus the separate start and end times, half-day flags, percentage, approver,
     * comment and signed attachments.
     */
    fun mapAbsenceToApi(item: Item): Entry {
        val absence = Absence()
        absence.id = item.remoteId
        absence.type = mapItemTypeToApi(item.typeEnum)
        absence.status = mapItemStatusToApi(item.statusEnum)
        absence.modificationDate = null
        absence.creationDate = null
        // The yyyy-MM-dd pattern drops the time of day. Any time of day is carried only by
        // startTime and endTime.
        absence.startDate = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").format(item.date)
        // The end day is the start instant plus quantity read as milliseconds. For example, a
        // start at midnight with a quantity of 172800000 (two days) gives an end date two days
        // after the start date.
        absence.endDate = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").format(Date(item.date.time + item.quantity))
        absence.startTime = item.startTime
        absence.endTime = item.endTime
        absence.absenceType = item.absenceType?.remoteId
        absence.absenceStatus = mapAbsenceStatusToApi(item.absenceStatusEnum)
        absence.isStartHalfDay = item.startHalfDay
        absence.isEndHalfDay = item.endHalfDay
        // The conversion goes through toString so the decimal text is kept. A float 0.1 becomes
        // BigDecimal 0.1, not the long binary expansion that BigDecimal(double) would give.
        absence.percentage = item.percentage?.let { BigDecimal(it.toString()) }
        absence.approver = item.approver
        absence.isCanDelete = item.deletable
        absence.description = item.comment
        // The stored comment is turned into an AbsenceCommentItem by AbsencesManager. When that
        // yields null, commentDto stays null through mapAbsenceCommentItemToApi.
        absence.commentDto = mapAbsenceCommentItemToApi(AbsencesManager.getAbsenceCommentItem(item.absencesComment))
        // Passing true restricts the list to attachment types in
        // DBToEntryMapper.SIGNED_ATTACHMENTS. Deleted attachments are dropped, and an empty result
        // is sent as null.
        absence.attachments = mapAttachmentsToApi(item.attachments, true)
        return absence
    }

    /**
     * Builds an Activity in one of two shapes. A start/end pair is used when the current unit's
     * code is in ApiConstants.TEMPORAL_UNITS and the activity type's input format is not SCALAR.
     * Otherwise a date, quantity and unit are used. Project, work package, location, attachments
     * and user fields are added in both cases.
     */
    fun mapActivityToApi(item: Item): Entry {
        val activity = Activity()
        activity.id = item.remoteId
        activity.type = mapItemTypeToApi(item.typeEnum)
        activity.status = mapItemStatusToApi(item.statusEnum)
        activity.modificationDate = null
        activity.creationDate = null

        // The input format comes from the JSON extras of the activity type enumerator. If there is
        // no activity type, or the extras do not yield an ActivityType, inputFormat is null, which
        // the check below treats as not SCALAR.
        val inputFormat = if (item.activityType != null) {
            (mapEnumeratorExtrasToApi(item.activityType) as? ActivityType)?.inputFormat
        } else null

        // mapUnitToApi returns null for a missing unit or a currency unit. It throws
        // IllegalArgumentException for a unit type whose code has no API counterpart, which aborts
        // the whole activity mapping.
        val unit = mapUnitToApi(itemManager.getCurrentUnit(item))

        // For example, a temporal unit with a non-scalar input format takes the start/end branch.
        // The same unit with InputFormat.SCALAR takes the date/quantity branch.
        if (ApiConstants.TEMPORAL_UNITS.contains(unit?.code) && inputFormat != InputFormat.SCALAR) {
            // The raw quantity is added to the start as milliseconds. A null result falls back to
            // 0, so the end then equals the start. The AtomicBoolean is a fresh flag whose value
            // is never read afterwards.
            val quantity = itemManager.getRawQuantity(item, AtomicBoolean()) ?: 0L

            activity.start = if (item.date != null) {
                RFC3339Converter.format(item.date, false)
            } else null

            activity.end = if (item.date != null) {
                // For example, a raw quantity of 5400000 puts the end 90 minutes after the start.
                // Start and end pass the same second argument (false) to RFC3339Converter.format,
                // while the scalar branch passes true for date.
                RFC3339Converter.format(Date(item.date.time + quantity), false)
            } else null
        } else {
            // Here the unit-aware getQuantity is used instead of the raw value, because the
            // quantity is sent together with the unit it is expressed in.
            val quantity = itemManager.getQuantity(item, AtomicBoolean())

            activity.date = if (item.date != null) {
                RFC3339Converter.format(item.date, true)
            } else null
            activity.quantity = quantity
            activity.unit = unit
        }

        activity.comment = item.comment
        activity.internalComment = item.internalText
        activity.externalComment = item.externalText
        activity.project = item.project?.remoteId
        activity.workPackage = item.workPackage?.remoteId
        activity.activityType = item.activityType?.remoteId
        activity.location = item.mapItemGeoObjectToApi()
        activity.attachments = mapAttachmentsToApi(item.getAttachments(), true)
        activity.modificationDate = null
        activity.creationDate = null
        // A TreeMap is set before the properties are added, so the user fields map is never null
        // and its keys come out sorted. If getProperties returns null, the map stays empty.
        activity.userFields = TreeMap()
        item.getProperties()?.also {
            putUserFieldsToApi(it, activity)
        }
        return activity
    }

    /**
     * Builds an Expense. It sets the header and texts, then bank statements, payment extras and
     * VAT lines, then the credit card and expense type (or merchant codes) taken from the first
     * payment item, and finally the user fields.
     */
    fun mapExpenseToApi(item: Item): Entry {
        val expense = Expense()
        expense.also {
            it.id = item.remoteId
            it.type = mapItemTypeToApi(item.typeEnum)
            it.status = mapItemStatusToApi(item.statusEnum)
            it.modificationDate = null
            it.creationDate = null
            it.date = if (item.date != null) {
                // The pattern with Z appends the default time zone's numeric offset, such as
                // +0100, after the milliseconds.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(item.date)
            } else null
            it.comment = item.comment
            it.internalComment = item.internalText
            it.externalComment = item.externalText
            // This replaces the null assigned a few lines above, so the item's own modification
            // date is what gets sent for expenses.
            it.modificationDate = item.modificationDate
            it.project = item.project?.remoteId
            it.workPackage = item.workPackage?.remoteId
            it.location = item.mapItemGeoObjectToApi()
            it.attachments = mapAttachmentsToApi(item.getAttachments(), true)
            // This amount is only a default. When payment items exist, it is replaced by the first
            // payment item's amount in the loop below.
            it.amount = BigDecimal(CurrencyUtils.currencyAmountAsFloat(item.amount.toInt()).toString())
            it.currency = item.currency

            // tip related extras and VATs share one identifier
            val tipUuid = UUID.randomUUID().toString()

            // Each local statement becomes one API Statement. A null statement list produces an
            // empty list, not null.
            it.transactions = ArrayList<Statement>().apply {
                item.statements?.forEach { statement ->
                    add(mapStatementToApi(statement))
                }
            }

            // If this returns null, extras stay null and the card and expense-type block below is
            // skipped entirely.
            val paymentItems = ExpensesManager.getPaymentItems(item.extraPayments)
            it.extras = paymentItems?.let { expensePaymentItems ->
                val extrasList = ArrayList<Extras>()
                // Index 0 is the main payment: its amount overwrites the expense amount and it is
                // not sent as an extra. For example, three payment items give an amount taken from
                // the first item and two Extras.
                expensePaymentItems.forEachIndexed { index, expensePaymentItem ->
                    val uuid = if (expensePaymentItem.merchantGroupId == MerchantItem.Category.TIPS.id) {
                        tipUuid
                    } else {
                        UUID.randomUUID().toString()
                    }
                    val extras = mapExpensePaymentItemToApi(expensePaymentItem, uuid)
                    if (index == 0) {
                        // Inside these named lambdas, it still refers to the Expense from the
                        // enclosing also block.
                        it.amount = extras.amount
                    } else {
                        extrasList.add(extras)
                    }
                }
                extrasList
            }

            // Inside map, it is the TaxItem and shadows the Expense. Tip taxes reuse tipUuid so
            // they match the tip extra.
            it.vat = ExpensesManager.getTaxItems(item.taxes).map {
                val uuid = if (it.isTip) tipUuid else UUID.randomUUID().toString()
                mapTaxItemToVatApi(it, uuid)
            }

            // Only the first payment item decides the card and the expense type, and only when the
            // list is not empty.
            paymentItems?.also { expensePaymentItems ->
                if (expensePaymentItems.isNotEmpty()) {
                    val paymentMethod = expensePaymentItems[0].paymentMethod
                    // Cash payments carry no card. For other methods, the card number is looked up
                    // among the account's card enumerators, and the first match's remote id is
                    // used.
                    if (paymentMethod.method != PaymentMethodItem.PaymentMethod.Cash) {
                        dbHelper.getCardEnumeratorsToCardNumber(item.accountId, expensePaymentItems[0].paymentMethod.cardNumber).also { cardEnumerators ->
                            if (!cardEnumerators.isNullOrEmpty()) {
                                expense.creditCard = cardEnumerators[0].remoteId
                            }
                        }
                    }

                    // An expense type is sent only when the id is positive and an enumerator
                    // exists for it. For example, an expenseTypeId of 0 sends the first item's
                    // merchant code and group instead.
                    dbHelper.getEnumeratorToId(expensePaymentItems[0].expenseTypeId).also { enumerator ->
                        if (expensePaymentItems[0].expenseTypeId > 0 && enumerator != null) {
                            expense.expenseType = enumerator.remoteId
                        } else {
                            expense.merchantCode = expensePaymentItems[0].merchantCodeId
                            expense.merchantGroup = expensePaymentItems[0].merchantGroupId
                        }
                    }
                }
            }

            it.userFields = TreeMap()
            item.getProperties()?.also { properties ->
                putUserFieldsToApi(properties, it)
            }
        }
        return expense
    }

    /**
     * Builds an Invoice with the same steps as mapExpenseToApi. The differences are: creditCard
     * starts from the item's payment medium, payment items are parsed with Gson directly, the card
     * lookup is skipped for the Invoice payment method instead of Cash, and invoice details are
     * added at the end.
     */
    fun mapInvoiceToApi(item: Item): Entry {
        val invoice = Invoice()
        invoice.also {
            it.id = item.remoteId
            it.type = mapItemTypeToApi(item.typeEnum)
            it.status = mapItemStatusToApi(item.statusEnum)
            it.modificationDate = null
            it.creationDate = null
            it.date = if (item.date != null) {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(item.date)
            } else null
            it.comment = item.comment
            it.internalComment = item.internalText
            it.externalComment = item.externalText
            it.modificationDate = item.modificationDate
            // This payment-medium value stays unless the card lookup below finds a matching card
            // enumerator and overwrites it.
            it.creditCard = item.paymentMedium?.remoteId
            it.project = item.project?.remoteId
            it.workPackage = item.workPackage?.remoteId
            it.location = item.mapItemGeoObjectToApi()
            it.attachments = mapAttachmentsToApi(item.getAttachments(), true)
            it.amount = BigDecimal(CurrencyUtils.currencyAmountAsFloat(item.amount.toInt()).toString())
            it.currency = item.currency

            // tip related extras and VATs share one identifier
            val tipUuid = UUID.randomUUID().toString()

            // Gson returns null for null or empty JSON. In that case extras stay null and the card
            // and expense-type block is skipped.
            val paymentItems = gson.fromJson(item.extraPayments, Array<ExpensePaymentItem>::class.java)
            it.extras = paymentItems?.let { expensePaymentItems ->
                val extrasList = ArrayList<Extras>()
                expensePaymentItems.forEachIndexed { index, expensePaymentItem ->
                    val uuid = if (expensePaymentItem.merchantGroupId == MerchantItem.Category.TIPS.id) {
                        tipUuid
                    } else {
                        UUID.randomUUID().toString()
                    }
                    val extras = mapExpensePaymentItemToApi(expensePaymentItem, uuid)
                    if (index == 0) {
                        it.amount = extras.amount
                    } else {
                        extrasList.add(extras)
                    }
                }
                extrasList
            }

            it.vat = ExpensesManager.getTaxItems(item.taxes).map {
                val uuid = if (it.isTip) tipUuid else UUID.randomUUID().toString()
                mapTaxItemToVatApi(it, uuid)
            }

            paymentItems?.also { expensePaymentItems ->
                if (expensePaymentItems.isNotEmpty()) {
                    val paymentMethod = expensePaymentItems[0].paymentMethod
                    // Payments made by invoice skip the card lookup and keep the payment-medium
                    // value set earlier.
                    if (paymentMethod.method != PaymentMethodItem.PaymentMethod.Invoice) {
                        dbHelper.getCardEnumeratorsToCardNumber(item.accountId, expensePaymentItems[0].paymentMethod.cardNumber).also { cardEnumerators ->
                            if (!cardEnumerators.isNullOrEmpty()) {
                                invoice.creditCard = cardEnumerators[0].remoteId
                            }
                        }
                    }
                    dbHelper.getEnumeratorToId(expensePaymentItems[0].expenseTypeId).also { enumerator ->
                        if (expensePaymentItems[0].expenseTypeId > 0 && enumerator != null) {
                            invoice.expenseType = enumerator.remoteId
                        } else {
                            invoice.merchantCode = expensePaymentItems[0].merchantCodeId
                            invoice.merchantGroup = expensePaymentItems[0].merchantGroupId
                        }
                    }
                }
            }

            // This must run after date is set, because the details copy the already formatted
            // invoice date. When getInvoiceItem returns null, invoiceDetails stays null.
            invoice.invoiceDetails = ExpensesManager.getInvoiceItem(item.invoice)?.let { invoiceItem ->
                invoice.mapInvoiceDetailsToApi(item, invoiceItem)
            }
            it.userFields = TreeMap()
            item.getProperties()?.also { properties ->
                putUserFieldsToApi(properties, it)
            }
        }
        return invoice
    }

    /**
     * Parses the enumerator's extras string into a JsonObject and lets GsonUtils turn it into the
     * generated Enumerator model, with "$json" passed as the key argument. The result may be null,
     * and callers cast it to the subtype they expect.
     */
    private fun mapEnumeratorExtrasToApi(enumerator: Enumerator): ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator? {
        return GsonUtils.optJsonObject(gson, gson.fromJson(enumerator.extras, JsonObject::class.java),
                ch.abacus.api.gen.clik.v3.client.retrofit2.model.Enumerator::class.java, "\$json")
    }

    /**
     * Maps a unit type code to the API code enum by matching value strings. Missing and currency
     * units give null.
     */
    private fun mapUnitToApi(unit: ch.abacus.android.data.Unit?): Unit? {
        if (unit == null) {
            return null
        } else if (unit.type == ch.abacus.android.data.Unit.Type.CURRENCY) {
            return null
        } else {
            return Unit().also {
                it.code = Unit.CodeEnum.values()
                    .firstOrNull { itv -> itv.value == unit.type?.code } ?: throw IllegalArgumentException()
                it.descriptiveName = unit.name
            }
        }
    }

    /**
     * This when expression has no else branch, so the compiler requires a branch for every
     * Item.AbsenceStatus constant.
     */
    private fun mapAbsenceStatusToApi(status: Item.AbsenceStatus): Absence.AbsenceStatusEnum = when (status) {
        Item.AbsenceStatus.NEW -> Absence.AbsenceStatusEnum.NEW
        Item.AbsenceStatus.SUBMITTED -> Absence.AbsenceStatusEnum.SUBMITTED
        Item.AbsenceStatus.APPROVED -> Absence.AbsenceStatusEnum.APPROVED
        Item.AbsenceStatus.DECLINED -> Absence.AbsenceStatusEnum.DECLINED
        Item.AbsenceStatus.BOOKED -> Absence.AbsenceStatusEnum.BOOKED
        Item.AbsenceStatus.REPLACED -> Absence.AbsenceStatusEnum.REPLACED
    }

    /**
     * Returns null for a null item. The timestamp is formatted with RFC3339Converter using false,
     * and a null timestamp leaves time null.
     */
    private fun mapAbsenceCommentItemToApi(item: AbsenceCommentItem?): AbsenceComment? = item?.let {
        AbsenceComment().apply {
            comment = item.comment
            time = item.timestamp?.let { RFC3339Converter.format(it, false) }
            personName = item.person
        }
    }

    /**
     * An extension on Invoice, so this.date is the invoice's formatted date string. The creditor
     * address comes from the item's geo object, while the debitor and bank addresses come from the
     * parsed InvoiceItem.
     */
    private fun Invoice.mapInvoiceDetailsToApi(item: Item, invoiceItem: InvoiceItem):
            InvoiceDetails {
        return InvoiceDetails().also {
            it.source = mapInvoiceTypeToApi(invoiceItem.invoiceType)
            it.iban = invoiceItem.iban
            it.reference = invoiceItem.refNum
            it.invoiceDate = this.date
            it.unstructuredInformation = invoiceItem.unstructuredMessage
            it.additionalComment = invoiceItem.additionalComment
            it.creditorAddress = item.location?.let { geoObject -> geoObject.mapGeoObjectToApi() }
            it.debitorAddress = mapEntityItemToApi(invoiceItem.debitorAddress)
            it.bankAddress = mapEntityItemToApi(invoiceItem.bankAddress)
            it.discounts = mapInvoiceDiscountsToApi(invoiceItem.discounts)
        }
    }


    /**
     * Any unlisted or null invoice type falls back to QRSWISS.
     */
    private fun mapInvoiceTypeToApi(type: InvoiceItem.InvoiceType?): InvoiceDetails.SourceEnum? = when (type) {
        InvoiceItem.InvoiceType.ESR_CH -> InvoiceDetails.SourceEnum.ESRSWISS
        InvoiceItem.InvoiceType.QR_CH -> InvoiceDetails.SourceEnum.QRSWISS
        InvoiceItem.InvoiceType.QR_EU -> InvoiceDetails.SourceEnum.QREURO
        else -> InvoiceDetails.SourceEnum.QRSWISS
    }

    /**
     * Copies an EntityItem into an Address field by field. Only the field names differ, such as
     * firstName to firstname, number to houseNumber and town to city.
     */
    private fun mapEntityItemToApi(item: EntityItem): Address =
            Address().apply {
                name = item.name
                firstname = item.firstName
                lastname = item.lastName
                street = item.address
                crossStreet = item.crossStreet
                houseNumber = item.number
                floor = item.floor
                district = item.district
                postcode = item.postcode
                city = item.town
                state = item.district
                countryCode = item.country
            }

    private fun mapInvoiceDiscountsToApi(list: ArrayList<String>): ArrayList<InvoiceDiscount> {
        val arrayList = ArrayList<InvoiceDiscount>()
        list.forEach { _ ->
        }
        return arrayList
    }

    /**
     * Copies a local bank statement into the API model. Nested objects are created only when their
     * source data exists: amount, fees and tip when their value is non-null, payout when it has an
     * id or an amount, merchant location when both coordinates are set, credit card when it has a
     * number, and exchange when either amount is set. The merchant object is always created.
     */
    private fun mapStatementToApi(statement: ch.abacus.android.abaclik2.data.Statement): Statement {
        val target = Statement()
        target.apply {
            id = statement.remoteId
            institute = StatementInstitute().apply {
                id = StatementInstitute.IdEnum.fromValue(statement.instituteId)
                type = StatementInstitute.TypeEnum.fromValue(statement.instituteType)
            }
            date = statement.date
            statement.amountValue?.also {
                amount = StatementAmount().apply {
                    value = statement.amountValue?.let { it1 -> BigDecimal(it1.toString()) }
                    currency = statement.amountCurrency
                }
            }
            statement.feeValue?.also {
                fees = StatementAmount().apply {
                    value = statement.feeValue?.let { it1 -> BigDecimal(it1.toString()) }
                    currency = statement.feeCurrency
                }
            }
            statement.tipValue?.also {
                tip = StatementAmount().apply {
                    value = statement.tipValue?.let { it1 -> BigDecimal(it1.toString()) }
                    currency = statement.tipCurrency
                }
            }
            // Payout is created when it has either an id or an amount. Its other fields may then
            // be null; for example, an amount without an id gives a null payout id.
            if (statement.payoutId != null || statement.payoutAmount != null) {
                payout = StatementPayout().apply {
                    id = statement.payoutId?.toString()
                    date = statement.payoutDate
                    amount = statement.payoutAmount?.let { it1 -> BigDecimal(it1.toString()) }
                }
            }
            statementType = Statement.StatementTypeEnum.fromValue(statement.statementType)
            bookingType = Statement.BookingTypeEnum.fromValue(statement.bookingType)
            state = Statement.StateEnum.fromValue(statement.state)
            description = statement.description
            merchant = StatementMerchant().apply {
                id = statement.merchantId
                category = statement.merchantCategory
                categoryCode = statement.merchantCategoryCode
                firstLine = statement.merchantFirstLine
                city = statement.merchantCity
                country = statement.merchantCountry
                name = statement.merchantName
                postCode = statement.merchantPostCode
                state = statement.merchantState
                user = statement.merchantUser
                // The latitude field is named lan in both the local and the API model and is
                // copied as is.
                if (statement.merchantLocationLan != null && statement.merchantLocationLon != null) {
                    location = StatementMerchantLocation().apply {
                        lan = statement.merchantLocationLan?.let { it1 -> BigDecimal(it1.toString()) }
                        lon = statement.merchantLocationLon?.let { it1 -> BigDecimal(it1.toString()) }
                    }
                }
            }
            if (statement.creditCardNumber != null) {
                creditCard = StatementCreditCard().apply {
                    number = statement.creditCardNumber
                    firstName = statement.creditCardFirstName
                    lastName = statement.creditCardLastName
                    phone = statement.creditCardPhone
                    type = statement.creditCardType
                    brand = statement.creditCardBrand
                }

            }
            // Both fromAmount and toAmount objects are built even when only one side has a value.
            // The missing side keeps a null value and its stored currency.
            if (statement.exchangeFromAmountValue != null || statement.exchangeToAmountValue != null) {
                exchange = StatementExchange().apply {
                    fromAmount = StatementAmount().apply {
                        value = statement.exchangeFromAmountValue?.let { it1 -> BigDecimal(it1.toString()) }
                        currency = statement.exchangeFromAmountCurrency
                    }
                    toAmount = StatementAmount().apply {
                        value = statement.exchangeToAmountValue?.let { it1 -> BigDecimal(it1.toString()) }
                        currency = statement.exchangeToAmountCurrency
                    }
                    rate = statement.exchangeRate?.let { it1 -> BigDecimal(it1.toString()) }
                }
            }

            category = statement.category
            categoryCode = statement.categoryCode
            paymentReference = statement.paymentReference
        }
        return target
    }

    /**
     * Each tax line becomes a VAT entry of type NORMAL. The amount goes through CurrencyUtils and
     * the rate through toString, so its decimal text is kept.
     */
    private fun mapTaxItemToVatApi(taxItem: TaxItem, uuid: String) = Vat().also {
        it.amount = BigDecimal(CurrencyUtils.currencyAmountAsFloat(taxItem.amount).toString())
        it.identifier = uuid
        it.type = Vat.TypeEnum.NORMAL
        it.rate = BigDecimal(taxItem.rate.toString())
    }

    /**
     * Converts one payment item into an Extras entry, copying the inclusive flag and the merchant
     * group and code. The identifier ties tip extras to tip VAT lines.
     */
    private fun mapExpensePaymentItemToApi(it: ExpensePaymentItem, uuid: String = "") = Extras().apply {
        this.amount = BigDecimal(CurrencyUtils.currencyAmountAsFloat(it.amount).toString())
        this.isInclusive = it.isIncludedInTotal
        this.identifier = uuid
        this.merchantGroup = it.merchantGroupId
        this.merchantCode = it.merchantCodeId
    }

    /**
     * Builds an InOut entry. Its start timestamp is taken from item.date, and its end timestamp is
     * item.date plus quantity in milliseconds. Each timestamp carries the formatted instant, the
     * zone offset text, the item location, a readable address, and the entry or exit trigger.
     */
    fun mapInOutToApi(item: Item): Entry {
        val entry = InOut()
        entry.id = item.remoteId
        entry.type = mapItemTypeToApi(item.typeEnum)
        entry.status = mapItemStatusToApi(item.statusEnum)
        entry.modificationDate = null
        entry.creationDate = null
        entry.comment = item.comment

        if (item.date != null) {
            entry.start = TimeStamp().apply {
                // Both the date-time text and the separate timeZone text use the default time
                // zone's offset at this instant.
                dateTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(item.date)
                timeZone = SimpleDateFormat("ZZZZZ", Locale.US).format(item.date)
                location = item.mapItemGeoObjectToApi()
                // location was set on the line above, so the description is built from that
                // location's address, or is null when there is none.
                description = createLocationDescription(location)
                zoneId = item.zone?.remoteId
                // The stored trigger id is resolved through ZoneTrigger.Type.fromId. Types not
                // listed in mapTriggerTypeToApi become null.
                triggerType = item.entryTrigger?.let {
                    ZoneTrigger.Type.fromId(item.entryTrigger).let { mapTriggerTypeToApi(it) }
                }
            }
        }
        // A null or zero quantity produces an entry with only a start. For example, a quantity of
        // 28800000 puts the end eight hours after the start.
        if (item.quantity != null && item.quantity > 0) {
            entry.end = TimeStamp().apply {
                dateTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(Date(item.date.time + item.quantity))
                // The offset text comes from the end instant.
                timeZone = SimpleDateFormat("ZZZZZ", Locale.US).format(Date(item.date.time + item.quantity))
                // The end uses the same item location, and therefore the same description, as the
                // start. Only the start carries a zone id.
                location = item.mapItemGeoObjectToApi()
                description = createLocationDescription(location)
                triggerType = item.exitTrigger?.let {
                    ZoneTrigger.Type.fromId(item.exitTrigger).let { mapTriggerTypeToApi(it) }
                }
            }
        }
        return entry
    }

    /**
     * Joins street, house number, city and country from the address. For example, street "Main",
     * number "5", city "Town" and no country give "Main 5, Town". The result is null without a
     * location or address, and empty when none of the four fields is set.
     */
    private fun createLocationDescription(location: Location?): String? {
        var locationName: String? = null
        location?.let {
            it.address?.also {
                var result = ""
                if (it.street != null) {
                    result = "$result${it.street}"
                }
                if (it.houseNumber != null) {
                    result = "$result ${it.houseNumber}"
                }
                if (it.city != null) {
                    result = "$result, ${it.city}"
                }
                if (it.country != null) {
                    result = "$result, ${it.country}"
                }
                locationName = result
            }
        }
        return locationName
    }

    /**
     * Null and unlisted trigger types map to null, so the triggerType field is left empty.
     */
    private fun mapTriggerTypeToApi(type: ZoneTrigger.Type?): TriggerType? = when (type) {
        ZoneTrigger.Type.MANUALLY -> TriggerType.MANUALLY
        ZoneTrigger.Type.BARCODE -> TriggerType.BARCODE
        ZoneTrigger.Type.GEOFENCE -> TriggerType.GEOFENCE
        ZoneTrigger.Type.NFC -> TriggerType.NFC
        else -> null
    }

    /**
     * Builds the API location from three sources: the geo object's coordinates, then the recorded
     * position, then the geo object's address. The address is attached only when at least one of
     * its fields is non-blank. The result is null when no source supplies anything.
     */
    private fun Item.mapItemGeoObjectToApi(): Location? {
        val geoLocation = this.location
        var location: Location? = null
        if (geoLocation != null && geoLocation.latitude != null && geoLocation.longitude != null) {
            location = Location()
            location.latitude = BigDecimal(geoLocation.latitude.toString())
            location.longitude = BigDecimal(geoLocation.longitude.toString())
        }
        // a recorded position overrides the coordinates of the geo object
        if (this.posLat != null && this.posLon != null) {
            location = location ?: Location()
            location.latitude = BigDecimal(this.posLat.toString())
            location.longitude = BigDecimal(this.posLon.toString())
        }

        // An address can create the Location on its own, so a geo object with an address but no
        // coordinates still yields a location without latitude and longitude.
        geoLocation?.mapGeoObjectToApi()?.also { addressObject ->
            if (!StringUtils.isNullOrBlank(addressObject.name) ||
                    !StringUtils.isNullOrBlank(addressObject.firstname) ||
                    !StringUtils.isNullOrBlank(addressObject.lastname) ||
                    !StringUtils.isNullOrBlank(addressObject.street) ||
                    !StringUtils.isNullOrBlank(addressObject.crossStreet) ||
                    !StringUtils.isNullOrBlank(addressObject.houseNumber) ||
                    !StringUtils.isNullOrBlank(addressObject.district) ||
                    !StringUtils.isNullOrBlank(addressObject.postcode) ||
                    !StringUtils.isNullOrBlank(addressObject.city) ||
                    !StringUtils.isNullOrBlank(addressObject.state) ||
                    !StringUtils.isNullOrBlank(addressObject.country) ||
                    !StringUtils.isNullOrBlank(addressObject.countryCode)) {
                location = location ?: Location()
                location?.address = addressObject
            }
        }
        return location
    }

    private fun ch.abacus.android.abaclik2.data.GeoObject.mapGeoObjectToApi(): Address =
            Address().apply {
                name = this@mapGeoObjectToApi.name
                firstname = this@mapGeoObjectToApi.firstname
                lastname = this@mapGeoObjectToApi.surname

                street = this@mapGeoObjectToApi.street
                crossStreet = this@mapGeoObjectToApi.crossStreet
                houseNumber = this@mapGeoObjectToApi.houseNumber
                district = this@mapGeoObjectToApi.district

                postcode = this@mapGeoObjectToApi.postcode
                city = this@mapGeoObjectToApi.city
                state = this@mapGeoObjectToApi.state
                country = this@mapGeoObjectToApi.country
                countryCode = this@mapGeoObjectToApi.countryCode
            }

    /**
     * Keeps attachments of the selected type set that are not deleted, and sends only their remote
     * id and upload URL. An empty result becomes null instead of an empty list.
     */
    private fun mapAttachmentsToApi(list: List<Attachment>, signed: Boolean): List<ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment>? {
        return list.filter {
            (if (signed) DBToEntryMapper.SIGNED_ATTACHMENTS.contains(it.typeEnum) else DBToEntryMapper.REGULAR_ATTACHMENTS.contains(it.typeEnum)) &&
                    !it.deleted
        }.map {
            ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment()
                .id(it.remoteId)
                .uri(it.uploadUrl)
        }.let {
            if (it.isEmpty()) null else it
        }
    }

    /**
     * Item types without an API counterpart map to null, and the entry's type is then left empty.
     */
    private fun mapItemTypeToApi(type: Item.Type): EntryType? = when (type) {
        Item.Type.EXPENSE -> EntryType.EXPENSE
        Item.Type.INVOICE -> EntryType.INVOICE
        Item.Type.ACTIVITY -> EntryType.ACTIVITY
        Item.Type.TRIP_EXPENSE -> EntryType.TRIP_EXPENSE
        Item.Type.IN_OUT -> EntryType.INOUT
        Item.Type.ABSENCE -> EntryType.ABSENCE
        else -> null
    }

    /**
     * Several local states collapse into one API state: INVALID and CREATED both become DRAFT, and
     * the three in-flight remote states become PROCESSING. Unlisted states give null.
     */
    private fun mapItemStatusToApi(status: Item.Status): EntryStatus? = when (status) {
        Item.Status.INVALID -> EntryStatus.DRAFT
        Item.Status.CREATED -> EntryStatus.DRAFT
        Item.Status.FLAGGED -> EntryStatus.SYNCHRONIZING
        Item.Status.REMOTE_PENDING -> EntryStatus.PROCESSING
        Item.Status.REMOTE_UPLOADING -> EntryStatus.PROCESSING
        Item.Status.REMOTE_PROCESSING -> EntryStatus.PROCESSING
        Item.Status.REMOTE_FAILED -> EntryStatus.FAILED
        Item.Status.REMOTE_PROCESSED -> EntryStatus.PROCESSED
        else -> null
    }

    /**
     * Converts each property's string value according to its type. STRING is sent as is. DECIMAL
     * uses BigDecimal(String), which throws NumberFormatException on non-numeric text. BOOLEAN is
     * true only for "true", ignoring case. ENUMERATOR and any other type throw
     * IllegalArgumentException. A null value is stored as null.
     */
    private fun putUserFieldsToApi(list: List<ItemProperty>, entry: Entry) {
        list.forEach {
            (if (it.value != null) {
                when (it.typeEnum) {
                    ItemProperty.Type.STRING -> it.value
                    ItemProperty.Type.DECIMAL -> BigDecimal(it.value)
                    ItemProperty.Type.BOOLEAN -> it.value.toBoolean()
                    ItemProperty.Type.ENUMERATOR -> throw IllegalArgumentException()
                    else -> throw IllegalArgumentException()
                }
            } else {
                null
            }).also { value -> entry.putUserFieldsItem(it.property?.remoteId, value) }
        }
    }
}
