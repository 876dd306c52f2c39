/*
 * Converts Ninja API models (credit cards, products, contacts and addresses, transactions,
 * timestamps, periods, activity types and activities) into the app's local entities, and flattens
 * nested validation errors into a list of SchemaViolation entries. Most mappers only copy fields
 * into a fresh entity stamped with the caller's account id. The activity mappers also resolve
 * linked projects, activity types, products and contacts through the injected DBHelper.
 * mapNinjaActivityToItem may write a missing contact and its addresses in its own transaction
 * before linking it. The timestamp, period and activity mappers start from createBaseItem and mark
 * their result as remotely processed.
 */
package ch.abacus.android.abaclik3.api.abaninja.mapper

import android.content.Context

import androidx.annotation.VisibleForTesting

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.ContactAddress
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.data.ProductService
import ch.abacus.android.abaclik2.data.Statement
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.util.RFC3339Converter
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaCreditCard
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaPeriod
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaProductService
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivity
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivityPost
import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaActivityType
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddress
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddressList
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAttachment
import ch.abacus.android.abaclik3.api.abaninja.models.expense.ValidationError
import ch.abacus.android.abaclik3.api.abaninja.models.timestamps.NinjaTimestamp
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTransaction
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.db.GsonProvider
import ch.abacus.android.abainbox.util.ServerFormatJSON
import ch.abacus.android.data.Unit

import com.google.common.collect.Lists

import io.zerocopy.json.validator.SchemaViolation

import java.util.Stack

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Offers mapping functions which transform data from the `Ninja` API services
 * to the database entities used by the app.
 */
object ApiToDbMapper : KoinComponent {
    /**
     * Resolved lazily through Koin on first access, so Koin must be started before any
     * database-backed mapper runs; because this is an object, the one instance is shared by every
     * call.
     */
    private val dbHelper: DBHelper by inject()

    /**
     * Builds a CREDIT_CARD enumerator; the numeric card id is stored as its string form in
     * remoteId.
     */
    fun mapCreditCardToDB(creditCard: NinjaCreditCard, account: AbaCliKAccount): Enumerator {
        val enumerator = Enumerator()
        enumerator.setTypeEnum(Enumerator.Type.CREDIT_CARD)
        enumerator.accountId = account.id
        enumerator.remoteId = creditCard.id.toString()
        // Comparing with true turns a null flag into false, so a card without is_active is stored
        // as inactive; the same holds for private_card and main_card below.
        enumerator.isActive = creditCard.is_active == true
        enumerator.cardNumber = creditCard.card
        enumerator.cardType = creditCard.kind
        enumerator.currency = creditCard.currency
        enumerator.cardCategory = creditCard.type
        enumerator.cardProvider = creditCard.provider
        enumerator.cardPrivate = creditCard.private_card == true
        enumerator.cardMain = creditCard.main_card == true
        enumerator.cardOwner = creditCard.card_owner
        enumerator.cardOwnerCompany = creditCard.card_owner_company
        // The whole source card is kept as JSON, so fields without a column of their own are still
        // available later.
        enumerator.extras = GsonProvider.getJson(creditCard)
        return enumerator
    }

    /**
     * Fields are copied unchanged; product_id becomes the remote id that mapNinjaActivityToItem
     * later resolves through getProductServiceToRemoteId.
     */
    fun mapProductServiceToDB(productService: NinjaProductService, account: AbaCliKAccount): ProductService {
        return ProductService().apply {
            accountId = account.id
            remoteId = productService.product_id
            productKey = productService.product_key
            productDescription = productService.product_description
            notes = productService.notes
            cost = productService.cost
            unit = productService.unit
            isService = productService.is_service
        }
    }

    /**
     * Only the contact header is mapped here; its addresses are converted separately by
     * insertOrUpdateContactAndAddresses.
     */
    fun mapAddressListToDB(addressList: NinjaAddressList, account: AbaCliKAccount): Contact {
        val contact = Contact()
        contact.accountId = account.id
        contact.customerNumber = addressList.customerNumber
        contact.label = addressList.label
        contact.firstName = addressList.firstName
        contact.lastName = addressList.lastName
        contact.isCompany = addressList.isCompany
        contact.remoteId = addressList.id
        contact.type = addressList.type
        return contact
    }

    /**
     * contactId must be the local id of an already stored contact, not the remote id; the full
     * source address is also kept as JSON in extra.
     */
    fun mapContactAddressToDB(
        ninjaAddress: NinjaAddress,
        contactId: Long,
        account: AbaCliKAccount,
    ): ContactAddress {
        val address = ContactAddress()
        address.accountId = account.id
        address.contactId = contactId
        address.type = ninjaAddress.type
        address.state = ninjaAddress.state
        address.street = ninjaAddress.street
        address.streetNumber = ninjaAddress.houseNumber
        address.city = ninjaAddress.city
        address.countryCode = ninjaAddress.countryCode
        address.postalCode = ninjaAddress.postalCode
        address.extra = GsonProvider.getJson(ninjaAddress)
        return address
    }

    @Suppress("CyclomaticComplexMethod")
    fun mapTransactionToDB(ninjaTransaction: NinjaTransaction, account: AbaCliKAccount): Statement {
        // Inside with, unqualified names such as id, date and tip are read from the transaction;
        // each nested object is read with safe calls, so a missing amount, card, institute,
        // merchant, fee, tip or payout leaves its columns null.
        with(ninjaTransaction) {
            val statement = Statement()
            statement.accountId = account.id
            statement.remoteId = id
            statement.amountCurrency = amount?.currency
            statement.amountValue = amount?.value
            statement.bookingType = bookingType
            statement.category = category
            statement.categoryCode = categoryCode
            statement.creditCardBrand = creditCard?.brand
            statement.creditCardNumber = creditCard?.number
            statement.setDate(date)
            statement.description = description
            statement.instituteId = institute?.id
            statement.instituteType = institute?.type
            statement.merchantCategoryCode = merchant?.categoryCode
            statement.merchantName = merchant?.name
            statement.paymentReference = paymentReference
            statement.state = state
            statement.statementType = statementType
            statement.feeValue = fees?.value
            statement.feeCurrency = fees?.currency
            statement.tipValue = tip?.value
            statement.tipCurrency = tip?.currency
            statement.payoutId = payout?.id
            statement.payoutAmount = payout?.amount
            statement.payoutDate = payout?.date
            return statement
        }
    }

    /**
     * The validation error starts as an empty string rather than null for every item built here.
     */
    private fun createBaseItem(accountId: Long, remoteId: String?): Item {
        val item = Item()
        item.accountId = accountId
        item.remoteId = remoteId
        item.validationError = ""
        return item
    }

    /**
     * Maps a timestamp to an IN_OUT item; an item whose start and end are 1000 and 4600 in their
     * time values gets quantity 3600, the raw difference with no conversion here, tagged with the
     * hour unit code.
     */
    fun mapNinjaTimestampToItem(timestamp: NinjaTimestamp, account: AbaCliKAccount): Item {
        val item = createBaseItem(account.id, timestamp.id)

        item.setTypeEnum(Item.Type.IN_OUT)

        // The end is only read when a start exists, so a timestamp without a start gets neither a
        // date nor a quantity.
        if (timestamp.start?.dateTime != null) {
            val date = RFC3339Converter.parse(timestamp.start.dateTime)
            item.setDate(date)
            if (timestamp.end?.dateTime != null) {
                val endDate = RFC3339Converter.parse(timestamp.end.dateTime)
                item.quantity = endDate.time - date.time
                item.quantityUnitCode = Unit.Type.H.code
            }
        }
        // A deletion time only ever sets the flag; it is never cleared here.
        if (timestamp.deleted?.dateTime != null) {
            item.deleted = true
        }

        item.setStatusEnum(Item.Status.REMOTE_PROCESSED)
        item.status = Item.Status.REMOTE_PROCESSED.id
        item.comment = timestamp.comment
        return item
    }

    /**
     * Same shape as the timestamp mapper, but dates go through ServerFormatJSON.parseDate, no
     * deletion time is checked, and the item is marked as not modified locally.
     */
    fun mapNinjaPeriodToItem(period: NinjaPeriod, account: AbaCliKAccount): Item {
        val item = createBaseItem(account.id, period.id)

        item.setTypeEnum(Item.Type.IN_OUT)

        item.comment = (period.comment)
        if (period.start?.dateTime != null) {
            val date = ServerFormatJSON.parseDate(period.start.dateTime)
            item.setDate(date)
            if (period.end?.dateTime != null) {
                val toDate = ServerFormatJSON.parseDate(period.end.dateTime)
                item.quantity = toDate.time - date.time
                item.quantityUnitCode = Unit.Type.H.code
            }
        }

        item.modifiedLocally = false
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED)
        item.status = Item.Status.REMOTE_PROCESSED.id
        return item
    }

    /**
     * Converts an activity type into an ACTIVITY_TYPE enumerator; the remote id also serves as the
     * custom id, and the entry is written as neither deleted nor read-only.
     */
    fun mapNinjaActivityTypeToEnumerator(
        context: Context,
        activityType: NinjaActivityType,
        account: AbaCliKAccount,
    ): Enumerator {
        val enumerator = Enumerator()

        enumerator.remoteId = activityType.id
        enumerator.remoteCustomId = activityType.id
        enumerator.label = activityType.description

        enumerator.deleted = false
        enumerator.readonly = false

        enumerator.accountId = account.id
        enumerator.isBillable = activityType.is_billable
        // The raw unit string is kept unless it matches one of the three values handled below.
        enumerator.valueUnitCode = activityType.unit

        enumerator.type = Enumerator.Type.ACTIVITY_TYPE.id
        // For example "hrs" becomes the hour unit code with the unit_hr label; any other value
        // such as "week" keeps the raw string and gets no descriptive name.
        if (activityType.unit == "day") {
            enumerator.valueUnitCode = Unit.Type.D.code
            enumerator.valueUnitDescriptiveName =
                context.getString(ch.abacus.android.abaclik3.R.string.unit_d)
        } else if (activityType.unit == "hrs") {
            enumerator.valueUnitCode = Unit.Type.H.code
            enumerator.valueUnitDescriptiveName =
                context.getString(ch.abacus.android.abaclik3.R.string.unit_hr)
        } else if (activityType.unit == "mins") {
            enumerator.valueUnitCode = Unit.Type.MIN.code
            enumerator.valueUnitDescriptiveName =
                context.getString(ch.abacus.android.abaclik3.R.string.unit_m)
        }

        // Every activity type is stored with sub type 0.
        enumerator.subType = 0

        return enumerator
    }

    // MARK: MOBILE SESSIONS
    // ------------------- MOBILE SESSIONS START ---------------------
    fun mapNinjaActivityPostToItem(activity: NinjaActivityPost, account: AbaCliKAccount): Item {
        // Mobile-session variant of the activity mapper: dates use ServerFormatJSON, and the
        // activity type is found through getActivityEnumeratorToRemoteId, which takes the id as a
        // Long.
        val item = createBaseItem(account.id, activity.id)

        item.setTypeEnum(Item.Type.ACTIVITY)
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED)
        item.status = Item.Status.REMOTE_PROCESSED.id

        // Date and quantity are only set when both start and end are present; a half-open activity
        // keeps neither.
        if (activity.start != null && activity.end != null) {
            val date = ServerFormatJSON.parseDate(activity.start.dateTime)
            val toDate = ServerFormatJSON.parseDate(activity.end.dateTime)
            item.setDate(date)
            item.quantity = toDate.time - date.time
            item.quantityUnitCode = Unit.Type.H.code
        }
        item.modifiedLocally = false
        // Only the exact type "timesheet" counts; null or any other value gives false.
        item.timesheet = (activity.type != null && activity.type == "timesheet")
        item.comment = activity.comment
        // A missing is_closed counts as not closed.
        item.isClosed = (activity.is_closed != null && activity.is_closed == true)
        // The remote activity id is stored even when no local enumerator matches it.
        item.activityTypeId = activity.activityId
        if (activity.activityId != null) {
            val activityType = getActivityEnumeratorToRemoteId(activity.activityId.toLong(), account)
            item.activityType = activityType
            if (activityType != null) {
                // The activity type's unit replaces the hour unit set above; when no local type is
                // found, the hour code stays if dates were set and the unit stays unset otherwise.
                item.quantityUnitCode = activityType.valueUnitCode
            }
        }
        // Attachments are appended to the item's existing list rather than replacing it.
        if (activity.attachments != null) {
            val attachments = createAttachments(activity.attachments)
            if (attachments != null) {
                item.attachments.addAll(attachments)
            }
        }
        return item
    }
    // ------------------- MOBILE SESSIONS END ---------------------

    fun mapNinjaActivityToItem(activity: NinjaActivity, account: AbaCliKAccount): Item {
        // Full activity variant: dates use RFC3339Converter, and project, activity type, product
        // and contact are all resolved against local rows, so those should be synced before
        // activities.
        val item = createBaseItem(account.id, activity.id)

        item.setTypeEnum(Item.Type.ACTIVITY)
        item.setStatusEnum(Item.Status.REMOTE_PROCESSED)
        item.status = Item.Status.REMOTE_PROCESSED.id

        if (activity.start != null && activity.end != null) {
            val date = RFC3339Converter.parse(activity.start.dateTime)
            val toDate = RFC3339Converter.parse(activity.end.dateTime)
            item.setDate(date)
            item.quantity = toDate.time - date.time
            item.quantityUnitCode = Unit.Type.H.code
        }
        item.isClosed = (activity.is_closed != null && activity.is_closed == true)
        item.comment = activity.comment

        if (activity.project != null) {
            // A project without a local match leaves item.project null.
            item.project = dbHelper.getEnumeratorToRemoteId(
                account.id,
                Enumerator.Type.PROJECT,
                activity.project,
            )
        }
        if (activity.activityId != null) {
            val activityType = dbHelper.getEnumeratorToRemoteId(
                account.id,
                Enumerator.Type.ACTIVITY_TYPE,
                activity.activityId,
            )
            item.activityType = activityType
            if (activityType != null) {
                item.quantityUnitCode = activityType.valueUnitCode
            }
        }

        if (activity.product_id != null) {
            // The stored value is the local product row's id, or null when no product with that
            // remote id exists.
            item.productId = dbHelper.getProductServiceToRemoteId(activity.product_id)?.id
        }

        // Any deletion time marks the item deleted.
        if (activity.deletionDate?.dateTime != null) {
            item.deleted = true
        }
        item.timesheet = (activity.type != null && activity.type == "timesheet")

        // The contact id is linked once the contact is stored locally. If it is not yet stored, the
        // contact and its address are written in their own transaction.
        if (activity.address != null) {
            // only sync if not already in DB
            val localContact = dbHelper.getContactToRemoteId(activity.address.id)
            // The embedded address becomes a NinjaAddressList so the normal contact path can store
            // it.
            if (localContact == null) {
                val addressList = NinjaAddressList(
                    type = activity.address.type,
                    isCompany = activity.address.isCompany,
                    id = activity.address.id,
                    label = activity.address.label,
                    firstName = activity.address.firstName,
                    lastName = activity.address.lastName,
                    customerNumber = activity.address.customerNumber,
                    addresses = if (activity.address.addresses != null) {
                        // The activity carries a single address object, which is wrapped in a
                        // one-element list.
                        arrayListOf(
                            activity.address.addresses,
                        )
                    } else {
                        null
                    },
                )
                // Contact and addresses are written together so the addresses are never stored
                // without their contact.
                dbHelper.runInTransaction {
                    insertOrUpdateContactAndAddresses(addressList, account)
                }
                // The contact is read back to learn its local id; if it still cannot be found,
                // contactId stays unset.
                dbHelper.getContactToRemoteId(activity.address.id)?.let {
                    item.contactId = it.id
                }
            } else {
                item.contactId = localContact.id
            }
        }

        // createAttachments returns null for a null list, in which case nothing is added.
        val attachments = createAttachments(activity.attachments)
        if (attachments != null) {
            item.attachments.addAll(attachments)
        }
        return item
    }

    /**
     * Used by mapNinjaActivityToItem; contact.id is read after insertOrUpdateContact and used as
     * the owner of every address.
     */
    @VisibleForTesting
    fun insertOrUpdateContactAndAddresses(
        addressList: NinjaAddressList,
        account: AbaCliKAccount,
    ) {
        val contact = mapAddressListToDB(addressList, account)
        dbHelper.insertOrUpdateContact(contact)
        val localAddresses = mutableListOf<ContactAddress>()
        addressList.addresses?.forEach {
            localAddresses.add(mapContactAddressToDB(it, contact.id, account))
        }
        // All stored addresses of the contact are deleted before the new ones are inserted, so
        // addresses gone from the remote list vanish locally, and a null address list leaves the
        // contact with none; reversing these two calls would delete the fresh rows.
        dbHelper.deleteAllAddressesForContact(contact.id)
        dbHelper.batchInsertOrUpdateContactAddress(localAddresses)
    }

    /**
     * Guava's Lists.transform returns a lazy view, so the Attachment objects are created when the
     * caller iterates it, as addAll does when copying into the item.
     */
    private fun createAttachments(attachments: List<NinjaAttachment>?): List<Attachment>? {
        return attachments?.let {
            Lists.transform(
                attachments,
            ) { ninjaAttachment: NinjaAttachment? ->
                Attachment()
                    .apply {
                        // A null element still yields an Attachment, with null id and upload URL.
                        remoteId = ninjaAttachment?.id
                        uploadUrl = ninjaAttachment?.uri
                    }
            }
        }
    }

    /**
     * Looks the enumerator up through ItemManager instead of the DBHelper used by the other
     * lookups here.
     */
    fun getEnumerator(
        itemManager: ItemManager,
        account: AbaCliKAccount,
        enumeration: Enumerator.Type,
        remoteId: String,
    ): Enumerator {
        return itemManager.getEnumeratorByRemoteId(
            account,
            enumeration,
            remoteId,
        )
    }

    /**
     * The numeric id is converted back to a string for the lookup, e.g. 42 becomes "42".
     */
    private fun getActivityEnumeratorToRemoteId(remoteId: Long, account: AbaCliKAccount): Enumerator? {
        return dbHelper.getEnumeratorToRemoteId(
            account.id,
            Enumerator.Type.ACTIVITY_TYPE,
            remoteId.toString(),
        )
    }

    /**
     * Flattens a ValidationError into violations; a top-level "Invalid" message with one violation
     * on "amount" saying "must be positive" yields two entries: "Invalid" with an empty path and
     * "must be positive" with the path ["amount"].
     */
    fun mapValidationError(validationError: ValidationError?): Collection<SchemaViolation?> {
        val result: MutableList<SchemaViolation?> = ArrayList<SchemaViolation?>()
        toValidationErrors(result, Stack<String?>(), validationError)
        return result
    }

    private fun toValidationErrors(
        result: MutableList<SchemaViolation?>,
        prefix: Stack<String?>,
        error: ValidationError?,
    ) {
        // A null error adds nothing, so a null input gives an empty list.
        if (error == null) {
            return
        }
        // A level without a non-empty default message adds no entry of its own, though its
        // violations are still walked.
        if (error.message?.defaultFormatString != null && error.message.defaultFormatString.isNotEmpty()) {
            result.add(
                SchemaViolation()
                    .propertyPath(prefix)
                    .nonLocalizedMessage("" + error.message.defaultFormatString),
            )
        }
        if (error.violations != null) {
            for (violation in error.violations) {
                // Each violation gets a fresh stack holding only its own property, so parent path
                // segments are not carried over.
                val violationPrefix = Stack<String?>()
                if (violation.property != null) {
                    violationPrefix.push(violation.property)
                }
                // The nested error is built with null violations, so the recursion stops after one
                // level.
                toValidationErrors(
                    result,
                    violationPrefix,
                    ValidationError(violation.message, null),
                )
            }
        }
    }
}
