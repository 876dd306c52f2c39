/*
 * The activity composes an inbox message and queues it as an outbox record instead of sending it
 * directly. onCreate picks one of three setups from the intent action: an empty editor, an empty
 * editor pre-filled from an external mail intent, or an editor built from a referenced InboxItem
 * for reply, forward and task actions. The recipient field is a view handed in through
 * initAddressCompletionTextView and kept in editTo, so every use checks it for null. In
 * insertOutboxItem the same intent action chooses the RequestBuilder call, and the request's JSON
 * is stored as a MessagingOutboxItem; accept, reject and complete also delete the referenced local
 * task.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout

import ch.abacus.android.abaclik2.databinding.ActivityMessageEditorBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView
import ch.abacus.android.abainbox.activities.editor.AddressItem
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.data.MessagingOutboxItem
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataWithAttachments
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.abainbox.util.StringUtil
import ch.abacus.android.abainbox.util.WidgetUtil

import com.google.common.base.Strings
import com.google.gson.Gson

import java.util.Date
import java.util.UUID
import java.util.regex.Matcher

import org.koin.java.KoinJavaComponent

class MessageEditorActivity : AbstractEditorActivity() {

    /**
     * Nullable backing field, cleared in onDestroy; the binding getter throws if it is read before
     * inflation in onCreate or after onDestroy.
     */
    private var _binding: ActivityMessageEditorBinding? = null
    private val binding get() = _binding!!

    /**
     * Stores and helpers are resolved from Koin as soon as the activity instance is constructed,
     * before onCreate runs.
     */
    private var outboxStore: MessagingOutboxItemStore = KoinJavaComponent.get(MessagingOutboxItemStore::class.java)
    var gson: Gson = KoinJavaComponent.get(Gson::class.java)
    var taskStore: TaskStore = KoinJavaComponent.get(TaskStore::class.java)
    var messageStore: MessageStore = KoinJavaComponent.get(MessageStore::class.java)
    var requestBuilder: RequestBuilder = KoinJavaComponent.get(RequestBuilder::class.java)
    /**
     * Recipient input view supplied by initAddressCompletionTextView; it stays null until then,
     * which is why each access is guarded.
     */
    private var editTo: AddressCompletionTextView? = null
    /**
     * Set only by initEditorForAction; the reply and task branch of insertOutboxItem dereferences
     * it with !!, so that branch relies on this method having run first.
     */
    private var referencedInboxItem: InboxItem? = null

    companion object {
        val TAG: String = MessageEditorActivity::class.java.name
    }

    /**
     * Only these two actions count as external mail; any other non-empty action except VIEW is
     * treated as an inbox action such as "Reply" or "Accept".
     */
    private val isExternalMailIntent: Boolean
        get() {
            return intent.action == Intent.ACTION_SEND_MULTIPLE || intent.action == Intent.ACTION_SENDTO
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //with an action from the inbox -> editor for that action (reply, forward, reply all, accept, reject, complete)
        //with a mail intent -> empty editor pre-filled from the intent
        //without an action or with VIEW -> empty editor for a new message
        _binding = ActivityMessageEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.root.findViewById(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        // A null, empty or VIEW action leads to the empty editor. For mail intents the pre-fill
        // runs only when initEditorEmpty reports that the account spinner was set up.
        if (intent.action != null && intent.action!!.isNotEmpty() && intent.action != Intent.ACTION_VIEW) {
            if (isExternalMailIntent) {
                if (initEditorEmpty()) {
                    handleMailIntent()
                }
            } else {
                initEditorForAction()
            }
        } else {
            initEditorEmpty()
        }

        // Attachments and the send button are set up after the editor content, whichever of the
        // three paths ran.
        val attachmentsLayout = binding.messageEditorLayoutAttachments
        initAttachmentsLayout(attachmentsLayout)

        val sendButton = binding.messageEditorActionSend
        initFloatingSendButton(sendButton)

        // A deep link whose data string fully matches DEEP_LINK_NEW_MESSAGE has its first capture
        // group passed to addressStore.load for the current account. Each address found is added
        // as a recipient, and focus then moves to the subject.
        val deepLinkData = intent.dataString
        if (deepLinkData != null) {
            var matcher: Matcher = Constants.DEEP_LINK_NEW_MESSAGE.matcher(deepLinkData)
            val matchFound = matcher.matches()
            if (matchFound) {
                for (address in addressStore.load(abaCliKAccount, matcher.group(1))) {
                    if (editTo != null) {
                        editTo!!.addObject(AddressItem.from(address))
                    }
                    binding.messageEditorEdittextSubject.requestFocus()
                }
            }
        }
    }

    /**
     * Builds the request from the trimmed subject and body, the receipt checkbox, the recipient
     * GUIDs and uriAttachments. A fresh random UUID serves as the new message id.
     */
    override fun insertOutboxItem() {
        var mandant = abaCliKAccount.mandant
        val command: String
        val messageId = UUID.randomUUID().toString()
        val requestData: RequestDataWithAttachments
        val idOnServer: String
        // Becomes true only for Accept, Reject and Complete, and triggers deletion of the local
        // task after the outbox insert.
        var removeTask = false

        val recipients: MutableList<String> = ArrayList()
        // With no recipient view yet, the recipient list is sent empty rather than failing.
        val addresses = editTo?.objects ?: emptyList()
        for (address in addresses) {
            recipients.add(address.guid)
        }

        // This mirrors the onCreate paths that open an empty editor, so a new message uses its own
        // UUID as idOnServer.
        if (StringUtil.isBlank(intent.action) || isExternalMailIntent || intent.action == Intent.ACTION_VIEW) {
            // trim { it <= ' ' } strips leading and trailing characters at or below the space
            // character, including control characters; for example "  Hello\n" becomes "Hello".
            requestData = requestBuilder.buildNewMessage(mandant,
                    Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                    Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                    messageId,
                    binding.messageEditorCheckboxReceipt.isChecked,
                    true,
                    recipients,
                    uriAttachments)
            command = requestData.command
            idOnServer = messageId

        } else {
            //ReferencedItem can also be a Task
            mandant = referencedInboxItem!!.mandant
            idOnServer = referencedInboxItem!!.idOnServer
            when (intent.action) {
                "Reply", "ReplyAll" -> {
                    requestData = requestBuilder.buildReply(mandant,
                            idOnServer,
                            Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                            Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                            messageId,
                            binding.messageEditorCheckboxReceipt.isChecked,
                            true,
                            Date(),
                            recipients,
                            uriAttachments)
                    command = requestData.command
                }
                "ReplyForward" -> {
                    requestData = requestBuilder.buildForward(mandant,
                            idOnServer,
                            Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                            Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                            messageId,
                            binding.messageEditorCheckboxReceipt.isChecked,
                            true,
                            Date(),
                            recipients,
                            uriAttachments)
                    command = requestData.command
                }
                "Accept" -> {
                    requestData = requestBuilder.buildAccept(mandant,
                            idOnServer,
                            Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                            Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                            binding.messageEditorCheckboxReceipt.isChecked,
                            true,
                            Date(),
                            recipients,
                            uriAttachments)
                    command = requestData.command
                    removeTask = true
                }
                "Reject" -> {
                    requestData = requestBuilder.buildReject(mandant,
                            idOnServer,
                            Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                            Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                            binding.messageEditorCheckboxReceipt.isChecked,
                            true,
                            Date(),
                            recipients,
                            uriAttachments)
                    command = requestData.command
                    removeTask = true
                }
                "Complete" -> {
                    requestData = requestBuilder.buildComplete(mandant,
                            idOnServer,
                            Strings.nullToEmpty(binding.messageEditorEdittextSubject.text.toString()).trim { it <= ' ' },
                            Strings.nullToEmpty(binding.messageEditorEdittextBody.text.toString()).trim { it <= ' ' },
                            binding.messageEditorCheckboxReceipt.isChecked,
                            true,
                            Date(),
                            recipients,
                            uriAttachments)
                    command = requestData.command
                    removeTask = true
                }
                else -> {
                    WidgetUtil.showError(this, "Unknown action" + intent.action)
                    return
                }
            }
        }

        // The whole request is serialized with Gson into the response data field. The item holds
        // idOnServer, and the command comes from the request itself.
        val messagingOutboxItem = MessagingOutboxItem().apply {
            setAccount(abaCliKAccount)
            setMandant(mandant)
            setResponseData(gson.toJson(requestData))
            setItem(idOnServer)
            setCommand(command)
        }
        outboxStore.insert(messagingOutboxItem)

        // Runs after the outbox insert, so the response is already queued when the task is
        // removed. Deletion only happens if the task still loads by the item's Id; a non-Task item
        // shows an error built from the action text instead.
        if (removeTask && referencedInboxItem != null) {
            if ((referencedInboxItem!!.Type == "Task")) {
                val taskToRemove = taskStore.load(referencedInboxItem?.Id)
                if (taskToRemove != null) {
                    taskStore.delete(taskToRemove)
                }
            } else {
                WidgetUtil.showError(this, "Unknown type" + intent.action)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is dropped after super.onDestroy so the destroyed view hierarchy is no
        // longer referenced.
        _binding = null
    }

    /**
     * initialize editor for action with referenced item (InboxItem)
     */
    private fun initEditorForAction() {
        // The account row is hidden because the account is fixed by the referenced item. The item
        // comes from the serializable extra "InboxItem"; if it is missing the activity finishes
        // with an error.
        binding.messageEditorLayoutAccount.visibility = View.GONE
        referencedInboxItem = intent.getSerializableExtra("InboxItem") as InboxItem?
        if (referencedInboxItem == null) {
            finishWithError("ReferencedItem cannot be null")
            return
        }

        // Account properties must load for the item's account name. The spinner is then set to
        // that account and disabled, so the reply cannot switch accounts.
        if (initAccountProperties(referencedInboxItem!!.AccountName)) {
            initSpinnerAccount(referencedInboxItem!!.AccountName,
                    binding.messageEditorLayoutAccount,
                    binding.messageEditorSpinnerAccount,
                    SelfServiceFunction.inboxMessagesCreate)
            binding.messageEditorSpinnerAccount.isEnabled = false

            // The item's Type string decides which store is loaded: "Message" uses messageStore,
            // "Task" uses taskStore, and any other type finishes the activity.
            when (referencedInboxItem!!.Type) {
                "Message" -> {
                    val message = messageStore.load(referencedInboxItem!!.Id)
                    if (message == null) {
                        finishWithError("Referenced message not found")
                        return
                    }
                    //mark referenced message as read
                    if (message.newUnread) {
                        message.newUnread = false
                        messageStore.update(message)

                        notificationManager.showMessageNotification(this, messageStore.newMessages)
                    }
                    when (intent.action) {
                        "Reply" -> {
                            title = getString(R.string.activity_message_reply)
                            // The subject is the two-placeholder format filled with the reply
                            // prefix and the original subject, for example a prefix like "Re:"
                            // plus "Meeting". The original sender becomes the single recipient,
                            // and focus goes to the body.
                            binding.messageEditorEdittextSubject.setText(String.format(getString(R.string.two_placeholders_formatted), getString(R.string.message_subject_prefix_reply), message.subject))
                            if (editTo != null) {
                                editTo!!.addObject(AddressItem.from(message.from))
                            }
                            binding.messageEditorEdittextBody.requestFocus()
                        }
                        "ReplyForward" -> {
                            // A forward starts with no recipients, so focus goes to the recipient
                            // field instead of the body.
                            title = getString(R.string.activity_message_forward)
                            binding.messageEditorEdittextSubject.setText(String.format(getString(R.string.two_placeholders_formatted), getString(R.string.message_subject_prefix_forward), message.subject))
                            if (editTo != null) {
                                editTo!!.requestFocus()
                            }
                        }
                        "ReplyAll" -> {
                            title = getString(R.string.activity_message_reply_all)
                            binding.messageEditorEdittextSubject.setText(String.format(getString(R.string.two_placeholders_formatted), getString(R.string.message_subject_prefix_reply), message.subject))
                            // Every address in the original message's recipients list is added as
                            // a recipient.
                            for (address in message.recipients) {
                                if (editTo != null) {
                                    editTo!!.addObject(AddressItem.from(address))
                                }
                            }
                            binding.messageEditorEdittextBody.requestFocus()
                        }
                        else -> {
                            finishWithError("Unknown action " + intent.action)
                        }
                    }
                }
                "Task" -> {
                    val task = taskStore.load(referencedInboxItem!!.Id)
                    if (task == null) {
                        finishWithError("Referenced task not found")
                        return
                    }
                    // Each task action sets a fixed subject and a body formatted with the task
                    // subject; Accept also inserts the task account's username. The task's sender
                    // is the only recipient, and the recipient field is disabled to keep it that
                    // way.
                    when (intent.action) {
                        "Accept" -> {
                            title = getString(R.string.activity_task_accept)
                            binding.messageEditorEdittextSubject.setText(getString(R.string.task_subject_accepted))
                            binding.messageEditorEdittextBody.setText(String.format(getString(R.string.task_text_accepted), task.subject, task.account.username))
                            if (editTo != null) {
                                editTo!!.addObject(AddressItem.from(task.from))
                            }
                            if (editTo != null) { editTo!!.isEnabled = false }
                            binding.messageEditorEdittextBody.requestFocus()
                        }
                        "Reject" -> {
                            title = getString(R.string.activity_task_reject)
                            binding.messageEditorEdittextSubject.setText(getString(R.string.task_subject_rejected))
                            binding.messageEditorEdittextBody.setText(String.format(getString(R.string.task_text_rejected), task.subject))
                            if (editTo != null) {
                                editTo!!.addObject(AddressItem.from(task.from))
                            }
                            if (editTo != null) { editTo!!.isEnabled = false }
                            binding.messageEditorEdittextBody.requestFocus()
                        }
                        "Complete" -> {
                            title = getString(R.string.activity_task_complete)
                            binding.messageEditorEdittextSubject.setText(getString(R.string.task_subject_completed))
                            binding.messageEditorEdittextBody.setText(String.format(getString(R.string.task_text_completed), task.subject))
                            if (editTo != null) {
                                editTo!!.addObject(AddressItem.from(task.from))
                            }
                            if (editTo != null) { editTo!!.isEnabled = false }
                            binding.messageEditorEdittextBody.requestFocus()
                        }
                    }
                }
                else -> {
                    finishWithError("Unknown message type")
                }
            }
        } else {
            finishWithError("No account properties found")
        }
    }

    override fun initAddressCompletionTextView(editTo: AddressCompletionTextView) {
        // Any earlier recipient view is removed before the new one is added, so the To layout
        // never holds two of them. The new view fills the width and wraps its height.
        if (this.editTo != null) { binding.messageEditorLayoutTo.removeView(this.editTo) }
        this.editTo = editTo
        binding.messageEditorLayoutTo.addView(this.editTo, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * creates an empty editor for CREATE NEW MESSAGE
     */
    private fun initEditorEmpty(): Boolean {
        // Passing null means no account is preselected. The boolean from the base class is what
        // onCreate uses to decide whether to apply a mail intent's pre-fill.
        return initSpinnerAccount(null, binding.messageEditorLayoutAccount, binding.messageEditorSpinnerAccount, SelfServiceFunction.inboxMessagesCreate)
    }

    override fun validate(): Boolean {
        // Validation fails only when the recipient view exists and returns a non-null, empty list;
        // a missing view or a null list passes.
        if (editTo != null) {
            val addresses = editTo!!.objects
            if (addresses != null && addresses.isEmpty()) {
                WidgetUtil.showError(this, getString(R.string.validation_error_missing_recipient))
                return false
            }
        }
        return true
    }

    /**
     * pre-fills the editor with the mail intent's data ("to, subject, body");
     * attachments are not supported yet
     */
    private fun handleMailIntent() {
        title = resources.getString(R.string.activity_message_new)

        // Only the first address of EXTRA_EMAIL is used, and it is set as raw text rather than
        // added as an AddressItem. Attachments in EXTRA_STREAM only produce an error message and
        // are not attached.
        val to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL)
        val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT) ?: ""
        val body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
        val attachmentUris = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)

        if (attachmentUris != null && !attachmentUris.isEmpty()) {
            WidgetUtil.showError(this, "Attachments not supported yet.")
        }

        if (to != null && to.isNotEmpty()) {
            if (editTo != null) { editTo!!.setText(to[0]) }
        }
        binding.messageEditorEdittextSubject.setText(subject)
        if (body != null && body.isNotEmpty()) {
            binding.messageEditorEdittextBody.setText(body.toString())
        }
        // When a recipient was supplied, focus goes to the subject if it is empty and to the body
        // otherwise; without a recipient, focus goes to the recipient field.
        if (to != null && to.isNotEmpty()) {
            if (subject.isEmpty()) {
                binding.messageEditorEdittextSubject.requestFocus()
            } else {
                binding.messageEditorEdittextBody.requestFocus()
            }
        } else if (editTo != null) {
            editTo!!.requestFocus()
        }
    }
}
