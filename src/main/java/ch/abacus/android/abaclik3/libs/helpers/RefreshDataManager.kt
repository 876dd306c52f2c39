/*
 * Turns requests to download reference data and upload items into sync requests for an account,
 * and either schedules them as background jobs or hands them back to the caller. Every public
 * fetch and sync method packs its arguments into a small string-keyed map and passes it to
 * selectRequest together with an API_CALL value. selectRequest builds one SyncRequest bound to the
 * system account and picks the operation to add from the account type and the API_CALL. It then
 * either passes the request to addJobToPipeline, which wraps it in an AbacusSyncTask on the
 * TaskManager, or returns it unscheduled for the Context-taking methods near the end.
 */
package ch.abacus.android.abaclik3.libs.helpers

import android.app.Activity
import android.content.Context
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik2.sync.AbacusSyncTask
import ch.abacus.android.abaclik2.sync.base.SyncRequest
import ch.abacus.android.abaclik3.R
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener

/**
 * Holds no state beyond the two injected managers; the account is resolved anew on every call,
 * because the default currentAccount argument of selectRequest is read from accountManager when
 * the call is made, so switching accounts affects the next request only.
 */
class RefreshDataManager(
    private val accountManager: AbaCliKAccountManager,
    private val taskManager: TaskManager
) {

    /**
     * Like the other parent-project fetches, the optional sub-project goes into the map under
     * "parentProject"; for an ABACUS account it reaches fetchAbacusProjects, possibly as null,
     * while an ABANINJA account has no branch for this call and the request is scheduled without
     * any operation added here.
     */
    fun fetchProjects(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(activity, API_CALL.DOWNLOAD_PROJECTS, listener, hashMapOf(Pair("parentProject", currentSubProject)))
    }

    fun fetchActivityTypes(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_ACTIVITY_TYPES,
            listener,
            hashMapOf(Pair("parentProject", currentSubProject))
        )
    }

    fun fetchFolders(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(activity, API_CALL.DOWNLOAD_FOLDERS, listener, hashMapOf(Pair("parentProject", currentSubProject)))
    }

    fun fetchExpenseTypes(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_EXPENSE_TYPES,
            listener,
            hashMapOf(Pair("parentProject", currentSubProject))
        )
    }

    fun fetchTripExpenseTypes(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_TRIP_EXPENSE_TYPES,
            listener,
            hashMapOf(Pair("parentProject", currentSubProject))
        )
    }

    fun fetchWorkPackages(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_WORK_PACKAGES,
            listener,
            hashMapOf(Pair("parentProject", currentSubProject))
        )
    }

    fun fetchMerchantCodeGroups(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(activity, API_CALL.DOWNLOAD_MCG, listener, hashMapOf(Pair("parentProject", currentSubProject)))
    }

    /**
     * Countries use the same "parentProject" entry as the project data and are forwarded to
     * fetchAbacusCountries for ABACUS accounts only.
     */
    fun fetchCountries(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(activity, API_CALL.DOWNLOAD_COUNTRIES, listener, hashMapOf(Pair("parentProject", currentSubProject)))
    }

    fun fetchTariffs(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(activity, API_CALL.DOWNLOAD_TARIFFS, listener, hashMapOf(Pair("parentProject", currentSubProject)))
    }

    fun fetchAbsenceTypes(
        activity: Activity,
        currentSubProject: Enumerator? = null,
        listener: AbstractExecutionListener<Boolean>? = null
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_ABSENCE_TYPES,
            listener,
            hashMapOf(Pair("parentProject", currentSubProject))
        )
    }

    /**
     * Credit cards have a branch for both account types, fetchAbacusCreditCards for ABACUS and
     * syncCreditCardList for ABANINJA; no map is needed, so params is null.
     */
    fun fetchCreditCards(activity: Activity, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.DOWNLOAD_CREDIT_CARDS, listener, null)
    }

    /**
     * The card goes under "creditCard"; for ABANINJA it reaches syncTransactions with the same two
     * trailing nulls as the ABACUS branch.
     */
    fun fetchTransactions(
        activity: Activity,
        currentCreditCard: Enumerator?,
        listener: AbstractExecutionListener<Boolean>?
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_TRANSACTIONS,
            listener,
            hashMapOf(Pair("creditCard", currentCreditCard))
        )
    }

    /**
     * The enumerator is non-null here, which the ABACUS branch needs: it reads
     * "restrictingEnumerator" with a non-null cast, so a null value there would throw, and that
     * exception is not the one selectRequest catches.
     */
    fun fetchEnumeratorConstraints(
        activity: Activity,
        enumerator: Enumerator,
        listener: AbstractExecutionListener<Boolean>?
    ) {
        selectRequest(
            activity,
            API_CALL.DOWNLOAD_ENUMERATOR_RESTRICTION,
            listener,
            hashMapOf(Pair("restrictingEnumerator", enumerator))
        )
    }

    /**
     * Currencies are wired for ABACUS accounts only; for ABANINJA the request is still scheduled,
     * but this class adds nothing to it.
     */
    fun fetchCurrencies(activity: Activity, listener: AbstractExecutionListener<Boolean>? = null) {
        selectRequest(activity, API_CALL.DOWNLOAD_CURRENCIES, listener, null)
    }

    /**
     * Addresses, product services and base info have branches only for ABANINJA accounts.
     */
    fun fetchAddresses(activity: Activity, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.DOWNLOAD_ADDRESSES, listener, null)
    }

    fun fetchProductServices(activity: Activity, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.DOWNLOAD_PRODUCT_SERVICES, listener, null)
    }

    fun fetchBaseInfo(activity: Activity, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.BASE_INFO, listener, null)
    }

    fun fetchSettings(activity: Activity, listener: AbstractExecutionListener<Boolean>? = null) {
        selectRequest(activity, API_CALL.DOWNLOAD_SETTINGS, listener, null)
    }

    /**
     * The only public entry that lets the caller choose the account. That account goes both to
     * getSystemAccount and to the branch selection. skipPipeline is written out as false only
     * because currentAccount follows it positionally.
     */
    fun syncExpenseItems(
        activity: Activity,
        id: Long?,
        listener: AbstractExecutionListener<Boolean>?,
        currentAccount: AbaCliKAccount? = accountManager.currentAccount
    ) {
        selectRequest(activity, API_CALL.SYNC_EXPENSES, listener, hashMapOf(Pair("itemId", id)), false, currentAccount)
    }

    /**
     * Timesheet and activity syncs reach the same SyncRequest call in both branches, so this
     * behaves like syncActivityItems for the same id.
     */
    fun syncTimesheetItems(activity: Activity, id: Long?, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.SYNC_TIMESHEET, listener, hashMapOf(Pair("itemId", id)))
    }

    fun syncActivityItems(activity: Activity, id: Long?, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.SYNC_ACTIVITIES, listener, hashMapOf(Pair("itemId", id)))
    }

    /**
     * No map is passed, so the ABACUS branch's lookup of "itemId" yields null and syncAbacusInOut
     * always gets a null id from here.
     */
    fun syncInOutItems(activity: Activity, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.SYNC_INOUT, listener, null)
    }

    /**
     * Absences are synced only for ABACUS accounts.
     */
    fun syncAbsenceItems(activity: Activity, id: Long?, listener: AbstractExecutionListener<Boolean>?) {
        selectRequest(activity, API_CALL.SYNC_ABSENCES, listener, hashMapOf(Pair("itemId", id)))
    }

    /**
     * Returns the built request only when skipPipeline is true; on the scheduling path, and when
     * an AccountNotFoundException is raised inside the try block, it returns null.
     */
    private fun selectRequest(
        activity: Activity?,
        requestType: API_CALL,
        listener: AbstractExecutionListener<Boolean>? = null,
        params: HashMap<String, Any?>?,
        skipPipeline: Boolean = false,
        currentAccount: AbaCliKAccount? = accountManager.currentAccount
    ): SyncRequest? {
        try {
            // The request is bound before the operation is chosen. Even a pair with no branch (a
            // null or unmatched account type, or an API_CALL missing from that type's branch)
            // still yields a request that is scheduled or returned as is.
            val request = SyncRequest(accountManager.getSystemAccount(currentAccount))

            // The branch follows the type of the currentAccount argument, the same account the
            // request itself is bound to, including when a caller passes another account, as
            // syncExpenseItems can.
            when (currentAccount?.typeEnum) {

                // Worked example: fetchProjects(activity, sub) builds params {"parentProject" to
                // sub}, lands here and calls fetchAbacusProjects(sub), and the job is then
                // scheduled; the value produced by the when is not kept, and what follows uses
                // request itself.
                AbaCliKAccount.Type.ABACUS -> when (requestType) {
                    API_CALL.DOWNLOAD_PROJECTS -> request.fetchAbacusProjects(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_ACTIVITY_TYPES -> request.fetchAbacusActivityTypes(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_FOLDERS -> request.fetchAbacusFolders(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_EXPENSE_TYPES -> request.fetchAbacusExpenseTypes(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_TRIP_EXPENSE_TYPES -> request.fetchAbacusTripExpenseTypes(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_WORK_PACKAGES -> request.fetchAbacusWorkPackages(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_COUNTRIES -> request.fetchAbacusCountries(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_TARIFFS -> request.fetchAbacusTariffs(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_ABSENCE_TYPES -> request.fetchAbacusAbsenceTypes(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_GEOZONES -> request.fetchAbacusGeozones()
                    API_CALL.DOWNLOAD_GEOZONE_TRIGGERS -> request.fetchAbacusGeozoneTriggers()
                    API_CALL.DOWNLOAD_ENUMERATOR_RESTRICTION -> request.fetchConstraintsOf(params?.get("restrictingEnumerator") as Enumerator)
                    API_CALL.DOWNLOAD_CREDIT_CARDS -> request.fetchAbacusCreditCards()
                    // A null "creditCard", which fetchTransactions accepts, fetches the statements
                    // of every card.
                    API_CALL.DOWNLOAD_TRANSACTIONS -> request.fetchAbacusCardStatements(params?.get("creditCard") as Enumerator?, null, null)
                    API_CALL.DOWNLOAD_MCG -> request.fetchAbacusMerchantCodeGroups(params?.get("parentProject") as Enumerator?)
                    API_CALL.DOWNLOAD_CURRENCIES -> request.fetchCurrencies()
                    API_CALL.DOWNLOAD_SETTINGS -> request.fetchAbacusSettings()
                    API_CALL.SYNC_EXPENSES -> request.syncAbacusExpenses(params?.get("itemId") as Long?)
                    API_CALL.SYNC_ACTIVITIES, API_CALL.SYNC_TIMESHEET -> request.syncAbacusActivities(params?.get("itemId") as Long?)
                    API_CALL.SYNC_INOUT -> request.syncAbacusInOut(params?.get("itemId") as Long?)
                    API_CALL.SYNC_ABSENCES -> request.syncAbacusAbsences(params?.get("itemId") as Long?)
                    else -> null
                }

                // ABANINJA reads map entries only for expense upload ("itemId") and transactions
                // ("creditCard"). For example, syncActivityItems(activity, 42, l) reaches
                // syncActivityDataNinja() with the 42 dropped.
                AbaCliKAccount.Type.ABANINJA -> when (requestType) {
                    API_CALL.DOWNLOAD_CREDIT_CARDS -> request.syncCreditCardList()
                    API_CALL.DOWNLOAD_ADDRESSES -> request.syncAddressList()
                    API_CALL.DOWNLOAD_TRANSACTIONS -> request.syncTransactions(params?.get("creditCard") as Enumerator?, null, null)
                    API_CALL.DOWNLOAD_PRODUCT_SERVICES -> request.syncProductServices()
                    API_CALL.DOWNLOAD_ACTIVITY_TYPES -> request.syncActivityTypesNinja()
                    API_CALL.SYNC_INOUT -> request.syncInOutDataNinja()
                    API_CALL.SYNC_ACTIVITIES, API_CALL.SYNC_TIMESHEET -> request.syncActivityDataNinja()
                    API_CALL.SYNC_EXPENSES -> request.postExpenseManually(params?.get("itemId") as Long?)
                    API_CALL.BASE_INFO -> request.syncBaseInfo()
                    else -> null
                }
                else -> null
            }

            // The scheduling path falls through to the final return null, so a caller that needs
            // the request object must pass skipPipeline = true.
            if (!skipPipeline)
                addJobToPipeline(activity, listener, request)
            else return request

        } catch (e: AccountNotFoundException) {
            // The exception is only printed. If it is raised before addJobToPipeline runs, nothing
            // is scheduled and listener is never handed to the TaskManager, so the caller gets no
            // callback.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Wraps the request in an AbacusSyncTask bound to the same activity and schedules it with
     * scope NONE, a notification titled progress_synchronizing_items and the listener attached
     * through notify; activity is null only on paths that skip this method.
     */
    private fun addJobToPipeline(
        activity: Activity?, listener: AbstractExecutionListener<Boolean>?,
        request: SyncRequest
    ) {
        taskManager.newJob(activity, AbacusSyncTask(activity, request))
            .inScope(TaskManager.LifecycleScope.NONE)
            .withNotification(true)
            .withTitle(R.string.progress_synchronizing_items)
            .notify(listener)
            .schedule()
    }

    /**
     * Builds the request with skipPipeline true and no activity, so nothing is scheduled and the
     * caller runs the returned task; after an AccountNotFoundException the list holds a single
     * null element.
     */
    fun fetchInOutData(context: Context): AbacusSyncTask {
        return AbacusSyncTask(context, arrayListOf(selectRequest(null, API_CALL.SYNC_INOUT, null, null, true)))
    }

    fun fetchActivityData(context: Context): AbacusSyncTask {
        return AbacusSyncTask(context, arrayListOf(selectRequest(null, API_CALL.SYNC_ACTIVITIES, null, null, true)))
    }

    /**
     * Builds the same SYNC_ACTIVITIES task as fetchActivityData; upload and download are not told
     * apart here.
     */
    fun uploadActivityData(context: Context): AbacusSyncTask {
        return AbacusSyncTask(context, arrayListOf(selectRequest(null, API_CALL.SYNC_ACTIVITIES, null, null, true)))
    }

    /**
     * Returns the unscheduled in-out request, or null after an AccountNotFoundException, in the
     * same way as the task builders above.
     */
    fun syncInOut(): SyncRequest? {
        return selectRequest(null, API_CALL.SYNC_INOUT, null, null, true)
    }

    /**
     * Values absent from both branches of selectRequest, such as GET_ALL_PROJECTS, produce a
     * request to which no operation is added.
     */
    enum class API_CALL {
        DOWNLOAD_PROJECTS,
        DOWNLOAD_ACTIVITY_TYPES,
        DOWNLOAD_FOLDERS,
        DOWNLOAD_EXPENSE_TYPES,
        DOWNLOAD_TRIP_EXPENSE_TYPES,
        DOWNLOAD_WORK_PACKAGES,
        DOWNLOAD_COUNTRIES,
        DOWNLOAD_TARIFFS,
        DOWNLOAD_ABSENCE_TYPES,
        DOWNLOAD_GEOZONES,
        DOWNLOAD_GEOZONE_TRIGGERS,
        DOWNLOAD_CREDIT_CARDS,
        DOWNLOAD_TRANSACTIONS,
        DOWNLOAD_MCG,
        DOWNLOAD_ENUMERATOR_RESTRICTION,
        DOWNLOAD_CURRENCIES,
        DOWNLOAD_ADDRESSES,
        DOWNLOAD_PRODUCT_SERVICES,
        BASE_INFO,
        DOWNLOAD_SETTINGS,

        SYNC_EXPENSES,
        SYNC_ACTIVITIES,
        SYNC_TIMESHEET,
        SYNC_INOUT,
        SYNC_ABSENCES,
        GET_ALL_PROJECTS
    }

}
