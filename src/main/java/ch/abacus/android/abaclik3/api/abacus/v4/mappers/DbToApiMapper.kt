/*
 * Converts locally stored items and their related records into the generated API request models
 * for entries. There is one public mapper for each of expenses, invoices, activities, in/out
 * stamps and absences. Each mapper fills the common header (remote id, mapped type and status),
 * copies scalar fields, then hands off to private helpers for location, attachments, payment
 * lines, VAT lines, imported transactions, statements and user fields. Payment and tax lines come
 * from JSON stored on the item, and one tip identifier per call ties tip payment lines to tip VAT
 * lines. Some helpers throw IllegalArgumentException on values they cannot map, so the caller gets
 * a failure rather than a partial entry.
 */
package ch.abacus.android.abaclik3.api.abacus.v4.mappers

import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.GeoObject
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ItemProperty
import ch.abacus.android.abaclik2.data.ZoneTrigger
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.util.RFC3339Converter
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.deeplink.models.ImportedTransactionItem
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
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Absence
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.AbsenceComment
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Activity
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ActivityType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Address
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Expense
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Extras
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ImportedTransaction
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InOut
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InputFormat
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Invoice
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InvoiceDetails
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.InvoiceDiscount
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Location
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Statement
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementAmount
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementCreditCard
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementExchange
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementInstitute
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementMerchant
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementMerchantLocation
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.StatementPayout
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TimeStamp
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.TriggerType
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Vat
import ch.abacus.api.impl.clik.v4.ApiConstants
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
 * Apart from the injected collaborators, the object holds no mapping state: every call builds
 * fresh API objects and fresh date formatters, so nothing is shared between calls.
 */
@Suppress("DEPRECATION")
object DbToApiMapper : KoinComponent{
    /**
     * Resolved lazily through Koin on first use. Supplies card enumerators by account and card
     * number, and enumerators by local id.
     */
    val dbHelper: DBHelper by inject()
    /**
     * Supplies an activity's current unit and its raw and display quantities.
     */
    val itemManager: ItemManager by inject()
    /**
     * Decodes stored JSON: invoice payment lines and enumerator extras.
     */
    val gson: Gson by inject()

    /**
     * Builds an expense entry. The amount starts as item.amount and is replaced by the first
     * payment line's amount when payment lines exist; the remaining lines become extras. Card,
     * expense type and merchant codes all come from the first payment line.
     */
    fun mapExpenseToApi(item: Item): Entry {
        // The date carries a numeric zone offset from the Z pattern. The amount goes float to
        // string to BigDecimal, so the decimal keeps the float's short printed value (0.1f becomes
        // 0.1) instead of its full binary expansion.
        val expense = Expense()
            .id(item.remoteId)
            .type(mapItemTypeToApi(item.typeEnum)) // Required
            .status(mapItemStatusToApi(item.statusEnum)) // Required
            .modificationDate(null)
            .creationDate(null)
            .date(if (item.date != null) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(item.date) else null)
            .comment(item.comment)
            .internalComment(item.internalText)
            .externalComment(item.externalText)
            .modificationDate(item.modificationDate)
            .project(item.project?.remoteId)
            .workPackage(item.workPackage?.remoteId)
            .location(mapItemGeoObjectToApi(item))
            .attachments(mapAttachmentsToApi(item.attachments, true))
            .amount(BigDecimal(CurrencyUtils.currencyAmountAsFloat(item.amount.toInt()).toString()))
            .currency(item.currency)

        // One identifier per call, shared by every tip payment line and every tip VAT line so the
        // two can be paired. All other lines get their own random UUID.
        val tipUuid = UUID.randomUUID().toString()
        // Linked bank statements map one-to-one to transactions. With no statements the result is
        // an empty list, not null.
        expense.transactions = item.statements?.map { statement -> mapStatementToApi(statement)} ?: ArrayList()

        // Decoded from the item's stored payment JSON. When this is null, the amount keeps the
        // item value and extras are left unset.
        val paymentItems = ExpensesManager.getPaymentItems(item.extraPayments)
        if (paymentItems != null) {
            var extras = ArrayList<Extras>()

            // The first payment item carries the main amount, the others become extras
            paymentItems.forEachIndexed { index, paymentItem ->

                val identifier = if (paymentItem.merchantGroupId ==
                    MerchantItem.Category.TIPS.id) {
                    tipUuid
                } else {
                    UUID.randomUUID().toString()
                }

                val extra = mapExpensePaymentItemToApi(paymentItem, identifier)
                // Example: lines with amounts A, B, C give amount = A and extras = [B, C]. The
                // first line's identifier is dropped along with its Extras object.
                if (index == 0) {
                    expense.amount = extra.amount
                }  else {
                    extras.add(extra)
                }
            }
            expense.extras = extras
        }

        // Only the first payment line's imported transaction is sent; imported transactions on
        // later lines are not mapped.
        expense.importedTransaction = paymentItems?.firstOrNull()?.importedTransaction?.run{ DbToApiMapper.mapImportedTransactionToApi(this) }

        // Every tax line becomes a VAT entry, independent of the payment lines. Tip tax lines
        // reuse tipUuid.
        val taxItems = ExpensesManager.getTaxItems(item.taxes)
        val vats = arrayListOf<Vat>()
        taxItems.forEach {
            val identifier = if (it.isTip) {
                tipUuid
            } else {
                UUID.randomUUID().toString()
            }
            vats.add(mapTaxItemToVatApi(it, identifier))
        }
        expense.vat = vats

        if (!paymentItems.isNullOrEmpty()) {
            // A card is attached only when all of these hold: the first line is not cash, its card
            // number matches a stored card enumerator for the item's account, and no imported
            // transaction already describes the payment. The first matching card wins.
            if (paymentItems[0].paymentMethod.method != PaymentMethodItem.PaymentMethod.Cash) {
                val cards =
                    dbHelper.getCardEnumeratorsToCardNumber(item.accountId, paymentItems[0].paymentMethod.cardNumber)
                if (!cards.isNullOrEmpty() && paymentItems[0].importedTransaction == null) {
                    expense.creditCard(cards[0].remoteId)
                }
            }
            // Null when no enumerator has this id, which leaves the expense type unset.
            expense.expenseType = dbHelper.getEnumeratorToId(paymentItems[0].expenseTypeId)?.remoteId
            expense.merchantCode = paymentItems[0].merchantCodeId
            expense.merchantGroup = paymentItems[0].merchantGroupId
        }

        // Starts with an empty sorted map, so user fields come out in key order and the map exists
        // before putUserFieldsToApi adds to it.
        expense.userFields(TreeMap<String, Any>())
        item.properties?.let { properties -> DbToApiMapper.putUserFieldsToApi(properties,expense) }
        return expense
    }

    /**
     * Builds an invoice entry along the same path as mapExpenseToApi, with three differences.
     * Payment lines are parsed directly with Gson. The card first comes from the item's payment
     * medium and can be replaced by a card matched from the first line. QR/ESR invoice details are
     * added at the end.
     */
    fun mapInvoiceToApi(item: Item): Entry {

        val invoice = Invoice()
            .id(item.remoteId)
            .type(mapItemTypeToApi(item.typeEnum)) // Required
            .status(mapItemStatusToApi(item.statusEnum)) // Required
            .modificationDate(null)
            .creationDate(null)
            .date(if (item.date != null) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(item.date) else null)
            .comment(item.comment)
            .internalComment(item.internalText)
            .externalComment(item.externalText)
            .modificationDate(item.modificationDate)
            .creditCard(item.paymentMedium?.remoteId)
            .project(item.project?.remoteId)
            .workPackage(item.workPackage?.remoteId)
            .location(mapItemGeoObjectToApi(item))
            .attachments(mapAttachmentsToApi(item.attachments, true))
            .amount(BigDecimal(CurrencyUtils.currencyAmountAsFloat(item.amount.toInt()).toString()))
            .currency(item.currency)

        val tipUuid = UUID.randomUUID().toString()

        // Gson returns null for a null JSON string, which skips the payment block below. An empty
        // JSON array keeps the item amount and sets empty extras.
        val paymentItems = gson.fromJson(item.extraPayments,
            Array<ExpensePaymentItem>::class.java)

        if (paymentItems != null) {
            var extras = ArrayList<Extras>()

            paymentItems.forEachIndexed { index, paymentItem ->

                val identifier = if (paymentItem.merchantGroupId ==
                    MerchantItem.Category.TIPS.id) {
                    tipUuid
                } else {
                    UUID.randomUUID().toString()
                }

                val extra = mapExpensePaymentItemToApi(paymentItem, identifier)
                if (index == 0) {
                    invoice.amount = extra.amount
                }  else {
                    extras.add(extra)
                }
            }
            invoice.extras = extras
        }

        // Same rule as for expenses: only the first payment line's imported transaction is sent.
        invoice.importedTransaction = paymentItems?.firstOrNull()?.importedTransaction?.run{ DbToApiMapper.mapImportedTransactionToApi(this) }

        val taxItems = ExpensesManager.getTaxItems(item.taxes)
        val vats = arrayListOf<Vat>()
        taxItems.forEach {
            val identifier = if (it.isTip) {
                tipUuid
            } else {
                UUID.randomUUID().toString()
            }
            vats.add(mapTaxItemToVatApi(it, identifier))
        }
        invoice.vat = vats

        if (!paymentItems.isNullOrEmpty()) {
            // Unlike expenses, the card lookup runs for every method except Invoice, and it does
            // not check whether an imported transaction exists.
            if (paymentItems[0].paymentMethod.method != PaymentMethodItem.PaymentMethod.Invoice) {
                val cards =
                    dbHelper.getCardEnumeratorsToCardNumber(item.accountId, paymentItems[0].paymentMethod.cardNumber)
                if (!cards.isNullOrEmpty()) {
                    invoice.creditCard(cards[0].remoteId)
                }
            }
            invoice.expenseType = dbHelper.getEnumeratorToId(paymentItems[0].expenseTypeId)?.remoteId
            invoice.merchantCode = paymentItems[0].merchantCodeId
            invoice.merchantGroup = paymentItems[0].merchantGroupId
        }

        // Details are built only when the stored invoice JSON decodes to an item. They reuse
        // invoice.date, so this step must run after the date has been set on the builder.
        invoice.invoiceDetails = ExpensesManager.getInvoiceItem(item.invoice)?.let {
            DbToApiMapper.mapInvoiceDetailsToApi(item, invoice, it)
        }

        invoice.userFields(TreeMap<String, Any>())
        item.properties?.let { properties -> DbToApiMapper.putUserFieldsToApi(properties,invoice) }
        return invoice
    }

    /**
     * Parses the enumerator's stored extras JSON and reads the member named $json (the backslash
     * only escapes Kotlin's string template) as the API Enumerator model. Callers cast the result
     * to the subtype they expect.
     */
    private fun mapEnumeratorExtrasToApi(enumerator: Enumerator)
    : ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator?{
        val extras = gson.fromJson(enumerator.extras, JsonObject::class.java)
        return GsonUtils.optJsonObject(gson, extras, ch.abacus.api.gen.clik.v4.client.retrofit2.model.Enumerator::class.java,
            "\$json")
    }

    /**
     * Builds an activity entry in one of two shapes. It gets a start/end interval when the
     * reporting unit is temporal and the activity type's input format is not SCALAR; otherwise it
     * gets a single date with quantity and unit.
     */
    fun mapActivityToApi(item: Item): Entry {

        val activity = Activity()
            .id(item.remoteId)
            .type(mapItemTypeToApi(item.typeEnum)) // Required
            .status(mapItemStatusToApi(item.statusEnum)) // Required
            .modificationDate(null)
            .creationDate(null)


        // as? gives null when the extras describe another enumerator kind. inputFormat is then
        // null, and the interval branch depends on the unit alone.
        val activityType = item.activityType?.run{ mapEnumeratorExtrasToApi(this) as? ActivityType }
        val inputFormat = activityType?.inputFormat
        // Throws IllegalArgumentException when the item's unit type has no matching API unit code.
        // Currency units map to null.
        val reportingUnit = mapUnitToApi(itemManager.getCurrentUnit(item))
        if (ApiConstants.TEMPORAL_UNITS.contains(reportingUnit?.code) && inputFormat != InputFormat.SCALAR) {
            // The raw quantity is added to the start as milliseconds, and a missing value counts
            // as 0, so end equals start. Example: start 09:00 with 5_400_000 gives an end of
            // 10:30. A fresh AtomicBoolean is passed and never read afterwards.
            val duration = itemManager.getRawQuantity(item, AtomicBoolean()) ?: 0L
            activity.start = if (item.date != null) RFC3339Converter.format(item.date, false) else null
            activity.end = if (item.date != null) RFC3339Converter.format(Date(item.date.time + duration), false) else null
        }else{
            // The single-date shape passes true to the converter, whereas the interval endpoints
            // above pass false.
            activity.date = if (item.date != null) RFC3339Converter.format(item.date, true) else null
            activity.quantity = itemManager.getQuantity(item, AtomicBoolean())
            activity.unit = reportingUnit
        }

        activity.comment(item.comment)
            .internalComment(item.internalText)
            .externalComment(item.externalText)
            .project(item.project?.remoteId)
            .workPackage(item.workPackage?.remoteId)
            .activityType(item.activityType?.remoteId)
            .location(mapItemGeoObjectToApi(item))
            .attachments(mapAttachmentsToApi(item.attachments, true))

        // Creation and modification dates stay null for activities; they are set to null again
        // after the chained setters.
        activity.modificationDate(null)
        activity.creationDate(null)

        activity.userFields(TreeMap<String, Any>())
        item.properties?.let { properties -> DbToApiMapper.putUserFieldsToApi(properties,activity) }
        return activity
    }

    /**
     * Builds an in/out entry with a start stamp at item.date and an end stamp at item.date plus
     * item.quantity milliseconds. Each stamp has a location, an address description and the
     * trigger that produced it; only the start carries the zone id.
     */
    fun mapInOutToApi(item: Item): Entry {

        val inOut = InOut()
            .id(item.remoteId)
            .type(mapItemTypeToApi(item.typeEnum)) // Required
            .status(mapItemStatusToApi(item.statusEnum)) // Required
            .modificationDate(null)
            .creationDate(null)
            .comment(item.comment)

        // Without a date there is no start stamp, but the entry is still returned with its header
        // and comment.
        if (item.date != null) {
            // dateTime and timeZone format the same instant separately, the second with only the
            // zone pattern, so the offset appears both inside the timestamp and on its own.
            var entryStart = TimeStamp()
                .dateTime(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(item.date))
                .timeZone(SimpleDateFormat("ZZZZZ", Locale.US).format(item.date))
                .location(mapItemGeoObjectToApi(item))
            // Derived from the address just built for this stamp; null when the location has no
            // address.
            entryStart.description = createLocationDescription(entryStart.location)
            entryStart.zoneId = item.zone?.remoteId
            // The stored trigger id becomes a ZoneTrigger.Type and then the API type. Types with
            // no API counterpart leave triggerType null.
            entryStart.triggerType = item.entryTrigger?.run{ DbToApiMapper.mapTriggerTypeToApi(ZoneTrigger.Type.fromId(this))}
            inOut.start = entryStart
        }
        // The end stamp exists only for a positive duration and adds that duration to item.date,
        // so it relies on item.date being set. Example: date 08:00 and quantity 30_600_000 give an
        // end of 16:30.
        if ( item.quantity != null && item.quantity > 0) {
            var entryEnd = TimeStamp()
                .dateTime(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(Date(item.date.time + item.quantity)))
                .timeZone(SimpleDateFormat("ZZZZZ", Locale.US).format(Date(item.date.time + item.quantity)))
                .location(mapItemGeoObjectToApi(item))
            entryEnd.description = createLocationDescription(entryEnd.location)
            entryEnd.triggerType = item.exitTrigger?.run{ DbToApiMapper.mapTriggerTypeToApi(ZoneTrigger.Type.fromId(this))}
            inOut.end = entryEnd
        }

        return inOut
    }

    /**
     * Joins the address parts that are present: street, then a space and the house number, then
     * comma-separated city and country. Example: Main, 5, Town, CH gives "Main 5, Town, CH"; with
     * no street the result starts with " 5". Returns an empty string for an address with none of
     * these parts, and null when there is no address.
     */
    private fun createLocationDescription(location: Location?): String?{

        location?.address?.let{ address ->
            var description = ""
            address.street?.let{
                description += it
            }
            address.houseNumber?.let{
                description += " ${it}"
            }
            address.city?.let{
                description += ", $it"
            }
            address.country?.let{
                description += ", $it"
            }

            return description
        }

        return null
    }

    /**
     * Maps the four trigger kinds one-to-one; any other value gives null.
     */
    private fun mapTriggerTypeToApi(type: ZoneTrigger.Type): TriggerType?{
        return when(type){
            ZoneTrigger.Type.MANUALLY -> TriggerType.MANUALLY
            ZoneTrigger.Type.BARCODE -> TriggerType.BARCODE
            ZoneTrigger.Type.GEOFENCE -> TriggerType.GEOFENCE
            ZoneTrigger.Type.NFC -> TriggerType.NFC
            else -> null
        }
    }

    /**
     * Combines two coordinate sources with the item's address. The GeoObject's coordinates come
     * first, and item.posLat/posLon replace them when both are set. An address is attached only if
     * at least one field is non-blank, and in that case a Location is created even without
     * coordinates. Returns null when there are neither coordinates nor address text.
     */
    private fun mapItemGeoObjectToApi(item: Item?): Location? {
        var itemLocation = item?.location
        var location: Location? = null
        if (itemLocation?.latitude != null && itemLocation?.longitude != null) {
            // Coordinates go through toString into BigDecimal, which keeps the printed decimal
            // value.
            location = Location()
                .latitude(BigDecimal(itemLocation.latitude.toString()))
                .longitude(BigDecimal(itemLocation.longitude.toString()))
        }
        if (item?.posLat != null && item?.posLon != null) {

            // Created here when only the item's own coordinates exist.
            if (location == null)
                location = Location()
            location.latitude(BigDecimal(item.posLat.toString()))
                .longitude(BigDecimal(item.posLon.toString()))
        }

        // Built even when the item has no GeoObject; all fields are then null, and the blank check
        // below drops the address.
        val address = Address()
            .name(itemLocation?.name)
            .firstname(itemLocation?.firstname)
            .lastname(itemLocation?.surname)
            .street(itemLocation?.street)
            .crossStreet(itemLocation?.crossStreet)
            .houseNumber(itemLocation?.houseNumber)
            .district(itemLocation?.district)
            .postcode(itemLocation?.postcode)
            .city(itemLocation?.city)
            .state(itemLocation?.state)
            .country(itemLocation?.country)
            .countryCode(itemLocation?.countryCode)

        if (
            !StringUtils.isNullOrBlank(address.name) ||
            !StringUtils.isNullOrBlank(address.firstname) ||
            !StringUtils.isNullOrBlank(address.lastname) ||
            !StringUtils.isNullOrBlank(address.street) ||
            !StringUtils.isNullOrBlank(address.crossStreet) ||
            !StringUtils.isNullOrBlank(address.houseNumber) ||
            !StringUtils.isNullOrBlank(address.district) ||
            !StringUtils.isNullOrBlank(address.postcode) ||
            !StringUtils.isNullOrBlank(address.city) ||
            !StringUtils.isNullOrBlank(address.state) ||
            !StringUtils.isNullOrBlank(address.country) ||
            !StringUtils.isNullOrBlank(address.countryCode)
        ) {
            if (location == null)
                location = Location()

            location?.address = address
        }

        return location
    }

    /**
     * Copies a GeoObject into an API address field by field, with surname becoming lastname. Used
     * for the invoice creditor.
     */
    private fun mapGeoObjectToApi(geoObject: GeoObject): Address {
        return Address()
            .name(geoObject.name)
            .firstname(geoObject.firstname)
            .lastname(geoObject.surname)
            .street(geoObject.street)
            .crossStreet(geoObject.crossStreet)
            .houseNumber(geoObject.houseNumber)
            .district(geoObject.district)
            .postcode(geoObject.postcode)
            .city(geoObject.city)
            .state(geoObject.state)
            .country(geoObject.country)
            .countryCode(geoObject.countryCode)
    }

    /**
     * Keeps attachments whose type is in the signed or regular set chosen by signed, skips deleted
     * ones, and sends each as id plus upload URL. Returns null instead of an empty list, so the
     * field stays unset. Every caller in this object passes true.
     */
    private fun mapAttachmentsToApi(attachmentItems:List<Attachment>, signed: Boolean): List<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment>? {
        val attachments = mutableListOf<ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment>()
        attachmentItems.forEach {
            if (if(signed) it.typeEnum in DBToEntryMapper.SIGNED_ATTACHMENTS else it.typeEnum in DBToEntryMapper.REGULAR_ATTACHMENTS)
                if (!it.deleted) {
                    val attachment = ch.abacus.api.gen.clik.v4.client.retrofit2.model.Attachment()
                        .id(it.remoteId)
                        .uri(it.uploadUrl)
                    attachments.add(attachment)
                }
        }

        if (attachments.isEmpty())
            return null
        else
            return attachments
    }

    /**
     * Local types with no API counterpart map to null, which leaves the required type unset.
     */
    private fun mapItemTypeToApi(type: Item.Type): EntryType? {
        return when(type){
            Item.Type.EXPENSE -> EntryType.EXPENSE
            Item.Type.INVOICE -> EntryType.INVOICE
            Item.Type.ACTIVITY -> EntryType.ACTIVITY
            Item.Type.TRIP_EXPENSE -> EntryType.TRIP_EXPENSE
            Item.Type.IN_OUT -> EntryType.INOUT
            Item.Type.ABSENCE -> EntryType.ABSENCE
            else -> null
        }
    }

    /**
     * Collapses local sync states. INVALID and CREATED are drafts, FLAGGED is synchronizing, and
     * the three remote in-flight states are processing. Failed and processed map directly, and any
     * other status gives null.
     */
    private fun mapItemStatusToApi(status: Item.Status): EntryStatus? {
        return when(status){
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
    }

    /**
     * Builds an absence entry. Start and end dates are formatted as yyyy-MM-dd, with the end at
     * item.date plus item.quantity milliseconds, so both date and quantity must be set. Example: a
     * quantity of 172_800_000 puts the end date two days after the start.
     */
    fun mapAbsenceToApi(item: Item): Entry {

        return Absence()
            .id(item.remoteId)
            .type(mapItemTypeToApi(item.typeEnum)) // Required
            .status(mapItemStatusToApi(item.statusEnum)) // Required
            .modificationDate(null)
            .creationDate(null)
            .startDate(AbsenceDateUtils.getDateFormat("yyyy-MM-dd").format(item.date))
                .endDate(AbsenceDateUtils.getDateFormat("yyyy-MM-dd").format(Date(item.date.time + item.quantity)))
                .startTime(item.startTime)
                .endTime(item.endTime)
                .absenceType(item.absenceType?.remoteId)
                .absenceStatus(mapAbsenceStatusToApi(item.absenceStatusEnum))
                .startHalfDay(item.startHalfDay)
                .endHalfDay(item.endHalfDay)
                .percentage(item.percentage?.run{ BigDecimal(this.toString()) })
                .approver(item.approver)
                .canDelete(item.deletable)
                .description(item.comment)
                .commentDto(mapAbsenceCommentItemToApi(AbsencesManager.getAbsenceCommentItem(item.absencesComment)))
                .attachments(mapAttachmentsToApi(item.attachments, true))
    }

    /**
     * The when has no else branch, so adding a constant to Item.AbsenceStatus stops compilation
     * until the constant is mapped here.
     */
    private fun mapAbsenceStatusToApi(status: Item.AbsenceStatus): Absence.AbsenceStatusEnum {
        return when(status){
            Item.AbsenceStatus.NEW -> Absence.AbsenceStatusEnum.NEW
            Item.AbsenceStatus.SUBMITTED -> Absence.AbsenceStatusEnum.SUBMITTED
            Item.AbsenceStatus.APPROVED -> Absence.AbsenceStatusEnum.APPROVED
            Item.AbsenceStatus.DECLINED -> Absence.AbsenceStatusEnum.DECLINED
            Item.AbsenceStatus.BOOKED -> Absence.AbsenceStatusEnum.BOOKED
            Item.AbsenceStatus.REPLACED -> Absence.AbsenceStatusEnum.REPLACED
        }
    }

    /**
     * Null input gives null. Otherwise the result holds the comment, the person, and an
     * RFC3339-formatted timestamp that stays null when the item has none.
     */
    private fun mapAbsenceCommentItemToApi(item: AbsenceCommentItem?): AbsenceComment? {
        var comment: AbsenceComment? = null
        item?.let{
            comment = AbsenceComment()
                .comment(item.comment)
                .time(item.timestamp?.run{ RFC3339Converter.format(this, false) })
                .personName(item.person)
        }
        return comment
    }

    /**
     * Assembles QR/ESR invoice details. invoiceDate reuses the already formatted invoice date. The
     * creditor address comes from the item's location, and the debitor and bank addresses come
     * from the invoice item's entity records.
     */
    private fun mapInvoiceDetailsToApi(item: Item, invoice: Invoice, invoiceItem: InvoiceItem): InvoiceDetails {
        return InvoiceDetails()
            .source(mapInvoiceTypeToApi(invoiceItem.invoiceType))
            .iban(invoiceItem.iban)
            .reference(invoiceItem.refNum)
            .invoiceDate(invoice.date)
            .unstructuredInformation(invoiceItem.unstructuredMessage)
            .additionalComment(invoiceItem.additionalComment)
            .creditorAddress(item.location?.run{ DbToApiMapper.mapGeoObjectToApi(this)})
            .debitorAddress(mapEntityItemToApi(invoiceItem.debitorAddress))
            .bankAddress(mapEntityItemToApi(invoiceItem.bankAddress))
            .discounts(mapInvoiceDiscountsToApi(invoiceItem.discounts))
    }

    /**
     * Unknown or null invoice types fall back to QRSWISS.
     */
    private fun mapInvoiceTypeToApi(type: InvoiceItem.InvoiceType?): InvoiceDetails.SourceEnum {
        return when(type){
            InvoiceItem.InvoiceType.QR_CH -> InvoiceDetails.SourceEnum.QRSWISS
            InvoiceItem.InvoiceType.QR_EU -> InvoiceDetails.SourceEnum.QREURO
            InvoiceItem.InvoiceType.ESR_CH -> InvoiceDetails.SourceEnum.ESRSWISS
            else -> InvoiceDetails.SourceEnum.QRSWISS
        }
    }

    /**
     * Converts an entity record to an API address: address becomes street, number becomes
     * houseNumber and town becomes city. The stored country fills countryCode, not country.
     */
    private fun mapEntityItemToApi(entityItem: EntityItem): Address {
        return Address()
            .name(entityItem.name)
            .firstname(entityItem.firstName)
            .lastname(entityItem.lastName)
            .street(entityItem.address)
            .crossStreet(entityItem.crossStreet)
            .houseNumber(entityItem.number)
            .floor(entityItem.floor)
            .district(entityItem.district)
            .postcode(entityItem.postcode)
            .city(entityItem.town)
            .state(entityItem.district)
            .countryCode(entityItem.country)
    }

    private fun mapInvoiceDiscountsToApi(discounts: ArrayList<String>):
            ArrayList<InvoiceDiscount> {
        val invoiceDiscounts = ArrayList<InvoiceDiscount>()
        discounts.forEach {
        }
        return invoiceDiscounts
    }

    /**
     * Converts a stored bank statement into its API form. The amount, fee and tip blocks appear
     * only when their value is set, and the payout block when its id or amount is set. The credit
     * card block needs a card number. The exchange block appears when either side's value is set,
     * and the other side may then carry a null value. Enum fields come from stored strings through
     * the generated fromValue lookups.
     */
    private fun mapStatementToApi(statement: ch.abacus.android.abaclik2.data.Statement ):
            Statement {
        val statementApi = Statement()
            .id(statement.remoteId)
            .institute(StatementInstitute()
            .id(StatementInstitute.IdEnum.fromValue(statement.instituteId))
            .type(StatementInstitute.TypeEnum.fromValue(statement.instituteType)))
            .date(statement.date)
        if (statement.amountValue != null) {
            statementApi.amount(StatementAmount()
                .value(statement.amountValue?.run { BigDecimal(this.toString()) })
                .currency(statement.amountCurrency))
        }
        if ( statement.feeValue != null)
            statementApi.fees(StatementAmount()
                .value(statement.feeValue?.run { BigDecimal(this.toString()) })
                .currency(statement.feeCurrency))
        if ( statement.tipValue != null)
            statementApi.tip(StatementAmount()
                .value(statement.tipValue?.run { BigDecimal(this.toString()) })
                .currency(statement.tipCurrency))
        if (statement.payoutId != null || statement.payoutAmount != null)
            statementApi.payout(StatementPayout()
                .id(statement.payoutId?.run{this.toString()})
                .date(statement.payoutDate)
                .amount(statement.payoutAmount?.run { BigDecimal(this.toString()) }))
        // The merchant block is always sent; its location appears only when both lan and lon are
        // set.
        statementApi.statementType(Statement.StatementTypeEnum.fromValue(statement.statementType))
            .bookingType(Statement.BookingTypeEnum.fromValue(statement.bookingType))
            .state(Statement.StateEnum.fromValue(statement.state))
            .description(statement.description)
            .merchant(StatementMerchant()
                .id(statement.merchantId)
                .category(statement.merchantCategory)
                .categoryCode(statement.merchantCategoryCode)
                .firstLine(statement.merchantFirstLine)
                .city(statement.merchantCity)
                .country(statement.merchantCountry)
                .name(statement.merchantName)
                .postCode(statement.merchantPostCode)
                .state(statement.merchantState)
                .user(statement.merchantUser)
                .location(if (statement.merchantLocationLan != null && statement.merchantLocationLon != null)
                    StatementMerchantLocation()
                        .lan(statement.merchantLocationLan?.run { BigDecimal(this.toString()) })
                        .lon(statement.merchantLocationLon?.run { BigDecimal(this.toString()) })
                else null)
            )

        if (statement.creditCardNumber != null) {
            statementApi.creditCard(
                StatementCreditCard()
                .number(statement.creditCardNumber)
                .firstName(statement.creditCardFirstName)
                .lastName(statement.creditCardLastName)
                .phone(statement.creditCardPhone)
                .type(statement.creditCardType)
                .brand(statement.creditCardBrand))

        }

        if (statement.exchangeFromAmountValue != null ||
            statement.exchangeToAmountValue != null) {
            val exchange = StatementExchange()
                .fromAmount(StatementAmount()
                    .value(statement.exchangeFromAmountValue?.run { BigDecimal(this.toString()) })
                    .currency(statement.exchangeFromAmountCurrency))
                .toAmount(StatementAmount()
                    .value(statement.exchangeToAmountValue?.run { BigDecimal(this.toString()) })
                    .currency(statement.exchangeToAmountCurrency))
                .rate(statement.exchangeRate?.run { BigDecimal(this.toString()) })
            statementApi.exchange(exchange)
        }
        statementApi.category(statement.category)
            .categoryCode(statement.categoryCode)
            .paymentReference(statement.paymentReference)
        return statementApi
    }

    /**
     * Maps one payment line to an extra; identifier links it to a VAT entry with the same value.
     * The amount uses the same CurrencyUtils-and-string conversion as the item amount.
     */
    private fun mapExpensePaymentItemToApi(paymentItem: ExpensePaymentItem, identifier: String = ""): Extras {
        return Extras()
            .amount(BigDecimal(CurrencyUtils.currencyAmountAsFloat(paymentItem.amount).toString()))
            .inclusive(paymentItem.isIncludedInTotal)
            .identifier(identifier)
            .merchantGroup(paymentItem.merchantGroupId)
            .merchantCode(paymentItem.merchantCodeId)
    }

    /**
     * Every tax line is sent as a NORMAL VAT entry; the rate goes through toString into
     * BigDecimal.
     */
    private fun mapTaxItemToVatApi(taxItem: TaxItem, identifier: String): Vat =
        Vat()
            .amount(BigDecimal(CurrencyUtils.currencyAmountAsFloat(taxItem.amount).toString()))
            .identifier(identifier)
            .type(Vat.TypeEnum.NORMAL)
            .rate(BigDecimal(taxItem.rate.toString()))

    /**
     * Prefers the original amount and currency over the booked ones, but each is chosen on its own
     * null check. A set original amount can therefore pair with the booked currency when
     * origCurrency is null. The conversion rate comes from origFxRate and the reference from the
     * transaction uid.
     */
    private fun mapImportedTransactionToApi(importedTransactionItem: ImportedTransactionItem): ImportedTransaction =
        ImportedTransaction()
            .amount(if (importedTransactionItem.origAmount != null)
                importedTransactionItem.origAmount?.run{ BigDecimal(CurrencyUtils.currencyAmountAsFloat(this.toInt()).toString()) }
            else importedTransactionItem.amount?.run{ BigDecimal(CurrencyUtils.currencyAmountAsFloat(this.toInt()).toString()) })
            .currency(if (importedTransactionItem.origCurrency != null)
                importedTransactionItem.origCurrency else importedTransactionItem.currency)
            .iban(importedTransactionItem.iban)
            .conversionRate(importedTransactionItem.origFxRate?.run{ BigDecimal(this.toString()) })
            .reference(importedTransactionItem.uid)

    /**
     * A missing unit or a currency unit is not sent. Other units are matched by type code against
     * the generated code values; an unmatched code throws IllegalArgumentException, which fails
     * the whole activity mapping.
     */
    private fun mapUnitToApi(unit: ch.abacus.android.data.Unit?): ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit? {
        if(unit==null || unit.type==ch.abacus.android.data.Unit.Type.CURRENCY)
        {
            return null
        }
        val code= ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit.CodeEnum.values().firstOrNull {
            it.value == unit.type?.code
        } ?: throw IllegalArgumentException()
        return ch.abacus.api.gen.clik.v4.client.retrofit2.model.Unit()
            .code(code)
            .descriptiveName(unit.name)
    }

    /**
     * Writes each item property into the entry's user fields, keyed by the linked property's
     * remote id. Null values are written as null and strings pass through unchanged. Decimals are
     * parsed with toBigDecimal, which throws NumberFormatException on non-numeric text, and
     * booleans are true only for "true" in any letter case. A property with no type, or of type
     * ENUMERATOR, throws IllegalArgumentException.
     */
    private fun putUserFieldsToApi(properties: List<ItemProperty>, writeInto: Entry) {
        for(property in properties){
            val propertyValue= if (property.value == null) null else when(property.typeEnum ?: throw IllegalArgumentException()){
                ItemProperty.Type.STRING -> property.value
                ItemProperty.Type.DECIMAL -> property.value?.toBigDecimal()
                ItemProperty.Type.BOOLEAN -> property.value?.toBoolean()
                ItemProperty.Type.ENUMERATOR -> throw IllegalArgumentException()
            }
            writeInto.putUserFieldsItem(property.property?.remoteId, propertyValue)
        }
    }
}
