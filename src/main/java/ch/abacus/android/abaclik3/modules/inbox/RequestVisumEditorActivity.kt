/*
 * Shows the details of a visum request attached to an inbox task or message and sends a reply to
 * it. onCreate reads the InboxItem and ActionOperation intent extras, loads the referenced task or
 * message, parses its RequestVisum attachment file from JSON and renders the invoice, supplier,
 * amount and dates as text. When the send menu item is picked, validate checks the reply text,
 * selectRecipientsAndSend picks recipients according to the operation's recipient type, and send
 * queues the built request as an outbox item. It then deletes the local task and requests an
 * upload sync before finishing.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import ch.abacus.android.abaclik2.databinding.ActivityRequestvisumEditorBinding
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.data.Message
import ch.abacus.android.abainbox.data.MessagingAttachment
import ch.abacus.android.abainbox.data.MessagingOutboxItem
import ch.abacus.android.abainbox.data.Task
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.services.sync.data.ActionOperation
import ch.abacus.android.abainbox.services.sync.data.RequestVisumAttachment
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataRequestVisum
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingFileStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.AttachmentType
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.ServerFormatJSON
import ch.abacus.android.abainbox.util.StringUtil
import ch.abacus.android.abainbox.util.WidgetUtil
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Date
import org.koin.java.KoinJavaComponent

class RequestVisumEditorActivity  : AbstractEditorActivity() {

    /**
     * These dependencies are resolved from Koin when the activity instance is constructed, so the
     * Koin graph must already be started by then.
     */
    private val gson: Gson = KoinJavaComponent.get(Gson::class.java)
    private val messageStore: MessageStore = KoinJavaComponent.get(MessageStore::class.java)
    private val outboxStore: MessagingOutboxItemStore = KoinJavaComponent.get(MessagingOutboxItemStore::class.java)
    private val requestBuilder: RequestBuilder = KoinJavaComponent.get(RequestBuilder::class.java)
    private val messagingFileStore: MessagingFileStore = KoinJavaComponent.get(MessagingFileStore::class.java)
    private val taskStore: TaskStore = KoinJavaComponent.get(TaskStore::class.java)

    /**
     * Read from the intent in onCreate and possibly null; when null, validate passes and
     * selectRecipientsAndSend returns without sending anything.
     */
    private var actionOperation: ActionOperation? = null
    /**
     * The parsed attachment; onCreate finishes the activity when it stays null, so initDetails
     * only runs with a parsed value.
     */
    private var requestVisum: RequestVisumAttachment? = null
    /**
     * The item being answered: Type selects the task or message store, Id is the local key, and
     * mandant and idOnServer go into the outgoing request.
     */
    private var referencedInboxItem: InboxItem? = null

    private var _binding: ActivityRequestvisumEditorBinding? = null

    // This property is only valid between onCreate and
    // onDestroy.
    private val binding get() = _binding!!

    /**
     * Reply text is required only when the operation sets mandatoryReplyText; blank text focuses
     * the edit field, shows an error and returns false, which stops the send in
     * onOptionsItemSelected.
     */
    override fun validate(): Boolean {
        if (actionOperation != null && actionOperation!!.mandatoryReplyText) {
            if (StringUtil.isBlank(binding.activityRequestvisumEditorEdittext.getText().toString())) {
                binding.activityRequestvisumEditorEdittext.requestFocus()
                WidgetUtil.showError(this, getString(R.string.validation_error_missing_text))
                return false
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_request_visum, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_send -> {
                // Returning true even on failed validation marks the menu event as handled, so it
                // is not passed on to the superclass.
                if (!validate()) return true
                selectRecipientsAndSend()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun initAddressCompletionTextView(editTo: AddressCompletionTextView) {
    }

    override fun insertOutboxItem() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityRequestvisumEditorBinding.inflate(layoutInflater)

        setContentView(binding.root)

        toolbar = binding.root.findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        // getSerializableExtra gives null when the extra is absent, which the check below turns
        // into an error finish.
        referencedInboxItem = intent.getSerializableExtra("InboxItem") as InboxItem?

        if (referencedInboxItem == null) {
            finishWithError("ReferencedItem cannot be null")
            return
        }

        if (!initAccountProperties(referencedInboxItem!!.AccountName)) {
            finishWithError("No account properties found")
            return
        }

        // Catches the IllegalStateException that parseRequestVisum throws for an unknown item Type
        // or an unreadable attachment file.
        try {

            requestVisum = parseRequestVisum()

            if (requestVisum == null) {
                finishWithError("No RequestVisumFound")
                return
            }

            // The title falls back to null when no operation was passed, because of the safe call
            // on displayButton.
            actionOperation = intent.getSerializableExtra("ActionOperation") as ActionOperation?

            title = actionOperation?.displayButton

            initDetails()

        } catch (ex: IllegalStateException) {
            finishWithError(ex.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    private fun initDetails() {

        // Each detail becomes one "Label: value" line, e.g. invoiceNr 42 gives "Invoice nr: 42"; a
        // null field is appended as the text "null".
        val builder = StringBuilder()
        try {

            builder.append("Invoice nr:").append(" ").append(requestVisum?.invoiceNr).append("\n")
            builder.append("Supplier:").append(" ").append(requestVisum?.supplierName).append("\n")

            // The amount line appears only when an amount exists; with currency CHF and amount
            // 1234.5 in an English locale it reads "Amount: CHF 1,234.50", because the fraction
            // digits are fixed at two.
            if (requestVisum?.amount != null) {
                builder.append("Amount:")
                    .append(" ").append(requestVisum?.currency).append(" ")
                val nf = DecimalFormat.getInstance()
                nf.minimumFractionDigits = 2
                nf.maximumFractionDigits = 2
                builder.append(nf.format(requestVisum?.amount)).append("\n")
            }

            val df: DateFormat = DateFormat.getDateInstance()
            // A null result from parseDate leaves out the date line instead of failing.
            val date = ServerFormatJSON.parseDate(requestVisum?.dueDate)

            if (date != null) {
                builder.append("Due:").append(" ").append(df.format(date)).append("\n")
            }

            val date1 = ServerFormatJSON.parseDate(requestVisum?.dueDate)
            if (date1 != null) {
                builder.append("Assigned:").append(" ").append(df.format(date1)).append("\n")
            }

            binding.activityRequestvisumEditorTextviewDetails.setText(builder.toString())
        } catch (e: Exception) {
            // On any exception the lines built so far are kept and the exception message is
            // appended, so the view still shows partial details.
            builder.append(e.message)
            binding.activityRequestvisumEditorTextviewDetails.setText(builder.toString())
        }
    }

    /**
     * Returns null when the task or message no longer exists or holds no matching attachment;
     * onCreate then finishes with an error.
     */
    private fun parseRequestVisum(): RequestVisumAttachment? {

        val attachments: List<MessagingAttachment> = when (referencedInboxItem?.Type) {
            "Task" -> {
                val task = taskStore.load(referencedInboxItem?.Id) ?: return null
                task.attachments
            }
            "Message" -> {
                val message = messageStore.load(referencedInboxItem?.Id) ?: return null
                message.attachments
            }
            else -> throw IllegalStateException("Invalid type")
        }

        // Attachments are scanned in order and the first RequestVisum-typed one with a non-blank
        // data file name is returned; later matches are ignored.
        for (attachment in attachments) {
            if (attachment.type == null) continue
            if (AttachmentType.RequestVisum.dbValue == attachment.type && !StringUtil.isBlank(
                    attachment.dataFileName
                )
            ) {

                val requestVisumFile: File = messagingFileStore.getFile(
                    attachment.account, attachment.dataFileName
                )

                try {
                    // The return inside use is a non-local return from the function, and use still
                    // closes the reader before it leaves.
                    InputStreamReader(FileInputStream(requestVisumFile))
                        .use { reader -> return gson.fromJson(reader, RequestVisumAttachment::class.java) }
                } catch (e: IOException) {
                    // This is an IllegalStateException, so the catch in onCreate finishes the
                    // activity with its message.
                    throw IllegalStateException(e)
                }
            }
        }

        return null
    }

    private fun selectRecipientsAndSend() {

        // The recipient type is stored as a string and converted with valueOf, which throws
        // IllegalArgumentException for a name that is not a constant; a null operation or type
        // returns without sending.
        val recipientType: ActionOperation.RecipientType =
            actionOperation?.recipientType?.let {
                ActionOperation.RecipientType.valueOf(
                    it
                )
            } ?: return

        when (recipientType) {
            // User selection types only show an error and send nothing.
            ActionOperation.RecipientType.SingleUser, ActionOperation.RecipientType.MultipleUsers -> WidgetUtil.showError(
                this,
                "Selecting real users by kredi as far as I know  !"
            )
            ActionOperation.RecipientType.SingleRecipient -> {
                // The dialog lists getRecipients(), and the chosen index picks the same position
                // in recipients, so both must be in the same order; picking the second entry sends
                // recipients[1].id as the only recipient.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt_forward_to))
                    .setItems(actionOperation?.getRecipients()
                    ) { _, which ->
                        val recipients: MutableList<String> = ArrayList()
                        actionOperation?.recipients?.let {
                            recipients.add(it[which].id)
                        }
                        try {
                            // An IllegalStateException from send, raised for an unknown item Type,
                            // is only printed and the activity stays open.
                            send(actionOperation, recipients)
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                    .create()
                    .show()

            }
            ActionOperation.RecipientType.MultipleRecipients -> WidgetUtil.showError(
                this,
                "Forward to multiple not supported by kredi as far as I know  !"
            )
            ActionOperation.RecipientType.None -> try {
                // With no recipient type the request goes out with null recipients.
                send(actionOperation, null)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            else -> {}
        }


    }

    /**
     * Builds the reply from the edit text, the current time, the operation id, the chosen
     * recipients and the guid of the original sender, when the loaded task or message has one.
     */
    private fun send(operation: ActionOperation?, recipients: List<String>?) {
        val senderAccounts: MutableList<String> = ArrayList<String>()

        // Nothing is sent when there is no referenced item.
        referencedInboxItem?.let {
            when (it.Type) {
                "Task" -> {
                    val task: Task? = taskStore.load(it.Id)
                    if (task != null && task.from != null) {
                        senderAccounts.add(
                            task.getFrom()!!.guid
                        )
                    }
                }
                "Message" -> {
                    val message: Message? = messageStore.load(it.Id)
                    if (message != null && message.from != null) {
                        senderAccounts.add(
                            message.getFrom()!!.guid
                        )
                    }
                }
                else -> throw IllegalStateException("Invalid type")
            }

            val requestVisumToSend: RequestDataRequestVisum = requestBuilder.buildRequestVisum(
                it.mandant,
                it.idOnServer,
                binding.activityRequestvisumEditorEdittext.getText().toString(),
                Date(),
                operation?.id,
                recipients,
                senderAccounts

            )

            val item = MessagingOutboxItem()
            item.account = abaCliKAccount
            item.mandant = it.mandant
            // The outbox item carries the request as JSON and is keyed by account, mandant and
            // server item id for the upload sync.
            item.responseData = gson.toJson(requestVisumToSend)
            item.item = it.idOnServer
            // The outboxItemQueued flag lets only the first send insert, so a retry after a failed
            // sync request does not queue a duplicate.
            if (!outboxItemQueued) outboxStore.insert(item)
            outboxItemQueued = true

            // Only a task is deleted locally once queued; a referenced message is kept.
            val task: Task? = taskStore.load(it.Id)
            if (task != null) taskStore.delete(task)

            //Trigger upload
            try {
                // On success the result RESULT_ITEM_SENT is set and the activity finishes; an
                // AccountNotFoundException is shown and leaves the activity open for a retry.
                accountManager.requestSync(
                    this,
                    abaCliKAccount,
                    InboxUploadSyncHandler::class.java
                )
                setResult(Constants.RESULT_ITEM_SENT)
                finish()
            } catch (ex: AccountNotFoundException) {
                WidgetUtil.showException(this, ex)
            }
        }
    }
}
