/*
 * Synchronizes time-tracking items between the local database and a remote REST API reached
 * through NinjaClient. For each item type it uploads pending local in/out and activity items
 * first, then downloads server records dated from the first of the previous month onward and
 * merges them. onPerformSync chooses the types from the itemFilter extra and posts refresh events
 * on the EventBus when it finishes. Uploads and downloads both need the account's company and
 * employee UUIDs, which are fetched through CompaniesRestSyncHandlerNinja when missing. The
 * calendar field is reset on each sync and supplies the start date to both download methods.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.signing.PdfSigner
import ch.abacus.android.abaclik2.signing.client.SigningException
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.mapper.DbToApiMapper
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaPeriod
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaPostFailure
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivity
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivityPost
import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaTimeZone
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaAttachment
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abainbox.util.ServerFormatJSON
import com.google.gson.Gson
import io.zerocopy.json.validator.SchemaViolation
import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Koin's inject() delegates resolve each dependency lazily on first access, so building the
 * handler does not touch Koin.
 */
class NinjaItemsSyncHandler : RestSyncHandlerNinja(), KoinComponent {
    val itemManager:ItemManager by inject()
    private val dbHelper:DBHelper by inject()
    private val abaCliKAccountManager: AbaCliKAccountManager by inject()
    private val preferenceManager: AbaCliKPreferenceManager by inject()
    private val attachmentSigner by inject<PdfSigner>()
    private val gson by inject<Gson>()
    private val apiHelper:ApiHelper by inject()
    private val eventBus : EventBus by inject()

    /**
     * Null until onPerformSync runs. The download methods fall back to initCalendar() when it is
     * null, so they give the same start date when called directly.
     */
    var calendar: Calendar? = null
    /**
     * Formats a day-precision date with no time or zone part. Locale.US keeps the output
     * independent of the device locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)


    companion object {
        val TAG = NinjaItemsSyncHandler::class.java.name
        // Bundle key read in onPerformSync. A missing or empty value syncs both types, the two
        // values below sync one type each, and any other value syncs nothing.
        const val EXTRA_ITEM_FILTER = "itemFilter"
        const val EXTRA_ITEM_FILTER_INOUT = "itemInOut"
        const val EXTRA_ITEM_FILTER_ACTIVITY = "itemActivity"

        // Wraps each message in a SchemaViolation, marks the item REMOTE_FAILED and persists it.
        // The status is set before updateInternal so that the stored row carries it. With a null
        // item nothing is stored and the messages are dropped.
        fun addValidationError(errorMessages : ArrayList<String>,
                               item: Item?,
                               itemManager: ItemManager) {
            val schemaViolations = ArrayList<SchemaViolation>()
            errorMessages.forEach {
                val schemaViolation = SchemaViolation()
                schemaViolation.nonLocalizedMessage(it)
                schemaViolations.add(schemaViolation)
            }
            item?.statusEnum = Item.Status.REMOTE_FAILED
            item?.let {
                itemManager.setValidationError(it, schemaViolations)
                itemManager.updateInternal(it, true, false, true)
            }
        }

        // Fetches company data only when either UUID is null or empty; otherwise it returns the
        // passed account unchanged. After a fetch it returns the manager's current account, or the
        // passed one if there is no manager or no current account. The UUIDs can still be empty
        // afterwards, so callers must check them again.
        fun checkAvailabilityOfCompanyUUIDAndEmployeeUUID(abaCliKAccount: AbaCliKAccount,
                                                          executionContext: ExecutionContext,
                                                          api: NinjaClient, item: Item? = null,
                                                          manager: AbaCliKAccountManager?,
        context: Context): AbaCliKAccount {
            var employeeUUID = abaCliKAccount.employeeUUID
            var companyUUID = abaCliKAccount.companyUUID
            if (companyUUID.isNullOrEmpty() || employeeUUID.isNullOrEmpty()) {
                val companiesHandler = CompaniesRestSyncHandlerNinja()
                companiesHandler.fetchCompanyRelatedData(context, abaCliKAccount, executionContext, api, item)
                return manager?.currentAccount ?: abaCliKAccount
            }
            return abaCliKAccount
        }
    }

    /**
     * Uploads always run before downloads, so the download reads back server state that already
     * holds what was just posted. The calendar is rebuilt here, so each sync starts from the
     * previous month as of the current run.
     */
    override fun onPerformSync(
        context: Context,
        params: Params,
        syncResult: SyncResult,
        executionContext: ExecutionContext
    ) {
        val api: NinjaClient? = apiHelper.getAPIClient(
            params.abaclikAccount,
            NinjaClient::class.java
        )
        val extraItemFilter = params.extras.getString(EXTRA_ITEM_FILTER)
        calendar = initCalendar()

        // No filter given: sync both activity and in/out items
        if (extraItemFilter.isNullOrEmpty()) {
            // A full sync runs both uploads, then both downloads, then posts three refresh events.
            prepareUpload(params, executionContext, api!!, Item.Type.ACTIVITY)
            prepareUpload(params, executionContext, api, Item.Type.IN_OUT)
            downloadData(params, executionContext, api!!, Item.Type.ACTIVITY)
            downloadData(params, executionContext, api, Item.Type.IN_OUT)
            // The events are posted only after the downloads have written to the database, so
            // listeners reload merged data.
            eventBus.post(RefreshDataManager.API_CALL.SYNC_INOUT)
            eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
            eventBus.post(RefreshDataManager.API_CALL.SYNC_ACTIVITIES)
        } else if (extraItemFilter == EXTRA_ITEM_FILTER_INOUT) {
            prepareUpload(params, executionContext, api!!, Item.Type.IN_OUT)
            downloadData(params, executionContext, api, Item.Type.IN_OUT)
            eventBus.post(RefreshDataManager.API_CALL.SYNC_INOUT)
        } else if (extraItemFilter == EXTRA_ITEM_FILTER_ACTIVITY) {
            prepareUpload(params, executionContext, api!!, Item.Type.ACTIVITY)
            downloadData(params, executionContext, api, Item.Type.ACTIVITY)
            eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET)
            eventBus.post(RefreshDataManager.API_CALL.SYNC_ACTIVITIES)
        }
    }

    /**
     * Returns the first day of the previous month and keeps the current time of day. On the 31st,
     * add(MONTH, -1) may clamp to a shorter month's last day, but day 1 is set right after, so the
     * result is the same. In January it rolls back to December of the previous year.
     */
    private fun initCalendar(): Calendar {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MONTH, -1)
        cal[Calendar.DAY_OF_MONTH] = 1
        return cal
    }

    /**
     * Returns the account email, or null when the request is not successful. The email is sent as
     * employeeEmail in activity posts.
     */
    fun getUserInfo(executionContext: ExecutionContext, api: NinjaClient): String? {
        // The request is executed synchronously through execute(). A successful response with no
        // body also yields null.
        val accountEmail: String?
        val response = execute(executionContext, api.getUserInfo())
        if (response.isSuccessful) {
            accountEmail = response.body()?.email
        } else {
            accountEmail=null
            AbaLog.d(CompaniesRestSyncHandlerNinja.TAG, "userInfo could not be loaded")
        }
        return accountEmail
    }

    /**
     * The activity query includes deleted items, so deletions are posted with a deletionDate. Any
     * exception ends the rest of this type's batch but is caught, so the download that follows
     * still runs.
     */
    private fun prepareUpload(
        params: Params,
        executionContext: ExecutionContext,
        api: NinjaClient,
        type: Item.Type
    ) {
        val items : List<Item> = if(type == Item.Type.IN_OUT) {
            dbHelper.getInOutItemsToSync(params.abaclikAccount.id)
        } else {
            dbHelper.getActivityItemsToSyncWithDeleted(params.abaclikAccount.id)
        }
        if (!items.isNullOrEmpty()) {
            try {
                uploadItems(params, executionContext, items, api, type)
            } catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns false when either UUID is null or empty.
     */
    private fun preconditionFulfilled(account : AbaCliKAccount) : Boolean{
        return (account.employeeUUID.isNullOrEmpty() || account.companyUUID.isNullOrEmpty()).not()
    }

    /**
     * Resolves the UUIDs first, which may trigger a company data fetch. Item types other than
     * IN_OUT and ACTIVITY are ignored.
     */
    private fun downloadData(
        params: Params,
        executionContext: ExecutionContext,
        api: NinjaClient,
        type: Item.Type

    ) {
        val account = checkAvailabilityOfCompanyUUIDAndEmployeeUUID(params.abaclikAccount,
            executionContext,
            api,manager = abaCliKAccountManager, context = context)
        // The !! operators below rely on this check that both UUIDs are non-empty.
        if (preconditionFulfilled(account)) {
            when(type) {
                Item.Type.IN_OUT -> {
                    downloadInOutData(
                        executionContext,
                        api,
                        account.companyUUID!!,
                        account.employeeUUID!!,
                        account)
                }
                Item.Type.ACTIVITY -> {
                    downloadActivityData(
                        executionContext,
                        api,
                        account.companyUUID!!,
                        account.employeeUUID!!,
                        account
                    )
                }
                else -> {}
            }
        } else{
            AbaLog.d(CompaniesRestSyncHandlerNinja.TAG, "user is not employee of company")
        }
    }

    /**
     * Requests activities from the calendar's start date with no end date, maps each one to an
     * Item and merges it locally. An unsuccessful response is only logged and leaves the database
     * untouched.
     */
    fun downloadActivityData(
        executionContext: ExecutionContext,
        api: NinjaClient,
        companyUuid: String,
        employeeUuid: String,
        abaCliKAccount: AbaCliKAccount) {
        var date: String? = null
        // Both branches produce the same first-of-previous-month string; the null branch covers
        // calls made before onPerformSync.
        if (calendar == null) {
            date = dateFormat.format(initCalendar().time)
        } else if (calendar != null) {
            date = dateFormat.format(calendar!!.time)
        }
        val response = execute(
            executionContext,
            api.getActivities(companyUuid, employeeUuid, beginDate = date, endDate = null))
        if (response.isSuccessful) {
            val activities: ArrayList<NinjaActivity>? = response.body()
            activities?.map { ApiToDbMapper.mapNinjaActivityToItem(it, abaCliKAccount) }?.forEach {
                handleInsertOrUpdateItems(it)
            }
        } else {
            AbaLog.d(CompaniesRestSyncHandlerNinja.TAG, "activities could not be loaded")
        }
    }

    /**
     * Matches the downloaded item to a local row by remoteId and copies the local id over, so
     * updateInternal overwrites that row instead of adding a duplicate. Rows with modifiedLocally
     * set are skipped, which keeps unsent local edits from being replaced by server data. An item
     * with no id after this step is inserted.
     */
    private fun handleInsertOrUpdateItems(item : Item) {
        val oldItem: Item? = dbHelper.getItemToRemoteId(item.remoteId)
        if (oldItem != null) {
            item.id = oldItem.id
        }
        if (oldItem == null || (oldItem.modifiedLocally.not())) {
            if (item.id != null) {
                itemManager.updateInternal(item,
                    false,
                    false,
                    true)
            } else {
                itemManager.insertInternal(item,
                    false,
                    false,
                    true)
            }
        }
    }


    /**
     * Same flow as downloadActivityData, but for employee timestamps. A null body leaves items
     * null, and nothing is merged.
     */
    fun downloadInOutData(
        executionContext: ExecutionContext,
        api: NinjaClient,
        companyUuid: String,
        employeeUuid: String,
        abaCliKAccount: AbaCliKAccount,
    ) {
        var date: String? = null
        if (calendar == null) {
            date = dateFormat.format(initCalendar().time)
        } else if (calendar != null) {
            date = dateFormat.format(calendar!!.time)
        }
        val response = execute(
            executionContext,
            api.getEmployeeTimestamps(companyUuid,
                employeeUuid,
                beginDate = date,
                endDate = null))
        if (response.isSuccessful) {
            val items = response.body()
                ?.map { ApiToDbMapper.mapNinjaTimestampToItem(it, abaCliKAccount) }

            items?.forEach {
                handleInsertOrUpdateItems(it)
            }
        } else {
            AbaLog.d(CompaniesRestSyncHandlerNinja.TAG, "timestamps could not be loaded")
        }
    }

    /**
     * The cancellation check is a non-local return from the inline forEach, so it leaves
     * uploadItems entirely and skips every remaining item. Items that are neither IN_OUT nor
     * ACTIVITY are passed over.
     */
    private fun uploadItems(
        params: Params,
        executionContext: ExecutionContext,
        items: List<Item>,
        api: NinjaClient,
        type: Item.Type
    ) {
        items.forEach { item ->
            val validationErrors = ArrayList<String>()
            if (executionContext.isCancelled) {
                return
            }
            if ((item.typeEnum == Item.Type.IN_OUT || item.typeEnum == Item.Type.ACTIVITY)) {
                // When the signing service is available, the item is reloaded by id and its PDF
                // attachments are persisted. A SigningException is logged and the upload goes on
                // without them.
                if (PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, preferenceManager)) {
                    val loadedItems: List<Item> = itemManager.loadItems(listOf(item.id))
                    if(loadedItems.isNotEmpty()) {
                        try {
                            attachmentSigner.persistPdf(context, loadedItems[0])
                        } catch (e: SigningException) {
                            e.printStackTrace()
                            AbaLog.d(TAG, "Could not persist PDF attachments", e)
                        }
                    }
                }
                // An activity with no accountId is not posted; instead it is marked failed with a
                // localized message.
                if(item.typeEnum == Item.Type.ACTIVITY && item.accountId == null) {
                    validationErrors.add(context.getString(R.string.validation_ninja_no_activity))
                }
                if (validationErrors.isNotEmpty()) {
                    addValidationError(validationErrors, item, itemManager)
                } else {
                    postItem(params.abaclikAccount, executionContext, item, api, type)
                }
            }
        }
    }

    /**
     * The UUIDs are checked per item and copied into the shared account object, so later items in
     * the batch find them set and skip the fetch. If they are still empty, the item is marked
     * failed with the no-employee message.
     */
    private fun postItem(
        abaCliKAccount: AbaCliKAccount,
        executionContext: ExecutionContext,
        item: Item,
        api: NinjaClient,
        type: Item.Type
    ) {
        val abaCliKAccountWithUUIDs = checkAvailabilityOfCompanyUUIDAndEmployeeUUID(
            abaCliKAccount, executionContext, api,manager = abaCliKAccountManager, context = context)

        abaCliKAccount.employeeUUID = abaCliKAccountWithUUIDs.employeeUUID
        abaCliKAccount.companyUUID = abaCliKAccountWithUUIDs.companyUUID

        if (abaCliKAccount.companyUUID.isNullOrEmpty() || abaCliKAccount.employeeUUID.isNullOrEmpty()) {
            val errorMessage = context.getString(R.string.validation_ninja_no_employee)
            addValidationError(arrayListOf(errorMessage), item, itemManager)
            return
        }
        if(type == Item.Type.IN_OUT) {
            //
            // InOutItem
            //
            val ninjaPeriod = createNinjaPeriodObject(item)

            val response = execute(executionContext,
                api.postEmployeeTimestamp(ninjaPeriod, abaCliKAccount.companyUUID!!,
                    abaCliKAccount.employeeUUID!!))
            if (response.isSuccessful) {
                AbaLog.d(TAG, "upload in&Out success")
                if (response.body() != null) {
                    // The stored item is mapped from the period that was sent, not from the
                    // response body; the body is only checked for presence. The write runs inside
                    // a transaction.
                    dbHelper.runInTransaction {
                        val newItem =
                            ApiToDbMapper.mapNinjaPeriodToItem(ninjaPeriod, abaCliKAccount)
                        dbHelper.insertOrUpdateItem(newItem)
                    }
                }
            } else {
                AbaLog.d(TAG, "upload in&Out failure")
                // A failed in/out post only sets REMOTE_FAILED and attaches no message.
                itemManager.updateItemStatus(context, item.id, Item.Status.REMOTE_FAILED)
            }
        } else if(type == Item.Type.ACTIVITY) {
            //
            // ActivityItem
            //
            val ninjaActivityPost = createNinjaActivityObject(item, executionContext, api)

            val response = execute(executionContext,
                api.postActivity(ninjaActivityPost,
                    abaCliKAccount.companyUUID!!,
                    abaCliKAccount.employeeUUID!!))

            if (response.isSuccessful) {
                AbaLog.d(TAG, "success")
                if (response.body() != null) {
                    dbHelper.runInTransaction {
                        val newItem =
                            ApiToDbMapper.mapNinjaActivityPostToItem(ninjaActivityPost,
                                abaCliKAccount)
                        dbHelper.insertOrUpdateItem(newItem)
                    }
                }
            } else {
                AbaLog.d(TAG, "failure")
                val eBody = response.errorBody()
                if (eBody != null) {
                    // bytes() consumes the error body and decodes it with the platform default
                    // charset. A body that is not valid JSON makes Gson throw, which propagates to
                    // prepareUpload and ends the batch.
                    val ninjaFailure = gson.fromJson(String(eBody.bytes(), Charset.defaultCharset()), NinjaPostFailure::class.java)
                    // With both fields present the stored message is "error: description", so
                    // error "x" with description "y" becomes "x: y". With no error field the item
                    // is left unchanged.
                    if (ninjaFailure?.error != null) {
                        if (ninjaFailure.error_description != null) {
                            addValidationError(arrayListOf("${ninjaFailure.error}: ${ninjaFailure.error_description}"),
                                item,
                                itemManager)
                        } else {
                            addValidationError(arrayListOf(ninjaFailure.error!!), item, itemManager)
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the activity payload. The end time is item.date plus the raw duration, so a start at
     * 08:00 with 5400000 ms gives an end at 09:30. A null raw duration leaves end null.
     */
    private fun createNinjaActivityObject(item: Item,
                                          executionContext: ExecutionContext,
                                          api: NinjaClient): NinjaActivityPost {
        // Works as an out-parameter that getRawQuantity can set; this method does not read it
        // afterwards.
        val durationNotRunning = AtomicBoolean()
        val durationInMillis = itemManager.getRawQuantity(item, durationNotRunning)
        val activityQuantityComputed = itemManager.getQuantity(item, durationNotRunning)


        // The enumerator's remoteId is converted to Long for activityId. A missing enumerator
        // sends a null activityId.
        val activityTypeEnumerator =
            dbHelper.getEnumeratorToId(item.activityTypeId)

        // This costs one extra request per posted activity. A failed lookup leaves employeeEmail
        // null, and the post goes out anyway.
        val employeeEmail = getUserInfo(executionContext, api)

        // Status is always "synchronizing". Attachments are mapped only when the list is
        // non-empty; otherwise null is sent.
        return NinjaActivityPost(id = item.remoteId,
            employeeEmail = employeeEmail,
            activityId = activityTypeEnumerator?.remoteId?.toLong(),
            type = if(item.timesheet) {"timesheet"} else {"activity"},
            comment = item.comment,
            status = "synchronizing",
            quantity = activityQuantityComputed,
            start = NinjaTimeZone(ServerFormatJSON.dateTimeToString(item.date), 3, "UTC"),
            date = NinjaTimeZone(ServerFormatJSON.dateTimeToString(item.date), 3, "UTC"),
            end = durationInMillis?.let {
                NinjaTimeZone(ServerFormatJSON.dateTimeToString(Date(item.date.time + it)), 3, "UTC")
            },
            modificationDate = NinjaTimeZone(ServerFormatJSON.dateTimeToString(item.date), 3, "UTC"),
            creationDate = NinjaTimeZone(item.modificationDate, 3, "UTC"),
            deletionDate = if (item.deleted) NinjaTimeZone(item.modificationDate, 3, "UTC") else null,
            attachments = if (item.attachments.isNullOrEmpty().not()) item.attachments.map { DbToApiMapper.mapAttachmentToApi(it) } as ArrayList<NinjaAttachment> else null,
            address = item.contact?.let { DbToApiMapper.mapContactToApi(it) },
            product_id = item.product?.remoteId,
            product_key = item.product?.productKey,
            notes = item.product?.notes,
            is_closed = item.isClosed
        )
    }

    private fun checkAvailabilityOfCompanyUUIDAndEmployeeUUID(abaCliKAccount: AbaCliKAccount,
                                                              executionContext: ExecutionContext,
                                                              api: NinjaClient, item: Item? = null): AbaCliKAccount {
        if (abaCliKAccount.companyUUID.isNullOrEmpty()
            || abaCliKAccount.employeeUUID.isNullOrEmpty()
        ) {
            val companiesHandler = CompaniesRestSyncHandlerNinja()
            companiesHandler.fetchCompanyRelatedData(context, abaCliKAccount, executionContext, api, item)
            return abaCliKAccountManager.currentAccount ?: abaCliKAccount
        }
        return abaCliKAccount
    }


    /**
     * Builds the in/out period payload. When getRawQuantity reports a running timer, end is left
     * null. A running timer on any other item type throws IllegalArgumentException, which
     * prepareUpload catches and which stops that batch.
     */
    private fun createNinjaPeriodObject(item: Item): NinjaPeriod {
        val durationNotRunning = AtomicBoolean()
        var durationInMillis = itemManager.getRawQuantity(item, durationNotRunning)
        if(durationNotRunning.get()) {
            if(item.typeEnum != Item.Type.IN_OUT) {
                throw IllegalArgumentException("timer is running on ${item.typeEnum} item ${item.id}")
            }
            // running timer: send the period without a finish
            durationInMillis = null
        }

        // Status is sent as the decimal string of the item's status number. With a start at 08:00
        // and 28800000 ms of duration, end is 16:00.
        return NinjaPeriod(
            id = item.remoteId,
            type = "work",
            comment = item.comment,
            status = item.status.toInt().toString(),
            group_id = null,
            start = NinjaTimeZone(ServerFormatJSON.dateTimeToString(item.date), 3, "UTC"),
            end = durationInMillis?.let {
                NinjaTimeZone(ServerFormatJSON.dateTimeToString(Date(item.date.time + it)), 3, "UTC")
            },
            start_device_id = null,
            end_device_id = null,
            deleted = if (item.deleted) NinjaTimeZone(item.modificationDate, 3, "UTC") else null,
            is_closed = item.isClosed
        )
    }
}
