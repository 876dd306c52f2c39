/*
 * Converts v3 API models from the server into local database entities for the account they belong
 * to: settings, entries (absences, activities, expenses, invoices, in/out stamps), geozones and
 * their triggers, card statements, attachments and locations. Each entry mapper starts from
 * mapEntryToDB, which fills the shared identity, status, type and validation errors, and then adds
 * its own fields. References to projects, work packages, zones and other lookups are resolved
 * through the injected DBHelper against rows already stored for the same account, so those rows
 * must be synced first. Locations are written to the database while mapping, but the returned
 * entities are not saved here.
 */
package ch.abacus.android.abaclik3.api.abacus.v3.mappers

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik2.data.Zone
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.util.RFC3339Converter
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AbsenceCommentItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.modules.absences.AbsencesManager
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting
import ch.abacus.android.abaclik3.modules.settings.AbacusSettingType
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import ch.abacus.android.data.Unit
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.AbsenceComment
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Address
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.CardStatement
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ConstraintViolation
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Extras
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Geozone
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.GeozoneTrigger
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InOut
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Invoice
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.InvoiceDetails
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.KeyValue
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Location
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.TriggerType
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Vat

import io.zerocopy.json.validator.SchemaViolation

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Stack

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Maps API models to database entities.
 */
object ApiToDbMapper : KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so the Koin module must be started before any
     * mapper touches the database. Used for enumerator, zone and geo-object lookups and for
     * writing locations.
     */
    private val dbHelper: DBHelper by inject()

    /**
     * Injected lazily; packs the built payment list into the item's stored extraPayments form for
     * expenses and invoices.
     */
    private val expensesManager: ExpensesManager by inject()

    /**
     * Injected lazily; writes validation errors and unit-aware quantities onto an Item instead of
     * setting those fields directly.
     */
    private val itemManager: ItemManager by inject()

    /**
     * [KeyValue] (API) to [AbacusSetting] (DB)
     */
    fun mapSettingsToDB(apiSetting: KeyValue): AbacusSetting {
        val key = apiSetting.key
        val value = apiSetting.value
        val valueType = apiSetting.valueType
        // The value stays as the raw API string; only its declared type is translated, so readers
        // of the setting parse it later using that type.
        val type = mapSettingsTypeToDB(valueType)
        return AbacusSetting(key, value, type)
    }

    /**
     * [KeyValue.ValueTypeEnum] (API) to [AbacusSettingType] (DB)
     */
    private fun mapSettingsTypeToDB(valueType: KeyValue.ValueTypeEnum): AbacusSettingType {
        // Exhaustive one-to-one mapping with no else branch, so a new API value type fails to
        // compile here until it gets a DB counterpart.
        return when (valueType) {
            KeyValue.ValueTypeEnum.STRING -> AbacusSettingType.STRING
            KeyValue.ValueTypeEnum.INTEGER -> AbacusSettingType.INTEGER
            KeyValue.ValueTypeEnum.LONG -> AbacusSettingType.LONG
            KeyValue.ValueTypeEnum.NUMBER -> AbacusSettingType.NUMBER
            KeyValue.ValueTypeEnum.DATE -> AbacusSettingType.DATE
            KeyValue.ValueTypeEnum.DATETIME -> AbacusSettingType.DATETIME
            KeyValue.ValueTypeEnum.BOOLEAN -> AbacusSettingType.BOOLEAN
        }
    }

    /**
     * [Entry] (API) to [Item] (DB)
     */
    private fun mapEntryToDB(entry: Entry, account: AbaCliKAccount): Item {
        // Fills only the fields every entry kind shares; callers add their kind-specific fields to
        // the returned item before saving it.
        val item = Item()
        item.accountId = account.id
        item.remoteId = entry.id
        item.statusEnum = mapEntryStatusToDB(entry.status)
        item.typeEnum = mapEntryTypeToDB(entry.type)
        // A null violation produces an empty collection, which is still passed on, so the item's
        // validation errors are set on every mapping.
        itemManager.setValidationError(item, mapValidationErrorToDB(entry.validationError))
        return item
    }

    /**
     * [Absence] (API) to [Item] (DB)
     */
    @Throws(ParseException::class)
    fun mapAbsenceToDB(apiAbsence: Absence, account: AbaCliKAccount): Item {
        // Absence dates are plain calendar dates, unlike activity times, so they are parsed with a
        // date-only pattern instead of the RFC 3339 converter.
        val item = mapEntryToDB(apiAbsence, account)
        val startDate = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").parse(apiAbsence.startDate)
        val endDate = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").parse(apiAbsence.endDate)
        item.date = startDate
        // Quantity holds the span in milliseconds between the two parsed start dates of each day.
        // Two dates one day apart at the same offset give 86,400,000; a single-day absence with
        // equal start and end gives 0.
        if(endDate != null && startDate != null) {
            item.quantity = endDate.time - startDate.time
        }
        item.startTime = apiAbsence.startTime
        item.endTime = apiAbsence.endTime
        // The API sends the absence type's remote id; it is resolved to the locally stored
        // enumerator of type ABSENCE_TYPE for this account.
        item.absenceType = dbHelper.getEnumeratorToRemoteId(
            account.id,
            Enumerator.Type.ABSENCE_TYPE,
            apiAbsence.absenceType)
        item.absenceStatusEnum = mapAbsenceStatusToDB(apiAbsence.absenceStatus)
        item.startHalfDay = apiAbsence.isStartHalfDay
        item.endHalfDay = apiAbsence.isEndHalfDay
        item.percentage = apiAbsence.percentage?.toDouble()
        item.approver = apiAbsence.approver
        item.deletable = apiAbsence.isCanDelete
        // A null comment DTO still yields an AbsenceCommentItem with all fields null, so the
        // string conversion always gets an object.
        item.absencesComment = AbsencesManager.getAbsenceCommentString(mapAbsenceCommentToDB(apiAbsence.commentDto)).toString()
        item.comment = apiAbsence.description
        return item
    }

    /**
     * [Activity] (API) to [Item] (DB)
     */
    fun mapActivityToDB(apiActivity: Activity, account: AbaCliKAccount): Item {
        val item = mapEntryToDB(apiActivity, account)
        // Only an activity with both start and end that differ counts as a timesheet entry; equal
        // or missing bounds fall through to the plain date-and-quantity form.
        if (apiActivity.start != null && apiActivity.end != null && apiActivity.start != apiActivity.end) {
            // Timesheet Activity
            val startDate = RFC3339Converter.parse(apiActivity.start)
            val endDate = RFC3339Converter.parse(apiActivity.end)
            item.date = startDate
            // Duration in milliseconds tagged with the hour unit code. For example, a start at
            // 08:00 and an end at 10:30 give 9,000,000.
            item.quantity = endDate.time - startDate.time
            item.quantityUnitCode = Unit.Type.H.code
            item.timesheet = true
        } else {
            // Normal Activity
            item.date = if (apiActivity.date != null) RFC3339Converter.parse(apiActivity.date) else null
            // A missing unit, or one without a code, defaults to hours, so the quantity is never
            // stored without a unit.
            val unit = apiActivity.unit?.takeIf { it.code != null } ?: ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit()
                .code(ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit.CodeEnum.H)
            // The takeIf above guarantees a non-null code before mapUnitToDB reads
            // unit.code.value, and mapUnitToDB throws if no local unit type has that code.
            itemManager.setQuantity(item, apiActivity.quantity, mapUnitToDB(unit))
        }
        // Each lookup is scoped by account and enumerator type, so the same remote id under
        // different types resolves to different local rows.
        item.project = dbHelper.getEnumeratorToRemoteId(
            account.id,
            Enumerator.Type.PROJECT,
            apiActivity.project)
        item.workPackage = dbHelper.getEnumeratorToRemoteId(
            account.id,
            Enumerator.Type.WORK_PACKAGE,
            apiActivity.workPackage)
        item.activityType = dbHelper.getEnumeratorToRemoteId(
            account.id,
            Enumerator.Type.ACTIVITY_TYPE,
            apiActivity.activityType)
        item.comment = apiActivity.comment
        item.internalText = apiActivity.internalComment
        item.externalText = apiActivity.externalComment
        val geoObject = mapLocationToDB(apiActivity.location)
        if (geoObject != null) {
            // The location is written before being attached, so the item refers to a stored geo
            // object when it is saved.
            dbHelper.insertOrUpdateGeoObject(geoObject)
            item.location = geoObject
        }
        // Cleared so the synced item does not count as locally modified.
        item.modificationDate = null
        return item
    }


    /**
     * [Expense] (API) to [Item] (DB)
     */
    fun mapExpenseToDB(apiExpense: Expense, account: AbaCliKAccount): Item {
        // Expenses and invoices follow the same steps: base entry, dates and texts, lookups,
        // location, amount and currency, payment splits, then VAT.
        var item = mapEntryToDB(apiExpense, account)
        try {
            // The first pattern expects a full timestamp with milliseconds and a numeric zone
            // offset, such as a time of 14:05:00.000 with +0100.
            item.date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(apiExpense.date)
        } catch (e: ParseException) {
            try {
                // Date-only fallback; if this also fails, the stack trace is printed and the date
                // is stored as null, so a bad date does not stop the sync.
                item.date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(apiExpense.date)
            }catch (e: Exception){
                e.printStackTrace()
                item.date = null
            }
        }
        item.comment = apiExpense.comment
        item.internalText = apiExpense.internalComment
        item.externalText = apiExpense.externalComment
        item.modificationDate = null
        item.paymentMedium = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.CREDIT_CARD, apiExpense.creditCard)
        item.project = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.PROJECT, apiExpense.project)
        item.workPackage = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.WORK_PACKAGE, apiExpense.workPackage)
        item.expenseType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.EXPENSE_TYPE, apiExpense.expenseType)
        val geoObject = mapLocationToDB(apiExpense.location)
        if (geoObject != null) {
            dbHelper.insertOrUpdateGeoObject(geoObject)
            item.location = geoObject
        }

        var tipKeyRef: String? = null
        // The API amount is converted with CurrencyUtils into the stored model form and then
        // truncated to a Long; a null amount leaves it null.
        item.amount = apiExpense.amount?.let { CurrencyUtils.currencyAmountToModel(it.toDouble()).toLong() }
        item.currency = apiExpense.currency
        // When both quantity and unit are present they take priority: the quantity becomes the
        // amount and the unit's descriptive name becomes the currency, replacing the values set
        // just above.
        if(apiExpense.quantity != null && apiExpense.unit != null) {
            // unit=currency, quantity=value
            item.amount = CurrencyUtils.currencyAmountToModel(apiExpense.quantity.toDouble()).toLong()
            mapUnitToDB(apiExpense.unit)?.also {
                item.currency = it.name
            }
        }
        val paymentList = mutableListOf<ExpensePaymentItem>()
        // Each extras entry becomes one payment split. The tip check runs on the extra's own
        // merchant group before the first entry is overwritten, and if several extras are tips,
        // the last one's identifier wins.
        apiExpense.extras?.forEachIndexed { idx, extrasItem ->
            val paymentItem = mapExtrasToExpensePayment(extrasItem)
            if (MerchantItem.Category.TIPS.id == paymentItem.merchantGroupId){
                tipKeyRef = extrasItem.identifier
            }
            // The first split stands for the main payment, so it takes the entry's amount,
            // merchant group, merchant code and expense type. Missing values become 0.
            if(idx == 0){
                paymentItem.amount = item.amount?.toInt()?:0
                paymentItem.merchantGroupId = apiExpense.merchantGroup?.toInt()?:0
                paymentItem.merchantCodeId = apiExpense.merchantCode?.toInt()?:0
                paymentItem.expenseTypeId = item.expenseTypeId?:0
            }
            paymentList.add(paymentItem)
        }
        // Every expense stores at least one payment; without extras, a single split is built from
        // the entry's own values.
        if (paymentList.isEmpty()) {
            paymentList.add(
                ExpensePaymentItem(
                    item.amount?.toInt()?:0, null,
                    apiExpense.merchantGroup?.toInt()?:0,
                    apiExpense.merchantCode?.toInt()?:0,
                    item.expenseTypeId?:0, false, null)
            )
        }
        // Runs after the list is complete, because the first split was rewritten inside the loop.
        item.extraPayments = expensesManager.setPaymentItems(paymentList)
        val taxList = mutableListOf<TaxItem>()
        // A VAT line is flagged as a tip when its identifier matches the tip extra's identifier.
        // For example, extras [group 5, tip group with id t1] and VAT lines [t1, x2] flag only the
        // first VAT line.
        apiExpense.vat?.forEach {
            taxList.add(mapVatToTaxItem(it, it.identifier == tipKeyRef))
        }
        item.taxes = ExpensesManager.setTaxItems(taxList)
        return item
    }

    /**
     * [Invoice] (API) to [Item] (DB)
     */
    fun mapInvoiceToDB(apiInvoice: Invoice, account: AbaCliKAccount): Item {
        var item = mapEntryToDB(apiInvoice, account)
        // Unlike mapExpenseToDB there is no date-only fallback, so a ParseException from this
        // pattern reaches the caller.
        item.date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(apiInvoice.date)
        item.comment = apiInvoice.comment
        item.internalText = apiInvoice.internalComment
        item.externalText = apiInvoice.externalComment
        var tipKeyRef: String? = null
        item.modificationDate = null
        item.paymentMedium = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.CREDIT_CARD, apiInvoice.creditCard)
        item.project = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.PROJECT, apiInvoice.project)
        item.workPackage = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.WORK_PACKAGE, apiInvoice.workPackage)
        item.expenseType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.EXPENSE_TYPE, apiInvoice.expenseType)
        val geoObject = mapLocationToDB(apiInvoice.location)
        if (geoObject != null) {
            dbHelper.insertOrUpdateGeoObject(geoObject)
            item.location = geoObject
        }
        item.amount = apiInvoice.amount?.let { CurrencyUtils.currencyAmountToModel(it.toDouble()).toLong() }
        item.currency = apiInvoice.currency
        // Same override as for expenses: quantity and unit, when both are set, replace the amount
        // and currency read just above.
        if(apiInvoice.quantity != null && apiInvoice.unit != null) {
            // unit=currency, quantity=value
            item.amount = CurrencyUtils.currencyAmountToModel(apiInvoice.quantity.toDouble()).toLong()
            mapUnitToDB(apiInvoice.unit)?.also {
                item.currency = it.name
            }
        }
        val paymentList = mutableListOf<ExpensePaymentItem>()
        // Same split rules as in mapExpenseToDB: the tip identifier is taken from the extra's own
        // merchant group, and the first split is rewritten with the invoice's own values.
        apiInvoice.extras?.forEachIndexed { idx, extrasItem ->
            val paymentItem = mapExtrasToExpensePayment(extrasItem)
            if (MerchantItem.Category.TIPS.id == paymentItem.merchantGroupId){
                tipKeyRef = extrasItem.identifier
            }
            if(idx == 0){
                paymentItem.amount = item.amount?.toInt()?:0
                paymentItem.merchantGroupId = apiInvoice.merchantGroup?.toInt()?:0
                paymentItem.merchantCodeId = apiInvoice.merchantCode?.toInt()?:0
                paymentItem.expenseTypeId = item.expenseTypeId?:0
            }
            paymentList.add(paymentItem)
        }
        if (paymentList.isEmpty()) {
            paymentList.add(
                ExpensePaymentItem(
                    item.amount?.toInt()?:0, null,
                    apiInvoice.merchantGroup?.toInt()?:0,
                    apiInvoice.merchantCode?.toInt()?:0,
                    item.expenseTypeId?:0, false, null
                )
            )
        }
        item.extraPayments = expensesManager.setPaymentItems(paymentList)
        val taxList = mutableListOf<TaxItem>()
        apiInvoice.vat?.forEach {
            taxList.add(mapVatToTaxItem(it, it.identifier == tipKeyRef))
        }
        item.taxes = ExpensesManager.setTaxItems(taxList)
        // Invoice details are optional; without them the item's invoice field is left as it is.
        apiInvoice.invoiceDetails?.let { item.invoice = ExpensesManager.setInvoiceItem(mapInvoiceDetailsToDB(it)) }
        return item
    }


    /**
     * [Absence.AbsenceStatusEnum] (API) to [Item.AbsenceStatus] (DB)
     */
    private fun mapAbsenceStatusToDB(status: Absence.AbsenceStatusEnum): Item.AbsenceStatus {
        // Exhaustive one-to-one mapping; the parameter is non-null, so a null status from the API
        // fails before the when.
        return when (status) {
            Absence.AbsenceStatusEnum.NEW -> Item.AbsenceStatus.NEW
            Absence.AbsenceStatusEnum.SUBMITTED -> Item.AbsenceStatus.SUBMITTED
            Absence.AbsenceStatusEnum.APPROVED -> Item.AbsenceStatus.APPROVED
            Absence.AbsenceStatusEnum.DECLINED -> Item.AbsenceStatus.DECLINED
            Absence.AbsenceStatusEnum.BOOKED -> Item.AbsenceStatus.BOOKED
            Absence.AbsenceStatusEnum.REPLACED -> Item.AbsenceStatus.REPLACED
        }
    }

    /**
     * [AbsenceComment] (API) to [AbsenceCommentItem] (DB)
     */
    private fun mapAbsenceCommentToDB(comment: AbsenceComment?): AbsenceCommentItem {
        // Null input is allowed and yields an item whose comment, timestamp and person are all
        // null.
        val item = AbsenceCommentItem()
        item.comment = comment?.comment
        item.timestamp = comment?.time?.let { RFC3339Converter.parse(it) }
        item.person = comment?.personName
        return item
    }


    /**
     * [Unit] (API) to [Unit] (DB)
     */
    private fun mapUnitToDB(unit: ch.abacus.api.gen.clik.v3.client.retrofit2.model.Unit?): Unit? {
        if(unit == null) return null
        // Matches by code only among local unit types that have a code; no match throws
        // IllegalArgumentException instead of storing an unknown unit.
        val type = Unit.Type.values().firstOrNull { it.code != null && it.code == unit.code.value }
                ?: throw IllegalArgumentException()
        val item = Unit()
        item.type = type
        // The descriptive name is what expense and invoice mapping later copy into the item's
        // currency.
        item.name = unit.descriptiveName
        return item
    }

    /**
     * Three address blocks are always set, because mapAddressToDB returns an empty EntityItem for
     * a missing address.
     */
    private fun mapInvoiceDetailsToDB(details: InvoiceDetails): InvoiceItem {
        val item = InvoiceItem()
        item.invoiceType = mapInvoiceSourceEnumToDB(details.source)
        item.iban = details.iban
        item.refNum = details.reference
        item.unstructuredMessage = details.unstructuredInformation
        item.additionalComment = details.additionalComment
        item.creditorAddress = mapAddressToDB(details.creditorAddress)
        item.debitorAddress = mapAddressToDB(details.debitorAddress)
        item.bankAddress = mapAddressToDB(details.bankAddress)
        item.discounts = mapInvoiceDiscountsToDB()
        return item
    }

    /**
     * Null or any source not listed maps to a null invoice type.
     */
    private fun mapInvoiceSourceEnumToDB(source: InvoiceDetails.SourceEnum?): InvoiceItem.InvoiceType? {
        return when (source) {
            InvoiceDetails.SourceEnum.ESRSWISS -> InvoiceItem.InvoiceType.ESR_CH
            InvoiceDetails.SourceEnum.QRSWISS -> InvoiceItem.InvoiceType.QR_CH
            InvoiceDetails.SourceEnum.QREURO -> InvoiceItem.InvoiceType.QR_EU
            else -> null
        }
    }

    /**
     * Never returns null: a missing address gives an empty EntityItem, so callers can read its
     * fields without null checks on the item.
     */
    private fun mapAddressToDB(address: Address?):  EntityItem {
        if(address ==null){
            return EntityItem()
        }
        val item = EntityItem()
        item.name = address.name
        item.firstName = address.firstname
        item.lastName = address.lastname
        item.address = address.street
        item.crossStreet = address.crossStreet
        item.number = address.houseNumber
        item.floor = address.floor
        item.district = address.district
        item.postcode = address.postcode
        item.town = address.city
        // District keeps its own value when present and otherwise falls back to the address state.
        item.district = item.district ?: address.state
        item.country = address.country
        return item
    }

    private fun mapInvoiceDiscountsToDB(): ArrayList<String> {
        return arrayListOf()
    }

    fun mapCardStatementToDB(apiCardStatement: CardStatement, account: AbaCliKAccount): Statement{
        // A card statement wraps a plain statement and adds nothing stored here, so it maps
        // through the same method.
        return mapStatementToDB(apiCardStatement.statement, account)
    }

    /**
     * Every nested API object is optional, so each field is read through safe calls and a missing
     * block leaves its fields null.
     */
    fun mapStatementToDB(apiStatement: ch.abacus.api.gen.clik.v3.client.retrofit2.model.Statement, account: AbaCliKAccount): Statement {
        val statement = Statement()
        statement.remoteId = apiStatement.id
        statement.accountId = account.id
        statement.date = apiStatement.date
        statement.instituteId = apiStatement.institute?.id?.value
        statement.instituteType = apiStatement.institute?.type?.value
        statement.amountCurrency = apiStatement.amount?.currency
        // Monetary values are narrowed to Float, while location and exchange values below keep
        // Double precision.
        statement.amountValue = apiStatement.amount?.value?.toFloat()
        statement.feeValue = apiStatement.fees?.value?.toFloat()
        statement.feeCurrency = apiStatement.fees?.currency
        statement.tipValue = apiStatement.tip?.value?.toFloat()
        statement.tipCurrency = apiStatement.tip?.currency
        // The payout id is narrowed to Int with toInt, so values outside the Int range do not
        // survive this conversion unchanged.
        statement.payoutId = apiStatement.payout?.id?.toInt()
        statement.payoutDate = apiStatement.payout?.date
        statement.payoutAmount = apiStatement.payout?.amount?.toFloat()
        statement.statementType = apiStatement.statementType?.value
        statement.bookingType = apiStatement.bookingType?.value
        statement.state = apiStatement.state?.value
        statement.description = apiStatement.description
        statement.merchantId = apiStatement.merchant?.id
        statement.merchantCategory = apiStatement.merchant?.category
        statement.merchantCategoryCode = apiStatement.merchant?.categoryCode
        statement.merchantFirstLine = apiStatement.merchant?.firstLine
        statement.merchantCity = apiStatement.merchant?.city
        statement.merchantCountry = apiStatement.merchant?.country
        statement.merchantName = apiStatement.merchant?.name
        statement.merchantPostCode = apiStatement.merchant?.postCode
        statement.merchantState = apiStatement.merchant?.state
        statement.merchantUser = apiStatement.merchant?.user
        statement.merchantLocationLan = apiStatement.merchant?.location?.lan?.toDouble()
        statement.merchantLocationLon = apiStatement.merchant?.location?.lon?.toDouble()
        statement.creditCardNumber = apiStatement.creditCard?.number
        statement.creditCardFirstName = apiStatement.creditCard?.firstName
        statement.creditCardLastName = apiStatement.creditCard?.lastName
        statement.creditCardPhone = apiStatement.creditCard?.phone
        statement.creditCardType = apiStatement.creditCard?.type
        statement.creditCardBrand = apiStatement.creditCard?.brand
        statement.exchangeFromAmountValue = apiStatement.exchange?.fromAmount?.value?.toDouble()
        statement.exchangeFromAmountCurrency = apiStatement.exchange?.fromAmount?.currency
        statement.exchangeToAmountValue = apiStatement.exchange?.toAmount?.value?.toDouble()
        statement.exchangeToAmountCurrency = apiStatement.exchange?.toAmount?.currency
        statement.exchangeRate = apiStatement.exchange?.rate?.toDouble()
        statement.category = apiStatement.category
        statement.categoryCode = apiStatement.categoryCode
        statement.paymentReference = apiStatement.paymentReference
        return statement
    }

    fun mapVatToTaxItem(apiVat: Vat, isTip: Boolean): TaxItem{
        // The amount passes through the same currency conversion as entry amounts. The tip flag
        // comes from the caller's match against the tip extra's identifier.
        return TaxItem(apiVat.rate.toDouble(), CurrencyUtils.currencyAmountToModel(apiVat.amount.toDouble()), isTip)
    }

    fun mapExtrasToExpensePayment(apiExtras: Extras): ExpensePaymentItem{
        // A missing amount becomes 0, as do missing merchant group and code, and a missing
        // inclusive flag is false.
        val amount = apiExtras.amount?.let { CurrencyUtils.currencyAmountToModel(it.toDouble()) }?:0
        return ExpensePaymentItem(
            amount, null,
            apiExtras.merchantGroup?.toInt()?:0,
            apiExtras.merchantCode?.toInt()?:0,
            apiExtras.isInclusive?:false
        )
    }


    /**
     * [InOut] (API) to [Item] (DB)
     */
    fun mapInOutToDB(apiInOut: InOut, account: AbaCliKAccount): Item {
        // An in/out stamp keeps entry data in date, location, entryTrigger and zone, and exit data
        // in destination and exitTrigger.
        val item = mapEntryToDB(apiInOut, account)
        item.comment = apiInOut.comment
        // Each side is optional; a missing start leaves the date, the location, the entry trigger
        // and the zone unset.
        val entryDate = apiInOut.start?.let { RFC3339Converter.parse(it.dateTime) }
        item.date = entryDate
        val entryLocation = mapLocationToDB(apiInOut.start?.location)
        if (entryLocation != null) {
            dbHelper.insertOrUpdateGeoObject(entryLocation)
            item.location = entryLocation
        }
        // Triggers are stored as the local type's id, not as the enum.
        item.entryTrigger = apiInOut.start?.triggerType?.let { mapTriggerTypeToDB(it).id }
        // The zone is looked up by remote id within this account, so the zone must already be
        // synced for the link to resolve.
        item.zone = apiInOut.start?.zoneId?.let { dbHelper.getZoneToRemoteId(account.id, it) }
        val exitDate = apiInOut.end?.let { RFC3339Converter.parse(it.dateTime) }
        // A duration is only stored when both ends are known. For example, an entry at 07:30 and
        // an exit at 12:00 give 16,200,000 milliseconds in hours units; an open stamp keeps no
        // quantity.
        if (entryDate != null && exitDate != null) {
            item.quantity = exitDate.time - entryDate.time
            item.quantityUnitCode = Unit.Type.H.code
        }
        // The exit location goes to destination, not location, so entry and exit positions stay
        // apart.
        val exitLocation = mapLocationToDB(apiInOut.end?.location)
        if (exitLocation != null) {
            dbHelper.insertOrUpdateGeoObject(exitLocation)
            item.destination = exitLocation
        }
        item.exitTrigger = apiInOut.end?.triggerType?.let { mapTriggerTypeToDB(it).id }
        return item
    }


    /**
     * [Geozone] (API) to [Zone] (DB)
     */
    fun mapGeozoneToDB(apiGeozone: Geozone, account: AbaCliKAccount): Zone {

        // Zones belong to an account and keep their remote id, which triggers and in/out stamps
        // later use to find them.
        val item = Zone()
        item.accountId = account.id
        item.remoteId = apiGeozone.id
        item.name = apiGeozone.label
        item.comment = apiGeozone.comment
        val minDuration = apiGeozone.durationMin
        val maxDuration = apiGeozone.durationMax
        // A null or empty duration string stays null; any other value is converted to milliseconds
        // by DateTimeUtils.
        item.minDuration = if(minDuration == null || minDuration.isEmpty()) null else DateTimeUtils.timeToMillis(apiGeozone.durationMin)
        item.maxDuration = if(maxDuration == null || maxDuration.isEmpty()) null else DateTimeUtils.timeToMillis(apiGeozone.durationMax)
        item.ordinal = apiGeozone.sortNr
        // The numeric reference is stored as text.
        item.number = apiGeozone.refNr?.toString()
        item.enabled = apiGeozone.isEnabled
        return item
    }

    /**
     * [TriggerType] (API) to [ZoneTrigger.Type] (DB)
     */
    private fun mapTriggerTypeToDB(type: TriggerType): ZoneTrigger.Type {
        // Any trigger type not listed, including ones added later, falls back to MANUALLY instead
        // of failing.
        return when(type) {
            TriggerType.MANUALLY -> ZoneTrigger.Type.MANUALLY
            TriggerType.NFC -> ZoneTrigger.Type.NFC
            TriggerType.GEOFENCE -> ZoneTrigger.Type.GEOFENCE
            TriggerType.BARCODE -> ZoneTrigger.Type.BARCODE
            else -> ZoneTrigger.Type.MANUALLY
        }
    }

    /**
     * [GeozoneTrigger.ActionEnum] (API) to [ZoneTrigger.Action] (DB)
     */
    private fun mapTriggerActionToDB(action: GeozoneTrigger.ActionEnum): ZoneTrigger.Action {
        // Exhaustive mapping with no else branch, so a new API action fails to compile here until
        // it is mapped.
        return when(action) {
            GeozoneTrigger.ActionEnum.ENTRY -> ZoneTrigger.Action.ENTRY
            GeozoneTrigger.ActionEnum.EXIT -> ZoneTrigger.Action.EXIT
        }
    }


    /**
     * [GeozoneTrigger] (API) to [ZoneTrigger] (DB)
     */
    fun mapGeozoneTriggerToDB(apiGeozoneTrigger: GeozoneTrigger, account: AbaCliKAccount): ZoneTrigger {

        val item = ZoneTrigger()
        item.remoteId = apiGeozoneTrigger.id
        // When no local zone has this remote id for the account, the trigger gets zone id 0
        // instead of null.
        item.zoneId = dbHelper.getZoneToRemoteId(account.id, apiGeozoneTrigger.zoneId)?.id?:0
        item.name = apiGeozoneTrigger.label
        // Type and action are stored as the ids of the local enums.
        item.type = mapTriggerTypeToDB(apiGeozoneTrigger.triggerType).id
        item.action = mapTriggerActionToDB(apiGeozoneTrigger.action).id
        item.enabled = apiGeozoneTrigger.isEnabled
        item.barcodeId = apiGeozoneTrigger.barcodeId
        item.geofenceLatitude = apiGeozoneTrigger.latitude?.toDouble()
        item.geofenceLongitude = apiGeozoneTrigger.longitude?.toDouble()
        item.geofenceRadius = apiGeozoneTrigger.radius
        item.nfcId = apiGeozoneTrigger.nfcId
        return item
    }


    /**
     * [Attachment] (API) to [Attachment] (DB)
     */
    fun mapAttachmentToDB(apiAttachment: ch.abacus.api.gen.clik.v3.client.retrofit2.model.Attachment): Attachment {
        // Only the remote id and the upload URI are copied; everything else on the attachment
        // keeps its defaults.
        val item = Attachment()
        item.remoteId = apiAttachment.id
        item.uploadUrl = apiAttachment.uri
        return item
    }


    /**
     * [Location] (API) to [GeoObject] (DB)
     */
    private fun mapLocationToDB(location: Location?): GeoObject? {
        // Null input gives null, which callers use to skip both storing and attaching a location.
        if (location == null) return null
        val geoObject = GeoObject()
        geoObject.latitude  = location.latitude?.toDouble()
        geoObject.longitude = location.longitude?.toDouble()
        geoObject.name      = location.name
        geoObject.premise   = location.premise
        geoObject.subpremise= location.subpremise
        // A name from the nested address takes priority; the location's own name is kept only when
        // the address or its name is missing.
        geoObject.name      = location.address?.name ?: location.name
        geoObject.firstname = location.address?.firstname
        geoObject.surname   = location.address?.lastname
        geoObject.street    = location.address?.street
        geoObject.crossStreet = location.address?.crossStreet
        geoObject.houseNumber = location.address?.houseNumber
        geoObject.district  = location.address?.district
        geoObject.postcode  = location.address?.postcode
        geoObject.city      = location.address?.city
        geoObject.state     = location.address?.state
        geoObject.country   = location.address?.country
        geoObject.countryCode = location.address?.countryCode
        return geoObject
    }


    /**
     * [EntryType] (API) to [Item.Type] (DB)
     */
    private fun mapEntryTypeToDB(type: EntryType): Item.Type? {
        // Entry types with no local counterpart map to null instead of throwing.
        return when (type) {
            EntryType.EXPENSE -> Item.Type.EXPENSE
            EntryType.INVOICE -> Item.Type.INVOICE
            EntryType.ACTIVITY -> Item.Type.ACTIVITY
            EntryType.TRIP_EXPENSE -> Item.Type.TRIP_EXPENSE
            EntryType.INOUT -> Item.Type.IN_OUT
            EntryType.ABSENCE -> Item.Type.ABSENCE
            else -> null
        }
    }

    /**
     * [EntryStatus] (API) to [Item.Status] (DB)
     */
    private fun mapEntryStatusToDB(status: EntryStatus?): Item.Status? {
        // Null or unknown statuses map to null. Server-side states map to the REMOTE_ statuses,
        // while DRAFT maps to the local CREATED status.
        return when (status) {
            EntryStatus.DRAFT -> Item.Status.CREATED
            EntryStatus.SYNCHRONIZING -> Item.Status.FLAGGED
            EntryStatus.PROCESSING -> Item.Status.REMOTE_PROCESSING
            EntryStatus.FAILED -> Item.Status.REMOTE_FAILED
            EntryStatus.PROCESSED -> Item.Status.REMOTE_PROCESSED
            else -> null
        }
    }


    /**
     * [ConstraintViolation] (API) to list of [SchemaViolation] (DB)
     */
    private fun mapValidationErrorToDB(violation: ConstraintViolation?): Collection<SchemaViolation> {
        // The path stack is shared through the whole walk and starts empty, so each collected
        // violation carries the properties from the root down to its node.
        val errors = mutableListOf<SchemaViolation>()
        val path = Stack<String>()
        toValidationErrors(errors, path, violation)
        return errors
    }

    /**
     * Collects the [SchemaViolation]s of a [ConstraintViolation] tree, tracking the property path.
     */
    private fun toValidationErrors(errors: MutableList<SchemaViolation>, path: Stack<String>, violation: ConstraintViolation?) {
        // Null nodes end the recursion, so a missing root or child adds nothing.
        if (violation == null) return

        val hasPath = violation.property != null
        // Only nodes with a property add a path segment, and only those pop one at the end, so the
        // stack is the same on return as on entry.
        if (hasPath) path.push(violation.property.toString())

        val violationMessage = violation.message
        val violationFormat = violationMessage?.defaultFormatString
        // Nodes without a message or with an empty format string add no error, but their children
        // are still visited.
        if (violationMessage != null && violationFormat != null && violationFormat.isNotEmpty()) {
            val sb = StringBuilder()

            // With arguments the format is filled in, so a format of "must be at least %s" with
            // argument 3 gives "must be at least 3"; null or empty arguments leave the format text
            // as it is.
            violationMessage.formatStringArgs?.takeUnless { it.isEmpty() }?.run {
                val args = toTypedArray()
                val line = String.format(violationFormat, *args)
                sb.append(line)
            } ?: sb.append(violationFormat)

            // The error takes the current path, which by now includes this node's own property.
            errors += SchemaViolation().apply {
                propertyPath(path)
                nonLocalizedMessage(sb.toString())
            }
        }

        // Children are visited depth-first, each seeing the parent's path with its own property
        // pushed on top. Root a with child b gives the path a, b.
        if(violation.violations!=null) {
            for (childElement in violation.violations) {
                toValidationErrors(errors, path, childElement)
            }
        }
        // Popping here keeps siblings from inheriting this node's segment.
        if (hasPath) path.pop()
    }

}
