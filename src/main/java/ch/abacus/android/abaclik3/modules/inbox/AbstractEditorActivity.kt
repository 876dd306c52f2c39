/*
 * Provides the shared behaviour of the inbox editor screens: choosing the account to send from, an
 * address field with completion, picking file attachments, and the send button. Subclasses supply
 * the layout, validation and the storing of the outbox item. They call initSpinnerAccount or
 * initAccountProperties first, because abaCliKAccount, the address book lookup and the sync
 * request all need an account to be set. Picked documents come back through onActivityResult and
 * are turned into UriAttachment entries in uriAttachments. On send, the outbox item is stored
 * once, an upload sync is requested, and the screen either closes or, after a short message,
 * returns to the inbox list.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.widget.Toolbar

import ch.abacus.android.abaclik2.data.AbaCliKAccount
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik2.util.AppConfigUtils
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abaclik3.base.BaseActivity
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.utils.AbaUtils
import ch.abacus.android.abainbox.activities.editor.AddressCompletionTextView
import ch.abacus.android.abainbox.activities.editor.AddressItem
import ch.abacus.android.abainbox.activities.editor.AddressItemAdapter
import ch.abacus.android.abainbox.activities.editor.UriAttachment
import ch.abacus.android.abainbox.data.Address
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.store.AddressStore
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.abainbox.util.StringUtil
import ch.abacus.android.abainbox.util.ViewUtil
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.message.LogMessage

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File
import java.util.Locale
import java.util.UUID

import org.koin.android.ext.android.inject

/**
 * Subclasses implement initAddressCompletionTextView, validate and insertOutboxItem; the rest of
 * the flow is driven from here.
 */
abstract class AbstractEditorActivity : BaseActivity() {

    companion object {
        /**
         * The extra key is prefixed with the fully qualified class name, so it cannot clash with
         * plain extra names from other screens.
         */
        private val TAG = AbstractEditorActivity::class.java.name
        val EXTRA_ACCOUNT_ID = "$TAG:accountId"
        /**
         * onActivityResult acts only on results that come back with this request code.
         */
        private const val REQUEST_CODE_ATTACHMENT = 9
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Injected services
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private val appConfigUtils: AppConfigUtils by inject()
    /**
     * These are resolved through Koin on first access, not when the activity is constructed.
     */
    protected val notificationManager: AbaClikNotificationManager by inject()
    protected val accountManager: AbaCliKAccountManager by inject()
    protected val addressStore: AddressStore by inject()
    //////////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Widgets
    //////////////////////////////////////////////////////////////////////////////////////////////////
    protected lateinit var toolbar: Toolbar
    /**
     * Stays null until a subclass calls initAttachmentsLayout; attachments are still collected in
     * uriAttachments without it, but no views are added.
     */
    private var layoutAttachments: ViewGroup? = null
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected var accountId: Long? = null
    /** Set once the outbox item is stored: a second tap after a failed sync request stores no second one. */
    protected var outboxItemQueued = false
    /**
     * Written by initSpinnerAccount, initAccountProperties and the spinner listener; reading
     * abaCliKAccount before any of them has set it throws a NullPointerException through the !! in
     * the getter.
     */
    private var _abaCliKAccount: AbaCliKAccount? = null
    val abaCliKAccount: AbaCliKAccount
        get() = _abaCliKAccount!!

    /**
     * Holds attachments in the order they were picked; protected so subclasses can read them when
     * building the outbox item.
     */
    protected val uriAttachments: MutableList<UriAttachment> = ArrayList()

    /**
     * Builds a new completion field from the address book of the current account, so it must only
     * be called after abaCliKAccount is set; a threshold of 1 makes suggestions appear after the
     * first typed character.
     */
    private fun newAddressCompletionTextView(): AddressCompletionTextView {
        val addressList = ArrayList<AddressItem>()
        for (address: Address in addressStore.loadAddressBook(abaCliKAccount)) {
            val addressItem = AddressItem.from(address)
            addressList.add(addressItem)
        }

        val addressCompletionTextView =
            AddressCompletionTextView(this, null, addressList)
        addressCompletionTextView.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        addressCompletionTextView.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        addressCompletionTextView.allowDuplicates(false)
        addressCompletionTextView.setAdapter(
            AddressItemAdapter(
                this,
                addressList
            )
        )
        addressCompletionTextView.threshold = 1
        addressCompletionTextView.requestFocus()
        return addressCompletionTextView
    }

    /**
     * Called with a freshly built field once the account is known and again each time the spinner
     * switches to a different account, so implementations must be able to replace a field they
     * already placed.
     */
    protected abstract fun initAddressCompletionTextView(addressCompletionTextView: AddressCompletionTextView)

    protected fun initAttachmentsLayout(layoutAttachments: ViewGroup) {
        this.layoutAttachments = layoutAttachments
    }

    /**
     * Sending only proceeds when validate returns true; the outbox item is stored before the sync
     * request so that the upload sync has something to send.
     */
    protected fun initFloatingSendButton(floatingActionSend: FloatingActionButton) {
        floatingActionSend.setOnClickListener { view: View ->
            if (validate()) {
                // If requestSync throws below, the flag stays true, so pressing send again retries
                // only the sync and does not store a second copy.
                if (!outboxItemQueued) insertOutboxItem()
                outboxItemQueued = true
                try {
                    accountManager.requestSync(
                        view.context,
                        abaCliKAccount,
                        InboxUploadSyncHandler::class.java
                    )

                    // The result is set before finishing, so the calling screen receives
                    // RESULT_ITEM_SENT in both branches.
                    this@AbstractEditorActivity.setResult(Constants.RESULT_ITEM_SENT)
                    // For the "Complete" and "Reject" actions the user sees a confirmation first
                    // and is then taken to the inbox list; any other action, including a null one,
                    // closes the editor at once.
                    when (intent.action) {
                        "Complete", "Reject" -> {
                            finishWithMessage(view)
                        }
                        else -> {
                            finish()
                        }
                    }
                } catch (e: AccountNotFoundException) {
                    // The editor stays open here, so the user can tap send again.
                    WidgetUtil.showException(this@AbstractEditorActivity, e)
                }
            }
        }
    }

    /**
     * Gate for sending: returning false leaves the screen unchanged and stores nothing.
     */
    protected abstract fun validate(): Boolean

    /**
     * Called at most once per activity instance, guarded by outboxItemQueued.
     */
    protected abstract fun insertOutboxItem()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The -1 default only applies when the extra is present but unreadable as a long; when the
        // extra is absent the id stays null, and that null is passed to loadAllForInbox.
        accountId = if (intent.hasExtra(EXTRA_ACCOUNT_ID)) {
            intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L)
        } else {
            null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_editor, menu)
        return true
    }

    /**
     * Up navigation closes the editor without setting a result or storing anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_add_attachment -> {
                startAddAttachment()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns false when the accounts cannot be loaded (logged only, screen stays open) or none
     * qualify (screen finishes); otherwise it sets the account and builds the address field. An
     * account qualifies only if messaging is active for it and it has the given self-service
     * permission; e.g. 3 accounts with 2 active and 1 permitted hide the spinner and select that
     * one.
     */
    protected fun initSpinnerAccount(
        accountName: String?,
        layout: ViewGroup,
        spinner: Spinner,
        function: SelfServiceFunction
    ): Boolean {
        //
        // Check if there is more than one account currently used
        //
        val accountList = ArrayList<AbaCliKAccount>()
        try {
            for (account in accountManager.loadAllForInbox(accountId)) {
                if (appConfigUtils.isMessagingActiveFor(account)) {
                    accountList.add(account)
                }
            }
        } catch (e: AccountNotFoundException) {
            notificationManager.log(LogMessage.Level.ERROR, TAG, null, e)
            return false
        }

        if (accountList.isEmpty()) {
            finishWithError(getString(R.string.error_no_account_found))
            return false
        }

        //
        // Account list which are applicable for the permission
        //
        val androidAccountsWithPermission = ArrayList<String?>()
        for (account in accountList) {
            val permission =
                accountManager.getSelfServiceFunction(account, function, true)
            if (permission) {
                androidAccountsWithPermission.add(account.androidAccountId)
            }
        }

        if (androidAccountsWithPermission.isEmpty()) {
            finishWithError(getString(R.string.error_no_account_found))
            return false
        }

        // With several permitted accounts the spinner is shown; a non-blank accountName is used as
        // given, and only the fallback to the current account is checked against the permitted
        // list.
        if (androidAccountsWithPermission.size > 1) {
            layout.visibility = View.VISIBLE
            var currentAccount: String? = accountName
            if (StringUtil.isBlank(currentAccount)) {
                val curAccount = accountManager.currentAccount
                if (curAccount != null) {
                    currentAccount = curAccount.androidAccountId
                    // check if account is in list of accountsWithPermission
                    if (!androidAccountsWithPermission.contains(currentAccount)) {
                        currentAccount = null
                    }
                }
            }

            val adapterAccounts = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                androidAccountsWithPermission
            )
            spinner.adapter = adapterAccounts

            if (!StringUtil.isBlank(currentAccount)) {
                _abaCliKAccount = accountManager.loadBySystemAccountName(
                    currentAccount!!
                )
            }
            // Covers a blank or unknown preferred name: the first permitted account is loaded
            // instead.
            if (_abaCliKAccount == null) {
                _abaCliKAccount = accountManager.loadBySystemAccountName(
                    androidAccountsWithPermission[0]!!
                )
            }
            spinner.setSelection(androidAccountsWithPermission.indexOf(abaCliKAccount.androidAccountId))
            // The previous account is read before reloading, so a selection event for the account
            // already chosen does not rebuild the address field.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val previousAccount = abaCliKAccount.androidAccountId
                    _abaCliKAccount = accountManager.loadBySystemAccountName(
                        adapterAccounts.getItem(position)!!
                    )
                    if (_abaCliKAccount == null) {
                        // A name that no longer maps to stored account data ends the screen
                        // instead of leaving no account set.
                        finishWithError("Account properties not found in db")
                    } else if (abaCliKAccount.androidAccountId != previousAccount) {
                        initAddressCompletionTextView(newAddressCompletionTextView())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
            // The field is built once here for the initially selected account; later rebuilds come
            // only from the listener.
            initAddressCompletionTextView(newAddressCompletionTextView())
            return true
        } else {
            // With exactly one permitted account there is nothing to choose, so the spinner row is
            // hidden and that account is used directly.
            layout.visibility = View.GONE
            _abaCliKAccount = accountManager.loadBySystemAccountName(
                androidAccountsWithPermission[0]!!
            )
            initAddressCompletionTextView(newAddressCompletionTextView())
        }
        return true
    }

    /**
     * Returns false for a blank name or when no account data is stored under that name; in the
     * blank case the previous account value is left unchanged.
     */
    protected fun initAccountProperties(accountName: String?): Boolean {
        if (StringUtil.isBlank(accountName)) {
            return false
        } else {
            _abaCliKAccount = accountManager.loadBySystemAccountName(
                    accountName!!
            )
        }
        return _abaCliKAccount != null
    }

    /**
     * Shows the error, logs it at error level and closes the screen; callers return right after,
     * since the activity is finishing.
     */
    protected fun finishWithError(message: String?) {
        WidgetUtil.showError(this, message)
        notificationManager.log(this, LogMessage.Level.ERROR, message, null)
        finish()
    }

    /**
     * Opens the system document picker for any openable file of any type; the chosen document
     * comes back to onActivityResult under REQUEST_CODE_ATTACHMENT.
     */
    private fun startAddAttachment() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        try {
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    getString(R.string.action_add_attachment)
                ), REQUEST_CODE_ATTACHMENT
            )
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the request, the user gets an error notification instead of a
            // crash.
            e.printStackTrace()
            notificationManager.newMessage()
                .fromActivity(this)
                .withLevel(LogMessage.Level.ERROR)
                .withTitle(R.string.error_no_file_manager_installed)
                .show()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        returnIntent: Intent?,
        activityOptions: Bundle?
    ) {
        // Cancelled picks and other request codes skip the attachment handling but are still
        // passed on to super below.
        if (requestCode == REQUEST_CODE_ATTACHMENT &&
            resultCode == Activity.RESULT_OK
        ) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using returnIntent.data.
            val uri = returnIntent?.data
            val uriAttachment = createUriAttachment(uri)
            if (uriAttachment != null) {
                this.uriAttachments.add(uriAttachment)
                if (layoutAttachments != null) {
                    // The position passed is childCount - 1, e.g. 2 for a layout that currently
                    // holds 3 children.
                    ViewUtil.newAttachmentView(
                        this,
                        layoutAttachments!!,
                        uriAttachment.name,
                        uriAttachment.size,
                        layoutAttachments!!.childCount - 1,
                        null
                    )
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, returnIntent, activityOptions)
    }

    /**
     * Returns null for a null URI, a URI without a scheme, a scheme other than file or content, a
     * missing file, an empty query result, or any exception (logged). Each returned attachment
     * gets a new random UUID.
     */
    private fun createUriAttachment(uri: Uri?): UriAttachment? {
        if(uri == null) return null

        val scheme = uri.scheme ?: return null
        try {
            when (scheme) {
                "file" -> {
                    // File URIs carry no MIME type, so the attachment is created with a null type
                    // and the name is not adjusted.
                    val path = uri.path ?: return null
                    val file = File(path)
                    if (file.exists()) {
                        val fileName = file.name
                        val size = file.length()
                        val uuid = UUID.randomUUID().toString()
                        return UriAttachment(uri, fileName, null, size, uuid)
                    }
                }
                "content" -> {
                    val proj =
                        arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                            MediaStore.MediaColumns.SIZE)
                    // use closes the cursor when the block ends; a null cursor skips the block and
                    // the method returns null.
                    contentResolver.query(uri, proj, null, null, null)
                        ?.use {cursor ->
                            if (cursor.moveToFirst()) {
                                val fileName =
                                    cursor.getString(cursor.getColumnIndexOrThrow(proj[0]))
                                val mimeType =
                                    cursor.getString(cursor.getColumnIndexOrThrow(proj[1]))
                                val size = cursor.getLong(cursor.getColumnIndexOrThrow(proj[2]))
                                val uuid = UUID.randomUUID().toString()
                                val uriAttachment =
                                    UriAttachment(uri, fileName, mimeType, size, uuid)
                                // Try to ensure that the file name has correct file extension
                                if (uriAttachment.mimeType != null) {
                                    val fileExtension =
                                        MimeTypeMap.getSingleton()
                                            .getExtensionFromMimeType(uriAttachment.mimeType)
                                    // The dotted extension is built before the null check but is
                                    // only used when the map knows the type.
                                    val ext = ".$fileExtension"
                                    if (fileExtension != null) {
                                        // The name is normalised to a lowercase extension from the
                                        // MIME type: "Report.PDF" with application/pdf becomes
                                        // "Report" and then "Report.pdf", and "scan" with
                                        // image/jpeg becomes "scan.jpg".
                                        if (uriAttachment.name!!
                                                .lowercase(Locale.ROOT)
                                                .endsWith(ext)) {
                                            uriAttachment.name =
                                                uriAttachment.name!!.substring(
                                                    0,
                                                    uriAttachment.name!!.length - ext.length
                                                )
                                        }
                                        uriAttachment.name += ext
                                    }
                                }
                                return uriAttachment
                            }
                        }
                }
            }
        } catch (e: Exception) {
            AbaLog.e(TAG, "Error accessing attachment file", e)
        }
        return null
    }

    /**
     * Disabling the pressed view blocks further taps while the message is shown; the activity is
     * not finished here but left through the intent started by returnToInboxItemsList.
     */
    protected fun finishWithMessage(view: View) {
        view.isEnabled = false
        AbaUtils.hideKeyboardFromView(view)
        AbaNotification.showNotification(view, R.string.app_message_sent)
        // SNACKBAR_DISPLAY_DURATION is a property initialised at construction, so it already holds
        // 3000 ms when this runs; the return is posted on the main looper after that delay.
        Handler(Looper.getMainLooper()).postDelayed({
            // Go back to the Items List Activity when finished
            returnToInboxItemsList()
        }, SNACKBAR_DISPLAY_DURATION.toLong())
    }

    private fun returnToInboxItemsList() {
        val intent = InboxItemsActivity.createMessageInboxIntent(
            this, null, InboxItemsActivity.ACTION_SHOW_TASKS)
        // With FLAG_ACTIVITY_CLEAR_TOP, if the inbox list is already running in this task, the
        // activities above it, including this editor, are closed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    // Setup the amount of time the snackbar message should be displayed for
    private val SNACKBAR_DISPLAY_DURATION = 3000

}
