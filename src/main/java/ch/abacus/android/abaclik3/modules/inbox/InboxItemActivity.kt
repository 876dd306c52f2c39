/*
 * Displays one inbox task or message, chosen by the serialized InboxItem extra, and lets the user
 * act on it from the toolbar menu and open its attachments. onCreate reads that extra into
 * currentItem, then showTask or showMessage loads the stored record into item, fills the layout,
 * and marks an unread record as read: locally, by an event, and by a queued touch request followed
 * by an upload sync. invalidateOptionsMenu then makes onCreateOptionsMenu build actions from the
 * runtime type of item, its permission flags and the account's self-service functions. Each call
 * to finish returns currentItem to the caller with RESULT_OK.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity
import ch.abacus.android.abaclik2.databinding.ActivityInboxItemBinding
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.BaseActivity
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.UIUtils
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.data.Address
import ch.abacus.android.abainbox.data.Message
import ch.abacus.android.abainbox.data.MessagingAttachment
import ch.abacus.android.abainbox.data.MessagingOutboxItem
import ch.abacus.android.abainbox.data.Task
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.services.sync.data.AbstractActionAttachment
import ch.abacus.android.abainbox.services.sync.data.ActionOperation
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingFileStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.AttachmentType
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.FileUtil
import ch.abacus.android.abainbox.util.MessageState
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.abainbox.util.StringUtil
import ch.abacus.android.abainbox.util.TaskState
import ch.abacus.android.abainbox.util.ViewUtil
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.message.LogMessage
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class InboxItemActivity : BaseActivity() {

    /**
     * Cast of the base class's binding back to the concrete type; it only holds because
     * getLayoutBinding below inflates ActivityInboxItemBinding.
     */
    private val binding get() = baseBinding as ActivityInboxItemBinding

    private val abaClikAccountManager: AbaCliKAccountManager by inject()
    private val eventBus: EventBus by inject()
    private val gson: Gson by inject()
    private val messageStore: MessageStore by inject()
    private val messagingFileStore: MessagingFileStore by inject()
    private val messagingOutboxItemStore: MessagingOutboxItemStore by inject()
    private val inboxItemHandler: InboxItemHandler by inject()
    private val requestBuilder: RequestBuilder by inject()
    private val taskStore: TaskStore by inject()
    private val notificationManager: AbaClikNotificationManager by inject()
    /**
     * List entry received from the caller; null when the extra is missing; its icon state is
     * changed when the record is marked read, and it is handed back in finish.
     */
    private var currentItem: InboxItem? = null
    /**
     * Loaded Message or Task, or null when the type is unknown or the store finds nothing;
     * onCreate finishes while it is null, and the menu dispatches on its runtime type.
     */
    private var item: Any? = null

    /**
     * Binding stored by the base class as baseBinding and read back through the binding property.
     */
    override fun getLayoutBinding() = ActivityInboxItemBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = binding.activityInboxItemAppbar.activityToolbarLayout.activityToolbar

        setSupportActionBar(toolbar)
        UIUtils.makeToolbarTitleEllipsize(toolbar)
        // Title stays empty until showTask or showMessage sets it to the subject.
        title = ""

        // Nullable cast: a missing extra yields null, whose Type matches neither branch below and
        // so reports "Unknown Type".
        currentItem = intent.getSerializableExtra("InboxItem") as InboxItem?

        when (currentItem?.Type) {
            "Task" -> showTask(currentItem!!.Id)
            "Message" -> showMessage(currentItem!!.Id)
            else -> WidgetUtil.showError(this, "Unknown Type")
        }

        // Covers an unknown type, a missing extra and a record the store could not load; the
        // overridden finish still sets a result, with currentItem possibly null.
        if (item == null) {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true without inflating shows an empty menu; the local val shadows the field so
        // the when below can smart-cast it.
        val item = this.item ?: return true

        when (item) {
            is Message -> {
                // Reply and create functions are both looked up for the message's account; each is
                // needed for some of the actions below.
                val hasSelfServiceReply = abaClikAccountManager.getSelfServiceFunction(item.account, SelfServiceFunction.inboxMessagesReply, true)
                val hasSelfServiceCreate = abaClikAccountManager.getSelfServiceFunction(item.account, SelfServiceFunction.inboxMessagesCreate, true)
                menuInflater.inflate(R.menu.menu_inbox_message, menu)
                menu.findItem(R.id.action_delete).isVisible = item.allowDelete

                val actionReply = menu.findItem(R.id.action_reply)
                val actionReplyAll = menu.findItem(R.id.action_reply_all)
                // Reply needs all three: the message allows replies and the account has both the
                // create and the reply function.
                if (!item.allowReply || !hasSelfServiceCreate || !hasSelfServiceReply) {
                    actionReply.isVisible = false
                    actionReplyAll.isVisible = false
                } else {
                    actionReply.isVisible = true
                    // Reply-all only makes sense with several recipients: one recipient leaves it
                    // hidden, two or more show it, and null recipients hide it.
                    actionReplyAll.isVisible = item.recipients != null && item.recipients.size > 1
                    // The items carry intents and are not handled in onOptionsItemSelected, so the
                    // super call there returns false and Android starts the attached intent.
                    actionReply.intent = inboxItemHandler.getIntentReply(this, currentItem)
                    actionReplyAll.intent = inboxItemHandler.getIntentReplyAll(this, currentItem)
                }

                val actionForward = menu.findItem(R.id.action_forward)
                // Forwarding depends on allowForward and the create function only, unlike reply,
                // which also needs the reply function.
                if (!item.allowForward) {
                    actionForward.isVisible = false
                } else if (hasSelfServiceCreate) {
                    actionForward.isVisible = true
                    actionForward.intent = inboxItemHandler.getIntentForward(this, currentItem)
                } else {
                    actionForward.isVisible = false
                }
            }
            is Task -> {
                val hasSelfServiceReply = abaClikAccountManager.getSelfServiceFunction(item.account, SelfServiceFunction.inboxTasksReply, true)
                menuInflater.inflate(R.menu.menu_inbox_task, menu)

                val actionDelete = menu.findItem(R.id.action_delete)
                // For tasks, delete also requires the reply function, while for messages only
                // allowDelete counts.
                actionDelete.isVisible = hasSelfServiceReply && item.allowDelete

                // Non-null when the stored record has an approval-style attachment; then the
                // actions come from that attachment's data rather than from the fixed menu items.
                val actionType = getActionType()
                if (actionType != null) {
                    // Reads and parses the attachment's data file; null when no attachment of that
                    // type has a data file name, and an IOException surfaces as a
                    // RuntimeException.
                    val actionData = getAttachmentData<AbstractActionAttachment>(item, actionType)

                    if (hasSelfServiceReply && actionData != null) {
                        // One dynamic menu item per operation; each intent opens the type's reply
                        // editor with the list entry, the operation and the action "Reply".
                        for (actionOp in actionData.actionOperations) {
                            val replyIntent = Intent(this@InboxItemActivity, actionType.replyEditorActivity)
                            replyIntent.putExtra("InboxItem", currentItem)
                            replyIntent.putExtra("ActionOperation", actionOp)
                            replyIntent.action = "Reply"

                            // valueOf throws IllegalArgumentException when the operation's type
                            // string names no enum constant.
                            val type = ActionOperation.Type.valueOf(actionOp.type)
                            // Added without an id, so selection falls to the else branch of
                            // onOptionsItemSelected and the attached intent is launched.
                            val menuItem = menu.add(actionOp.displayButton)
                            menuItem.intent = replyIntent
                            menuItem.setIcon(type.drawable)

                            // Accept and Reject always sit on the toolbar; other operations keep
                            // the default placement of added items, which is the overflow.
                            if (type == ActionOperation.Type.Accept || type == ActionOperation.Type.Reject) {
                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            }
                        }
                    }
                } else {
                    // Without action data, the fixed accept, reject and complete items from the
                    // XML menu are used, each gated by the reply function and its own flag.
                    val actionAccept = menu.findItem(R.id.action_accept)
                    actionAccept.intent = inboxItemHandler.getIntentAccept(this, currentItem)
                    actionAccept.isVisible = hasSelfServiceReply && item.allowAccept

                    val actionReject = menu.findItem(R.id.action_reject)
                    actionReject.intent = inboxItemHandler.getIntentReject(this, currentItem)
                    actionReject.isVisible = hasSelfServiceReply && item.allowReject

                    val actionComplete = menu.findItem(R.id.action_complete)
                    actionComplete.intent = inboxItemHandler.getIntentComplete(this, currentItem)
                    actionComplete.isVisible = hasSelfServiceReply && item.allowComplete
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                // Guards the non-null assertion on the next check.
                if (currentItem == null) {
                    return true
                }
                // Uses the list entry's canDelete, which is separate from the allowDelete flag
                // that controls the item's visibility.
                if (!currentItem!!.canDelete) {
                    return true
                }

                // The handler works on a list, so the single entry is wrapped in one.
                val items = ArrayList<InboxItem>()
                currentItem?.let { items.add(it) }
                inboxItemHandler.delete(this, items)
                // Closing goes through the overridden finish, so the caller receives the deleted
                // entry as the result.
                this.finish()
                true
            }
            android.R.id.home -> {
                // Lets any return transition play before the activity closes.
                finishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Joins full names with a bare comma: two addresses give "A,B", while null or empty input
     * gives "".
     */
    private fun toString(addresses: List<Address>?): String {
        if (addresses == null) {
            return ""
        }
        val builder = StringBuilder()
        for (address in addresses) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(address.getFullName())
        }
        return builder.toString()
    }

    private fun createAttachmentViews(attachments: List<MessagingAttachment>) {
        // Clearing first keeps repeated calls from stacking duplicate views.
        binding.activityInboxItemLayoutAttachments.removeAllViewsInLayout()
        if (attachments.isEmpty()) {
            binding.activityInboxItemScrollviewAttachments.visibility = View.GONE
        } else {
            binding.activityInboxItemScrollviewAttachments.visibility = View.VISIBLE

            for (attachment in attachments) {
                val attachmentType = AttachmentType.fromDbValue(attachment.type)

                // Types not known to fromDbValue and types flagged hidden get no view.
                if (attachmentType != null && !attachmentType.isHidden) {
                    var fileName = attachment.name
                    // Case-insensitive check: "report" becomes "report.pdf", while "Scan.PDF"
                    // stays unchanged.
                    if (attachmentType == AttachmentType.PDF && !fileName.lowercase(Locale.ROOT).endsWith(".pdf")) {
                        fileName += ".pdf"
                    }
                    // The current child count is the index the new view will take in the layout.
                    ViewUtil.newAttachmentView(this, binding.activityInboxItemLayoutAttachments,
                            fileName,
                            attachment.size,
                            binding.activityInboxItemLayoutAttachments.childCount,
                            attachmentType.icon).setOnClickListener { displayAttachment(attachment) }
                }
            }
        }
    }

    private fun displayAttachment(attachment: MessagingAttachment) {
        val attachmentType = AttachmentType.fromDbValue(attachment.type)
        when (attachmentType) {
            // Generic files: names the PDF viewer recognises open in-app, others go to
            // displayNative; a blank data file name does nothing.
            AttachmentType.File -> {
                if (!StringUtil.isBlank(attachment.dataFileName)) {
                    val attachmentFile = messagingFileStore.getFile(attachment.account, attachment.dataFileName)
                    if (PdfViewActivity.isPdfFile(attachment.name)) {
                        // A content URI from the file provider authority lets the viewer read the
                        // stored file; a null URI is reported as file not found.
                        val attachmentUri = ExtensibleFileProvider.getUriForFile(this, Constants.CONTENT_AUTHORITY_FILES, attachmentFile)
                        if (attachmentUri != null) {
                            PdfViewActivity.openPdfViewer(this, attachment.name, attachmentUri, R.style.activityTheme_section_messaging, Constants.REQUEST_VIEW_ATTACHMENT, 0)
                        } else {
                            AbaNotification.showNotificationError(this, R.string.error_file_not_found)
                        }
                    } else {
                        FileUtil.displayNative(this, attachmentFile, attachment.name, Constants.REQUEST_VIEW_ATTACHMENT)
                    }
                }
            }
            else -> {
                // Reached only through the else branch, because File is the sole matched case.
                if (attachmentType == null) {
                    WidgetUtil.showError(this, "Cannot resolve attachment type")
                    return
                }

                // The viewer activity is taken from the attachment type; a null value means the
                // type has no viewer.
                val attachmentActivity = attachmentType.viewerActivity
                if (attachmentActivity == null) {
                    WidgetUtil.showError(this, getString(R.string.error_unsupported_attachment))
                } else {
                    // This branch opens the PDF viewer through a content URI as well; a blank data
                    // file name leaves it silent.
                    if (attachmentActivity == PdfViewActivity::class.java) {
                        if (!StringUtil.isBlank(attachment.dataFileName)) {
                            val pdfFile = messagingFileStore.getFile(attachment.account, attachment.dataFileName)
                            val uri = ExtensibleFileProvider.getUriForFile(this, Constants.CONTENT_AUTHORITY_FILES, pdfFile)
                            PdfViewActivity.openPdfViewer(this, attachment.name, uri, R.style.activityTheme_section_messaging, Constants.REQUEST_VIEW_ATTACHMENT, 0)
                        }
                    } else {
                        if (StringUtil.isBlank(attachment.dataFileName)) {
                            WidgetUtil.showError(this, "No attachment data found in filesystem")
                        } else {
                            // Other viewers receive the stored File as an extra, and their result
                            // returns under REQUEST_VIEW_ATTACHMENT.
                            val attachmentIntent = Intent(this, attachmentActivity)
                            attachmentIntent.putExtra("File", messagingFileStore.getFile(attachment.account, attachment.dataFileName))
                            startActivityForResult(attachmentIntent, Constants.REQUEST_VIEW_ATTACHMENT)
                            // Applies the drill-down transition to match the navigation into the
                            // viewer.
                            ViewUtil.applyTransitionsDrillDown(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the device's short date format for the current locale; null gives "".
     */
    private fun formatDate(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            val dateFormat = DateFormat.getDateFormat(applicationContext)
            dateFormat.format(date)
        }
    }

    private fun showMessage(id: Long) {
        // A null result skips all rendering, and onCreate then finishes.
        item = messageStore.load(id)

        if (item != null) {
            // Shadows the field with a non-null Message so the rest of the block needs no casts.
            val item = item as Message
            val state = MessageState.fromDatabaseValue(item.state)
            title = item.subject

            binding.activityInboxItemSubject.text = item.subject
            binding.activityInboxItemReceived.visibility = View.VISIBLE
            binding.activityInboxItemReceived.text = formatDate(item.received)
            if (item.from != null) {
                binding.activityInboxItemFrom.visibility = View.VISIBLE
                binding.activityInboxItemFrom.text = String.format(getString(R.string.two_placeholders_formatted),
                        getString(R.string.message_property_from),
                        item.from.getFullName())
            } else {
                binding.activityInboxItemFrom.visibility = View.GONE
            }
            // The To line is always shown; no recipients leave only the label.
            binding.activityInboxItemTo.text = String.format(getString(R.string.two_placeholders_formatted), getString(R.string.message_property_to), toString(item.recipients))
            // Messages have no due or start date, so both rows stay hidden.
            binding.activityInboxItemDueDate.visibility = View.GONE
            binding.activityInboxItemStartDate.visibility = View.GONE
            binding.activityInboxItemBody.text = item.body

            createAttachmentViews(item.attachments)

            // Mark as read locally and queue a touch request for the server
            if (state == MessageState.Unread) {
                val newState = MessageState.Read
                item.state = newState.databaseValue
                // Updating the list entry lets the caller's row show the new icon through the
                // result set in finish.
                currentItem!!.changeState(false, newState.drawable)
                // Persisting before the event lets listeners reloading this id see the read state.
                messageStore.update(item)

                eventBus.post(InboxItemUpdatedEvent(currentItem!!.Type, currentItem!!.Id))

                // The touch request is serialized into an outbox entry keyed by the server id, and
                // the upload sync requested below is meant to send it.
                val request = requestBuilder.buildTouch(item.type, item.idOnServer)
                val outboxItem = MessagingOutboxItem()
                outboxItem.account = item.account
                outboxItem.mandant = item.mandant
                outboxItem.responseData = gson.toJson(request)
                outboxItem.item = item.idOnServer
                messagingOutboxItemStore.insert(outboxItem)

                try {
                    abaClikAccountManager.requestSync(this, item.account, InboxUploadSyncHandler::class.java)
                } catch (e: AccountNotFoundException) {
                    // Only the sync request fails here; the local read state and the queued outbox
                    // entry remain.
                    WidgetUtil.showException(this, e)
                }
            }

            // Rebuilds the menu now that item is set, so the actions match the loaded record.
            invalidateOptionsMenu()
        }
    }

    private fun showTask(id: Long) {
        item = taskStore.load(id)

        if (item != null) {
            val item = this.item as Task
            val state = TaskState.fromDatabaseValue(item.state)
            title = item.subject

            binding.activityInboxItemSubject.text = item.subject
            // Tasks show no received date.
            binding.activityInboxItemReceived.visibility = View.GONE
            if (item.from != null) {
                binding.activityInboxItemFrom.visibility = View.VISIBLE
                binding.activityInboxItemFrom.text = String.format(getString(R.string.two_placeholders_formatted),
                        getString(R.string.message_property_from), item.from.getFullName())
            } else {
                binding.activityInboxItemFrom.visibility = View.GONE
            }
            binding.activityInboxItemTo.text = String.format(getString(R.string.two_placeholders_formatted), getString(R.string.message_property_to), toString(item.recipients))
            // The due and start rows appear only when their dates are set.
            if (item.dueDate == null) {
                binding.activityInboxItemDueDate.visibility = View.GONE
            } else {
                binding.activityInboxItemDueDate.visibility = View.VISIBLE
                binding.activityInboxItemDueDate.text = String.format(getString(R.string.two_placeholders_formatted),
                        getString(R.string.task_property_date_due),
                        formatDate(item.dueDate))
            }

            if (item.startDate == null) {
                binding.activityInboxItemStartDate.visibility = View.GONE
            } else {
                binding.activityInboxItemStartDate.visibility = View.VISIBLE
                binding.activityInboxItemStartDate.text = String.format(getString(R.string.two_placeholders_formatted),
                        getString(R.string.task_property_date_start),
                        formatDate(item.startDate))
            }
            binding.activityInboxItemBody.text = item.body

            createAttachmentViews(item.attachments)

            // Mark as read locally and queue a touch request for the server
            if (state == TaskState.UnreadAssigned || state == TaskState.UnreadUnassigned) {
                // Keeps the assignment part of the state: UnreadAssigned becomes ReadAssigned and
                // UnreadUnassigned becomes ReadUnassigned; the guard above makes the null branch
                // unreachable, so the assertion below holds.
                val newState = when (state) {
                    TaskState.UnreadUnassigned -> TaskState.ReadUnassigned
                    TaskState.UnreadAssigned -> TaskState.ReadAssigned
                    else -> null
                }
                // The same read-marking sequence as for messages; only the order of the entry
                // update and the state assignment differs.
                currentItem!!.changeState(false, newState!!.drawable)
                item.state = newState.databaseValue
                taskStore.update(item)

                eventBus.post(InboxItemUpdatedEvent(currentItem!!.Type, currentItem!!.Id))

                val request = requestBuilder.buildTouch(item.type, item.idOnServer)
                val outboxItem = MessagingOutboxItem()
                outboxItem.account = item.account
                outboxItem.mandant = item.mandant
                outboxItem.responseData = gson.toJson(request)
                outboxItem.item = item.idOnServer
                messagingOutboxItemStore.insert(outboxItem)

                try {
                    abaClikAccountManager.requestSync(this, item.account, InboxUploadSyncHandler::class.java)
                } catch (e: AccountNotFoundException) {
                    WidgetUtil.showException(this, e)
                }
            }

            invalidateOptionsMenu()
        }
    }

    /**
     * Reloads the record from the store instead of using item and returns the first approval-style
     * type in attachment order; for example, [File, RequestVisum, Approval] yields RequestVisum.
     */
    private fun getActionType(): AttachmentType? {
        if (currentItem != null) {
            var attachments: List<MessagingAttachment>

            when (currentItem!!.Type) {
                "Task" -> {
                    val task = taskStore.load(currentItem!!.Id) ?: return null
                    attachments = task.getAttachments()
                }
                "Message" -> {
                    val message = messageStore.load(currentItem!!.Id) ?: return null
                    attachments = message.getAttachments()
                }
                else -> {
                    // An unknown type is reported to the user and yields no action type.
                    AbaNotification.showNotification(this, "Unknown type: " + currentItem!!.Type)
                    return null
                }
            }

            for (attachment in attachments) {
                when (AttachmentType.fromDbValue(attachment.type)) {
                    AttachmentType.Approval -> return AttachmentType.Approval
                    AttachmentType.ApprovalProj -> return AttachmentType.ApprovalProj
                    AttachmentType.RappApproval -> return AttachmentType.RappApproval
                    AttachmentType.RequestVisum -> return AttachmentType.RequestVisum
                    else -> {
                    }
                }
            }
        }

        return null
    }

    /**
     * Only the first attachment of the given type with a data file name is parsed, into
     * attachmentType.dataClass and returned as T; the caller must pick a T that matches that
     * class. No match returns null.
     */
    private fun <T> getAttachmentData(task: Task, attachmentType: AttachmentType): T? {
        var data: T? = null
        for (attachment in task.attachments) {
            if (attachment.type == attachmentType.dbValue && !StringUtil.isBlank(attachment.dataFileName)) {
                val dataFile = messagingFileStore.getFile(attachment.account, attachment.dataFileName)
                try {
                    data = InputStreamReader(FileInputStream(dataFile)).use { reader ->
                        gson.fromJson<T>(reader, attachmentType.dataClass)
                    }
                } catch (e: IOException) {
                    // Wrapping means an unreadable data file ends menu creation with an unchecked
                    // exception.
                    throw RuntimeException(e)
                }
                break
            }
        }
        return data
    }

    /**
     * Results from viewers, the message editor and process continuation arrive here, keyed by
     * their request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, options: Bundle?) {
        super.onActivityResult(requestCode, resultCode, data, options)
        when (requestCode) {
            Constants.REQUEST_VIEW_ATTACHMENT -> {
                // Only the PDF viewer's unexpected-error code produces a notification; other
                // results from attachment viewers are ignored.
                if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
                    notificationManager.newMessage().fromActivity(this)
                            .withLevel(LogMessage.Level.ERROR)
                            .withTitle(R.string.error_title_cannot_open_attachment)
                            .withMessage(R.string.error_unexpected)
                            .show()
                }
            }
            Constants.REQUEST_MESSAGE_EDITOR -> {
                // A sent reply or forward closes the detail view, which then returns its entry to
                // the caller.
                if (resultCode == Constants.RESULT_ITEM_SENT)
                    finish()
            }
            Constants.REQUEST_CONTINUE_PROCESS -> {
                // A continued process likewise closes this view.
                if (resultCode == Constants.RESULT_PROCESS_CONTINUED)
                    finish()
            }
        }
    }

    /**
     * Every closing path, including the early exit in onCreate, reports the current entry with
     * RESULT_OK so the caller can refresh its row.
     */
    override fun finish() {
        val resultIntent = Intent()
        resultIntent.putExtra("InboxItem", currentItem)
        setResult(Constants.RESULT_OK, resultIntent)
        super.finish()
    }
}
