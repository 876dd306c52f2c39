/*
 * Parses a list of key/value settings into typed fields once, at construction, and returns them
 * through getters that fall back to a default supplied by the caller. The init block walks the
 * list, picks a parser for each known key and stores the result. Unknown keys are skipped. If a
 * key repeats, the last entry wins. Each parser prints the stack trace of any exception and stores
 * null, so a malformed value reads the same as a missing one. Most string getters also treat an
 * empty string as missing, while the other getters test only for null.
 */
package ch.abacus.android.abaclik3.modules.settings

import ch.abacus.android.abaclik2.util.RFC3339Converter
import ch.abacus.android.abaclik3.libs.data.EntityItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The fields are private vars that only the init block writes, so their values are fixed once the
 * constructor finishes. The public settings list is not read again after init.
 */
class AbacusSettings(
    val settings: List<AbacusSetting>
) {

    /**
     * These are the accepted texts for the projInAndOut key. mapToProjInOut compares them with the
     * raw text exactly, so any difference in letter case gives null.
     */
    enum class ProjInOut(val value: String) {
        MANUAL("manual"),
        STOPWATCH("stopwatch"),
        READONLY("readonly");
    }

    /**
     * This pattern is used for bookingFrom and bookingTo through mapToDateOnly. Text that does not
     * begin with year-month-day digits fails to parse and leaves the field null. Text after the
     * day is ignored by SimpleDateFormat.parse.
     */
    private val bookingDatePattern = "yyyy-MM-dd"

    /**
     * Each field stays null when its key is absent or its value could not be parsed. The getters
     * replace null with their default argument.
     */
    private var systemVersion: String? = null
    /**
     * Holds the applications value split on semicolons, with empty pieces kept.
     */
    private var applications: Array<String>? = null
    private var invoiceActive: Boolean? = null
    private var emplUID: String? = null
    private var emplMandant: Long? = null
    private var emplNr: Long? = null
    private var emplAdrInr: Long? = null
    private var emplFullName: String? = null
    private var emplName: String? = null
    private var emplFirstName: String? = null
    private var emplPortalActive: Boolean? = null
    private var bookingFrom: Date? = null
    private var bookingTo: Date? = null
    private var projHasGrobPlan: Boolean? = null
    private var projIsTimeControl: Boolean? = null
    private var projInAndOut: ProjInOut? = null
    private var projInAndOutMidnightSplit: Boolean? = null
    private var projTripsActive: Boolean? = null
    private var projTripsAllowanceActive: Boolean? = null
    private var projTripsAllowancePerMeal: Boolean? = null
    private var projTripsExpenseTypeBreakfast: String? = null
    private var projTripsExpenseTypeLunch: String? = null
    private var projTripsExpenseTypeDinner: String? = null
    private var projTripsExpenseTypeLodging: String? = null
    private var unitHour: String? = null
    private var uploadReceiptsBusiness: Boolean? = null
    private var uploadActivities: Boolean? = null
    private var uploadDocuments: Boolean? = null
    private var uploadInOut: Boolean? = null
    private var dossierEmployeeBrowse: Boolean? = null
    private var employeeDataBrowse: Boolean? = null
    private var employeeDataModify: Boolean? = null
    private var inboxMessagesCreate: Boolean? = null
    private var inboxMessagesReply: Boolean? = null
    private var inboxTasksCreate: Boolean? = null
    private var inboxTasksReply: Boolean? = null
    private var absencesBrowse: Boolean? = null
    private var absencesModify: Boolean? = null
    private var inboxProcessesContinue: Boolean? = null
    private var inboxProcessesStart: Boolean? = null
    private var addresses: String? = null
    private var useReadyMsg: Boolean? = null
    private var finishdateReset: Boolean? = null
    /**
     * Kept as raw text. getDivisionAddresses converts it through SettingsManager on every call.
     */
    private var divisionAddresses: String? = null
    /**
     * Filled from the key mandantAddress, in the singular, not from a key named mandantAddresses.
     */
    private var mandantAddresses: String? = null
    private var supportsDeepbox: Boolean? = null

    /**
     * Each setting goes through a when on its key. The when has no else branch, so unrecognised
     * keys change nothing. Order matters only for repeated keys. A later entry overwrites an
     * earlier one, even replacing a good value with null when the later text fails to parse.
     */
    init {
        settings.forEach {
            when (it.key) {
                "systemVersion" -> { systemVersion = mapToString(it.value) }
                "applications" -> { applications = mapToArray(it.value, ";") }
                "invoiceActive" -> { invoiceActive = mapToBoolean(it.value) }
                "emplUID" -> { emplUID = mapToString(it.value) }
                "emplMandant" -> { emplMandant = mapToLong(it.value) }
                "emplNr" -> { emplNr = mapToLong(it.value) }
                "emplAdrInr" -> { emplAdrInr = mapToLong(it.value) }
                "emplFullName" -> { emplFullName = mapToString(it.value) }
                "emplName" -> { emplName = mapToString(it.value) }
                "emplFirstName" -> { emplFirstName = mapToString(it.value) }
                "emplPortalActive" -> { emplPortalActive = mapToBoolean(it.value) }
                "bookingFrom" -> { bookingFrom = mapToDateOnly(it.value, bookingDatePattern) }
                "bookingTo" -> { bookingTo = mapToDateOnly(it.value, bookingDatePattern) }
                "projHasGrobPlan" -> { projHasGrobPlan = mapToBoolean(it.value) }
                "projIsTimeControl" -> { projIsTimeControl = mapToBoolean(it.value) }
                "projInAndOut" -> { projInAndOut = mapToProjInOut(it.value) }
                "projInAndOutMidnightSplit" -> { projInAndOutMidnightSplit = mapToBoolean(it.value) }
                "projTripsActive" -> { projTripsActive = mapToBoolean(it.value) }
                "projTripsAllowanceActive" -> { projTripsAllowanceActive = mapToBoolean(it.value) }
                "projTripsAllowancePerMeal" -> { projTripsAllowancePerMeal = mapToBoolean(it.value) }
                "projTripsExpenseTypeBreakfast" -> { projTripsExpenseTypeBreakfast = mapToString(it.value) }
                "projTripsExpenseTypeLunch" -> { projTripsExpenseTypeLunch = mapToString(it.value) }
                "projTripsExpenseTypeDinner" -> { projTripsExpenseTypeDinner = mapToString(it.value) }
                "projTripsExpenseTypeLodging" -> { projTripsExpenseTypeLodging = mapToString(it.value) }
                "unitHour" -> { unitHour = mapToString(it.value) }
                "upload.receipts.business" -> { uploadReceiptsBusiness = mapToBoolean(it.value) }
                "upload.activities" -> { uploadActivities = mapToBoolean(it.value) }
                "upload.documents" -> { uploadDocuments = mapToBoolean(it.value) }
                "upload.inOut" -> { uploadInOut = mapToBoolean(it.value) }
                "dossier.employee.browse" -> { dossierEmployeeBrowse = mapToBoolean(it.value) }
                "employeeData.browse" -> { employeeDataBrowse = mapToBoolean(it.value) }
                "employeeData.modify" -> { employeeDataModify = mapToBoolean(it.value) }
                "inbox.messages.create" -> { inboxMessagesCreate = mapToBoolean(it.value) }
                "inbox.messages.reply" -> { inboxMessagesReply = mapToBoolean(it.value) }
                "inbox.tasks.create" -> { inboxTasksCreate = mapToBoolean(it.value) }
                "inbox.tasks.reply" -> { inboxTasksReply = mapToBoolean(it.value) }
                "absences.browse" -> { absencesBrowse = mapToBoolean(it.value) }
                "absences.modify" -> { absencesModify = mapToBoolean(it.value) }
                "inbox.processes.continue" -> { inboxProcessesContinue = mapToBoolean(it.value) }
                "inbox.processes.start" -> { inboxProcessesStart = mapToBoolean(it.value) }
                "addresses" -> { addresses = mapToString(it.value) }
                "useReadyMsg" -> { useReadyMsg = mapToBoolean(it.value) }
                "finishdateReset" -> { finishdateReset = mapToBoolean(it.value) }
                "divisionAddresses" -> { divisionAddresses = mapToString(it.value) }
                "mandantAddress" -> { mandantAddresses = mapToString(it.value) }
                "supports.deepbox" -> { supportsDeepbox = mapToBoolean(it.value) }
            }
        }
    }

    /**
     * Both null and empty fall back to default, so an empty stored version returns whatever the
     * caller passes in.
     */
    fun getSystemVersion(default: String? = null): String? {
        return if (systemVersion.isNullOrEmpty()) default else systemVersion
    }

    /**
     * For an array, isNullOrEmpty checks the length. A blank raw value splits into a one-element
     * array holding an empty string, so its length is 1 and the stored array is returned instead
     * of default.
     */
    fun getApplications(default: Array<String>? = null): Array<String>? {
        return if (applications.isNullOrEmpty()) default else applications
    }

    /**
     * Boolean, Long, Date and enum getters use the elvis operator. Only null triggers the default,
     * so a stored false comes back as false even when the default is true.
     */
    fun isInvoiceActive(default: Boolean? = null): Boolean? {
        return invoiceActive ?: default
    }

    fun getEmplUID(default: String? = null): String? {
        return if (emplUID.isNullOrEmpty()) default else emplUID
    }

    /**
     * A value that was not a valid Long was stored as null, so the default is returned for it as
     * well.
     */
    fun getEmplMandant(default: Long? = null): Long? {
        return emplMandant ?: default
    }

    fun getEmplNr(default: Long? = null): Long? {
        return emplNr ?: default
    }

    fun getEmplAdrInr(default: Long? = null): Long? {
        return emplAdrInr ?: default
    }

    fun getEmplFullName(default: String? = null): String? {
        return if (emplFullName.isNullOrEmpty()) default else emplFullName
    }

    fun getEmplName(default: String? = null): String? {
        return if (emplName.isNullOrEmpty()) default else emplName
    }

    fun getEmplFirstName(default: String? = null): String? {
        return if (emplFirstName.isNullOrEmpty()) default else emplFirstName
    }

    fun isEmplPortalActive(default: Boolean? = null): Boolean? {
        return emplPortalActive ?: default
    }

    /**
     * Returns the stored Date reference itself. Date is mutable, so a caller that changes it also
     * changes what later calls return.
     */
    fun getBookingFrom(default: Date? = null): Date? {
        return bookingFrom ?: default
    }

    fun getBookingTo(default: Date? = null): Date? {
        return bookingTo ?: default
    }

    fun isProjHasGrobPlan(default: Boolean? = null): Boolean? {
        return projHasGrobPlan ?: default
    }

    fun isProjIsTimeControl(default: Boolean? = null): Boolean? {
        return projIsTimeControl ?: default
    }

    /**
     * Null when the key was missing or its text matched none of the three enum values.
     */
    fun getProjInOut(default: ProjInOut? = null): ProjInOut? {
        return projInAndOut ?: default
    }

    fun isProjInAndOutMidnightSplit(default: Boolean? = null): Boolean? {
        return projInAndOutMidnightSplit ?: default
    }

    fun isProjTripsActive(default: Boolean? = null): Boolean? {
        return projTripsActive ?: default
    }

    fun isProjTripsAllowanceActive(default: Boolean? = null): Boolean? {
        return projTripsAllowanceActive ?: default
    }

    fun isProjTripsAllowancePerMeal(default: Boolean? = null): Boolean? {
        return projTripsAllowancePerMeal ?: default
    }

    /**
     * Empty and null both fall back to default, the same rule as the other expense-type getters.
     */
    fun getProjTripsExpenseTypeBreakfast(default: String? = null): String? {
        return if (projTripsExpenseTypeBreakfast.isNullOrEmpty()) default else projTripsExpenseTypeBreakfast
    }

    fun getProjTripsExpenseTypeLunch(default: String? = null): String? {
        return if (projTripsExpenseTypeLunch.isNullOrEmpty()) default else projTripsExpenseTypeLunch
    }

    fun getProjTripsExpenseTypeDinner(default: String? = null): String? {
        return if (projTripsExpenseTypeDinner.isNullOrEmpty()) default else projTripsExpenseTypeDinner
    }

    fun getProjTripsExpenseTypeLodging(default: String? = null): String? {
        return if (projTripsExpenseTypeLodging.isNullOrEmpty()) default else projTripsExpenseTypeLodging
    }

    fun getUnitHour(default: String? = null): String? {
        return if (unitHour.isNullOrEmpty()) default else unitHour
    }

    fun isUploadReceiptsBusiness(default: Boolean? = null): Boolean? {
        return uploadReceiptsBusiness ?: default
    }

    fun isUploadActivities(default: Boolean? = null): Boolean? {
        return uploadActivities ?: default
    }

    fun isUploadDocuments(default: Boolean? = null): Boolean? {
        return uploadDocuments ?: default
    }

    fun isUploadInOut(default: Boolean? = null): Boolean? {
        return uploadInOut ?: default
    }

    fun isDossierEmployeeBrowse(default: Boolean? = null): Boolean? {
        return dossierEmployeeBrowse ?: default
    }

    fun isEmployeeDataBrowse(default: Boolean? = null): Boolean? {
        return employeeDataBrowse ?: default
    }

    fun isEmployeeDataModify(default: Boolean? = null): Boolean? {
        return employeeDataModify ?: default
    }

    fun isInboxMessagesCreate(default: Boolean? = null): Boolean? {
        return inboxMessagesCreate ?: default
    }

    fun isInboxMessagesReply(default: Boolean? = null): Boolean? {
        return inboxMessagesReply ?: default
    }

    fun isInboxTasksCreate(default: Boolean? = null): Boolean? {
        return inboxTasksCreate ?: default
    }

    fun isInboxTasksReply(default: Boolean? = null): Boolean? {
        return inboxTasksReply ?: default
    }

    fun isAbsencesBrowse(default: Boolean? = null): Boolean? {
        return absencesBrowse ?: default
    }

    fun isAbsencesModify(default: Boolean? = null): Boolean? {
        return absencesModify ?: default
    }

    fun isInboxProcessesContinue(default: Boolean? = null): Boolean? {
        return inboxProcessesContinue ?: default
    }

    fun isInboxProcessesStart(default: Boolean? = null): Boolean? {
        return inboxProcessesStart ?: default
    }

    /**
     * Unlike most string getters, this one uses only the elvis operator. An empty stored string is
     * returned as it is instead of default.
     */
    fun getAddresses(default: String? = null): String? {
        return addresses ?: default
    }

    fun isUseReadyMsg(default: Boolean? = null): Boolean? {
        return useReadyMsg ?: default
    }

    fun isFinishdateReset(default: Boolean? = null): Boolean? {
        return finishdateReset ?: default
    }

    /**
     * The conversion runs again on every call, because the result is not cached here.
     */
    fun getDivisionAddresses(): List<EntityItem> {
        return mapToEntityItemList(divisionAddresses)
    }

    /**
     * Takes the first entry of the converted list, or null when the list is empty.
     */
    fun getMandantAddress(): EntityItem? {
        return mapToEntityItemList(mandantAddresses).firstOrNull()
    }

    fun supportsDeepbox(default: Boolean? = null): Boolean? {
        return supportsDeepbox ?: default
    }

    /**
     * Returns the text unchanged, empty strings included. The getters decide whether empty counts
     * as missing.
     */
    private fun mapToString(input: String?): String? {
        return input
    }

    /**
     * Kotlin's String.toBoolean returns true only for "true" in any letter case and false for
     * every other non-null text. So "yes" or "1" become false, not null. Only a null input gives
     * null here.
     */
    private fun mapToBoolean(input: String?): Boolean? {
        return try {
            input?.toBoolean()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * toLong throws NumberFormatException for non-digits, blank text or values outside the Long
     * range. Examples are "12a" or 9223372036854775808, and the catch turns either into null after
     * printing the trace. "42" gives 42, and a null input stays null.
     */
    private fun mapToLong(input: String?): Long? {
        return try {
            input?.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Delegates to RFC3339Converter.parse and turns any exception it throws into null after
     * printing it.
     */
    private fun mapToDate(input: String?): Date? {
        return try {
            RFC3339Converter.parse(input)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, so no instance of that non-thread-safe class is
     * shared. Parsing uses the default locale and time zone and is lenient unless changed. Text it
     * cannot read raises ParseException, which becomes null. A successful parse then passes
     * through setTimeToZero.
     */
    private fun mapToDateOnly(input: String?, pattern: String): Date? {
        return try {
            input?.let { SimpleDateFormat(pattern, Locale.getDefault()).parse(it)?.setTimeToZero() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Copies the receiver into a Calendar in the default time zone and clears milliseconds,
     * seconds, minutes and the Calendar.HOUR field. It returns a new Date from cal.time, and the
     * receiver itself is not modified.
     */
    private fun Date.setTimeToZero(): Date {
        val cal = Calendar.getInstance()
        cal.time = this
        cal.set(Calendar.MILLISECOND, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.HOUR, 0)
        return cal.time
    }

    /**
     * split keeps empty pieces and does not trim. "a;;b" gives three elements with an empty middle
     * one, and " a" keeps its leading space. A null input returns null without splitting.
     */
    private fun mapToArray(input: String?, separator: String): Array<String>? {
        return try { input?.split(separator)?.toTypedArray() } catch (e: Exception) { e.printStackTrace(); null }
    }

    /**
     * Searches the enum values in order for an exact, case-sensitive match. "Manual" or a null
     * input match nothing and return null.
     */
    private fun mapToProjInOut(input: String?): ProjInOut? {
        return try { ProjInOut.values().firstOrNull { it.value == input } } catch (e: Exception) { e.printStackTrace(); null }
    }

    /**
     * A null from SettingsManager.getEntityItems becomes an empty list, so getDivisionAddresses
     * never returns null and getMandantAddress can safely call firstOrNull.
     */
    private fun mapToEntityItemList(input: String?): List<EntityItem> {
        return SettingsManager.getEntityItems(input).orEmpty()
    }

}
