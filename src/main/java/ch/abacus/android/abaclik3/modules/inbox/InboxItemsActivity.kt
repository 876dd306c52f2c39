/*
 * Shows a list of inbox messages, or of tasks together with process instances, chosen by the
 * action of the launching intent and optionally limited to one account id. onCreate inflates the
 * layout and registers on the event bus. It then loads the list through InboxItemHandler into an
 * InboxItemRecyclerAdapter. onStart starts a sync, and event-bus handlers keep the list current
 * with that sync and with detail screens. onCreateOptionsMenu fills currentlyShowing, and the add
 * and update handlers drop events whose type is not in it, so such events are ignored until the
 * menu has been created. isEditing decides whether the adapter allows multiselect and whether the
 * delete action is shown.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.databinding.ActivityInboxItemsBinding
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.BaseActivity
import ch.abacus.android.abaclik3.utils.TRANSITION_NAME
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.activities.peng.ContinueProcessActivity
import ch.abacus.android.abainbox.events.InboxItemAddedEvent
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler
import ch.abacus.android.abainbox.services.sync.InboxSyncMessagesHandler
import ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.abainbox.util.WidgetUtil
import ch.abacus.android.client.AbacusConnector
import ch.abacus.android.message.LogMessage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.java.KoinJavaComponent

class InboxItemsActivity : BaseActivity() {
    /**
     * These dependencies are resolved from Koin when the activity object is constructed, before
     * onCreate runs.
     */
    private val eventBus: EventBus = KoinJavaComponent.get(EventBus::class.java)
    private val inboxItemHandler: InboxItemHandler = KoinJavaComponent.get(InboxItemHandler::class.java)
    private val accountManager: AbaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager::class.java)
    private val notificationManager: AbaClikNotificationManager =
        KoinJavaComponent.get(AbaClikNotificationManager::class.java)

    /**
     * Nullable so onDestroy can release the views; the binding getter throws if it is used before
     * onCreate or after onDestroy.
     */
    private var _binding: ActivityInboxItemsBinding? = null
    private val binding: ActivityInboxItemsBinding
        get() = _binding!!
    private lateinit var toolbar: Toolbar

    /**
     * Stays null when the intent has no account extra, and null is passed unchanged to the handler
     * and the account manager.
     */
    private var accountId: Long? = null
    /**
     * Holds item type strings compared against InboxItem.Type and event itemType, for example
     * "Task" and "ProcessInstance" for the task list. Being a set, repeated menu rebuilds add no
     * duplicates.
     */
    private val currentlyShowing: MutableSet<String> = HashSet()
    private var isEditing: Boolean = false

    private var itemListAdapter: InboxItemRecyclerAdapter? = null

    /**
     * Captured on every menu creation; the toggle methods dereference menuItemEdit with !!, so
     * editing can only be toggled after the menu exists.
     */
    private var menuItemEdit: MenuItem? = null
    private var menuItemDelete: MenuItem? = null

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.menu_inbox_items,
            menu
        )
        menuItemEdit = menu.findItem(R.id.action_edit)
        menuItemDelete = menu.findItem(R.id.action_delete)

        // The delete action mirrors the editing state; invalidateOptionsMenu in the toggle methods
        // reruns this method to apply it.
        if (menuItemDelete != null) {
            menuItemDelete!!.isEnabled = isEditing
        }

        if (menuItemDelete != null) {
            menuItemDelete!!.isVisible = isEditing
        }

        val action = intent.action
        val isShowingMessages = ACTION_SHOW_MESSAGES == action
        if (isShowingMessages) {
            currentlyShowing.add("Message")

            // The item at index 0 of menu_inbox_items is taken to be the add action and is
            // retitled for the current list type.
            val itemAddMessage = menu.getItem(0)
            itemAddMessage.title = getString(R.string.action_new_message)
        } else if (ACTION_SHOW_TASKS == action) {
            currentlyShowing.add("Task")
            currentlyShowing.add("ProcessInstance")

            val itemAddTask = menu.getItem(0)
            itemAddTask.title = getString(R.string.action_new_task)
        }

        // Creation is allowed if at least one loaded account grants the create function for the
        // current list type. An unknown action yields false for every account. A missing account
        // is logged and treated as no permission.
        val canCreate = try {
            val accounts = accountManager.loadAllForInbox(accountId)
            accounts.any { account ->
                if (ACTION_SHOW_MESSAGES == action) {
                    accountManager.getSelfServiceFunction(
                        account,
                        SelfServiceFunction.inboxMessagesCreate,
                        true
                    )
                } else if (ACTION_SHOW_TASKS == action) {
                    accountManager.getSelfServiceFunction(
                        account,
                        SelfServiceFunction.inboxTasksCreate,
                        true
                    )
                } else {
                    false
                }
            }
        } catch (accountNotFoundException: AccountNotFoundException) {
            notificationManager.log(LogMessage.Level.ERROR, TAG, null, accountNotFoundException)
            false
        }

        // The add button is a view in the activity layout, not a menu entry, so it is looked up
        // here and hidden with GONE.
        val addMenuItem = findViewById<View>(R.id.activity_inbox_items_action_add)
        addMenuItem.visibility = if (canCreate) View.VISIBLE else View.GONE

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityInboxItemsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.root.findViewById(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        // The -1 default is never used, because the extra is read only when it is present.
        accountId =
            if (intent.hasExtra(EXTRA_ACCOUNT_ID)) intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L) else null

        // Registration lasts until onDestroy, so list events are also handled while the activity
        // is stopped.
        eventBus.register(this)

        binding.activityInboxItemsRefreshLayoutItems.setOnRefreshListener { this.refresh() }

        val action = intent.action
        // Only the two known actions fill the adapter; any other action leaves the list empty and
        // the empty view visible.
        itemListAdapter = InboxItemRecyclerAdapter(this, this.inboxItemHandler, this.accountManager)

        if (ACTION_SHOW_MESSAGES == action) {
            setTitle(getString(R.string.activity_message_list))
            // The new-item markers and the matching notification are cleared because the user is
            // now viewing that list.
            inboxItemHandler.clearNewMessages()
            notificationManager.cancelMessageNotification()
            itemListAdapter?.addAll(inboxItemHandler.loadMessages(accountId))
        } else if (ACTION_SHOW_TASKS == action) {
            setTitle(getString(R.string.activity_task_list))
            inboxItemHandler.clearNewTasks()
            notificationManager.cancelTaskNotification()
            itemListAdapter?.addAll(inboxItemHandler.loadTasks(accountId))
        }

        // Content changes may change the layout size of the RecyclerView.
        binding.activityInboxItemsRecyclerView.setHasFixedSize(false)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.activityInboxItemsRecyclerView.layoutManager = layoutManager
        binding.activityInboxItemsRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.activityInboxItemsRecyclerView.adapter = itemListAdapter

        // A click opens the detail screen with the clicked row view as the shared element.
        itemListAdapter?.itemClickListener = InboxItemRecyclerAdapter.OnClickListener { item, view -> this.showDetails(item, view) }

        binding.activityInboxItemsActionAdd.setOnClickListener { addNewItem() }

        // Sets the empty view for the initially loaded items; the event handlers call this again
        // after each change.
        showHideEmptyTextView()
    }

    /**
     * onActivityResult does not act on these request codes; a new entry appears through the
     * InboxItemAddedEvent handler instead.
     */
    private fun addNewItem() {
        val action = intent.action
        if (ACTION_SHOW_MESSAGES == action) {
            val messageIntent = Intent(this, MessageEditorActivity::class.java)
            messageIntent.putExtra("Type", "Message")
            startActivityForResult(messageIntent, Constants.REQUEST_NEW_MESSAGE)
        } else if (ACTION_SHOW_TASKS == action) {
            val taskIntent = Intent(this, TaskEditorActivity::class.java)
            taskIntent.putExtra("Type", "Task")
            startActivityForResult(taskIntent, Constants.REQUEST_NEW_TASK)
        }
    }

    /**
     * Shows the spinner and requests a sync of uploads, messages, tasks and config for the loaded
     * accounts. The spinner is stopped by SyncFinishedEvent or by the 20-second fallback below.
     */
    private fun refresh() {
        if (!binding.activityInboxItemsRefreshLayoutItems.isRefreshing) {
            binding.activityInboxItemsRefreshLayoutItems.isRefreshing = true
        }

        // Without a network, no sync is requested and the spinner is stopped at once.
        if (!AbacusConnector.isNetworkAvailable(this)) {
            WidgetUtil.showError(this, resources.getString(R.string.error_no_network))
            binding.activityInboxItemsRefreshLayoutItems.isRefreshing = false
            return
        }

        try {
            val accounts = accountManager.loadAllForInbox(accountId)
            accountManager.requestSync(
                this,
                accounts,
                *arrayOf(
                    InboxUploadSyncHandler::class.java,
                    InboxSyncMessagesHandler::class.java,
                    InboxSyncTasksHandler::class.java,
                    InboxConfigSyncHandler::class.java
                )
            )
        } catch (e: AccountNotFoundException) {
            // After this error no sync runs, so the spinner keeps turning until the fallback
            // timeout ends it.
            WidgetUtil.showException(this, e)
        }

        // The posted callback is not cancelled; _binding?.let makes it do nothing once onDestroy
        // has cleared the binding.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            _binding?.let { liveBinding -> liveBinding.activityInboxItemsRefreshLayoutItems?.isRefreshing = false }
        }, 20000)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_edit -> {
                if (isEditing) {
                    toggleEditingOff()
                } else {
                    toggleEditingOn()
                }
                true
            }
            // The adapter is not changed here; rows disappear when InboxItemDeletedEvent arrives.
            // A null adapter passes null selections.
            R.id.action_delete -> {
                inboxItemHandler.delete(this, itemListAdapter?.selectedItems)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every start, including each return from a detail or editor screen, so each return
     * triggers another sync.
     */
    public override fun onStart() {
        super.onStart()
        this.refresh()
    }

    /**
     * Unregistering first stops events from reaching handlers that read binding after it is set to
     * null.
     */
    public override fun onDestroy() {
        eventBus.unregister(this)
        _binding = null
        super.onDestroy()
    }

    /**
     * The transition name is sent as an extra so the target screen can match the shared element of
     * the scene transition.
     */
    private fun showDetails(item: InboxItem?, view: View) {
        val intent = Intent()
        intent.putExtra("InboxItem", item)

        val options = ActivityOptions.makeSceneTransitionAnimation(
            this,
            view, ViewCompat.getTransitionName(view)
        )

        intent.putExtra(TRANSITION_NAME, ViewCompat.getTransitionName(view))
        // Process instances open ContinueProcessActivity, which also receives the account name.
        // Any other item, or a null item, opens InboxItemActivity.
        if (item != null && "ProcessInstance" == item.Type) {
            intent.setClass(this, ContinueProcessActivity::class.java)
            intent.putExtra("InboxItem", item)
            intent.putExtra("AccountName", item.AccountName)
            startActivityForResult(
                intent,
                Constants.REQUEST_SHOW_INBOX_ITEM,
                options.toBundle()
            )
        } else {
            intent.setClass(this, InboxItemActivity::class.java)
            intent.putExtra("InboxItem", item)
            startActivityForResult(
                intent,
                Constants.REQUEST_SHOW_INBOX_ITEM,
                options.toBundle()
            )
        }
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        options: Bundle?
    ) {
        super.onActivityResult(requestCode, resultCode, data, options)

        // The detail screen returns the item it showed; it is reloaded by type and id. For
        // example, if the item was deleted there, load returns null and the row is removed.
        // Otherwise the row is replaced with the fresh copy.
        if (requestCode == Constants.REQUEST_SHOW_INBOX_ITEM) {
            if (data != null) {
                val item = data.getSerializableExtra("InboxItem") as InboxItem?
                if (item != null) {
                    val updatedItem = inboxItemHandler.load(item.Type, item.Id)
                    if (updatedItem == null) {
                        itemListAdapter?.remove(item.Type, item.Id)
                    } else {
                        itemListAdapter?.replace(updatedItem)
                    }
                }
            }
        }
    }

    /**
     * Stops the spinner on any finished sync, regardless of which handler ran.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ev: SyncFinishedEvent) {
        binding.activityInboxItemsRefreshLayoutItems.isRefreshing = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ev: InboxItemDeletedEvent) {
        itemListAdapter?.remove(ev.itemType, ev.id)
        showHideEmptyTextView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ev: InboxItemAddedEvent) {
        // Types that are not listed are ignored, so task events do not add rows to the message
        // list and vice versa.
        if (!currentlyShowing.contains(ev.itemType)) {
            return
        }
        // The event carries only a type and an id, so the item is loaded; if it no longer exists,
        // any stale row is removed instead.
        val item = this.inboxItemHandler.load(ev.itemType, ev.id)
        if (item == null) {
            itemListAdapter?.remove(ev.itemType, ev.id)
        } else {
            itemListAdapter?.add(item)
        }
        // Scrolls to the first position after every matching event, including when a row was
        // removed.
        binding.activityInboxItemsRecyclerView.scrollToPosition(0)

        showHideEmptyTextView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(ev: InboxItemUpdatedEvent) {
        if (!currentlyShowing.contains(ev.itemType)) {
            return
        }

        // Same reload rule as for added items, but an existing row is replaced instead of added.
        val item = this.inboxItemHandler.load(ev.itemType, ev.id)
        if (item == null) {
            itemListAdapter?.remove(ev.itemType, ev.id)
        } else {
            itemListAdapter?.replace(item)
        }

        showHideEmptyTextView()
    }

    /**
     * invalidateOptionsMenu reruns onCreateOptionsMenu, which makes the delete action visible and
     * enabled.
     */
    private fun toggleEditingOn() {
        isEditing = true
        menuItemEdit!!.setIcon(R.drawable.ic_action_edit2)
        itemListAdapter?.isMultiselectEnabled = true
        invalidateOptionsMenu()
    }

    private fun toggleEditingOff() {
        isEditing = false
        menuItemEdit!!.setIcon(R.drawable.ic_action_edit1)
        itemListAdapter?.isMultiselectEnabled = false
        invalidateOptionsMenu()
    }

    private fun showHideEmptyTextView() {
        // If the adapter is null, null == 0 is false, so the empty view is hidden.
        binding.emptyView.visibility = if (itemListAdapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    companion object {
        private val TAG: String = InboxItemsActivity::class.java.name
        @JvmField
        val ACTION_SHOW_MESSAGES: String = TAG + ".showMessages"
        @JvmField
        val ACTION_SHOW_TASKS: String = TAG + ".showTasks"

        val EXTRA_ACCOUNT_ID = TAG + ":accountId"

        @JvmStatic
        fun createMessageInboxIntent(context: Context?, accountId: Long?, action: String?): Intent {
            val intent = Intent(context, InboxItemsActivity::class.java)
            intent.action = action
            if (accountId != null) {
                intent.putExtra(EXTRA_ACCOUNT_ID, accountId)
            }
            return intent
        }
    }
}
