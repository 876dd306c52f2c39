/*
 * Shows one employee's time and holiday balances for a single selected day, fetched from the
 * project-employee REST endpoint of the account named in the launching intent. onCreate resolves
 * the account and employee number, restores the selected day and calls getBalances. getBalances
 * runs the request in a background task and passes the result to showBalance, which uses only the
 * first returned Balance; pull-to-refresh and the change-date menu action repeat the same path.
 * showBalance decides which sections are visible from the balance state and the display flags,
 * then calls helpers that fill work time, overtime and holiday values through formatNumber. The
 * API client built during a load is kept in projEmployeeApi and reused by the two detail buttons
 * to download reports. datePer holds the selected day, is shared by every request and download,
 * and is saved across activity recreation.
 */
package ch.abacus.android.abainbox.activities.ess.balance

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ch.abacus.android.abaclik2.R
import ch.abacus.android.abaclik2.activity.ActivityUtils
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity
import ch.abacus.android.abaclik2.api.proj_employee.v1.ProjV1ClientFactory
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.ProgressDialog
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import ch.abacus.android.abainbox.util.ServerFeature
import ch.abacus.android.abainbox.util.ThemeUtils
import ch.abacus.android.abainbox.util.ViewUtil
import ch.abacus.android.client.AbacusConnector
import ch.abacus.android.lib.manager.task.TaskManager
import ch.abacus.android.lib.util.android.ViewUtils
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener
import ch.abacus.android.lib.util.concurrent.Task
import ch.abacus.android.lib.util.concurrent.TaskCallbacks
import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.ApiClient
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balance
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balances
import ch.abacus.api.util.uri.URIUtils
import ch.abacus.auth.oauth2.OAuthException

import java.math.BigDecimal
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Needs the AccountName extra written by makeIntent: the account loaded from it is required by
 * both mandant and abacusProjectApi.
 */
class EssBalancesActivity : AbaCliKActivity() {

    companion object {

        /**
         * Serves as the log tag and as the prefix of the saved-state key below.
         */
        val TAG: String = EssBalancesActivity::class.java.name

        /**
         * Bundle key under which the selected day is stored as epoch milliseconds; the class-name
         * prefix keeps it apart from other keys in the same Bundle.
         */
        private val STATE_DATE_PER = "$TAG:datePer"

        const val REQUEST_PDF_VIEWER = 1

        /**
         * Creates the intent to start this activity.
         *
         * @param context context to use
         * @param account the account from which the balance should be shown
         * @return the create intent
         */
        @JvmStatic
        fun makeIntent(context: Context, account: AbaCliKAccount) =
            Intent(context, EssBalancesActivity::class.java).apply {
                putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_ess)
                // The key must match the one read back by the accountName getter.
                putExtra("AccountName", account.name)
            }
    }

    private val accountName: String
        get() {
            // Falls back to an empty string when the activity was started without the extra.
            return intent.getStringExtra("AccountName") ?: ""
        }

    /**
     * Null until onCreate loads it from the account manager.
     */
    private var account: AbaCliKAccount? = null

    // Views

    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Hidden in onCreate before the first load; set visible once a result or the not-working
     * message has been shown.
     */
    private lateinit var balanceLayout: LinearLayout


    // balance overview


    private lateinit var balanceOverviewValuesDetails: View
    private lateinit var balanceOverviewHolidayDetails: View

    private lateinit var balanceOverviewTitleValuesPer: TextView
    private lateinit var balanceOverviewTitleBalancesAt: TextView
    private lateinit var balanceOverviewTitleSaldo: TextView
    private lateinit var balanceOverviewTitleHolidayPer: TextView
    private lateinit var balanceOverviewMessage: TextView
    private lateinit var balanceOverviewValueLayout: LinearLayout
    private lateinit var balanceOverviewOvertimeLayout: LinearLayout
    private lateinit var balanceOverviewSaldoContainer: LinearLayout
    private lateinit var balanceOverviewFlextimeLayout: LinearLayout
    private lateinit var balanceOverviewBalancesContainer: LinearLayout
    private lateinit var balanceOverviewHolidayLayout: LinearLayout
    private lateinit var balanceOverviewFlextime: TextView
    private lateinit var balanceOverviewHolidayContainer: LinearLayout
    private lateinit var balanceOverviewHolidayContainerWithoutDetails: LinearLayout
    private lateinit var balanceOverviewWorkTimeContainer: LinearLayout
    private lateinit var balanceContainerWorktime: RelativeLayout
    private lateinit var balanceContainerTargettime: RelativeLayout
    private lateinit var balanceContainerDifference: RelativeLayout
    private lateinit var balanceOverviewWorktime: TextView
    private lateinit var balanceOverviewTargettime: TextView
    private lateinit var balanceOverviewDifference: TextView
    private lateinit var balanceOverviewDifferenceLabel: TextView
    private lateinit var balanceOverviewDifferenceSign: TextView

    private lateinit var balanceOverviewExtraHours: TextView
    private lateinit var balanceOverviewOvertime: TextView
    private lateinit var balanceOverviewOvertimeTotal: TextView
    private lateinit var balanceOverviewOvertimeTotalLabel: TextView
    private lateinit var balanceOverviewOvertimeTotalSign: TextView

    private lateinit var balanceOverviewHolidayAmount: TextView
    private lateinit var balanceOverviewHolidayTaken: TextView
    private lateinit var balanceOverviewHolidayBalance: TextView
    private lateinit var balanceOverviewHolidayBalanceLabel: TextView
    private lateinit var balanceOverviewHolidayBalanceSign: TextView
    private lateinit var balanceOverviewHolidayValueYearEnd: TextView
    private lateinit var balanceOverviewHolidayBalanceYearEnd: TextView
    private lateinit var balanceOverviewHolidayBalanceYearEndLabel: TextView
    private lateinit var balanceOverviewHolidayBalanceYearEndSign: TextView

    /**
     * Both colors are resolved in onCreate and stay 0 before that; the negative color marks values
     * below zero, and zero or above gets the positive color.
     */
    private var colorPositive: Int = 0
    private var colorNegative: Int = 0

    // main data
    var projEmployeeApi: ProjEmployeeApi? = null
    /**
     * Employee number taken from a server feature of the account; while it is null, no balances
     * are requested.
     */
    var employee: Int? = null

    /**
     * Selected day shared by the balance request, the report downloads and the date picker;
     * defaults to now and is restored from saved state.
     */
    private var datePer = Date()

    override fun getLayoutId(): Int = R.layout.activity_ess_balances

    private fun getBalances() {
        // The spinner is switched on first, so each early exit below has to switch it off again.
        refreshLayout.isRefreshing = true
        // hasNetwork posts its own "no network" notification when it returns false, so no extra
        // message is needed here.
        if (employee == null || hasNetwork().not()) {
            refreshLayout.isRefreshing = false
            return
        }

        scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, object : Task<Balances> {
            override fun execute(callbacks: TaskCallbacks?): Balances? {
                // This runs on the background thread and builds a fresh client on every load;
                // storing it is what later enables the two detail buttons.
                projEmployeeApi = abacusProjectApi
                if (projEmployeeApi == null) {
                    // The failure is detected off the UI thread, so the notification is posted
                    // through runOnUiThread before the task ends with null.
                    runOnUiThread {
                        AbaLog.d(TAG, "Could not get the proj employee api.")
                        AbaNotification.showNotificationError(
                            this@EssBalancesActivity,
                            R.string.error_message_cannot_get_balance_data
                        )
                    }
                    return null
                }

                // Formatted as four-digit year, month and day separated by slashes, in US locale,
                // so the digits do not depend on the device language.
                val dateStr = getDatePer()

                // The same formatted day is passed for both date arguments, so the request covers
                // the selected day on both sides.
                val call = projEmployeeApi!!.balances(
                    mandant.toString(),
                    employee.toString(),
                    dateStr,
                    dateStr
                )
                // A synchronous execute is used because this code already runs inside the
                // background task.
                val response = call.execute()

                // A non-2xx reply ends the task with an exception whose message is the status code
                // followed by the reason, for example "404 Not Found".
                if (!response.isSuccessful) {
                    throw Exception(response.code().toString() + " " + response.message())
                }

                return if (response.body() == null) {
                    throw Exception("empty response")
                } else {
                    response.body()
                }
            }
        }, object : AbstractExecutionListener<Balances>() {
            // Fills the screen from the result and only then reveals the layout, so partly filled
            // views are not visible while showBalance runs.
            override fun onExecutionFinished(data: Balances?) {
                showBalance(data)
                balanceLayout.visibility = View.VISIBLE
            }

            override fun onExecutionFailed(e: Throwable) {
                AbaNotification.showNotificationError(
                    this@EssBalancesActivity,
                    R.string.error_message_cannot_get_balance_data
                )
            }

            // Clears the spinner after both success and failure, which matches the early exit at
            // the top of getBalances.
            override fun onPostExecute() {
                this@EssBalancesActivity.refreshLayout.isRefreshing = false
            }
        }, null)
    }


    /**
     * Creates a new client on each access; returns null when creating the client threw an
     * OAuthException before the client was assigned.
     */
    internal val abacusProjectApi: ProjEmployeeApi?
        get() {
            var apiClient: ApiClient? = null
            try {
                // The factory gets the same relative API path that is appended to the account URL
                // below for the Retrofit base URL.
                apiClient = ProjV1ClientFactory.getApiClient(
                    accountManager,
                    account!!,
                    "api/proj-employee/v1/"
                )

                // override the set timeouts
                apiClient!!.okBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)

                // The account URL plus the endpoint path becomes the Retrofit base URL, so the
                // relative paths used by ProjEmployeeApi resolve against it.
                val url = URIUtils.appendPath(account!!.url, "/api/proj-employee/v1/")
                val builder = Retrofit.Builder().apply {
                    baseUrl(url.toString())

                    // Retrofit asks converter factories in the order they were added; Gson accepts
                    // almost any type, so it has to come after the byte-array and scalar
                    // converters or it would handle those responses as well.
                    addConverterFactory(ByteArrayConverterFactory.create())
                    addConverterFactory(ScalarsConverterFactory.create())
                    addConverterFactory(GsonConverterFactory.create())
                }

                // Hands the configured builder to the client so that createService below uses this
                // base URL and these converters.
                apiClient.setAdapterBuilder(builder)
            } catch (e: OAuthException) {
                e.printStackTrace()
                AbaLog.d("EssBalanceActivity", "Could not create api client.")
            }

            // A null result here is the case getBalances reports as "cannot get balance data".
            return apiClient?.createService(ProjEmployeeApi::class.java)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run first: every view property is lateinit, and the refresh setup below would fail
        // on an uninitialised property.
        initViews()

        colorNegative = ContextCompat.getColor(this, R.color.text_essBalanceNegative)
        colorPositive = ContextCompat.getColor(this, R.color.text_essBalancePositive)

        // The spinner uses the theme's accent and dark primary colors, read as attributes from the
        // docscan resource set.
        refreshLayout.setColorSchemeColors(
            ThemeUtils.getThemeAttrColor(this, ch.abacus.docscan.R.attr.colorAccent),
            ThemeUtils.getThemeAttrColor(this, ch.abacus.docscan.R.attr.colorPrimaryDark)
        )
        // A pull gesture reloads the same day held in datePer.
        refreshLayout.setOnRefreshListener { getBalances() }

        // Resolves the account from the name in the intent; mandant and abacusProjectApi both
        // depend on this result.
        account = accountManager.loadBySystemAccountName(accountName)
        // Null when the account has no linked employee; in that case the layout stays as inflated
        // and nothing is loaded.
        employee = accountManager.getFeature(account, ServerFeature.UserLinkLpeNr, null)

        // Restores the day chosen before recreation; on a first start the selected day is the
        // current moment.
        datePer = savedInstanceState?.let {
            Date(it.getLong(STATE_DATE_PER))
        } ?: Date()

        // balanceLayout is hidden until the load finishes, and the load only starts once datePer
        // has been restored, so the request uses the correct day.
        if (employee != null) {
            balanceLayout.visibility = View.GONE
            getBalances()
        }

        // Both buttons reuse projEmployeeApi, which is set only after getBalances has run its
        // background step.
        balanceOverviewValuesDetails.setOnClickListener { onValuesDetailsClick() }
        balanceOverviewHolidayDetails.setOnClickListener { onHolidayDetails() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the selected day is saved; balances are fetched again after recreation.
        outState.putLong(STATE_DATE_PER, datePer.time)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ess_balance, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the date picker; picking a day triggers a new load, and other items go to the base
        // class.
        if (item.itemId == R.id.action_change_date) {
            changeDate()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onValuesDetailsClick() {
        // projEmployeeApi is assigned only inside the getBalances task, so before a load reaches
        // that step this shows the "employee missing" error.
        if (projEmployeeApi == null) {
            AbaNotification.showNotificationError(this, R.string.error_message_employee_missing)
            return
        }
        if (hasNetwork().not()) {
            return
        }
        employee?.let {
            val downloadReportTask = DownloadReportTask()
            // Requests the report of type "Month" for the selected day; the progress dialog is
            // created here and passed in, so the task is responsible for it.
            downloadReportTask.downloadFile(
                this,
                projEmployeeApi,
                mandant,
                it,
                "Month",
                getDatePer(),
                ProgressDialog.showProgressDialog(this, getString(R.string.toast_downloading_document))
            )
        }

    }

    private fun onHolidayDetails() {
        if (projEmployeeApi == null) {
            AbaNotification.showNotificationError(this, R.string.error_message_employee_missing)
            return
        }
        if (hasNetwork().not()) {
            return
        }
        employee?.let {
            val downloadReportTask = DownloadReportTask()
            // Same flow as the values details, but with report type "Absence".
            downloadReportTask.downloadFile(
                this,
                projEmployeeApi,
                mandant,
                it,
                "Absence",
                getDatePer(),
                ProgressDialog.showProgressDialog(this, getString(R.string.toast_downloading_document))
            )
        }
    }

    /**
     * Produces the same slash-separated day string used by both the balance request and the report
     * downloads.
     */
    fun getDatePer(): String {
        return getFormattedDate(datePer)
    }

    private fun changeDate() {
        // The picker opens on the currently selected day, not on today.
        val calendar = Calendar.getInstance()
        calendar.time = datePer
        val datePicker = DatePickerDialog(
            this@EssBalancesActivity,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val pickedDate = Calendar.getInstance()
                // Calendar.set(year, month, date, hourOfDay, minute) with the zero-based month
                // from the picker; seconds and milliseconds remain from now, but only the day is
                // used later because getFormattedDate drops the time.
                pickedDate[year, month, dayOfMonth, 0] = 0
                datePer = pickedDate.time
                // Reloads at once for the newly chosen day.
                getBalances()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    private fun hasNetwork(): Boolean {
        // Shows the "no network" notification as a side effect, so callers only need to return.
        return if (AbacusConnector.isNetworkAvailable(this).not()) {
            AbaNotification.showNotificationError(this, ch.abacus.abaclik3.R.string.error_no_network)
            return false
        } else {
            true
        }
    }

    private fun getFormattedDate(date: Date): String {
        // Slash-separated pattern sent to the server; it differs from the dash-separated pattern
        // expected in the response in showBalance.
        val PATTERN_DATE_INTERNAL = "yyyy/MM/dd"
        val dateFormat = SimpleDateFormat(PATTERN_DATE_INTERNAL, Locale.US)
        return dateFormat.format(date)
    }

    internal val mandant: Int
        get() {
            // Throws IllegalStateException with "Account is null." when called before onCreate has
            // loaded an account.
            check(account != null) { "Account is null." }
            return account!!.mandant
        }

    override fun finish() {
        super.finish()
        // The back transition is applied after super.finish() and the soft keyboard is hidden as
        // the screen closes.
        ViewUtil.applyTransitionsGoBack(this)
        ViewUtils.hideSoftInput(this)
    }

    // views

    private fun initViews() {
        refreshLayout = findViewById(R.id.activity_ess_balance_refresh_layout)
        balanceLayout = findViewById(R.id.activity_ess_balance_layout)
        balanceOverviewValuesDetails = findViewById(R.id.ess_balance_overview_values_details)
        balanceOverviewHolidayDetails = findViewById(R.id.ess_balance_overview_holiday_details)
        balanceOverviewTitleValuesPer = findViewById(R.id.ess_balance_overview_title_values_per)
        balanceOverviewTitleBalancesAt = findViewById(R.id.ess_balance_overview_title_balances_at)
        balanceOverviewTitleSaldo = findViewById(R.id.ess_balance_overview_title_saldo)
        balanceOverviewTitleHolidayPer = findViewById(R.id.ess_balance_overview_title_holiday_per)
        balanceOverviewMessage = findViewById(R.id.ess_balance_overview_message)
        balanceOverviewValueLayout = findViewById(R.id.ess_balance_overview_value_layout)
        balanceOverviewOvertimeLayout = findViewById(R.id.ess_balance_overview_overtime_layout)
        balanceOverviewSaldoContainer = findViewById(R.id.ess_balance_overview_saldo_container)
        balanceOverviewFlextimeLayout = findViewById(R.id.ess_balance_overview_flextime_layout)
        balanceOverviewHolidayLayout = findViewById(R.id.ess_balance_overview_holiday_layout)
        balanceOverviewBalancesContainer = findViewById(R.id.ess_balance_overview_balances_container)
        balanceOverviewFlextime = findViewById(R.id.ess_balance_overview_flextime)
        balanceOverviewHolidayContainer = findViewById(R.id.ess_balance_overview_holiday_container)
        balanceOverviewHolidayContainerWithoutDetails = findViewById(R.id.ess_balance_overview_holiday_container_without_details)
        balanceOverviewWorkTimeContainer = findViewById(R.id.ess_balance_overview_work_time_container)
        balanceContainerWorktime = findViewById(R.id.ess_balance_container_work_time)
        balanceContainerTargettime = findViewById(R.id.ess_balance_container_target_time)
        balanceContainerDifference = findViewById(R.id.ess_balance_container_difference)
        balanceOverviewWorktime = findViewById(R.id.ess_balance_overview_work_time)
        balanceOverviewTargettime = findViewById(R.id.ess_balance_overview_target_time)
        balanceOverviewDifference = findViewById(R.id.ess_balance_overview_difference)
        balanceOverviewDifferenceLabel = findViewById(R.id.ess_balance_overview_difference_label)
        balanceOverviewDifferenceSign = findViewById(R.id.ess_balance_overview_difference_sign)

        balanceOverviewExtraHours = findViewById(R.id.ess_balance_overview_extra_hours)
        balanceOverviewOvertime = findViewById(R.id.ess_balance_overview_overtime)
        balanceOverviewOvertimeTotal = findViewById(R.id.ess_balance_overview_overtime_total)
        balanceOverviewOvertimeTotalLabel = findViewById(R.id.ess_balance_overview_overtime_total_label)
        balanceOverviewOvertimeTotalSign = findViewById(R.id.ess_balance_overview_overtime_total_sign)

        balanceOverviewHolidayAmount = findViewById(R.id.ess_balance_overview_holiday_amount)
        balanceOverviewHolidayTaken = findViewById(R.id.ess_balance_overview_holiday_taken)
        balanceOverviewHolidayBalance = findViewById(R.id.ess_balance_overview_holiday_balance)
        balanceOverviewHolidayBalanceLabel = findViewById(R.id.ess_balance_overview_holiday_balance_label)
        balanceOverviewHolidayBalanceSign = findViewById(R.id.ess_balance_overview_holiday_balance_sign)
        balanceOverviewHolidayValueYearEnd = findViewById(R.id.ess_balance_overview_holiday_value_year_end)
        balanceOverviewHolidayBalanceYearEnd = findViewById(R.id.ess_balance_overview_holiday_balance_year_end)
        balanceOverviewHolidayBalanceYearEndLabel = findViewById(R.id.ess_balance_overview_holiday_balance_year_end_label)
        balanceOverviewHolidayBalanceYearEndSign = findViewById(R.id.ess_balance_overview_holiday_balance_year_end_sign)
    }


    private fun showBalance(data: Balances?) {
        // A null result and an empty list lead to the same notification, and the previously shown
        // values stay in place.
        if (data == null || data.balances.isEmpty()) {
            AbaNotification.showNotificationError(this, R.string.error_no_balance_data_available)
            return
        }

        // Only the first balance entry is shown, even when the server returns more than one.
        val balance = data.balances[0]
        // Converts the server's year-month-day text to the device's short date format; a parse
        // failure keeps the raw text, and a null parse result leaves formattedDate null.
        val formattedDate = try {

            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date = sdf.parse(balance.datePer)
            if (date != null) {
                DateFormat.getDateInstance(DateFormat.SHORT).format(date)
            } else {
                null
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            balance.datePer
        }

        balanceOverviewTitleValuesPer.text =
            getString(R.string.header_ess_balance_overview, formattedDate)
        balanceOverviewTitleBalancesAt.text =
            getString(R.string.header_ess_balance_overview_overtime, formattedDate)
        balanceOverviewTitleSaldo.text =
            getString(R.string.header_ess_balance_overview_flextime, formattedDate)
        balanceOverviewTitleHolidayPer.text =
            getString(R.string.header_ess_balance_overview_holidays, formattedDate)

        // The not-working state hides every value section and the detail buttons and shows only
        // the message; the code below sets visibility again for the other states.
        val isNotWorking = Balance.StateEnum.NOTWORKING == balance.state
        balanceOverviewMessage.visibility = if (isNotWorking) View.VISIBLE else View.GONE
        balanceOverviewValuesDetails.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewValueLayout.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewTitleBalancesAt.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewOvertimeLayout.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewSaldoContainer.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewFlextimeLayout.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewTitleHolidayPer.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewHolidayDetails.visibility = if (isNotWorking) View.GONE else View.VISIBLE
        balanceOverviewHolidayLayout.visibility = if (isNotWorking) View.GONE else View.VISIBLE

        // This branch returns before any numbers are formatted, so it also has to clear the
        // spinner and show the layout itself.
        if (isNotWorking) {
            refreshLayout.isRefreshing = false
            // Show error message
            val errorMessage =
                getString(R.string.label_ess_balance_overview_not_employed, formattedDate)
            balanceOverviewMessage.text = errorMessage
            AbaNotification.showNotificationError(this, errorMessage)
            // Show (only partly) filled balance screen with error message
            balanceLayout.visibility = View.VISIBLE
            return
        }


        val balanceState = balance.state
        // Must be set before showWorkTime runs, because showWorkTime reads this visibility to
        // decide whether the work-time container is hidden.
        balanceOverviewValuesDetails.visibility = if (data.isHasTimeReport == true) View.VISIBLE else View.GONE

        // ---- Work time hours ----

        val unitStd = getString(R.string.unit_std)

        showWorkTime(balance, unitStd, data)

        // ---- Balance At hours ----

        val hasFlextimeBalance = (balanceState === Balance.StateEnum.NOFLEXTIMEBALANCE).not()

        // hasFlextimeBalance is false only for the NOFLEXTIMEBALANCE state; in that case the
        // overtime and flextime sections are all hidden.
        balanceOverviewTitleBalancesAt.visibility =
            if ((hasFlextimeBalance && data.isOverTimeActive))
                View.VISIBLE
            else
                View.GONE

        // The overtime layout needs active overtime and the flextime layout needs inactive
        // overtime, so with a flextime balance exactly one of them is visible.
        balanceOverviewOvertimeLayout.visibility =
            if ((hasFlextimeBalance && data.isOverTimeActive))
                View.VISIBLE
            else
                View.GONE

        // ---- Saldo hours ----

        balanceOverviewFlextimeLayout.visibility =
            if (hasFlextimeBalance && !data.isOverTimeActive)
                View.VISIBLE
            else
                View.GONE

        // ---- Saldo container ----

        balanceOverviewSaldoContainer.visibility =
            if (hasFlextimeBalance && !data.isOverTimeActive)
                View.VISIBLE
            else
                View.GONE


        // Values are filled only for the layouts made visible above: the overtime helper when
        // overtime is active, otherwise the single flextime figure.
        if (hasFlextimeBalance) {

            // The balances container is shown only when overtime is both displayed and active; any
            // other combination hides it.
            val hideBalances =
                !(data.isDisplayOverTime && data.isOverTimeActive)
            balanceOverviewBalancesContainer.visibility = if (hideBalances) View.GONE else View.VISIBLE

            if (data.isOverTimeActive) {
                showOvertimeBalance(balance, unitStd, data)
            } else {
                balanceOverviewFlextime.text =
                    formatNumber(
                        amount = balance.flexTimeBalance,
                        unit = unitStd,
                        displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
                    )
            }
        }


        // hide the saldo container when over time is not to be displayed
        if (hasFlextimeBalance) {
            // Applied after the earlier assignment, so isDisplayOverTime false overrides the
            // visible state set for the saldo container above.
            val displayOverTime = data.isDisplayOverTime
            if (!displayOverTime) {
                balanceOverviewSaldoContainer.visibility = View.GONE
            }
        }

        // ---- Absence report ----
        val showDetails = data.isHasAbsenceReport
        // The absence-report button depends only on isHasAbsenceReport; a null flag counts as
        // false.
        balanceOverviewHolidayDetails.visibility =
            if (showDetails == true) View.VISIBLE else View.GONE
        // The holiday section is hidden only when there is neither a report button nor a holiday
        // balance to show.
        if (balanceOverviewHolidayDetails.visibility == View.GONE && !data.isDisplayHolidayBalance) {
            balanceOverviewHolidayContainer.visibility = View.GONE
        } else {
            balanceOverviewHolidayContainer.visibility = View.VISIBLE
            if (data.isDisplayHolidayBalance) {
                balanceOverviewHolidayContainerWithoutDetails.visibility = View.VISIBLE
                // Holiday amounts use the server-supplied unit; when it differs from unit_std,
                // formatNumber always chooses the decimal form.
                val holidayUnit: String = data.holidayUnit
                showHolidayBalance(balance, holidayUnit, data)
            } else {
                balanceOverviewHolidayContainerWithoutDetails.visibility = View.GONE
            }
        }
    }

    /**
     * Fills work hours, target hours and their difference; the container is hidden when no figure
     * is enabled and the values-details button is hidden as well.
     */
    private fun showWorkTime(
        balance: Balance,
        unitStd: String,
        data: Balances
    ) {

        // Make sure there are two default values for these flags
        if (data.isDisplayTargetTime == null) {
            // Null flags are written back into data as false, so the Boolean reads below and in
            // later calls cannot meet a null.
            data.isDisplayTargetTime = false
        }
        if (data.isDisplayWorkHours == null) {
            data.isDisplayWorkHours = false
        }

        // Hidden only when both display flags are false and the details button is gone; in that
        // case the method returns without setting any text.
        if (!data.isDisplayTargetTime == true && !data.isDisplayWorkHours == true) {
            if (balanceOverviewValuesDetails.visibility == View.GONE) {
                balanceOverviewWorkTimeContainer.visibility = View.GONE
                return
            }
        }
        // When the details button is visible, the container stays shown even if both flags are
        // false, and the value layout is then hidden below.
        balanceOverviewWorkTimeContainer.visibility = View.VISIBLE

        balanceContainerWorktime.visibility =
            if (data.isDisplayWorkHours) View.VISIBLE else View.GONE
        balanceContainerTargettime.visibility =
            if (data.isDisplayTargetTime) View.VISIBLE else View.GONE
        // The difference row only makes sense when both figures are shown, so it needs both flags.
        balanceContainerDifference.visibility =
            if (data.isDisplayWorkHours && data.isDisplayTargetTime) View.VISIBLE else View.GONE
        balanceOverviewValueLayout.visibility =
            if (data.isDisplayWorkHours || data.isDisplayTargetTime) View.VISIBLE else View.GONE

        balanceOverviewWorktime.text = formatNumber(
            amount = balance.workHours,
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewTargettime.text = formatNumber(
            amount = balance.targetHours,
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )

        // The strings are parsed to Float for the subtraction; for example, work 38.5 and target
        // 42.0 give -3.5, which is colored negative.
        val targetHours: Float = balance.targetHours.toFloat()

        val workHours = balance.workHours.toFloat()

        val difference: Float = workHours - targetHours

        val differenceString: String = difference.toString()

        // A difference of exactly zero gets the positive color.
        val differenceColor: Int = if (difference < 0) colorNegative else colorPositive

        balanceOverviewDifference.setTextColor(differenceColor)
        balanceOverviewDifferenceLabel.setTextColor(differenceColor)
        balanceOverviewDifferenceSign.setTextColor(differenceColor)

        balanceOverviewDifference.text = formatNumber(
            amount = differenceString,
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
    }

    /**
     * Shows extra hours, overtime and their sum; only the sum's sign decides the color of the
     * total row.
     */
    private fun showOvertimeBalance(balance: Balance, unitStd: String, data: Balances) {

        val extraHoursBalance = balance.extraHoursBalance
        val overTimeBalance = balance.overTimeBalance

        val extraHoursBalanceFloat = extraHoursBalance.toFloat()
        val overtimeBalanceFloat = overTimeBalance.toFloat()
        // For example, extra hours 2.5 plus overtime 1.25 give a total of 3.75, which is then
        // formatted like the other hour amounts.
        val overtimeTotal = extraHoursBalanceFloat + overtimeBalanceFloat

        balanceOverviewExtraHours.text = formatNumber(
            amount = balance.extraHoursBalance,
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewOvertime.text = formatNumber(
            amount = balance.overTimeBalance,
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewOvertimeTotal.text = formatNumber(
            amount = overtimeTotal.toString(),
            unit = unitStd,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )

        // The total, its label and its sign share one color; the two individual amounts keep their
        // default color.
        val colorOvertimeSignLabelAndValue = if (overtimeTotal < 0) colorNegative else colorPositive
        balanceOverviewOvertimeTotalSign.setTextColor(colorOvertimeSignLabelAndValue)
        balanceOverviewOvertimeTotalLabel.setTextColor(colorOvertimeSignLabelAndValue)
        balanceOverviewOvertimeTotal.setTextColor(colorOvertimeSignLabelAndValue)
    }

    /**
     * Computes the holiday figures with BigDecimal; each balance string must be numeric, or the
     * constructor throws NumberFormatException.
     */
    private fun showHolidayBalance(balance: Balance, holidayUnit: String, data: Balances) {

        val holidayValue: BigDecimal = BigDecimal(balance.holidayValue)
        val holidayBalance: BigDecimal = BigDecimal(balance.holidayBalance)
        // The year-end row shows the change still to come, not an absolute value: for example,
        // year-end value 20 minus current value 12 displays 8.
        val holidayValueYearEndDelta: BigDecimal =
            BigDecimal(balance.holidayValueYearEnd).subtract(holidayValue)
        val holidayBalanceYearEnd: BigDecimal =
            BigDecimal(balance.holidayBalanceYearEnd)

        // BigDecimal comparison ignores scale, so "0.00" counts as zero and gets the positive
        // color.
        val colorValue = if (holidayBalance < BigDecimal.ZERO) {
            colorNegative
        } else {
            colorPositive
        }

        val colorValueYearEnd = if (holidayBalanceYearEnd < BigDecimal.ZERO) {
            colorNegative
        } else {
            colorPositive
        }

        // The first holiday row shows the carry-over, and the taken row shows holidayValue.
        balanceOverviewHolidayAmount.text = formatNumber(
            amount = balance.holidayCarryOver,
            unit = holidayUnit,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewHolidayTaken.text = formatNumber(
            amount = balance.holidayValue,
            unit = holidayUnit,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewHolidayBalance.text = formatNumber(
            amount = balance.holidayBalance,
            unit = holidayUnit,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        // The current balance value, its label and its sign share one color, derived from the
        // current balance only.
        balanceOverviewHolidayBalance.setTextColor(colorValue)
        balanceOverviewHolidayBalanceLabel.setTextColor(colorValue)
        balanceOverviewHolidayBalanceSign.setTextColor(colorValue)
        balanceOverviewHolidayValueYearEnd.text = formatNumber(
            amount = holidayValueYearEndDelta.toString(),
            unit = holidayUnit,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        balanceOverviewHolidayBalanceYearEnd.text = formatNumber(
            amount = balance.holidayBalanceYearEnd,
            unit = holidayUnit,
            displayHourAmountsDecimal = data.isDisplayHourAmountsDecimal
        )
        // The year-end row is colored by the year-end balance independently of the current
        // balance.
        balanceOverviewHolidayBalanceYearEnd.setTextColor(colorValueYearEnd)
        balanceOverviewHolidayBalanceYearEndLabel
            .setTextColor(colorValueYearEnd)
        balanceOverviewHolidayBalanceYearEndSign
            .setTextColor(colorValueYearEnd)
    }

    /**
     * Prints two decimals using the device locale's decimal separator, followed by the unit; a
     * BigDecimal argument is rounded half-up, so 1.005 becomes 1.01.
     */
    private fun formatNumber(number: BigDecimal, unit: String?): String {
        return String.format(Locale.getDefault(), "%.2f %s", number, unit)
    }

    private fun formatNumber(
        amount: String,
        unit: String?,
        displayHourAmountsDecimal: Boolean
    ): String {

        // The decimal form is used when requested or whenever the unit is not unit_std (compared
        // ignoring case). Only unit_std amounts are turned into time notation.
        return if (displayHourAmountsDecimal || !unit.equals(getString(R.string.unit_std), true)) {
            // For example, "3.5" with decimal display gives "3.50" followed by a space and the
            // unit; a non-numeric amount throws NumberFormatException here.
            formatNumber(
                BigDecimal(amount),
                unit
            )
        } else {
            // Hour amounts are passed as Float to DateTimeUtils.totalTimeToTimeFormat, and the
            // unit is appended after a space.
            val newFlextime = amount.toFloat()
            "${DateTimeUtils.totalTimeToTimeFormat(newFlextime)} $unit"
        }
    }
}
