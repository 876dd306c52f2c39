/*
 * Screen for composing a new task and queuing it in a local outbox instead of sending it right
 * away. onCreate sets up the date pickers, the responsibility spinner, the account spinner,
 * attachments and the send button, and it can prefill recipients from a new-task deep link.
 * Recipients are held in an address completion field supplied through
 * initAddressCompletionTextView, and its token listener shows the responsibility choice only when
 * there is more than one recipient. validate rejects an empty recipient list. insertOutboxItem
 * builds the request with RequestBuilder, serializes it with Gson and stores it under a fresh
 * UUID.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import ch.abacus.android.abaclik2.databinding.ActivityTaskEditorBinding
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView
import ch.abacus.android.abainbox.activities.editor.AddressItem
import ch.abacus.android.abainbox.data.MessagingOutboxItem
import ch.abacus.android.abainbox.services.sync.requestdata.RequestDataNewTask
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.abainbox.util.WidgetUtil
import com.google.common.base.Strings
import com.google.common.base.Verify
import com.google.gson.Gson
import com.tokenautocomplete.TokenCompleteTextView
import java.util.UUID
import org.koin.java.KoinJavaComponent

class TaskEditorActivity : AbstractEditorActivity() {
    private var _binding: ActivityTaskEditorBinding? = null
    /**
     * Throws if read before onCreate inflates the layout or after onDestroy clears it.
     */
    private val binding get() = _binding!!
    /**
     * Set only by initAddressCompletionTextView, so every use checks it for null first.
     */
    private var editTo: AddressCompletionTextView? = null

    var gson: Gson = KoinJavaComponent.get(Gson::class.java)
    private var outboxStore: MessagingOutboxItemStore = KoinJavaComponent.get(MessagingOutboxItemStore::class.java)
    var requestBuilder: RequestBuilder = KoinJavaComponent.get(RequestBuilder::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityTaskEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.root.findViewById<View>(R.id.activity_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        WidgetUtil.initDatePickerDialog(binding.taskEditorEdittextDueDate)
        WidgetUtil.initDatePickerDialog(binding.taskEditorEdittextStartDate)
        // The order matters: position 0 is all recipients and position 1 is single recipient, and
        // insertOutboxItem treats position 1 as responsibility for only the recipient.
        val responsibilities: MutableList<String> = ArrayList()
        responsibilities.add(getString(R.string.task_responsibility_all_recipients))
        responsibilities.add(getString(R.string.task_responsibility_single_recipient))

        binding.taskEditorSpinnerResponsibility.adapter =
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, responsibilities)
        binding.taskEditorSpinnerResponsibility.setSelection(0)
        // Stays hidden until more than one recipient token exists.
        binding.taskEditorLayoutResponsibility.visibility = View.GONE

        // If account setup fails, the attachments, send button and deep-link prefill are all
        // skipped.
        if (!initSpinnerAccount(
                null,
                binding.taskEditorLayoutAccount,
                binding.taskEditorSpinnerAccount,
                SelfServiceFunction.inboxTasksCreate
            )
        ) {
            return
        }
        initAttachmentsLayout(binding.taskEditorLayoutAttachments)
        initFloatingSendButton(binding.taskEditorActionSend)

        //check intent for a new task deep link
        val data = intent.dataString
        if (data != null) {
            // The link must match the whole pattern, and group 1 is the guid used to load
            // addresses for this account.
            val matcher = Constants.DEEP_LINK_NEW_TASK.matcher(data)
            if (!matcher.matches()) {
                return
            }
            val guid = matcher.group(1)
            val addresses = addressStore.load(abaCliKAccount, guid)
            for (address in addresses) {
                if (editTo != null) {
                    editTo!!.addObject(AddressItem.from(address))
                }
                // Runs once per loaded address, so focus does not move when no addresses load;
                // addresses are added only if the completion field already exists.
                binding.taskEditorEdittextSubject.requestFocus() //now set focus to subject
            }
        }
    }

    override fun insertOutboxItem() {
        val mandant = abaCliKAccount.mandant
        Verify.verifyNotNull(mandant)
        // The same id goes into the request and the outbox item, which ties the two together.
        val item = UUID.randomUUID().toString() //generate a item id for this outbox operation
        val recipients: MutableList<String> = ArrayList()
        // A null token list is treated as no recipients.
        val addresses = if ((editTo != null)) editTo!!.getObjects() ?: emptyList() else emptyList()

        for (address in addresses) {
            recipients.add(address.guid)
        }
        var responsibilityOnlyRecipient = false
        // The spinner counts only while it is visible, so with zero or one recipient the flag
        // stays false even if position 1 was selected earlier.
        if (binding.taskEditorLayoutResponsibility.visibility == View.VISIBLE) {
            responsibilityOnlyRecipient = binding.taskEditorSpinnerResponsibility.selectedItemPosition == 1
        }
        val task: RequestDataNewTask = requestBuilder.buildNewTask(
            mandant,
            Strings.nullToEmpty(binding.taskEditorEdittextSubject.text.toString()).trim { it <= ' ' },
            Strings.nullToEmpty(binding.taskEditorEdittextBody.text.toString()).trim { it <= ' ' },
            item,
            WidgetUtil.readAsDate(binding.taskEditorEdittextStartDate),
            WidgetUtil.readAsDate(binding.taskEditorEdittextDueDate),
            responsibilityOnlyRecipient,
            binding.taskEditorCheckboxReceipt.isChecked,
            true,
            recipients,
            uriAttachments
        )
        // The outbox item keeps the task JSON in responseData and copies its command, account,
        // mandant and item id.
        val outboxItem = MessagingOutboxItem()
        outboxItem.account = abaCliKAccount
        outboxItem.mandant = mandant
        outboxItem.responseData = gson.toJson(task)
        outboxItem.item = item
        outboxItem.command = task.command
        outboxStore.insert(outboxItem)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view binding so destroyed views are not kept alive.
        _binding = null
    }

    override fun initAddressCompletionTextView(editTo: AddressCompletionTextView) {
        // Removes the previous field first, so the layout holds only one completion view.
        if (this.editTo != null) {
            binding.taskEditorLayoutTo.removeView(this.editTo)
        }
        this.editTo = editTo
        binding.taskEditorLayoutTo.addView(
            editTo,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Each token added or removed recomputes the responsibility visibility.
        editTo.setTokenListener(object : TokenCompleteTextView.TokenListener<AddressItem?> {
            override fun onTokenAdded(item: AddressItem?) {
                setSpinnerResponsibilityVisible()
            }

            override fun onTokenRemoved(item: AddressItem?) {
                setSpinnerResponsibilityVisible()
            }
        })
    }

    private fun setSpinnerResponsibilityVisible() {
        // For example, two tokens make the layout visible, while one or none hides it.
        val addressCount = if ((editTo != null)) editTo!!.getObjects()?.size ?: 0 else 0
        if (addressCount > 1) {
            binding.taskEditorLayoutResponsibility.visibility = View.VISIBLE
        } else {
            binding.taskEditorLayoutResponsibility.visibility = View.GONE
        }
        // Resets the choice to all recipients on every token change.
        binding.taskEditorSpinnerResponsibility.setSelection(0)
    }

    override fun validate(): Boolean {
        if ((editTo != null)) {
            val addresses = editTo!!.getObjects()
            // Only a non-null empty list fails, so a null list or a missing field passes
            // validation.
            if (addresses != null && addresses.isEmpty()) {
                WidgetUtil.showError(this, getString(R.string.validation_error_missing_recipient))
                return false
            }
        }
        return true
    }
}
