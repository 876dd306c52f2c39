/*
 * Shows a read-only detail screen for one absence, loaded by the id carried in the launching
 * intent and entered through a shared-element transition. onCreate enables activity transitions
 * before any content is set, builds the view binding and toolbar, and sets up a horizontal
 * attachments list. It then loads the absence and fills the views from it. If no absence is found,
 * it shows a toast and finishes. The companion's startActivity writes the id and transition name
 * into the intent that this activity later reads.
 */
package ch.abacus.android.abaclik3.modules.absences

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import ch.abacus.abaclik3.databinding.ActivityAbsencesDetailsBinding
import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.data.Item
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.db.DBHelper
import ch.abacus.android.abaclik3.libs.data.AbsenceItem
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.modules.attachments.AttachmentsAdapter
import ch.abacus.android.abaclik3.modules.attachments.AttachmentsHelper
import ch.abacus.android.abaclik3.utils.TRANSITION_NAME
import ch.abacus.android.abaclik3.utils.initTransitionReceivingActivity
import org.koin.android.ext.android.inject

class AbsenceDetailsActivity : AppCompatActivity() {

    private val absencesManager: AbsencesManager by inject()
    private val attachmentsHelper: AttachmentsHelper by inject()
    private val dbHelper: DBHelper by inject()

    private lateinit var attachmentsAdapter: AttachmentsAdapter

    private var absence: AbsenceItem? = null

    private lateinit var binding: ActivityAbsencesDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, which is why this line
        // comes before the binding is attached.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setupActivityTransition()
        initViewBinding()
        setContentView(binding.root)
        setupToolbar()
        // The adapter is lateinit, so it must exist before setListeners and populateView use it.
        // setItemFromIntent must also run before populateView fills the views.
        setupAttachmentsAdapter()
        setItemFromIntent()
        setListeners()
        populateView()
    }

    private fun initViewBinding() {
        binding = ActivityAbsencesDetailsBinding.inflate(layoutInflater)
    }

    private fun setupActivityTransition() {
        initTransitionReceivingActivity(this, android.R.id.content)
    }

    private fun setItemFromIntent() {
        // A missing extra falls back to id 0, which is still passed to the manager. If the lookup
        // returns null, finish does not stop the rest of onCreate, so populateView returns early
        // when absence is null.
        val absenceId = intent.getLongExtra(EXTRA_ID, 0)
        absence = absencesManager.getAbsenceItem(absenceId)
        if (absence == null) {
            AbaNotification.showToastExplicitly(this, R.string.item_not_found)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupAttachmentsAdapter() {
        // The adapter is marked non-mutable, and the add and delete callbacks in setListeners are
        // empty, so opening an attachment is the only action it handles.
        attachmentsAdapter = AttachmentsAdapter(this).apply {
            isMutable = false
        }
        binding.attachmentsList.apply {
            layoutManager = LinearLayoutManager(this@AbsenceDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = attachmentsAdapter
        }
    }

    private fun setListeners() {
        attachmentsAdapter.setActionListener(object : AttachmentsAdapter.ActionListener {
            override fun onAddClicked() {}

            override fun onAddLongClicked() {}

            override fun onDelete(attachment: Attachment) {}

            override fun onOpen(attachment: Attachment) {
                showAttachment(attachment)
            }
        })
    }

    private fun showAttachment(attachment: Attachment) {
        // launchFileViewer reports false when the file cannot be opened, and the user then gets an
        // error notification instead.
        if (!attachmentsHelper.launchFileViewer(this, attachment)) {
            AbaNotification.showNotificationError(this, R.string.error_attachemnt_no_suitable_app_found)
        }
    }


    private fun populateView() {
        val absenceItem = absence ?: return
        // A null type id, or an id with no enumerator in the database, leaves the icon resource at
        // 0 and the title null.
        val absenceEnumeratorItem = absenceItem.absenceTypeId?.toLong()?.let { dbHelper.getEnumeratorToId(it) }
        binding.imgAbsenceIcon.setImageResource(
            absenceEnumeratorItem?.let { AbsencesHelper.getAbsenceTypeIconResource(it) } ?: 0)
        binding.txtAbsenceTitle.text = absenceEnumeratorItem?.label
        binding.txtAbsenceSummary.text = AbsencesHelper.getFormattedDateTimeString(
            this,
            absenceItem
        )
        binding.txtAbsenceComment.text = absenceItem.comment
        // The check reads the text actually set on the view, so both a null comment and an empty
        // comment hide the field.
        if (binding.txtAbsenceComment.text.isNullOrEmpty()) {
            binding.txtAbsenceComment.visibility = View.GONE
        }
        val resId = AbsencesHelper.getAbsenceStateIconResource(absenceItem)
        // The helper returns 0 when no state icon applies, and the generic person icon is shown
        // instead.
        val stateResId = if (resId == 0) R.drawable.ic_action_person else resId
        binding.imgAbsenceState.setImageResource(stateResId)

        // APPROVED, BOOKED and REPLACED all use the approved wording, and DECLINED uses the denied
        // wording. Any other status, including null, falls to the undecided wording, and all three
        // name the approver.
        val stateString = when (absenceItem.absenceStatus) {
            Item.AbsenceStatus.APPROVED, Item.AbsenceStatus.BOOKED, Item.AbsenceStatus.REPLACED -> getString(R.string.absences_approved_by, absenceItem.approver)
            Item.AbsenceStatus.DECLINED -> getString(R.string.absences_denied_by, absenceItem.approver)
            else -> getString(R.string.absences_undecided_by, absenceItem.approver)
        }
        binding.txtAbsenceState.text = stateString

        // The approver comment is written only when it is non-empty, so the view keeps whatever
        // text it already had otherwise.
        if (!absenceItem.absenceComment?.comment.isNullOrEmpty()) {
            binding.txtAbsenceApproverComment.setText(absenceItem.absenceComment?.comment)
        }
        // The wrapper is hidden based on the view's final text, not on the item's data.
        if (binding.txtAbsenceApproverComment.text.isNullOrEmpty()) {
            binding.absenceApproverCommentWrapper.visibility = View.GONE
        }
        // Null and empty attachment lists both hide the whole section. Only a non-empty list is
        // handed to the adapter.
        if (absenceItem.attachments.isNullOrEmpty()) {
            binding.attachmentsWrapper.visibility = View.GONE
        } else {
            attachmentsAdapter.refreshAdapter(absenceItem.attachments)
            binding.attachmentsWrapper.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button, and the superclass result is still
        // returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The same key is written by startActivity and read by setItemFromIntent.
         */
        private const val EXTRA_ID = "absenceId"

        /**
         * Starts new instance of AbsenceDetailsActivity with shared element transition.
         *
         * @param activity  Component used to start new Activity
         * @param item      Selected absence.
         * @param view      Shared element view of the transition.
         */
        fun startActivity(activity: Activity, item: AbsenceItem, view: View) {
            // The view's transition name drives the scene animation and is also put into the
            // intent under TRANSITION_NAME.
            val options = ActivityOptions.makeSceneTransitionAnimation(activity, view, ViewCompat.getTransitionName(view))
            val intent = Intent(activity, AbsenceDetailsActivity::class.java)
            intent.putExtra(EXTRA_ID, item.id)
            intent.putExtra(TRANSITION_NAME, ViewCompat.getTransitionName(view))
            activity.startActivity(intent, options.toBundle())
        }
    }
}
