/*
 * Manages inbox items, which are messages, tasks and process instances, on top of their local
 * stores. It loads them as InboxItem lists and deletes messages and tasks. Each deletion queues a
 * server delete request in the messaging outbox, removes the local record and posts an
 * InboxItemDeletedEvent. The batch delete then asks the account manager for an upload sync of the
 * affected accounts. The remaining methods clear "new" flags through the stores and build editor
 * intents for replying to messages and for acting on tasks.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.content.Context
import android.content.Intent

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik2.manager.AccountNotFoundException
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.data.Message
import ch.abacus.android.abainbox.data.MessagingOutboxItem
import ch.abacus.android.abainbox.data.Task
import ch.abacus.android.abainbox.events.InboxItemDeletedEvent
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler
import ch.abacus.android.abainbox.store.MessageStore
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore
import ch.abacus.android.abainbox.store.ProcessInstanceStore
import ch.abacus.android.abainbox.store.TaskStore
import ch.abacus.android.abainbox.util.RequestBuilder
import ch.abacus.android.abainbox.util.StringUtil

import com.google.gson.Gson

import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * All collaborators are injected. The stores hold the shared state that the load and delete
 * methods read and write.
 */
class InboxItemHandler(
    private val messageStore: MessageStore,
    private val taskStore: TaskStore,
    private val messagingOutboxStore: MessagingOutboxItemStore,
    private val processInstanceStore: ProcessInstanceStore,
    private val requestBuilder: RequestBuilder,
    private val abaCliKAccountManager: AbaCliKAccountManager,
    private val gson:Gson,
    private val eventBus: EventBus
) {

    /**
     * Entries for which InboxItem.from returns null are dropped, so the list can be shorter than
     * the store's contents.
     */
    fun loadMessages(accountId:Long?): MutableList<InboxItem> {
        val items = mutableListOf<InboxItem>()
        for(msg in messageStore.loadAll(accountId)) {
            InboxItem.from(msg)?.let { items.add(it) }
        }
        return items
    }

    /**
     * Tasks come first, then process instances, but only those with visible set. A null conversion
     * result is skipped in both loops.
     */
    fun loadTasks(accountId:Long?): MutableList<InboxItem> {
        val items = mutableListOf<InboxItem>()
        for(task in taskStore.loadAll(accountId)) {
            InboxItem.from(task)?.let { items.add(it) }
        }
        for(process in processInstanceStore.loadAll(accountId)) {
            if(process.visible) {
                InboxItem.from(process)?.let { items.add(it) }
            }
        }
        return items
    }

    /**
     * The type string picks the store. A missing record makes the whole function return null. Any
     * other type, null included, throws IllegalArgumentException.
     */
    fun load(type:String?, itemId:Long):InboxItem? { return when(type) {
        "Task" -> InboxItem.from(taskStore.load(itemId) ?: return null)
        "Message" -> InboxItem.from(messageStore.load(itemId) ?: return null)
        "ProcessInstance" -> InboxItem.from(processInstanceStore.load(itemId) ?: return null)
        else -> throw IllegalArgumentException("unknown type")
    } }

    /**
     * Only items that still exist, have allowDelete set and have a non-blank Android account id
     * are deleted. Other types, such as "ProcessInstance", fall through the when and are ignored.
     * The HashSet collapses duplicate account ids, so three tasks from one account give a single
     * entry in the sync request.
     */
    fun delete(context: Context, items: Collection<InboxItem>?) {
        val accountIds = HashSet<String>()
        for(item in items ?: emptyList()) {
            when(item.Type) {
                "Task" -> {
                    val task = taskStore.load(item.Id) ?: continue

                    // Tasks vom server löschen wenn erlaubt
                    if(!task.allowDelete)
                        continue

                    if(StringUtil.isBlank(task.account.androidAccountId))
                        continue

                    accountIds.add(task.account.androidAccountId)
                    delete(context, task)
                }
                "Message" -> {
                    val msg = messageStore.load(item.Id) ?: continue

                    // Messages vom server löschen wenn erlaubt
                    if(!msg.allowDelete)
                        continue

                    if(StringUtil.isBlank(msg.account.androidAccountId))
                        continue

                    accountIds.add(msg.account.androidAccountId)
                    delete(msg)
                }
            }
        }
        // If nothing was deleted, no sync is requested. A missing account is only logged as a
        // warning, so the local deletions stay in place.
        try {
            if(accountIds.isEmpty())
                return

            // start upload sync
            abaCliKAccountManager.requestSync(context, accountIds, InboxUploadSyncHandler::class.java)
        }
        catch (ex: AccountNotFoundException) {
            AbaLog.w(context.javaClass.simpleName, ex)
        }
    }

    /**
     * This overload checks neither allowDelete nor the account id, and it requests no upload sync.
     * A record that no longer exists is a silent no-op. Types other than "Task" and "Message"
     * throw.
     */
    fun delete(context: Context, item: InboxItem) {
        when(item.Type) {
            "Task" -> {
                val task = taskStore.load(item.Id) ?: return
                delete(context, task)
            }
            "Message" -> {
                val msg = messageStore.load(item.Id) ?: return
                delete(msg)
            }
            else -> throw IllegalArgumentException("unknown type")
        }
    }

    /**
     * The outbox item is inserted before the local message is removed, so the server request is
     * kept even though the message is gone. Every recipient's guid goes into the request.
     */
    private fun delete(msg: Message) {
        val account = msg.account
        val recipients = mutableListOf<String>()
        for(address in msg.recipients) {
            recipients.add(address.guid)
        }

        // delete message
        val reqData = requestBuilder.buildDelete(msg.mandant, msg.type, msg.idOnServer, null, null, null, recipients)
        val item  = MessagingOutboxItem()
        item.account = account
        item.mandant = msg.mandant
        item.responseData = gson.toJson(reqData)
        item.item = msg.idOnServer
        messagingOutboxStore.insert(item)
        messageStore.delete(msg)

        // post event
        eventBus.post(InboxItemDeletedEvent(msg.type, msg.id))
    }

    /**
     * The only recipient is the task's sender. The notice subject comes from a string resource.
     * The text is a format resource filled with the task subject and the account username, and it
     * is stamped with the current time.
     */
    private fun delete(context: Context, task: Task) {
        val recipients = mutableListOf<String>()
        recipients.add(task.from.guid)

        // delete task
        val account = task.account
        val reqData = requestBuilder.buildDelete(
                task.mandant, task.type, task.idOnServer,
                context.getString(R.string.task_subject_deleted),
                String.format(context.getString(R.string.task_text_deleted), task.subject, account.username),
                Date(), recipients)
        val item  = MessagingOutboxItem()
        item.account = account
        item.mandant = task.mandant
        item.responseData = gson.toJson(reqData)
        item.item = task.idOnServer
        messagingOutboxStore.insert(item)
        taskStore.delete(task)

        // post event
        eventBus.post(InboxItemDeletedEvent(task.type, task.id))
    }

    /**
     * Both clear methods delegate to the store. Neither touches the outbox nor posts events.
     */
    fun clearNewMessages() {
        messageStore.clearNewMessages()
    }

    fun clearNewTasks() {
        taskStore.clearNewTasks()
    }

    /**
     * The three message intents open MessageEditorActivity with the item and Type "Message". They
     * differ only in the action: "Reply", "ReplyAll" or "ReplyForward".
     */
    fun getIntentReply(context: Context?, item: InboxItem?): Intent {
        val replyMsg = Intent(context, MessageEditorActivity::class.java)
        replyMsg.putExtra("Type", "Message")
        replyMsg.putExtra("InboxItem", item)
        replyMsg.action = "Reply"
        return replyMsg
    }

    fun getIntentReplyAll(context: Context?, item: InboxItem?): Intent {
        val replyMsg = Intent(context, MessageEditorActivity::class.java)
        replyMsg.putExtra("Type", "Message")
        replyMsg.putExtra("InboxItem", item)
        replyMsg.action = "ReplyAll"
        return replyMsg
    }

    fun getIntentForward(context: Context?, item: InboxItem?): Intent {
        val replyMsg = Intent(context, MessageEditorActivity::class.java)
        replyMsg.putExtra("Type", "Message")
        replyMsg.putExtra("InboxItem", item)
        replyMsg.action = "ReplyForward"
        return replyMsg
    }

    /**
     * The three task intents use Type "Task" and differ only in the action: "Accept", "Reject" or
     * "Complete". The item is passed as the "InboxItem" extra, even when it is null.
     */
    fun getIntentAccept(context: Context?, item: InboxItem?): Intent {
        val acceptTask = Intent(context, MessageEditorActivity::class.java)
        acceptTask.putExtra("Type", "Task")
        acceptTask.putExtra("InboxItem", item)
        acceptTask.action = "Accept"
        return acceptTask
    }

    fun getIntentReject(context: Context?, item: InboxItem?): Intent {
        val rejectTask = Intent(context, MessageEditorActivity::class.java)
        rejectTask.putExtra("Type", "Task")
        rejectTask.putExtra("InboxItem", item)
        rejectTask.action = "Reject"
        return rejectTask
    }

    fun getIntentComplete(context: Context?, item: InboxItem?): Intent {
        val completeTask = Intent(context, MessageEditorActivity::class.java)
        completeTask.putExtra("Type", "Task")
        completeTask.putExtra("InboxItem", item)
        completeTask.action = "Complete"
        return completeTask
    }
}
