/*
 * Declares the Ninja REST endpoints as a Retrofit interface. Employee data such as activities and
 * timestamps lives under companies/{companyUUID}/employees/{employeeUUID}/clik, and accounting
 * data lives under accounting/{account_uuid}. Each method returns an unexecuted Call, which the
 * caller must execute or enqueue. No path starts with "/", so each one is appended to the base
 * URL's path instead of replacing it.
 */
package ch.abacus.android.abaclik3.api.abaninja

import ch.abacus.android.abaclik3.api.abaninja.models.NinjaBaseInfoContainer
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaCreditCardContainer
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaPeriod
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaProductServicesContainer
import ch.abacus.android.abaclik3.api.abaninja.models.NinjaUser
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivity
import ch.abacus.android.abaclik3.api.abaninja.models.activities.NinjaActivityPost
import ch.abacus.android.abaclik3.api.abaninja.models.activityTypes.NinjaActivityType
import ch.abacus.android.abaclik3.api.abaninja.models.address.NinjaAddressList
import ch.abacus.android.abaclik3.api.abaninja.models.companies.Employee
import ch.abacus.android.abaclik3.api.abaninja.models.companies.NinjaCompany
import ch.abacus.android.abaclik3.api.abaninja.models.contract.NinjaContractNoteContainer
import ch.abacus.android.abaclik3.api.abaninja.models.expense.NinjaExpense
import ch.abacus.android.abaclik3.api.abaninja.models.ocr.NinjaOcrInfoContainer
import ch.abacus.android.abaclik3.api.abaninja.models.ocr.NinjaOcrStatusContainer
import ch.abacus.android.abaclik3.api.abaninja.models.timestamps.NinjaTimestamp
import ch.abacus.android.abaclik3.api.abaninja.models.transaction.NinjaTransactionContainer

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NinjaClient {

    @GET("companies")
    fun getCompanies(): Call<ArrayList<NinjaCompany>>

    /**
     * Path values are URL-encoded, so a "/" inside companyUUID is sent as %2F and stays within one
     * segment.
     */
    @GET("companies/{companyUUID}/employees")
    fun getEmployees(@Path("companyUUID") companyUUID: String): Call<ArrayList<Employee>>

    @GET("user")
    fun getUserInfo(): Call<NinjaUser>

    /**
     * Retrofit omits a query parameter whose value is null, so passing null for start or end
     * leaves out that bound.
     */
    @GET("companies/{companyUUID}/employees/{employeeUUID}/clik/activities")
    fun getActivities(
            @Path("companyUUID") companyUUID: String,
            @Path("employeeUUID") employeeUUID: String,
            @Query("start") beginDate: String?,
            @Query("end") endDate: String?
    ): Call<ArrayList<NinjaActivity>>

    @GET("companies/{companyUUID}/employees/{employeeUUID}/clik/timestamps")
    fun getEmployeeTimestamps(
            @Path("companyUUID") companyUUID: String?,
            @Path("employeeUUID") employeeUUID: String?,
            @Query("start") beginDate: String?,
            @Query("end") endDate: String?
    ): Call<ArrayList<NinjaTimestamp>>

    /**
     * Fetches a single activity by its UUID within the company and employee path.
     */
    @GET("companies/{companyUUID}/employees/{employeeUUID}/clik/activities/{activityUUID}")
    fun getActivity(
            @Path("companyUUID") companyUUID: String,
            @Path("employeeUUID") employeeUUID: String,
            @Path("activityUUID") activityUUID: String
    ): Call<NinjaActivity>

    @GET("companies/{companyUUID}/employees/{employeeUUID}/clik/timestamps/{timestampUUID}")
    fun getEmployeeTimestamp(
            @Path("companyUUID") companyUUID: String,
            @Path("employeeUUID") employeeUUID: String,
            @Path("timestampUUID") timestampUUID: String
    ): Call<NinjaTimestamp>

    /**
     * This overload takes no account, unlike getBaseInfo(account_uuid) below.
     */
    @GET("accounting/baseinfo")
    fun getBaseInfo(): Call<NinjaBaseInfoContainer>

    /**
     * The period is posted to "clik/period", not to the timestamps path, and the response is read
     * as a NinjaPeriod.
     */
    @POST("companies/{companyUUID}/employees/{employeeUUID}/clik/period")
    fun postEmployeeTimestamp(
            @Body period: NinjaPeriod,
            @Path("companyUUID") companyUUID: String?,
            @Path("employeeUUID") employeeUUID: String?
    ): Call<NinjaPeriod>

    /**
     * Posts to "clik/activity", singular, unlike the "clik/activities" path used for reads.
     */
    @POST("companies/{companyUUID}/employees/{employeeUUID}/clik/activity")
    fun postActivity(
            @Body activity: NinjaActivityPost,
            @Path("companyUUID") companyUUID: String?,
            @Path("employeeUUID") employeeUUID: String?
    ): Call<NinjaActivityPost>

    @GET("accounting/{account_uuid}/baseinfo")
    fun getBaseInfo(@Path("account_uuid") account_uuid: String): Call<NinjaBaseInfoContainer>

    @GET("accounting/{account_uuid}/addresslist")
    fun getAddressList(@Path("account_uuid") account_uuid: String): Call<ArrayList<NinjaAddressList>>

    /**
     * Activity types belong to the company: the path has no employee UUID, even though "employees"
     * appears in it.
     */
    @GET("companies/{companyUUID}/employees/activities/clik/types")
    fun getActivityTypes(@Path("companyUUID") companyUUID: String): Call<ArrayList<NinjaActivityType>>

    /**
     * With a result type of Any, Gson returns generic maps, lists, strings, numbers and booleans
     * instead of a model class.
     */
    @GET("accounting/{account_uuid}/preread")
    fun getPreread(@Path("account_uuid") account_uuid: String): Call<Any>

    /**
     * All five query arguments are non-null, so every request includes provider, card, date_from
     * and date_to.
     */
    @GET("accounting/{account_uuid}/transactions")
    fun getTransactions(
            @Path("account_uuid") account_uuid: String,
            @Query("provider") provider: String,
            @Query("card") card: String,
            @Query("date_from") date_from: String,
            @Query("date_to") date_to: String,
    ): Call<NinjaTransactionContainer>

    /**
     * getOcrInfo and getOcrStatus take the same account and uuid arguments and differ only in path
     * and result type.
     */
    @GET("accounting/{account_uuid}/ocrInfo")
    fun getOcrInfo(
            @Path("account_uuid") account_uuid: String,
            @Query("uuid") uuid: String,
    ): Call<NinjaOcrInfoContainer>

    @GET("accounting/{account_uuid}/ocrStatus")
    fun getOcrStatus(
            @Path("account_uuid") account_uuid: String,
            @Query("uuid") uuid: String,
    ): Call<NinjaOcrStatusContainer>

    /**
     * The path argument comes before the body here, while the POST methods above put the body
     * first; Retrofit binds arguments by annotation, not by position.
     */
    @POST("accounting/{account_uuid}/import")
    fun postExpense(@Path("account_uuid") account_uuid: String, @Body expense: NinjaExpense): Call<NinjaExpense>

    /**
     * Credit cards, product services and contract notes each return a container type rather than a
     * bare list.
     */
    @GET("accounting/{account_uuid}/creditcards")
    fun getCreditCards(@Path("account_uuid") account_uuid: String): Call<NinjaCreditCardContainer>

    @GET("accounting/{account_uuid}/productservices")
    fun getProductServices(@Path("account_uuid") account_uuid: String): Call<NinjaProductServicesContainer>

    @GET("accounting/{account_uuid}/contractnotes")
    fun getContractNotes(@Path("account_uuid") account_uuid: String): Call<NinjaContractNoteContainer>
}
