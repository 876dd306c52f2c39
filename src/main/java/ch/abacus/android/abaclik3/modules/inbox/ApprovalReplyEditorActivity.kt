/*
 * Lets the user answer an approval request attached to an inbox message or task, and queues that
 * answer for upload. onCreate reads the InboxItem and ActionOperation intent extras and loads the
 * account properties. parseApproval then reads the approval's JSON data file into an
 * ApprovalAttachment, and initDetails shows its fields. On send, validate checks the reply text
 * and selectRecipientsAndSend picks recipients by the operation's recipient type. send then stores
 * an ApprovalOutboxItem, deletes the local task and requests an upload sync. approval and
 * actionOperation are set only in onCreate, before the send button gets its listener.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import ch.abacus.android.abaclik2.databinding.ActivityApprovalReplyEditorBinding
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik2.manager.ApprovalManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.data.ApprovalOutboxItem
import ch.abacus.android.abainbox.data.MessagingAttachment
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.services.sync.data.ActionOperation
import ch.abacus.android.abainbox.services.sync.data.ApprovalAttachment
import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingFileStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.AttachmentType
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.ServerFormatJSON
import ch.abacus.android.abainbox.util.StringUtil
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.lib.util.StringUtils
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import org.koin.java.KoinJavaComponent

class ApprovalReplyEditorActivity : AbstractEditorActivity() {
    /**
     * Every store and helper is fetched from the Koin container while the activity is constructed,
     * so each must already be registered there.
     */
    private val gson : Gson = KoinJavaComponent.get(Gson::class.java)
    private lateinit var actionOperation: ActionOperation
    private val messageStore : MessageStore = KoinJavaComponent.get(MessageStore::class.java)
    private val taskStore : TaskStore = KoinJavaComponent.get(TaskStore::class.java)
    /**
     * Nullable because it comes from the intent; onCreate finishes the activity when it is absent,
     * which is why later methods use !! on it.
     */
    private var referencedInboxItem : InboxItem? = null
    private lateinit var approval: ApprovalAttachment
    private val outboxStore: ApprovalOutboxItemStore = KoinJavaComponent.get(ApprovalOutboxItemStore::class.java)
    private val requestBuilder : RequestBuilder = KoinJavaComponent.get(RequestBuilder::class.java)
    /**
     * Null until onCreate inflates the layout; getBinding and every binding!! use throw if reached
     * before that.
     */
    private var binding: ActivityApprovalReplyEditorBinding? = null
    private val messagingFileStore: MessagingFileStore = KoinJavaComponent.get(MessagingFileStore::class.java)
    private val approvalManager: ApprovalManager = KoinJavaComponent.get(ApprovalManager::class.java)
    private val abaClikAccountManager: AbaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager::class.java)

    private fun getBinding() : ActivityApprovalReplyEditorBinding {
        return binding!!
    }

    /**
     * Fails only when the operation makes reply text mandatory and StringUtil.isBlank reports the
     * field as blank; the field then takes focus and an error is shown, and send is never reached.
     */
    override fun validate() : Boolean
    {
        if(actionOperation.mandatoryReplyText) {
            if (StringUtil.isBlank(binding!!.activityApprovalReplyEditorEdittext.getText().toString())) {
                binding!!.activityApprovalReplyEditorEdittext.requestFocus()
                WidgetUtil.showError(
                    this,
                    getString(R.string.validation_error_missing_text)
                )
                return false
            }
        }
        return true
    }

    /**
     * Left empty, so no address completion is set up; recipients come from the action operation in
     * selectRecipientsAndSend.
     */
    override fun initAddressCompletionTextView(editTo: AddressCompletionTextView) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityApprovalReplyEditorBinding.inflate(layoutInflater)
        setContentView(binding!!.getRoot())

        toolbar = binding!!.getRoot().findViewById(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        // The referenced item must be read first because its AccountName selects the account
        // properties; either failure finishes the activity before any store is read.
        referencedInboxItem = getIntent().getSerializableExtra("InboxItem") as InboxItem?
        if (referencedInboxItem == null) {
            finishWithError("ReferencedItem cannot be null")
            return
        }
        if (!initAccountProperties(referencedInboxItem!!.AccountName)) {
            finishWithError("No account properties found")
            return
        }

        // Only IllegalStateException is caught here; parseApproval throws it for an unknown item
        // type or an unreadable data file.
        try {
            val parsedApproval = parseApproval()
            if (parsedApproval == null) {
                finishWithError("No ApprovalItem")
                return
            }
            approval = parsedApproval
            actionOperation = getIntent().getSerializableExtra("ActionOperation") as ActionOperation
            setTitle(actionOperation.displayButton)

            // validate runs on each tap, and recipient selection and sending start only when it
            // passes.
            binding!!.messageEditorActionSend.setOnClickListener(View.OnClickListener { view: View ->
                if (validate()) {
                    selectRecipientsAndSend(view)
                }
            })
            initDetails()
        }
        catch(ise: IllegalStateException) {
            finishWithError(ise.message)
        }
    }

    /**
     * Fills the detail rows. Any exception from the label lookup or from date parsing hides every
     * detail row and the header, including rows already filled, instead of closing the editor.
     */
    private fun initDetails() {
        try {
            val approvalLabel = approvalManager.getApprovalLabel(
                this,
                abaCliKAccount,
                approval
            )
            binding!!.type.fillDetails(R.string.approval_label_type, approvalLabel)

            // A null or blank request text is shown as an empty value rather than as null.
            val approvalText = if (StringUtils.isNullOrBlank(approval.text)) "" else approval.text
            binding!!.requestText.fillDetails(R.string.approval_label_text, approvalText
            )

            val sentAt = DateFormat.getDateTimeInstance().format(
                ServerFormatJSON.parseDate(
                    approval.sentDate
                )
            )
            binding!!.requestedAt.fillDetails(R.string.approval_label_requested_at, sentAt
            )


            // The half-day markers are only ever made visible here; when a flag is false they keep
            // the visibility set by the layout.
            if (approval.startHalfDay) {
                binding!!.startHalfDay.visibility = View.VISIBLE
            }
            if (approval.endHalfDay) {
                binding!!.endHalfDay.visibility = View.VISIBLE
            }
            // Only when both times are present are start and end shown as times. If, for example,
            // startTime is null, both rows fall back to startDate and endDate formatted as dates.
            if (approval.startTime != null && approval.endTime != null) {
                binding!!.start.fillDetails(R.string.approval_label_start,
                    DateFormat.getTimeInstance().format(ServerFormatJSON.parseDate(approval.startTime))
                )
                binding!!.end.fillDetails(R.string.approval_label_end,
                    DateFormat.getTimeInstance().format(ServerFormatJSON.parseDate(approval.endTime))
                )
            } else {
                binding!!.start.fillDetails(R.string.approval_label_start,
                    DateFormat.getDateInstance().format(ServerFormatJSON.parseDate(approval.startDate))
                )
                binding!!.end.fillDetails(R.string.approval_label_end,
                    DateFormat.getDateInstance().format(ServerFormatJSON.parseDate(approval.endDate))
                )
            }
        }
        catch(e : Exception) {
            e.printStackTrace()
            binding!!.type.visibility = View.GONE
            binding!!.requestText.visibility = View.GONE
            binding!!.requestedAt.visibility = View.GONE
            binding!!.start.visibility = View.GONE
            binding!!.end.visibility = View.GONE
            binding!!.detailsHeader.visibility = View.GONE
        }
    }

    /**
     * Loads the referenced message or task by its local Id and returns null if it is no longer
     * stored. Any other Type throws. It returns the first Approval, ApprovalProj or RappApproval
     * attachment that has a non-blank data file name, skipping blank ones, and returns null when
     * none qualifies.
     */
    private fun parseApproval() : ApprovalAttachment? {
        var attachments : List<MessagingAttachment>
        when(referencedInboxItem!!.Type) {
            "Message" -> {
                val message = messageStore.load(referencedInboxItem!!.Id) ?: return null
                attachments = message.attachments
            }
            "Task" -> {
                val task = taskStore.load(referencedInboxItem!!.Id) ?: return null
                attachments = task.attachments
            }
            else -> throw IllegalStateException("Invalid type")
        }
        for(attachment : MessagingAttachment in attachments) {
            // Kotlin's or on Booleans does not short-circuit, so all three comparisons run; the
            // result is the same as with ||.
            if((attachment.type == AttachmentType.Approval.dbValue)
                            or (attachment.type == AttachmentType.ApprovalProj.dbValue)
                            or (attachment.type == AttachmentType.RappApproval.dbValue)) {
                if (!StringUtil.isBlank(attachment.dataFileName)) {
                    val approvalFile = messagingFileStore.getFile(attachment.account, attachment.dataFileName)
                    try {
                        // The return inside use leaves parseApproval with the parsed value, and
                        // use still closes the reader on that path.
                        InputStreamReader(FileInputStream(approvalFile)).use { reader -> return gson.fromJson(reader, ApprovalAttachment::class.java) }
                    } catch (e: IOException) {
                        // Read errors come out as IllegalStateException, so onCreate's
                        // handler finishes the activity.
                        throw IllegalStateException(e)
                    }
                }
            }
        }
        return null
    }

    private fun selectRecipientsAndSend(view: View) {
        // valueOf needs recipientType to match an enum constant name exactly; any other string
        // throws IllegalArgumentException, which nothing here catches.
        val recipientType = ActionOperation.RecipientType.valueOf(actionOperation.recipientType)
        when(recipientType) {
            // With no recipients needed, the reply is sent at once with null user ids.
            ActionOperation.RecipientType.None ->
                send(view, actionOperation, null)
            // Shows an error and sends nothing.
            ActionOperation.RecipientType.SingleUser, ActionOperation.RecipientType.MultipleUsers ->
                WidgetUtil.showError(this, "Selecting real users by kredi as far as I know  !")
            ActionOperation.RecipientType.SingleRecipient -> {
                // The dialog lists the labels from getRecipients, and choosing one sends the reply
                // with that single recipient's id.
                val dialogBuilder = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt_forward_to))
                dialogBuilder.setItems(actionOperation.getRecipients(), object : DialogInterface.OnClickListener {
                    override fun onClick(
                        dialogInterface: DialogInterface,
                        which: Int
                    ) {
                        // The chosen row index, which, is used directly as an index into
                        // recipients. If recipients is null, an empty list is sent instead of
                        // null.
                        val userIds = ArrayList<String>()
                        if (actionOperation.recipients != null) {
                            userIds.add(actionOperation.recipients[which].id)
                        }
                        send(view, actionOperation, userIds)
                    }
                })
                val dialog = dialogBuilder.create()
                dialog.show()
            }
            // Shows an error and sends nothing, as for user selection.
            ActionOperation.RecipientType.MultipleRecipients ->
                WidgetUtil.showError(this, "Forward to multiple not supported by kredi as far as I know  !")
        }
    }

    private fun send(view : View, operation: ActionOperation, userIds: List<String>?) {
        // The request carries the item's mandant and server id, the typed reply text, the current
        // time as reply date, the operation id and the chosen user ids.
        val data = requestBuilder.buildReplyToApprovalItem(
            referencedInboxItem!!.mandant,
            referencedInboxItem!!.idOnServer,
            binding!!.activityApprovalReplyEditorEdittext.getText().toString(),
            Date(),
            operation.id,
            userIds
        )

        val item = ApprovalOutboxItem()
        item.account = abaCliKAccount
        item.mandant = referencedInboxItem!!.mandant
        // The request is stored as JSON in the outbox item, for the upload sync to send later.
        item.responseData = gson.toJson(data)
        // The inherited outboxItemQueued flag keeps a second send, for example a retry after a
        // failed sync request, from inserting a duplicate outbox item.
        if (!outboxItemQueued) outboxStore.insert(item)
        outboxItemQueued = true
        // The answered task is removed locally once the reply is queued; when no task is stored
        // under the item's Id, nothing is deleted.
        val task = taskStore.load(referencedInboxItem!!.Id)
        if (task != null) {
            taskStore.delete(task)
        }

        // On success the activity reports RESULT_ITEM_SENT and finishes. If the account is
        // missing, the exception is shown and the editor stays open, while the outbox item remains
        // queued.
        try {
            abaClikAccountManager.requestSync(this, abaCliKAccount, InboxUploadSyncHandler::class.java)
            setResult(Constants.RESULT_ITEM_SENT)
            finishWithMessage(view)
        } catch (e: AccountNotFoundException) {
            WidgetUtil.showException(this, e)
        }
    }

    /**
     * Empty because the outbox item is already queued inside send.
     */
    override fun insertOutboxItem() {
    }

    /**
     * Returns true without inflating anything, so the menu is shown but has no items.
     */
    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        return true
    }
}

/**
 * Builds the row text from the approval_reply_title format string, with the header label as its
 * first argument and the value as its second.
 */
fun TextView.fillDetails(headerId:Int, value:String) {
    text = context.getString(R.string.approval_reply_title, context.getString(headerId), value)
}
