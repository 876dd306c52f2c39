/*
 * Wraps a TimeSpinner around one BaseItem so the user can pick its start, end, breaks, project,
 * activity and address. The constructor takes the current account and the item type and from them
 * sets project visibility, colours and category support, then registers the instance on the
 * EventBus. show() loads the item's day, times, boundaries and mutability into the spinner and
 * makes this class its listener. The spinner then calls back here: category requests open
 * enumerator or contact pickers, whose choices go through setCategory into the spinner's labels.
 * onTimesChosen turns the chosen times into one or two BaseItems for the OnTimewheelListener, and
 * dismiss() unregisters from the bus and the spinner.
 */
package ch.abacus.android.abaclik3.libs.ui.timewheel

import android.app.Activity
import android.content.Context
import android.graphics.Color
import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.data.Contact
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.BaseItem
import ch.abacus.android.abaclik3.libs.data.InOutItem
import ch.abacus.android.abaclik3.libs.data.TimesheetItem
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog
import ch.abacus.android.abaclik3.modules.activities.DayHelper
import ch.abacus.android.abaclik3.modules.expenses.ContactPickerDelegate
import ch.abacus.android.data.Unit
import ch.abacus.android.lib.timespinner.TimeSpinner
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * "Timewheel" is the common (wrapper) encapsulation for the use of the [TimeSpinner]
 * and it's "periphery"
 */
class Timewheel(
        private val context: Context,
        private val item: BaseItem,
        private val styleId: Int = 0
) : KoinComponent, TimeSpinner.OnTimeSpinnerListener {

    /**
     * The last activity chosen in the enumerator dialog, kept so that onSyncEvent can resolve its
     * related project again once the restriction download finishes.
     */
    private var activitiesEnumItem: Enumerator? = null

    private var isNew = false

    /**
     * The TimeSpinner wrapped by this class
     */
    private val timeSpinner = TimeSpinner(context, null, styleId)

    /**
     * Boundary times in minutes (start, end) passed to the TimeSpinner.
     */
    var boundries = IntArray(2)

    /**
     * Specifies which of the three TimeSpinner values can be altered.
     */
    var mutability = booleanArrayOf(true, true, true);

    /**
     * Receives the resulting items and cancellations; while it is null, chosen times are computed
     * but go nowhere.
     */
    private var onTimewheelListener: OnTimewheelListener? = null

    /**
     * Never changed here, so show() always tells the spinner that categories are required. This
     * replaces the hasCategories() value that init sets.
     */
    private var categoriesRequired = true

    /**
     * Koin resolves these lazily, on first access rather than at construction.
     */
    private val dbHelper: DBHelper by inject()
    private val accountManager: AbaCliKAccountManager by inject()
    private val appConfigUtils: AppConfigUtils by inject()
    private val itemManager: ItemManager by inject()
    private val refreshDataManager: RefreshDataManager by inject()
    private val eventBus: EventBus by inject()
    /**
     * Cleared for AbaNinja accounts and for Abacus accounts whose settings flag projects as time
     * control. When cleared, the project label is blanked with id 0 and the project picker is
     * still reachable through onRequestCategoryUpdate.
     */
    private var showProject = true

    init {
        if (AbaCliKAccountManager.isAbaNinjaAccount(accountManager.currentAccount)) {
            showProject = false
        } else {
            val settings = accountManager.getAbacusSettings(accountManager.currentAccount)
            if (settings != null && settings.isProjIsTimeControl() == true) {
                showProject = false
            }
        }
        timeSpinner.timerRunningText = context.resources.getString(R.string.lbl_timerrunning)
        timeSpinner.selectedTextColor = Color.WHITE
        timeSpinner.setCropTool(false)
        // The "+1" step is offered only when the configured spinner resolution is exactly 1.
        timeSpinner.setPlusOneEnabled(appConfigUtils.timeSpinnerResolution == 1)
        // Provisional value; show() overwrites it with categoriesRequired before the spinner is
        // displayed.
        timeSpinner.setCategoriesRequired(hasCategories())
        timeSpinner.setShowProject(showProject)
        setupPopUpColor();
        // calculate the TimeSpinner color by BaseItem.Type
        when (item.type) {
            BaseItem.Type.Timesheet -> {
                setBarColors(
                        Color.parseColor("#d0e4f5"),
                        Color.parseColor("#1677cb"),
                        Color.parseColor("#5fa2db")
                )
            }
            BaseItem.Type.InOut -> {
                setBarColors(
                        Color.parseColor("#cce6e9"),
                        Color.parseColor("#00838f"),
                        Color.parseColor("#59aeb6")
                )
            }
            else -> {
            }
        }
        // Paired with the unregister in dismiss(); an instance that is never dismissed stays
        // referenced by the bus and keeps receiving sync events.
        eventBus.register(this);
    }

    private fun setupPopUpColor() {
        // Reads colorAccent from the style passed to the constructor (0 by default) and falls back
        // to white. The TypedArray must be recycled after reading.
        val ta = context.obtainStyledAttributes(styleId, intArrayOf(R.attr.colorAccent))
        timeSpinner.setPanelColor(ta.getColor(0, Color.WHITE));
        ta.recycle();
    }

    /**
     * Arguments map in order to the day bar, the work bar and the break bar.
     */
    private fun setBarColors(darker: Int, dark: Int, light: Int) {
        timeSpinner.setBarColor(R.id.lay_daybar, darker)
        timeSpinner.setBarColor(R.id.lay_workbar, dark)
        timeSpinner.setBarColor(R.id.lay_breakbar, light)
    }

    fun show() {
        show(false)
    }

    /**
     * Each call re-applies all settings from the current field values, so boundries and mutability
     * must be assigned before calling show.
     */
    fun show(isNew: Boolean) {
        this.isNew = isNew

        this.timeSpinner.setNewEntry(isNew)

        this.timeSpinner.setCategoriesRequired(this.categoriesRequired)
        // set the day to the start of given item
        this.timeSpinner.setDay(item.timestamp)
        // set the times retrieved from given item
        this.timeSpinner.setTimesInMinutes(item.startTimeInMinutes(), item.endTimeInMinutes())
        // Activate the breaktime-items only on existing items
        this.timeSpinner.setBreaksEnabled(item.id != -1L)
        // Keeps start and end at least one minute apart.
        this.timeSpinner.setMinimumDurationMinutes(1)
        // set the boundries
        this.timeSpinner.setBoundryTimesInMinutes(boundries[0], boundries[1])
        // set the mutabilities
        this.timeSpinner.setMutability(mutability[0], mutability[1], mutability[2])
        // some basic localization
        if (DayHelper.isToday(item.timestamp)) {
            timeSpinner.setDayText(context.resources.getString(R.string.timespinner_daytext_today))
        } else if (DayHelper.isTomorrow(item.timestamp)) {
            timeSpinner.setDayText(context.resources.getString(R.string.timespinner_daytext_tomorrow))
        } else if (DayHelper.isYesterday(item.timestamp)) {
            timeSpinner.setDayText(context.resources.getString(R.string.timespinner_daytext_yesterday))
        } else {
            timeSpinner.setDayText(item.getFormattedTimestamp(BaseItem.DATEFORMAT_EEEddMMM))
        }
        // Set here rather than in init because dismiss() clears it, and a later show() needs it
        // back.
        timeSpinner.setOnTimeSpinnerListener(this)
        timeSpinner.show()
    }

    /**
     * Used both by callers and internally, by onCancel and by a premature onTimesChosen.
     */
    fun dismiss() {
        eventBus.unregister(this)
        timeSpinner.setOnTimeSpinnerListener(null)
        timeSpinner.dismiss()
    }

    fun setProject(value: Long) {
        setCategory(Category.Project, value)
    }

    fun setActivity(value: Long) {
        setCategory(Category.Activity, value)
    }

    fun setAddress(value: Long?) {
        setCategory(Category.NinjaAddress, value)
    }

    /**
     * Does nothing for items without categories (types other than Activity and Timesheet). A
     * project or activity gets its enumerator label, or id 0 with a "no project" or "no activity"
     * text when the value is null or unknown.
     */
    private fun setCategory(category: Category, value: Long?) {
        // cancel if no categories
        if (!hasCategories()) return
        var newText: String? = null
        // For the address only:
        // A null value also means that there is no address selected.
        // If there is an address, show it. If not -> adds "No address selected"
        if (category == Category.NinjaAddress) {
            val currentAccount: AbaCliKAccount? = accountManager.currentAccount
            if (currentAccount?.typeEnum == AbaCliKAccount.Type.ABANINJA) {
                // A null id is looked up as -1; whenever no contact comes back, the spinner shows
                // id 0 with the "no address" text.
                val contact = dbHelper.getContactToId(value ?: -1)
                if (contact != null) {
                    timeSpinner.setAddress(value, contact.getLabel())
                } else {
                    timeSpinner.setAddress(0L, context.resources.getString(R.string.activities_no_address))
                }
            } else {
                // Addresses exist only for AbaNinja accounts, so other accounts get an empty label
                // with id 0.
                timeSpinner.setAddress(0L, "")
            }
        }
        // in the other categories, a null value means nothing was selected
        if (value != null) {
            // Also runs for NinjaAddress, but the when below has no address branch, so the label
            // found here is used only for projects and activities.
            val enumerator = dbHelper.getEnumeratorToId(value)
            if (enumerator != null) {
                newText = enumerator.label
            }
        }
        // set the corresponding item text
        when (category) {
            Category.Project -> {
                if (showProject) {
                    if (newText == null) {
                        timeSpinner.setProject(0L, context.resources.getString(R.string.lbl_no_project))
                    } else {
                        timeSpinner.setProject(value, newText)
                    }
                } else {
                    // A hidden project is always reset to id 0, whatever value was passed.
                    timeSpinner.setProject(0L, "")
                }
            }
            Category.Activity -> {
                if (newText == null) {
                    timeSpinner.setActivity(0L, context.resources.getString(R.string.lbl_no_activity))
                } else {
                    timeSpinner.setActivity(value, newText)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The ids are bit values 4, 2 and 8, compared against the id the spinner passes to
     * onRequestCategoryUpdate.
     */
    enum class Category(val id: Int) {
        Project(1 shl 2), Activity(1 shl 1), NinjaAddress(1 shl 3)
    }

    private fun hasCategories(): Boolean {
        // only activities and timesheets have categories
        return when (item.type) {
            BaseItem.Type.Activity, BaseItem.Type.Timesheet -> true
            else -> false
        }
    }

    /**
     * Asks itemManager which enumerators restrict the requested type, given the spinner's current
     * project and activity, so the dialog offers only compatible choices.
     */
    private fun launchEnumeratorDialog(enumeratorType: AbaEnumerators.EnumeratorType, currentValue: Long?) {
        // check that there's no conflict between activities and projects
        val restrictingEnumerators = itemManager.resolveRestrictingEnumerators(accountManager.currentAccount,
                Enumerator.Type.valueOf(enumeratorType.name),
                dbHelper.getEnumeratorToId(timeSpinner.projectId),
                dbHelper.getEnumeratorToId(timeSpinner.activityId)

        )


        val dialog = AbaEnumerators(enumeratorType)
        // Copies the result into a mutable ArrayList for the dialog.
        dialog.restrictingEnumerators = ArrayList<Enumerator>().apply { addAll(restrictingEnumerators) }
        if (enumeratorType == AbaEnumerators.EnumeratorType.ACTIVITY_TYPE) {
            // only unit codes h and min
            dialog.restrictingUnitCodes = arrayListOf(Unit.Type.H, Unit.Type.MIN)
        }

        // The last argument is true only when a Timesheet item opens the activity dialog, and
        // currentValue defaults to 0 when null.
        dialog.showDialog(this.context, object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(selectedEnumerator: Enumerator) {
                // project and activity types
                when (selectedEnumerator.typeEnum) {
                    Enumerator.Type.PROJECT -> setProject(selectedEnumerator.id)
                    Enumerator.Type.ACTIVITY_TYPE -> {
                        setActivity(selectedEnumerator.id)
                        // remember the activity and preselect its related project
                        activitiesEnumItem = selectedEnumerator
                        setRelatedProjectForActivityType(selectedEnumerator)
                    }
                    else -> {
                    }
                }
                // if the chosen enumerator has a remote_id,
                // try to fetch the data restrictions:
                // e.g. Project -> Contacts
                if (selectedEnumerator.remoteId != null) {
                    // Requires the constructor's Context to be an Activity; any other Context
                    // makes this cast throw.
                    refreshDataManager.fetchEnumeratorConstraints(context as Activity, selectedEnumerator, null)
                }
            }

            // Whatever type the dialog was opened for, a newly created enumerator is stored as a
            // PROJECT for the current account, and its new database id is selected.
            override fun createAndSelectEnumerator(newEnumerator: Enumerator) {
                newEnumerator.setAccountId(accountManager.currentAccountId)
                newEnumerator.setTypeEnum(Enumerator.Type.PROJECT)
                val projectId: Long = dbHelper.insertOrUpdateEnumerator(newEnumerator)
                setProject(projectId)
            }
        }, currentValue ?: 0, item.type == BaseItem.Type.Timesheet && enumeratorType == AbaEnumerators.EnumeratorType.ACTIVITY_TYPE)
    }

    /**
     * Filters projects by the chosen activity and auto-selects one only when exactly one matches
     * and it differs from the current project. Zero or several matches leave the project
     * unchanged.
     */
    private fun setRelatedProjectForActivityType(selectedEnumerator: Enumerator) {
        if (selectedEnumerator.id == null) {
            return
        }
        val projectEnumerator = AbaEnumerators(AbaEnumerators.EnumeratorType.PROJECT)
        projectEnumerator.restrictingEnumerators = arrayListOf(selectedEnumerator)
        val projects = itemManager.getEnumerators(projectEnumerator.getFilter(), null)

        if (projects.size == 1) {
            if (timeSpinner.projectId != projects[0].id) {
                setProject(projects[0].id)
            }
        }
    }

    /**
     * Sent after the constraints fetched in launchEnumeratorDialog arrive. The project list for
     * the remembered activity may have changed, so the related project is resolved again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(call: RefreshDataManager.API_CALL) {
        when (call) {
            // Only a restriction download with an activity already remembered triggers a new
            // project lookup; all other API calls are ignored.
            RefreshDataManager.API_CALL.DOWNLOAD_ENUMERATOR_RESTRICTION -> if (activitiesEnumItem != null) {
                setRelatedProjectForActivityType(activitiesEnumItem!!)
            }
            else -> {
            }
        }
    }

    /**
     * Maps the spinner's category id to the matching picker; ids that match no Category do
     * nothing.
     */
    private fun launchCategoryPicker(id: Int) {
        // no category picker for InOut items
        if (item.type == BaseItem.Type.InOut)
            return
        if (id == Category.Project.id) {
            launchEnumeratorDialog(AbaEnumerators.EnumeratorType.PROJECT, timeSpinner.projectId)
        } else if (id == Category.Activity.id) {
            launchEnumeratorDialog(AbaEnumerators.EnumeratorType.ACTIVITY_TYPE, timeSpinner.activityId)
        } else if (id == Category.NinjaAddress.id) {
            // A missing account id falls back to 0; the picked contact goes through setAddress, so
            // it shows the contact label or the "no address" text.
            val delegate = ContactPickerDelegate(dbHelper,
                    accountManager.currentAccountId ?: 0,
                    object : ContactPickerDelegate.OnContactSelectedListener {
                        override fun onContactSelected(contact: Contact) {
                            setAddress(contact.id)
                        }
                    },
                    0)
            AbaLookupDialog.Builder(delegate, delegate)
                    .setHint(R.string.search_address)
                    .setIsRefresh(true).build().display(context)
        }
    }

    private fun createOrUpdateItem(start: Long, end: Long, item: BaseItem): BaseItem {
        return createOrUpdateItem(start, end, item, item.type)
    }

    /**
     * Always takes the day from this.item's timestamp in CET, never from the spinner's chosenDay.
     * start is read as milliseconds since midnight: start 30,600,000 gives 510 minutes, so 08:30.
     * With end 45,000,000, quantity becomes 14,400,000, the absolute difference in the same units;
     * an end of -1 leaves quantity as it was.
     */
    private fun createOrUpdateItem(start: Long, end: Long, item: BaseItem?, type: BaseItem.Type): BaseItem {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("CET"))
        cal.time = this.item.timestamp
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // Without an existing item, a blank one of the requested type is created; types other than
        // Timesheet and InOut get a plain BaseItem.
        val value = item ?: when (type) {
            BaseItem.Type.Timesheet -> TimesheetItem()
            BaseItem.Type.InOut -> InOutItem()
            else -> BaseItem()
        }

        val startMinutes: Int = (start / 60000).toInt()

        cal.set(Calendar.HOUR_OF_DAY, startMinutes / 60)
        cal.set(Calendar.MINUTE, startMinutes % 60)
        value.timestamp = cal.time
        if (end > -1) value.quantity = Math.abs(end - start)
        return value
    }

    /**
     * A break splits the range in two. With start 08:00, break 12:00–13:00 and end 17:00, the
     * wrapped item is updated to start at 08:00 lasting four hours, and a new item starts at 13:00
     * lasting four hours. Without a break, only Timesheet and InOut items produce an entry, so
     * other types send an empty list.
     */
    override fun onTimesChosen(premature: Boolean, chosenDay: Date, startTime: Long, endTime: Long, workBreakStart: Long, workBreakEnd: Long, chosenProject: Long, chosenActivity: Long, chosenAddress: Long) {
        val entries = ArrayList<BaseItem>()
        // update or calculate the times depending on given and existing data

        if (workBreakStart > -1 && workBreakEnd > -1) {
            entries.add(createOrUpdateItem(startTime, workBreakStart, item)) // before break
            // Throws if the wrapped item has no type.
            entries.add(createOrUpdateItem(workBreakEnd, endTime, null, item.type!!)) // after break
        } else {
            when (item.type) {
                BaseItem.Type.Timesheet -> entries.add(createOrUpdateItem(startTime, endTime, item))
                BaseItem.Type.InOut -> entries.add(createOrUpdateItem(startTime, endTime, item))
                else -> {
                }
            }
        }
        // callback
        onTimewheelListener?.onSelected(entries,
                if (chosenProject < 0) 0 else chosenProject,
                if (chosenActivity < 0) 0 else chosenActivity,
                if (chosenAddress < 0) 0 else chosenAddress)

        // Only a premature choice closes the wheel; otherwise it stays open and registered on the
        // bus.
        if (premature) dismiss()
    }

    override fun onSwipe(overshotLeft: Boolean, overshotRight: Boolean) {
        // ignore
    }

    override fun onRequestCategoryUpdate(id: Int) {
        // Opens a picker when the spinner reports categories as required, or for a project request
        // when projects are hidden.
        if (timeSpinner.isCategoriesRequired() || (id == Category.Project.id && !showProject)) {
            launchCategoryPicker(id)
        }
    }

    /**
     * The listener is told before the spinner is closed and unregistered.
     */
    override fun onCancel() {
        onTimewheelListener?.onCancel()
        dismiss()
    }

    fun setOnTimewheelListener(onTimewheelListener: OnTimewheelListener?) {
        this.onTimewheelListener = onTimewheelListener
    }

    /**
     * onSelected receives ids already clamped so that negative values arrive as 0.
     */
    public interface OnTimewheelListener {
        fun onSelected(items: List<BaseItem>, project: Long, activity: Long, address: Long)
        fun onCancel()
    }

}
