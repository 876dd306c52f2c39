/*
 * Lets the user create or edit one absence: it loads the absence whose id arrives in the intent,
 * or starts a new one, shows its type, comment, date range and attachments, and writes it through
 * AbsencesManager when the save menu action is chosen. The lateinit absence is the shared state:
 * the type and comment dialogs, activity results and EventBus download events all change it, then
 * call a refresh method to redraw the matching views. onCreate depends on its order, since the
 * binding must exist before setContentView and the absence must be loaded before the calendar and
 * views read it. Every exit through finish deletes the local files of attachments that still have
 * no id, whether or not the absence was saved.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.abaclik3.databinding.ActivityAbsencesAddBinding
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik2.manager.ItemManager
import ch.abacus.android.abaclik2.persistence.FileStore
import ch.abacus.android.abaclik2.sync.ItemFileService
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.libs.helpers.PermissionsHelper
import ch.abacus.android.abaclik3.libs.ui.AbaEnumeratorDialog
import ch.abacus.android.abaclik3.libs.ui.AbaEnumerators
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.attachments.AddAttachmentDialog
import ch.abacus.android.abaclik3.modules.attachments.AttachmentsAdapter
import ch.abacus.android.abaclik3.modules.attachments.AttachmentsHelper
import ch.abacus.android.abaclik3.utils.TRANSITION_NAME
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abaclik3.utils.AbsenceDateUtils
import ch.abacus.android.abaclik3.utils.DateTimeUtils
import ch.abacus.android.abaclik3.utils.ValidationErrorUtils
import ch.abacus.android.abaclik3.utils.timeFormatterLocale
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import ch.abacus.android.abainbox.util.ViewUtil
import ch.abacus.android.lib.calendar.CalendarDayToolTip
import ch.abacus.android.lib.calendar.RangeSelection
import ch.abacus.android.lib.util.android.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Implements CommentChangeListener so that AbsenceCommentDialog can hand edited text back through
 * commentChanged.
 */
class AbsenceAddActivity : AppCompatActivity(), AbsenceCommentDialog.CommentChangeListener {

    companion object {

        private const val EXTRA_ID = "absenceId"

        /**
         * A null item leaves the id extra empty, so the new screen reads the default id 0 and
         * falls back to a fresh AbsenceItem unless the manager returns one for that id. A null
         * view starts the screen without a shared-element transition.
         */
        fun startActivity(activity: Activity, item: AbsenceItem?, view: View?) {
            // Transition animation
            val options = if (view != null) {
                // The view's transition name serves as the shared element name, and the same name
                // goes into the TRANSITION_NAME extra so the receiving screen can match it.
                ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    view,
                    ViewCompat.getTransitionName(view)
                )
            } else {
                null
            }

            val intent = Intent(activity, AbsenceAddActivity::class.java).apply {
                putExtra(EXTRA_ID, item?.id)
                val transitionName = if (view != null) {
                    ViewCompat.getTransitionName(view)
                } else {
                    null
                }
                putExtra(TRANSITION_NAME, transitionName)
            }

            activity.startActivity(intent, options?.toBundle())
        }
    }

    // Manager
    private val absencesManager: AbsencesManager by inject()
    private val attachmentsHelper: AttachmentsHelper by inject()
    private val dbHelper: DBHelper by inject()
    private val itemManager: ItemManager by inject()
    private val eventBus: EventBus by inject()
    private val fileStore: FileStore by inject()

    private lateinit var binding: ActivityAbsencesAddBinding
    private lateinit var absence: AbsenceItem
    private lateinit var attachmentsAdapter: AttachmentsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable activity transitions
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        // The transition feature is requested before setContentView, because window features
        // cannot be requested once content has been set.
        setupActivityTransition()

        initViewBinding()
        setContentView(binding.root)

        setupToolbar()
        setupAttachmentsAdapter()
        // Must run before setupCalendarView, refreshViews and the type check below, because all of
        // them read the lateinit absence.
        setItemFromIntent()
        setupCalendarView()
        setListeners()
        refreshViews()

        // A new absence, or one whose type id is missing or not positive, opens the type picker at
        // once.
        if (absence.absenceTypeId == null || absence.absenceTypeId!! <= 0) {
            showAbsenceTypesDialog()
        }
    }

    private fun initViewBinding() {
        binding = ActivityAbsencesAddBinding.inflate(layoutInflater)
    }

    override fun onStart() {
        super.onStart()
        // The subscriber is registered only between onStart and onStop, so download events posted
        // while the screen is stopped are not delivered here.
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    override fun finish() {
        // Runs on every exit path, including after saveAbsence, before the go-back transition and
        // hiding the keyboard.
        cleanupAttachments()
        super.finish()

        // Animation-UP
        ViewUtil.applyTransitionsGoBack(this)

        ViewUtils.hideSoftInput(this)
    }

    private fun setupActivityTransition() {
        initTransitionReceivingActivity(this, android.R.id.content)
    }

    private fun setItemFromIntent() {
        val id = intent.getLongExtra(EXTRA_ID, 0)
        // If no absence is stored under the id, a new empty AbsenceItem is edited and later
        // inserted rather than updated.
        absence = absencesManager.getAbsenceItem(id) ?: AbsenceItem()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupAttachmentsAdapter() {
        attachmentsAdapter = AttachmentsAdapter(this)

        // Attachments are shown as a horizontal strip.
        binding.attachmentsList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.attachmentsList.itemAnimator = DefaultItemAnimator()
        binding.attachmentsList.adapter = attachmentsAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ItemFileService.OnAttachmentDownloadedEvent) {
        // A downloaded attachment is appended to the absence and the strip is rebuilt from the
        // non-deleted entries.
        absence.attachments.add(event.attachment)
        refreshAttachmentsView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the PermissionsHelper request code is handled; when camera permission is now
        // granted, the photo flow restarts, otherwise an error notification is shown.
        if (requestCode == PermissionsHelper.PERMISSION_REQUEST) {
            val permissionsHelper = PermissionsHelper(this)
            if (permissionsHelper.isPermissionGranted(
                    arrayOf(Manifest.permission.CAMERA),
                    false
                )
            ) {
                takePhoto()
            } else {
                AbaNotification.showNotificationError(this, R.string.app_permission_denied)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Other request codes are ignored beyond the super call.
        when (requestCode) {
            AttachmentsHelper.REQUEST_TAKE_ATTACHMENT_PHOTO -> handleAttachmentPhotoResult(resultCode)
            AttachmentsHelper.REQUEST_SELECT_ATTACHMENT_FILE -> handleAttachmentFileResult(
                resultCode,
                intent
            )
        }
    }

    private fun handleAttachmentPhotoResult(resultCode: Int) {
        val attachment = attachmentsHelper.getAttachmentFromCameraIntentResult(resultCode)
        // A null result from the camera helper leaves the attachment list unchanged.
        if (attachment != null) {
            absence.attachments.add(attachment)
            refreshAttachmentsView()
        }
    }

    private fun handleAttachmentFileResult(resultCode: Int, intent: Intent?) {
        // The helper's return value is not used, and this method adds nothing to
        // absence.attachments itself.
        attachmentsHelper.getAttachmentFileChooserIntentResult(this, resultCode, intent)
    }

    private fun setupCalendarView() {
        binding.rangeCalendarView.eventType = CalendarDayToolTip.EventType.ALL_EVENT_TYPES

        // Only an absence that already has an id gets its stored range preset; a new one starts
        // with the calendar's own default selection.
        if (absence.id > 0) {
            val range = RangeSelection().apply {
                startDate = absence.timestamp
                endDate = absence.endTimeAsDate()
                // The start time is rebuilt by adding the time string's millisecond value to the
                // start date; if timestamp is midnight and the time is worth 30,600,000 ms (8.5
                // hours), the result is 08:30 on that day. A parse failure yields null.
                startTime = absence.startTime?.let {
                    try {
                        AbsenceDateUtils.getCalendar()
                            .apply { timeInMillis = absence.timestamp.time + DateTimeUtils.timeToMillis(it) }.time
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }
                }
                // The end time is anchored to endTimeAsDate rather than to the start timestamp, so
                // a multi-day absence ends on its last day.
                endTime = absence.endTime?.let {
                    try {
                        AbsenceDateUtils.getCalendar().apply {
                            timeInMillis =
                                absence.endTimeAsDate().time + DateTimeUtils.timeToMillis(it)
                        }.time
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        null
                    }
                }
                startDateHalfDay = absence.startHalfDay
                endDateHalfDay = absence.endHalfDay
            }

            // Times are kept only as a pair; if either is missing or failed to parse, both are
            // cleared and the range is treated as whole days.
            if (range.startTime == null || range.endTime == null) {
                range.startTime = null
                range.endTime = null
            }

            binding.rangeCalendarView.rangeSelection = range
        }

        // ueberschreibe Farben
        val header = findViewById<LinearLayout>(R.id.range_calendar_header_view)
        // The remaining calls recolour the calendar header's texts in the absences accent colour.
        header.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        val startDateTV = findViewById<TextView>(R.id.startDateTextView)
        startDateTV.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.absences_accent
            )
        );

        val tillDateTV = findViewById<TextView>(R.id.dateTill)
        tillDateTV.setTextColor(ContextCompat.getColor(this, R.color.absences_accent));

        val endDateTV = findViewById<TextView>(R.id.endDateTextView)
        endDateTV.setTextColor(ContextCompat.getColor(this, R.color.absences_accent));

        val startTimeTV = findViewById<TextView>(R.id.startTimeTextView)
        startTimeTV.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.absences_accent
            )
        );

        val tillTimeTV = findViewById<TextView>(R.id.timeTill)
        tillTimeTV.setTextColor(ContextCompat.getColor(this, R.color.absences_accent));

        val endTimeTV = findViewById<TextView>(R.id.endTimeTextView)
        endTimeTV.setTextColor(ContextCompat.getColor(this, R.color.absences_accent));

        // A 2dp accent-coloured line is appended under the header; it is added once per onCreate
        // because setupCalendarView runs only there.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AbaUtils.dpToPx(2))

        val line = View(this)
        line.layoutParams = lp
        line.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.absences_accent
            )
        );
        header.addView(line)
    }

    private fun setListeners() {
        binding.absenceTypeWrapper.setOnClickListener { showAbsenceTypesDialog() }
        binding.commentWrapper.setOnClickListener { showCommentDialog() }

        // A long click on the add button behaves like a normal click.
        attachmentsAdapter.setActionListener(object : AttachmentsAdapter.ActionListener {
            override fun onAddClicked() {
                showAddAttachmentDialog()
            }

            override fun onAddLongClicked() {
                showAddAttachmentDialog()
            }

            override fun onOpen(attachment: Attachment) {
                showAttachment(attachment)
            }

            override fun onDelete(attachment: Attachment) {
                deleteAttachment(attachment)
            }
        })
    }

    private fun showAddAttachmentDialog() {
        AddAttachmentDialog(object : AddAttachmentDialog.Listener {
            override fun openCameraClicked() {
                takePhoto()
            }

            override fun chooseFileClicked() {
                addAttachment()
            }
        }).display(this)
    }

    private fun takePhoto() {
        val permissionsHelper = PermissionsHelper(this)
        // The camera launches only when the check passes; after a permission request result,
        // onRequestPermissionsResult calls this method again.
        if (permissionsHelper.isPermissionGranted(Manifest.permission.CAMERA, true)) {
            attachmentsHelper.launchCamera(this)
        }
    }

    private fun addAttachment() {
        attachmentsHelper.launchFileChooser(this)
    }

    private fun showAttachment(attachment: Attachment) {
        // A false return means no app could open the file, which is reported as an error.
        if (!attachmentsHelper.launchFileViewer(this, attachment)) {
            AbaNotification.showNotificationError(
                this,
                R.string.error_attachemnt_no_suitable_app_found
            )
        }
    }

    private fun deleteAttachment(attachment: Attachment) {
        // Deletion is a flag, not a removal: the first attachment with the same documentId stays
        // in absence.attachments and is saved with deleted set, while refreshAttachmentsView hides
        // it. No match changes nothing.
        absence.attachments.firstOrNull { it.documentId == attachment.documentId }?.deleted = true
        refreshAttachmentsView()
    }

    private fun refreshViews() {
        refreshAbsenceTypeView()
        refreshCommentView()
        refreshAttachmentsView()
    }

    private fun refreshAbsenceTypeView() {
        // A null type id skips the lookup and shows the no-type placeholder with an empty unit.
        val enumerator: Enumerator? = absence.absenceTypeId?.let {
            dbHelper.getEnumeratorToId(it)
        }
        if (enumerator != null) {
            binding.txtAbsenceType.text = enumerator.label
            val unit: ch.abacus.android.data.Unit? = itemManager.getUnit(enumerator)
            binding.txtAbsenceTypeUnit.text = unit?.name
        } else {
            binding.txtAbsenceType.text = getString(R.string.no_absence_type)
            binding.txtAbsenceTypeUnit.text = ""
        }
    }

    private fun refreshCommentView() {
        // Both null and empty comments show the placeholder text.
        binding.txtComment.text = if (absence.comment.isNullOrEmpty()) {
            getString(R.string.no_comment)
        } else {
            absence.comment
        }
    }

    private fun refreshAttachmentsView() {
        // The adapter receives a new list holding only the attachments not flagged deleted.
        val attachments = ArrayList<Attachment>()
        for (attachment in absence.attachments) {
            if (!attachment.deleted) {
                attachments.add(attachment)
            }
        }
        attachmentsAdapter.refreshAdapter(attachments)
    }

    private fun showAbsenceTypesDialog() {
        val enumerators = AbaEnumerators(AbaEnumerators.EnumeratorType.ABSENCE_TYPE)
        val dialogListener = object : AbaEnumeratorDialog.EnumeratorListener {
            override fun enumeratorSelected(absenceType: Enumerator) {
                absence.also {
                    it.absenceTypeId = absenceType.id
                    it.absenceType = absenceType.label
                }
                refreshViews()
            }

            // A type created in the dialog is stored for the absence's account with ABSENCE_TYPE
            // before its new database id is assigned to the absence.
            override fun createAndSelectEnumerator(absenceType: Enumerator) {
                absenceType.accountId = absence.account.id
                absenceType.typeEnum = Enumerator.Type.ABSENCE_TYPE
                val id = dbHelper.insertOrUpdateEnumerator(absenceType)

                absence.also {
                    it.absenceTypeId = id
                    it.absenceType = absenceType.label
                }
                refreshViews()
            }
        }

        // 0 is passed as the preselection when the absence has no type yet.
        enumerators.showDialog(this, dialogListener, absence.absenceTypeId ?: 0)
    }

    private fun showCommentDialog() {
        AbsenceCommentDialog.newInstance(absence.comment).display(this)
    }

    private fun saveAbsence() {
        // The stored copy is reloaded; if the server has already processed it, the edits are
        // dropped and the screen closes with a toast.
        if (absence.id > 0) {
            val oldAbsence = absencesManager.getAbsenceItem(absence.id)
            if (oldAbsence?.statusEnum == Item.Status.REMOTE_PROCESSED) {
                AbaNotification.showToastExplicitly(this, R.string.absence_already_processed)
                finish()
                return
            }
        }
        val rangeSelection = binding.rangeCalendarView.rangeSelection

        absence.apply {
            timestamp = rangeSelection.startDate
            // Quantity is the millisecond span between start and end dates; a start at Monday
            // 00:00 and an end at Wednesday 00:00 gives 172,800,000.
            quantity = rangeSelection.endDate.time - rangeSelection.startDate.time
            // Times are turned back into formatted strings only when set, so a whole-day range
            // stores null start and end times.
            startTime = rangeSelection.startTime?.let { timeFormatterLocale.format(it.time) }
            endTime = rangeSelection.endTime?.let { timeFormatterLocale.format(it.time) }
            startHalfDay = rangeSelection.isStartDateHalfDay
            endHalfDay = rangeSelection.isEndDateHalfDay
            // Every save marks the absence as a new request again.
            absenceStatus = Item.AbsenceStatus.NEW
        }

        // The absence is saved even when validation fails; errors are attached to it and its
        // status becomes INVALID instead of FLAGGED.
        val validationErrors = absence.validateItem(this)
        ValidationErrorUtils.setValidationErrors(absence, validationErrors)
        absence.statusEnum =
            if (validationErrors.isEmpty()) Item.Status.FLAGGED else Item.Status.INVALID

        // The id decides update or insert; a new absence keeps id 0 until inserted.
        if (absence.id > 0) {
            absencesManager.updateAbsenceItem(absence)
        } else {
            absencesManager.insertAbsenceItem(absence)
        }
        finish()
    }

    private fun cleanupAttachments() {
        // Remove the local files of attachments that have no id yet
        val attachments = ArrayList<Attachment>()
        // Attachments without an id are collected first and their files deleted in a second pass
        // over that list.
        for (attachment in absence.attachments) {
            if (attachment.id == null) {
                attachments.add(attachment)
            }
        }
        for (attachment in attachments) {
            fileStore.deleteAttachmentFile(attachment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_absence_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both home and save end up in finish; the super result is returned for every item.
            android.R.id.home -> finish()
            R.id.action_save -> saveAbsence()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun commentChanged(comment: String) {
        // The new comment replaces the old one, and all views are refreshed, not just the comment
        // row.
        absence.comment = comment
        refreshViews()
    }
}
