/*
 * Converts objects from the generated v4 client models into the app's local database model
 * classes. Entries covered are absences, activities, expenses, invoices and in/out records;
 * settings, statements, geozones, triggers and attachments are converted too. Every entry mapper
 * first builds a base Item through mapEntryToDB, which sets account, remote id, status, type and
 * flattened validation errors, and then fills the fields of its own kind. Remote ids of projects,
 * work packages, types, cards and zones are resolved to local rows through DBHelper lookups keyed
 * by account id. Locations are written to the database as GeoObjects while an entry is being
 * mapped.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.mappers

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
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem
import ch.abacus.android.abaclik3.libs.data.AbsenceCommentItem
import ch.abacus.android.abaclik3.libs.data.EntityItem
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem
import ch.abacus.android.abaclik3.libs.data.InOutInfoItem
import ch.abacus.android.abaclik3.libs.data.InvoiceItem
import ch.abacus.android.abaclik3.libs.data.MerchantItem
import ch.abacus.android.abaclik3.libs.data.TaxItem
import ch.abacus.android.abaclik3.modules.absences.AbsencesManager
import ch.abacus.android.abaclik3.modules.expenses.ExpensesManager
import ch.abacus.android.abaclik3.modules.inout.InOutManager
import ch.abacus.android.abaclik3.modules.settings.AbacusSetting
import ch.abacus.android.abaclik3.modules.settings.AbacusSettingType
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.CurrencyUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import ch.abacus.android.data.Unit
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.AbsenceComment
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Address
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.CardStatement
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ConstraintViolation
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Extras
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Geozone
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.GeozoneTrigger
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ImportedTransaction
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InOut
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InOutInfo
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Invoice
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InvoiceDetails
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.KeyValue
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Location
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TriggerType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Vat
import io.zerocopy.json.validator.SchemaViolation
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Stack
import org.koin.core.KoinComponent
import org.koin.core.inject

object ApiToDbMapper : KoinComponent {

    /**
     * All three dependencies are resolved lazily by Koin on first access, so Koin must be started
     * before any mapper that touches them runs; mappers such as mapSettingsToDB never touch them.
     */
    private val itemManager: ItemManager by inject()
    private val expensesManager: ExpensesManager by inject()
    private val dbHelper: DBHelper by inject()

    /** Convert a validation error to SchemaViolation objects */
    private fun toValidationErrors(
        list: MutableList<SchemaViolation>,
        stack: Stack<String>,
        violation: ConstraintViolation?
    ) {
        // Set only when this node pushed its own property, so the pop at the end removes exactly
        // what this call added and the stack stays balanced for siblings and the caller.
        var alreadyPushed = false
        if (violation == null) {
            // recursion anchor
            return
        }

        // The stack holds the property path from the root violation down to this node; e.g. with a
        // root property a and a child property b, the child's message is recorded while the stack
        // holds a then b.
        if (violation.property != null) {
            stack.push(violation.property.toString())
            alreadyPushed = true
        }

        val message = violation.message
        // A node produces an error only if it has a non-empty default format string; nodes without
        // one still contribute their property to the path of their children.
        if (message != null && !message.defaultFormatString.isNullOrEmpty()) {
            val msg = StringBuilder()
            // Arguments are substituted with String.format only when present; e.g. format "%s is
            // too long" with args ["name"] gives "name is too long". Without arguments the string
            // is used as it is, so a literal % in it is not interpreted.
            if (message.formatStringArgs?.isNotEmpty() == true)
                msg.append(String.format(message.defaultFormatString, *message.formatStringArgs.toTypedArray()))
            else
                msg.append(message.defaultFormatString)

            val validationError = SchemaViolation()
            // The path is taken from the stack at this moment, so it includes this node's own
            // property if it has one.
            validationError.propertyPath(stack)
            validationError.nonLocalizedMessage (msg.toString())

            list.add(validationError)
        }

        // Children are visited depth first, before this node's property is popped, so each child's
        // path extends this node's path.
        if (violation.violations != null) {
            for (child in violation.violations) {
                toValidationErrors(list, stack, child)
            }
        }

        if (alreadyPushed)
            stack.pop()
    }

    /**
     * Copies key and value unchanged and translates the value type through mapSettingsTypeToDB.
     */
    fun mapSettingsToDB(apiSetting: KeyValue): AbacusSetting {
        return apiSetting.run {
            AbacusSetting(
                key,
                value,
                mapSettingsTypeToDB(valueType)
            )
        }
    }

    /**
     * Each API value type has exactly one setting type; the when has no else branch, so every
     * constant of the enum must be listed here.
     */
    private fun mapSettingsTypeToDB(valueType: KeyValue.ValueTypeEnum): AbacusSettingType {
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
     * Base for every entry mapper: builds a fresh Item for the account with remote id, status and
     * type translated from the API enums, and stores the flattened validation errors through
     * ItemManager. Callers then fill the kind-specific fields on the returned Item.
     */
    private fun mapEntryToDB(entry: Entry, account: AbaCliKAccount): Item {
        return Item().apply {
            accountId = account.id
            remoteId = entry.id
            statusEnum = mapEntryStatusToDB(entry.status)
            typeEnum = mapEntryTypeToDB(entry.type)
            itemManager.setValidationError(this, mapValidationErrorToDB(entry.validationError))
        }
    }


    @Throws(ParseException::class)
    fun mapAbsenceToDB(apiAbsence: Absence, account: AbaCliKAccount): Item {
        return mapEntryToDB(apiAbsence, account).apply {
            // Both dates are parsed with a date-only pattern, so time of day is kept separately in
            // startTime and endTime; input that cannot be parsed surfaces as the ParseException
            // declared above.
            val dateStart = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").parse(apiAbsence.startDate)
            val dateEnd = AbsenceDateUtils.getDateFormat("yyyy-MM-dd").parse(apiAbsence.endDate)

            date = dateStart
            // Quantity is the span between start and end date in milliseconds; equal start and end
            // give 0, and consecutive days give 86,400,000 unless a clock change falls between
            // them.
            if (dateEnd != null && dateStart != null) quantity = dateEnd.time - dateStart.time
            startTime = apiAbsence.startTime
            endTime = apiAbsence.endTime
            // The absence type's remote id is resolved to the local enumerator stored for this
            // account.
            absenceType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.ABSENCE_TYPE, apiAbsence.absenceType)
            absenceStatusEnum = mapAbsenceStatusToDB(apiAbsence.absenceStatus)
            startHalfDay = apiAbsence.isStartHalfDay
            endHalfDay = apiAbsence.isEndHalfDay
            percentage = apiAbsence.percentage?.toDouble()
            approver = apiAbsence.approver
            deletable = apiAbsence.isCanDelete
            // A missing API comment still produces an AbsenceCommentItem with null fields, which
            // AbsencesManager converts into the string stored on the item.
            absencesComment = AbsencesManager.getAbsenceCommentString(mapAbsenceCommentToDB(apiAbsence.commentDto)).toString()
            comment = apiAbsence.description
        }
    }

    fun mapActivityToDB(apiActivity: Activity, account: AbaCliKAccount): Item {
        return mapEntryToDB(apiActivity, account).apply {

            // Start and end that are both present and differ mark a timesheet entry: quantity
            // becomes the span in milliseconds with the hour unit code, e.g. 08:00 to 09:30 gives
            // 5,400,000. Equal or missing bounds fall back to the date and quantity fields.
            if (apiActivity.start != null && apiActivity.end != null && apiActivity.start != apiActivity.end)
            {
                val dateStart = RFC3339Converter.parse(apiActivity.start)
                val dateEnd= RFC3339Converter.parse(apiActivity.end)
                date = dateStart
                quantity = dateEnd.time - dateStart.time
                quantityUnitCode = Unit.Type.H.code

                timesheet = true
            }
            else {
                // In this branch the date is optional and stays null when absent; quantity and
                // unit are stored through ItemManager rather than set directly.
                date = if (apiActivity.date != null) RFC3339Converter.parse(apiActivity.date) else null
                // A missing unit, or one without a code, defaults to hours.
                itemManager.setQuantity(this, apiActivity.quantity, mapUnitToDB(apiActivity.unit?.takeIf { it.code != null } ?: ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit().code(ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit.CodeEnum.H)))
            }
            // Each enumerator is looked up by account and remote id; these lookups run for both
            // timesheet and quantity entries.
            project = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.PROJECT, apiActivity.project)
            workPackage = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.WORK_PACKAGE, apiActivity.workPackage)
            activityType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.ACTIVITY_TYPE, apiActivity.activityType)
            comment = apiActivity.comment
            internalText = apiActivity.internalComment
            externalText = apiActivity.externalComment
            // The GeoObject is written through DBHelper before being attached, so the item refers
            // to a stored location; without a location the field is left untouched.
            mapLocationToDB(apiActivity.location)?.let { geo ->
                dbHelper.insertOrUpdateGeoObject(geo)
                location = geo
            }

            // Cleared for every mapped activity, so a freshly mapped item carries no modification
            // date.
            modificationDate = null
        }
    }

    /**
     * Builds an expense Item in three stages: base fields on the Item, then the list of payment
     * parts derived from extras, then VAT lines, each stored on the item through ExpensesManager.
     */
    fun mapExpenseToDB(apiExpense: Expense, account: AbaCliKAccount): Item {
        val item = mapEntryToDB(apiExpense, account).apply {
            // The date must match the millisecond pattern with a zone offset such as +0100; a
            // string that cannot be parsed makes parse throw ParseException.
            date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse (apiExpense.date)
            comment = apiExpense.comment
            internalText = apiExpense.internalComment
            externalText = apiExpense.externalComment
            modificationDate = null
            paymentMedium = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.CREDIT_CARD, apiExpense.creditCard)
            project = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.PROJECT, apiExpense.project)
            workPackage = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.WORK_PACKAGE, apiExpense.workPackage)
            expenseType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.EXPENSE_TYPE, apiExpense.expenseType)
            mapLocationToDB(apiExpense.location)?.let { geo ->
                dbHelper.insertOrUpdateGeoObject(geo)
                location = geo
            }
            // Amounts are converted to the model's representation by CurrencyUtils before being
            // narrowed to Long; no amount leaves the field null.
            amount = apiExpense.amount?.let { CurrencyUtils.currencyAmountToModel( it.toDouble() ).toLong() } ?: null
            currency = apiExpense.currency
            // When both a quantity and a unit are given they replace the monetary values: amount
            // holds the converted quantity and currency holds the unit's descriptive name. A unit
            // code with no matching Unit.Type throws IllegalArgumentException from mapUnitToDB.
            if (apiExpense.quantity != null && apiExpense.unit != null)
            {
                amount = CurrencyUtils.currencyAmountToModel( apiExpense.quantity.toDouble() ).toLong()
                currency = mapUnitToDB(apiExpense.unit)?.name
            }


        }

        val extras = apiExpense.extras
        val extraPayments = mutableListOf<ExpensePaymentItem>()
        // Identifier of the extra whose merchant group is the tips category; if several extras are
        // tips, the last one wins. It is used below to flag the matching VAT line as a tip.
        var tipIdentifier: String? = null
        extras?.forEachIndexed { index, apiExtras ->
            val payment = mapExtrasToExpensePayment(apiExtras)
            // The tip check runs before the first payment's group is overwritten, so for index 0
            // it looks at the extra's own merchant group.
            if (MerchantItem.Category.TIPS.id == payment.merchantGroupId) {
                tipIdentifier = apiExtras.identifier
            }
            // The first payment carries the item-level amount, merchant group, merchant code and
            // expense type, with missing values becoming 0; e.g. an item amount of 1250 becomes
            // payment amount 1250 via toInt.
            if (index == 0) {
                payment.amount = item.amount?.toInt() ?: 0
                payment.merchantGroupId = apiExpense.merchantGroup ?: 0
                payment.merchantCodeId = apiExpense.merchantCode ?: 0
                payment.expenseTypeId = item.expenseTypeId ?: 0L
            }
            extraPayments.add(payment)
        }
        // Without extras a single payment is built from the item values, which guarantees that
        // index 0 exists for the imported transaction below.
        if (extraPayments.isEmpty()) {
            extraPayments.add(
                ExpensePaymentItem(
                    item.amount?.toInt() ?: 0,
                    null,
                    apiExpense.merchantGroup ?: 0,
                    apiExpense.merchantCode ?: 0,
                    item.expenseTypeId ?: 0L,
                    false,
                    null
                )
                )
        }
        // Only the first payment carries the imported transaction; it is set to null when the
        // expense has none.
        extraPayments[0].importedTransaction = apiExpense.importedTransaction?.let { mapImportedTransactionToItem(it) }
        // The payment list is handed to ExpensesManager and the result is stored on the item.
        item.extraPayments = expensesManager.setPaymentItems(extraPayments)

        // Each VAT line becomes a TaxItem, flagged as a tip when its identifier equals the tip
        // extra's identifier.
        val vatItems = mutableListOf<TaxItem>()
        apiExpense.vat?.let { vatList ->
            for (vat in vatList) {
                vatItems.add(
                    mapVatToTaxItem(
                        vat,
                        vat.identifier == tipIdentifier
                    )
                )
            }
        }
        // An expense without VAT still passes an empty list to setTaxItems.
        item.taxes = ExpensesManager.setTaxItems(vatItems)

        return item
    }

    /**
     * Follows the same steps as mapExpenseToDB, including the first-payment overrides and tip
     * flagging, and then attaches invoice details when the API sends them.
     */
    fun mapInvoiceToDB(apiInvoice: Invoice, account: AbaCliKAccount): Item {
        val invoice = mapEntryToDB(apiInvoice, account).apply {
            date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse (apiInvoice.date)
            comment = apiInvoice.comment
            internalText = apiInvoice.internalComment
            externalText = apiInvoice.externalComment
            modificationDate = null
            paymentMedium = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.CREDIT_CARD, apiInvoice.creditCard)
            project = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.PROJECT, apiInvoice.project)
            workPackage = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.WORK_PACKAGE, apiInvoice.workPackage)
            expenseType = dbHelper.getEnumeratorToRemoteId(account.id, Enumerator.Type.EXPENSE_TYPE, apiInvoice.expenseType)
            mapLocationToDB(apiInvoice.location)?.let { geo ->
                dbHelper.insertOrUpdateGeoObject(geo)
                location = geo
            }
            amount = apiInvoice.amount?.let { CurrencyUtils.currencyAmountToModel( it.toDouble() ).toLong() } ?: null
            currency = apiInvoice.currency
            // Quantity and unit override amount and currency exactly as for expenses.
            if (apiInvoice.quantity != null && apiInvoice.unit != null)
            {
                amount = CurrencyUtils.currencyAmountToModel( apiInvoice.quantity.toDouble() ).toLong()
                currency = mapUnitToDB(apiInvoice.unit)?.name
            }
        }

        val extras = apiInvoice.extras
        val extraPayments = mutableListOf<ExpensePaymentItem>()
        var tipIdentifier: String? = null
        extras?.forEachIndexed { index, apiExtras ->
            val payment = mapExtrasToExpensePayment(apiExtras)
            if (MerchantItem.Category.TIPS.id == payment.merchantGroupId) {
                tipIdentifier = apiExtras.identifier
            }
            if (index == 0) {
                payment.amount = invoice.amount?.toInt() ?: 0
                payment.merchantGroupId = apiInvoice.merchantGroup ?: 0
                payment.merchantCodeId = apiInvoice.merchantCode ?: 0
                payment.expenseTypeId = invoice.expenseTypeId ?: 0L
            }
            extraPayments.add(payment)
        }
        // Guarantees that extraPayments[0] exists for the imported transaction assignment below.
        if (extraPayments.isEmpty()) {
            extraPayments.add(
                ExpensePaymentItem(
                    invoice.amount?.toInt() ?: 0,
                    null,
                    apiInvoice.merchantGroup ?: 0,
                    apiInvoice.merchantCode ?: 0,
                    invoice.expenseTypeId ?: 0L,
                    false,
                    null
                )
            )
        }
        extraPayments[0].importedTransaction = apiInvoice.importedTransaction?.let { mapImportedTransactionToItem(it) }
        invoice.extraPayments = expensesManager.setPaymentItems(extraPayments)

        val vatItems = mutableListOf<TaxItem>()
        apiInvoice.vat?.let { vatList ->
            for (vat in vatList) {
                vatItems.add(mapVatToTaxItem(vat, vat.identifier == tipIdentifier))
            }
        }
        invoice.taxes = ExpensesManager.setTaxItems(vatItems)

        val apiInvoiceDetails = apiInvoice.invoiceDetails
        // Without details the invoice field is not touched.
        if (apiInvoiceDetails != null) {
            invoice.invoice = ExpensesManager.setInvoiceItem(mapInvoiceDetailsToDB(apiInvoiceDetails))
        }

        return invoice
    }

    /**
     * Each API absence status has exactly one local counterpart; there is no fallback branch.
     */
    private fun mapAbsenceStatusToDB(status: Absence.AbsenceStatusEnum): Item.AbsenceStatus {
        return when(status)
        {
            Absence.AbsenceStatusEnum.NEW -> Item.AbsenceStatus.NEW
            Absence.AbsenceStatusEnum.SUBMITTED -> Item.AbsenceStatus.SUBMITTED
            Absence.AbsenceStatusEnum.APPROVED -> Item.AbsenceStatus.APPROVED
            Absence.AbsenceStatusEnum.DECLINED -> Item.AbsenceStatus.DECLINED
            Absence.AbsenceStatusEnum.BOOKED -> Item.AbsenceStatus.BOOKED
            Absence.AbsenceStatusEnum.REPLACED -> Item.AbsenceStatus.REPLACED
        }
    }

    /**
     * Accepts null and then returns an item with all fields null; the timestamp is parsed as RFC
     * 3339 only when a time is present.
     */
    private fun mapAbsenceCommentToDB(comment: AbsenceComment?): AbsenceCommentItem {
        return AbsenceCommentItem().apply {
            this.comment = comment?.comment
            timestamp = if (null != comment?.time) RFC3339Converter.parse(comment.time) else null
            person = comment?.personName
        }
    }

    /**
     * Finds the Unit.Type whose code equals the value of the API unit's code and copies the
     * descriptive name; null input returns null, while a code with no matching type throws
     * IllegalArgumentException.
     */
    private fun mapUnitToDB(unit: ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit?): ch.abacus.android.data.Unit? {
        unit ?: return null

        val type = Unit.Type.values().firstOrNull { type -> type.code != null && type.code == unit.code.value }
            ?: throw IllegalArgumentException()
        return Unit().apply {
            this.type = type
            name = unit.descriptiveName
        }
    }

    /**
     * The invoice type is null for sources outside the three known ones, and missing addresses
     * become empty EntityItems rather than null.
     */
    private fun mapInvoiceDetailsToDB(apiInvoiceDetails: InvoiceDetails): InvoiceItem {
        return InvoiceItem().apply {
            invoiceType = mapInvoiceSourceEnumToDB(apiInvoiceDetails.source)
            iban = apiInvoiceDetails.iban
            refNum = apiInvoiceDetails.reference
            unstructuredMessage = apiInvoiceDetails.unstructuredInformation
            additionalComment = apiInvoiceDetails.additionalComment
            creditorAddress = mapAddressToDB(apiInvoiceDetails.creditorAddress)
            debitorAddress = mapAddressToDB(apiInvoiceDetails.debitorAddress)
            bankAddress = mapAddressToDB(apiInvoiceDetails.bankAddress)
            discounts = mapInvoiceDiscountsToDB()
        }
    }

    /**
     * Any other source, including null, maps to null.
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
     * Returns an empty EntityItem for null input, so callers never receive null.
     */
    fun mapAddressToDB(address: Address?): EntityItem {
        address ?: return EntityItem()
        return EntityItem().apply {
            name = address.name
            firstName = address.firstname
            lastName = address.lastname
            this.address = address.street
            crossStreet = address.crossStreet
            number = address.houseNumber
            floor = address.floor
            district = address.district
            postcode = address.postcode
            town = address.city
            // District falls back to the state when the address has no district, so a state can
            // end up in the district field.
            district = district ?: address.state
            country = address.country
        }
    }

    /**
     * Discounts are not mapped; always returns an empty list.
     */
    private fun mapInvoiceDiscountsToDB(): ArrayList<String> = ArrayList()

    /**
     * Maps the wrapped statement first and then adds the card source on top.
     */
    fun mapCardStatementToDB(apiCardStatement: CardStatement, account: AbaCliKAccount): Statement {
        val statement = mapStatementToDB(apiCardStatement.statement, account)
        statement.source = apiCardStatement.source
        return statement
    }

    /**
     * Field-by-field copy in which every nested object is optional and a missing one leaves its
     * fields null. Monetary values are narrowed to Float except the exchange values and rate,
     * which stay Double, and the payout id is narrowed to Int.
     */
    fun mapStatementToDB(apiStatement: ch.abacus.api.gen.clik.v4.client.retrofit2.model.Statement, account: AbaCliKAccount): Statement {
        return Statement().apply {
            remoteId = apiStatement.id
            accountId = account.id
            date = apiStatement.date
            // Institute id, institute type and the other enum-like fields are stored through their
            // value property rather than as enum objects.
            instituteId = apiStatement.institute?.id?.value
            instituteType = apiStatement.institute?.type?.value
            amountCurrency = apiStatement.amount?.currency
            amountValue = apiStatement.amount?.value?.toFloat()
            feeValue = apiStatement.fees?.value?.toFloat()
            feeCurrency = apiStatement.fees?.currency
            tipValue = apiStatement.tip?.value?.toFloat()
            tipCurrency = apiStatement.tip?.currency
            payoutId = apiStatement.payout?.id?.toInt()
            payoutDate = apiStatement.payout?.date
            payoutAmount = apiStatement.payout?.amount?.toFloat()
            statementType = apiStatement.statementType?.value
            bookingType = apiStatement.bookingType?.value
            state = apiStatement.state?.value
            description = apiStatement.description
            merchantId = apiStatement.merchant?.id
            merchantCategory = apiStatement.merchant?.category
            merchantCategoryCode = apiStatement.merchant?.categoryCode
            merchantFirstLine = apiStatement.merchant?.firstLine
            merchantCity = apiStatement.merchant?.city
            merchantCountry = apiStatement.merchant?.country
            merchantName = apiStatement.merchant?.name
            merchantPostCode = apiStatement.merchant?.postCode
            merchantState = apiStatement.merchant?.state
            merchantUser = apiStatement.merchant?.user
            merchantLocationLan = apiStatement.merchant?.location?.lan?.toDouble()
            merchantLocationLon = apiStatement.merchant?.location?.lon?.toDouble()
            creditCardNumber = apiStatement.creditCard?.number
            creditCardFirstName = apiStatement.creditCard?.firstName
            creditCardLastName = apiStatement.creditCard?.lastName
            creditCardPhone = apiStatement.creditCard?.phone
            creditCardType = apiStatement.creditCard?.type
            creditCardBrand = apiStatement.creditCard?.brand
            exchangeFromAmountValue = apiStatement.exchange?.fromAmount?.value?.toDouble()
            exchangeFromAmountCurrency = apiStatement.exchange?.fromAmount?.currency
            exchangeToAmountValue = apiStatement.exchange?.toAmount?.value?.toDouble()
            exchangeToAmountCurrency = apiStatement.exchange?.toAmount?.currency
            exchangeRate = apiStatement.exchange?.rate?.toDouble()
            category = apiStatement.category
            categoryCode = apiStatement.categoryCode
            paymentReference = apiStatement.paymentReference
        }
    }

    /**
     * Flattens a violation tree into a list, starting with an empty path; null input yields an
     * empty list.
     */
    private fun mapValidationErrorToDB(violation: ConstraintViolation?): Collection<SchemaViolation> {
        val list = mutableListOf<SchemaViolation>()
        toValidationErrors(list, Stack<String>(), violation)
        return list
    }

    /**
     * Rate and amount are read without null checks, so both must be present; the amount goes
     * through the same CurrencyUtils conversion as item amounts.
     */
    fun mapVatToTaxItem(apiVat: Vat, isTip: Boolean): TaxItem {
        return TaxItem(apiVat.rate.toDouble(), CurrencyUtils.currencyAmountToModel(
            apiVat.amount.toDouble()
        )
            ,isTip
        )
    }

    /**
     * The API reference is stored as the item's uid, and the amount is converted with
     * CurrencyUtils like other amounts.
     */
    private fun mapImportedTransactionToItem(importedTransaction: ImportedTransaction): ImportedTransactionItem {
        return ImportedTransactionItem().apply {
            origAmount = importedTransaction.amount?.let { CurrencyUtils.currencyAmountToModel( it.toDouble() ) } ?: null
            origCurrency = importedTransaction.currency
            iban = importedTransaction.iban
            origFxRate = importedTransaction.conversionRate?.toDouble()
            uid = importedTransaction.reference
        }
    }

    /**
     * Missing amount or merchant values become 0 and a missing inclusive flag becomes false; the
     * expense type id starts at 0L, and the expense and invoice mappers replace it only on the
     * first payment.
     */
    fun mapExtrasToExpensePayment(apiExtras: Extras): ExpensePaymentItem {
        return ExpensePaymentItem(
            apiExtras.amount?.let { CurrencyUtils.currencyAmountToModel( it.toDouble() ) } ?: 0,
            null,
            apiExtras.merchantGroup ?: 0,
            apiExtras.merchantCode ?: 0,
            0L,
            apiExtras.isInclusive ?: false,
            null
        )
    }

    /**
     * The start marker supplies date, location, entry trigger and zone; the end marker supplies
     * destination and exit trigger.
     */
    fun mapInOutToDB(apiInOut: InOut, account: AbaCliKAccount): Item {
        return mapEntryToDB(apiInOut, account).apply {
            comment = apiInOut.comment
            date = apiInOut.start?.let { RFC3339Converter.parse(it.dateTime) }
            mapLocationToDB(apiInOut.start?.location)?.let { geo ->
                dbHelper.insertOrUpdateGeoObject(geo)
                location = geo
            }
            entryTrigger = apiInOut.start?.triggerType?.let { mapTriggerTypeToDB(it).id }
            // The zone is resolved from its remote id within the account.
            zone = apiInOut.start?.zoneId?.let { dbHelper.getZoneToRemoteId(account.id, it) }

            val endTime = apiInOut.end?.let { RFC3339Converter.parse(it.dateTime) }
            // Quantity is the span in milliseconds with the hour unit code, e.g. 07:00 to 16:30
            // gives 34,200,000; a record with no end leaves quantity unset.
            if (null != date && null != endTime) {
                quantity = endTime.time - date!!.time
                quantityUnitCode = Unit.Type.H.code
            }

            // The end location is stored as a separate GeoObject and referenced as the
            // destination.
            mapLocationToDB(apiInOut.end?.location)?.let { geo ->
                dbHelper.insertOrUpdateGeoObject(geo)
                destination = geo
            }
            exitTrigger = apiInOut.end?.triggerType?.let { mapTriggerTypeToDB(it).id }
            // Info objects are converted to the local item and handed to InOutManager, whose
            // result is stored on the entry.
            infoStart = apiInOut.infoStart?.let { InOutManager.setInOutInfoItem(mapInOutInfoToDB(it)) }
            infoEnd = apiInOut.infoEnd?.let { InOutManager.setInOutInfoItem(mapInOutInfoToDB(it)) }
            // The deleted flag is copied, so records marked deleted by the server keep that state
            // locally.
            setDeleted( apiInOut.isDeleted )
        }
    }

    /**
     * Both source codes go through the integer table below; timestamps are parsed as RFC 3339 only
     * when present.
     */
    private fun mapInOutInfoToDB(info: InOutInfo): InOutInfoItem {
        return InOutInfoItem().apply {
            originSource = mapInOutInfoSourceToDB(info.originSource)
            modifySource = mapInOutInfoSourceToDB(info.modifySource)
            locationText = info.location
            creationUser = info.creationUser
            modifyUser = info.modifyUser
            creationTime = info.creationTime?.let { RFC3339Converter.parse(it) }
            modifyTime = info.modifyTime?.let { RFC3339Converter.parse(it) }
        }
    }

    /**
     * Codes 1 to 6 each select one source; anything else, such as 0 or 7, becomes UNKNOWN.
     */
    private fun mapInOutInfoSourceToDB(i: Int): InOutInfoItem.InfoSource {
        return when (i) {
            1 -> InOutInfoItem.InfoSource.MANUAL
            2 -> InOutInfoItem.InfoSource.MYABACUS
            3 -> InOutInfoItem.InfoSource.ABACLIK_MANUAL
            4 -> InOutInfoItem.InfoSource.ABACLIK_AUTO
            5 -> InOutInfoItem.InfoSource.ABACLOCK
            6 -> InOutInfoItem.InfoSource.ABACONNECT
            else -> InOutInfoItem.InfoSource.UNKNOWN
        }
    }

    /**
     * Durations arrive as time strings and are converted to milliseconds by DateTimeUtils; null or
     * empty strings leave the bound null.
     */
    fun mapGeozoneToDB(apiGeozone: Geozone, account: AbaCliKAccount): Zone {
        return Zone().apply {
            accountId = account.id
            remoteId = apiGeozone.id
            name = apiGeozone.label
            comment = apiGeozone.comment
            minDuration =
                if (apiGeozone.durationMin.isNullOrEmpty()) null
                else DateTimeUtils.timeToMillis(apiGeozone.durationMin)
            maxDuration =
                if (apiGeozone.durationMax.isNullOrEmpty()) null
                else DateTimeUtils.timeToMillis(apiGeozone.durationMax)
            ordinal = apiGeozone.sortNr
            // The numeric reference becomes a string, or null if absent.
            number = apiGeozone.refNr?.toString()
            enabled = apiGeozone.isEnabled
        }
    }

    /**
     * The four listed trigger types map directly; any other value falls back to MANUALLY.
     */
    private fun mapTriggerTypeToDB(type: TriggerType): ZoneTrigger.Type {
        return when (type) {
            TriggerType.MANUALLY -> ZoneTrigger.Type.MANUALLY
            TriggerType.NFC -> ZoneTrigger.Type.NFC
            TriggerType.GEOFENCE -> ZoneTrigger.Type.GEOFENCE
            TriggerType.BARCODE -> ZoneTrigger.Type.BARCODE
            else -> ZoneTrigger.Type.MANUALLY
        }
    }

    /**
     * Both actions map directly, with no fallback branch.
     */
    private fun mapTriggerActionToDB(action: GeozoneTrigger.ActionEnum): ZoneTrigger.Action
    {
        return when (action)
        {
            GeozoneTrigger.ActionEnum.ENTRY -> ZoneTrigger.Action.ENTRY
            GeozoneTrigger.ActionEnum.EXIT -> ZoneTrigger.Action.EXIT
        }
    }

    fun mapGeozoneTriggerToDB(apiGeozoneTrigger: GeozoneTrigger, account: AbaCliKAccount): ZoneTrigger {
        return ZoneTrigger().apply {
            remoteId = apiGeozoneTrigger.id
            // The local zone id is looked up by remote id; when no zone is found for the account
            // the trigger gets 0L.
            zoneId = dbHelper.getZoneToRemoteId(account.id, apiGeozoneTrigger.zoneId)?.id ?: 0L
            name = apiGeozoneTrigger.label
            type = mapTriggerTypeToDB(apiGeozoneTrigger.triggerType).id
            action = mapTriggerActionToDB(apiGeozoneTrigger.action).id
            enabled = apiGeozoneTrigger.isEnabled
            barcodeId = apiGeozoneTrigger.barcodeId
            // Coordinates are widened to Double; radius, barcode id and NFC id are copied as they
            // are.
            geofenceLatitude = apiGeozoneTrigger.latitude?.toDouble()
            geofenceLongitude = apiGeozoneTrigger.longitude?.toDouble()
            geofenceRadius = apiGeozoneTrigger.radius
            nfcId = apiGeozoneTrigger.nfcId
        }
    }

    /**
     * Only the remote id and the URI are taken, with the URI stored as uploadUrl.
     */
    fun mapAttachmentToDB(apiAttachment: ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment): Attachment {
        return Attachment().apply {
            remoteId = apiAttachment.id
            uploadUrl = apiAttachment.uri
        }
    }

    /**
     * Null input returns null, which the entry mappers use to skip storing a location.
     */
    private fun mapLocationToDB(location: Location?): GeoObject? {
        if (null == location)
            return null

        return GeoObject().apply {
            latitude = location.latitude?.toDouble()
            longitude = location.longitude?.toDouble()
            name = location.name
            premise = location.premise
            subpremise = location.subpremise

            // This second assignment overrides the one above: the address name wins, and the
            // location name is kept only when the address or its name is missing.
            name = location.address?.name ?: location.name
            firstname = location.address?.firstname
            surname = location.address?.lastname
            street = location.address?.street
            crossStreet = location.address?.crossStreet
            houseNumber = location.address?.houseNumber
            district = location.address?.district
            postcode = location.address?.postcode
            city = location.address?.city
            state = location.address?.state
            country = location.address?.country
            countryCode = location.address?.countryCode
        }
    }

    /**
     * Listed types map one-to-one; any other value becomes null.
     */
    private fun mapEntryTypeToDB(type: EntryType): Item.Type?
    {
        return when (type)
        {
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
     * Server statuses map onto local states, e.g. DRAFT to CREATED and SYNCHRONIZING to FLAGGED;
     * null or unlisted values give null.
     */
    private fun mapEntryStatusToDB(status: EntryStatus?): Item.Status?
    {
        return when (status)
        {
            EntryStatus.DRAFT -> Item.Status.CREATED
            EntryStatus.SYNCHRONIZING -> Item.Status.FLAGGED
            EntryStatus.PROCESSING -> Item.Status.REMOTE_PROCESSING
            EntryStatus.FAILED -> Item.Status.REMOTE_FAILED
            EntryStatus.PROCESSED -> Item.Status.REMOTE_PROCESSED
            
            else -> null
        }
    }
}
