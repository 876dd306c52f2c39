/*
 * Syncs company, employee, activity-type and item data for one account from the Ninja REST client
 * into the local database. onPerformSync chooses a path from the sync extras. An empty filter runs
 * fetchCompanyRelatedData, which resolves the company and then calls downloadInitialData to match
 * the employee, save both UUIDs on the account, store activity types as enumerators and hand off
 * to NinjaItemsSyncHandler. Each request goes through execute with the shared ExecutionContext,
 * and each step continues only after a successful response.
 */
package ch.abacus.android.abaclik3.api.abaninja.calls

import android.content.Context
import android.content.SyncResult
import ch.abacus.android.abaclik2.api.clik.ApiHelper
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.sync.base.ExecutionContext
import ch.abacus.android.abaclik2.sync.base.SyncHandler
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.NinjaClient
import ch.abacus.android.abaclik3.api.abaninja.RestSyncHandlerNinja
import ch.abacus.android.abaclik3.api.abaninja.mapper.ApiToDbMapper
import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaActivityType
import ch.abacus.android.abaclik3.api.abaninja.models.companies.Employee
import ch.abacus.android.abaclik3.api.abaninja.models.companies.NinjaCompany
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.db.DBHelper
import org.koin.core.KoinComponent
import org.koin.core.inject

class CompaniesRestSyncHandlerNinja  : RestSyncHandlerNinja(), KoinComponent {

    companion object {
        val TAG = CompaniesRestSyncHandlerNinja::class.java.name
        const val EXTRA_ITEM_FILTER_INOUT = "itemInOut"
        const val EXTRA_ITEM_FILTER_ACTIVITY = "itemActivity"
        /**
         * Key for the filter value in params.extras; the value is compared against the two
         * constants above.
         */
        const val EXTRA_ITEM_FILTER = "itemFilter"
    }

    private val apiHelper: ApiHelper by inject()
    private val dbHelper: DBHelper by inject()
    private val ninjaItemsSyncHandler: NinjaItemsSyncHandler by inject()

    /**
     * An absent or empty filter runs the full company download; itemInOut or itemActivity
     * downloads only that item kind using the UUIDs already stored on the account. For example,
     * itemFilter=itemInOut calls only downloadInOutData, and any other value does nothing.
     */
    override fun onPerformSync(context: Context, params: SyncHandler.Params, syncResult: SyncResult, executionContext: ExecutionContext) {

        // One client is built per sync for this account and passed to every later request.
        val api = apiHelper.getAPIClient(params.abaclikAccount, NinjaClient::class.java)
        val account = params.abaclikAccount
        when (params.extras.getString(EXTRA_ITEM_FILTER)) {
            null, "" -> {
                fetchCompanyRelatedData(context, account, executionContext, api)
            }
            EXTRA_ITEM_FILTER_INOUT -> {
                ninjaItemsSyncHandler.downloadInOutData(executionContext, api, account.companyUUID, account.employeeUUID, account)
            }
            EXTRA_ITEM_FILTER_ACTIVITY -> {
                ninjaItemsSyncHandler.downloadActivityData(executionContext, api, account.companyUUID, account.employeeUUID, account)
            }
        }
    }

    /**
     * When item is given, failing to find the employee adds a validation error to it instead of
     * only stopping.
     */
    fun fetchCompanyRelatedData(
        context: Context,
        abaclikAccount: AbaCliKAccount,
        executionContext: ExecutionContext,
        api: NinjaClient,
        item: Item? = null
    ) {

        // Without a company UUID on the account, no request is made.
        if (abaclikAccount.companyUUID.isNullOrEmpty()) {
            AbaLog.println("**** company UUID not set yet, skipping download company data")
            return
        }

        // resp is reused below for the user info request.
        var resp: retrofit2.Response<*> = execute(executionContext, api.getCompanies())
        if (resp.isSuccessful) {
            // The body is cast without checking its elements; a null body leaves companies null,
            // so the block at the end of this method is skipped.
            val companies = resp.body() as ArrayList<NinjaCompany>?
            val filteredCompanies = companies?.filter {
                if (abaclikAccount.companyUUID.isNullOrEmpty()) {
                    it.email == abaclikAccount.eMail
                } else {
                    // Keeps companies whose uuid equals the account's stored company UUID.
                    it.uuid == abaclikAccount.companyUUID
                }
            } as ArrayList<NinjaCompany>?
            if (filteredCompanies.isNullOrEmpty() && companies != null) {
                companies.firstOrNull()?.let {
                    if (abaclikAccount.companyUUID.isNullOrEmpty() && it.uuid.isNotEmpty()) {
                        abaclikAccount.companyUUID = it.uuid
                        abaclikAccount.eMail = it.email
                        dbHelper.insertOrUpdateAccount(abaclikAccount)
                        filteredCompanies?.toMutableList()?.add(it)
                    }
                }
            }
            // Only the first matching company is used.
            if (!filteredCompanies.isNullOrEmpty()) {
                filteredCompanies.firstOrNull()?.let {
                    it.uuid?.let { companyUuid ->
                        if (abaclikAccount.employeeUUID.isNullOrEmpty()) {
                            // With no stored employee UUID, the user info call must succeed before
                            // matching; its body is not read, and employees are then matched by
                            // the account's e-mail.
                            resp = execute(executionContext, api.getUserInfo())
                            if (resp.isSuccessful) {
                                downloadInitialData(context, abaclikAccount, executionContext, api, companyUuid, null, abaclikAccount.eMail, item)
                            } else {
                                AbaLog.d(TAG, "userInfo could not be loaded")
                            }
                        } else {
                            // With a stored employee UUID, matching is by UUID and the e-mail
                            // argument is null.
                            downloadInitialData(context, abaclikAccount, executionContext, api, companyUuid, abaclikAccount.employeeUUID, null, item)
                        }

                    }
                }
            }
        }
    }

    private fun downloadInitialData(context: Context, account: AbaCliKAccount, executionContext: ExecutionContext, api: NinjaClient, companyUuid: String, employeeUuid: String?, eMailAddress: String?, item: Item? = null) {
        // Lists the employees of the chosen company; resp is reused below for activity types.
        var resp: retrofit2.Response<*> = execute(executionContext, api.getEmployees(companyUuid))
        if (resp.isSuccessful) {
            val employees = resp.body() as ArrayList<Employee>?
            val filteredEmployees = employees?.filter {
                // A non-empty employeeUuid takes precedence; otherwise e-mail equality decides, so
                // with both null only employees whose e-mail is null match.
                if (!employeeUuid.isNullOrEmpty()) employeeUuid == it.uuid else eMailAddress == it.email
            }
            if (!filteredEmployees.isNullOrEmpty()) {
                // The first match's UUIDs are written to the account and persisted before the
                // further downloads, which lets later filtered syncs reuse them.
                filteredEmployees.firstOrNull()?.let {
                    it.uuid?.let { employeeUuid ->
                        account.companyUUID = companyUuid
                        account.employeeUUID = employeeUuid
                        dbHelper.insertOrUpdateAccount(account)
                        resp = execute(executionContext, api.getActivityTypes(companyUuid))
                        if (resp.isSuccessful) {
                            // A null body gives null enumerators; nothing is written, but the item
                            // downloads below still run.
                            val activityTypes = resp.body() as ArrayList<NinjaActivityType>?
                            val enumerators = activityTypes?.map { ApiToDbMapper.mapNinjaActivityTypeToEnumerator(context, it, account) }
                            // All mapped enumerators are written in a single transaction.
                            dbHelper.runInTransaction {
                                with(enumerators) {
                                    if (this != null) {
                                        dbHelper.batchInsertOrUpdateEnumerator(this)
                                    }
                                }
                            }
                            // In/out data is downloaded before activity data, and both run only
                            // after the activity types request succeeded.
                            ninjaItemsSyncHandler.downloadInOutData(executionContext, api, companyUuid, employeeUuid, account)
                            ninjaItemsSyncHandler.downloadActivityData(executionContext, api, companyUuid, employeeUuid, account)
                        } else {
                            AbaLog.d(TAG, "activityTypes could not be loaded")
                        }
                    }
                }
            } else {
                // No matching employee: if an item started this sync, it receives the no-employee
                // message through the item handler's itemManager.
                item?.let {
                    val errorMessage = context.getString(R.string.validation_ninja_no_employee)
                    NinjaItemsSyncHandler.addValidationError(arrayListOf(errorMessage), it, ninjaItemsSyncHandler.itemManager)
                }
            }
        } else {
            // The same no-employee message is attached when the employee list request itself
            // fails.
            item?.let {
                val errorMessage = context.getString(R.string.validation_ninja_no_employee)
                NinjaItemsSyncHandler.addValidationError(arrayListOf(errorMessage), it, ninjaItemsSyncHandler.itemManager)
            }
        }

    }
}
