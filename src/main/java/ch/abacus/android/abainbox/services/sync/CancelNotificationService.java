/*
 * Background job that handles notification and cancel actions by dispatching on the intent action.
 * The new-message and new-task actions clear the store's "new" markers and then cancel the
 * matching notification. The sync-status action clears account statuses. The background-operation
 * action cancels the TaskManager tasks whose UUIDs arrive as an extra, or all tasks when the extra
 * is absent.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.manager.task.TaskManager;

import java.util.UUID;

import org.koin.java.KoinJavaComponent;

public class CancelNotificationService extends JobIntentService
{
    /**
     * Job ID passed with enqueueWork; JobIntentService expects one fixed ID per service class.
     */
    public static final int JOB_ID = 1002;

    private static final String TAG = CancelNotificationService.class.getName();
    public static final String ACTION_CANCEL_NEW_MESSAGES = "ch.abacus.android.abaclik3.CANCEL_NEW_MESSAGES";
    public static final String ACTION_CANCEL_NEW_TASKS = "ch.abacus.android.abaclik3.CANCEL_NEW_TASKS";
    public static final String ACTION_CANCEL_SYNC_STATUSES = "ch.abacus.android.abaclik3.CANCEL_SYNC_STATUS";
    public static final String ACTION_CANCEL_BACKGROUND_OPERATION = "ch.abacus.android.abaclik3.CANCEL_BACKGROUND_OPERATION";
    /**
     * The key is the class name plus ":taskIds", and its value is read back as a serialized UUID
     * array.
     */
    public static final String EXTRA_TASK_ID_ARRAY = TAG + ":taskIds";
    private static final String ACTION_PACKAGE = "ch.abacus.android.abaclik3";
    MessageStore messageStore;
    TaskStore taskStore;
    AbaClikNotificationManager notificationManager;
    public AbaCliKAccountManager accountManager;
    TaskManager taskManager;

    public CancelNotificationService()
    {
        super();
        messageStore = KoinJavaComponent.get(MessageStore.class);
        taskStore = KoinJavaComponent.get(TaskStore.class);
        notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
        accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        taskManager = KoinJavaComponent.get(TaskManager.class);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // A null or unrecognised action matches none of the constants and ends in the error log;
        // for example, a null action is logged as "unknown action: null".
        String action = intent.getAction();
        if (ACTION_CANCEL_NEW_MESSAGES.equals(action))
        {
            // The store's markers are cleared before the notification is removed, so anything that
            // redraws the notification afterwards finds no new messages.
            messageStore.clearNewMessages();
            notificationManager.cancelMessageNotification();
        } else if (ACTION_CANCEL_NEW_TASKS.equals(action))
        {
            taskStore.clearNewTasks();
            notificationManager.cancelTaskNotification();
        } else if (ACTION_CANCEL_SYNC_STATUSES.equals(action))
        {
            accountManager.clearAccountStatuses();
        } else if (ACTION_CANCEL_BACKGROUND_OPERATION.equals(action))
        {
            UUID[] taskIds = (UUID[])intent.getSerializableExtra(EXTRA_TASK_ID_ARRAY);
            // Without the extra, every task is cancelled through cancelAll using
            // LifecycleScope.NONE rather than a chosen set.
            if (taskIds != null)
            {
                taskManager.cancel(taskIds, true);
            } else
            {
                taskManager.cancelAll(TaskManager.LifecycleScope.NONE, false, true);
            }
        } else
        {
            AbaLog.Companion.e(TAG, "unknown action: " + action);
        }
    }
}
