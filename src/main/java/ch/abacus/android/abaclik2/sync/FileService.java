/*
 * Copies data from a source URI into a file on the BasicService worker thread and hands the
 * outcome to hooks for subclasses. createIntent packs the source, destination, size limit, caller
 * data and a notification title into an intent for the download command. handleMessage reads these
 * extras back, builds a bundle of notification settings and schedules a CreateAttachmentTask with
 * the TaskManager. When that task ends, its listener calls onFileDownloaded or onDownloadFailed
 * with the original intent and user data. Here both hooks and the startup and shutdown steps do
 * nothing.
 */
package ch.abacus.android.abaclik2.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.tasks.CreateAttachmentTask;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import java.io.File;

import org.koin.java.KoinJavaComponent;

public class FileService extends BasicService {

    private static final String TAG = FileService.class.getName();

    public TaskManager taskManager = KoinJavaComponent.get(TaskManager.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);

    /**
     * Extra keys carry the class name as a prefix, which keeps them apart from extras of other
     * components.
     */
    public static final String EXTRA_COMMAND = TAG + ":command";

    public static final String EXTRA_SOURCE_INTENT = TAG + ":sourceIntent";

    public static final String EXTRA_SOURCE = TAG + ":source";

    public static final String EXTRA_DESTINATION = TAG + ":destination";

    public static final String EXTRA_MAX_FILE_SIZE = TAG + ":maxFileSize";

    public static final String EXTRA_USER_DATA = TAG + ":userData";

    public static final String EXTRA_NOTIFICATION = TAG + ":notification";

    public static final String EXTRA_NOTIFICATION_TITLE = TAG + ":notificationTitleText";

    public static final String EXTRA_NOTIFICATION_CONTENT = TAG + ":notificationContentText";

    /**
     * The only command handleMessage accepts; a missing command reads as 0 and is logged as
     * unknown.
     */
    public static final int CMD_DOWNLOAD_DATA_INTENT = 1;

    @Override
    public void onCreate() {
        // Overrides must keep the super call, since it creates the handler that start commands are
        // posted to.
        super.onCreate();
    }

    public static Intent createIntent(Context context, Intent sourceIntent, Uri source, File destination, long maxFileSize, Bundle userData) {
        Intent intent = new Intent(context, FileService.class);
        intent.putExtra(FileService.EXTRA_COMMAND, CMD_DOWNLOAD_DATA_INTENT);
        // The caller's intent rides along and is handed back to both result hooks.
        intent.putExtra(FileService.EXTRA_SOURCE_INTENT, sourceIntent);
        intent.putExtra(FileService.EXTRA_SOURCE, source);
        intent.putExtra(FileService.EXTRA_DESTINATION, destination);
        intent.putExtra(FileService.EXTRA_MAX_FILE_SIZE, maxFileSize);
        intent.putExtra(FileService.EXTRA_USER_DATA, userData);

        // Intents built here always turn the notification on and set no content text, so
        // handleMessage falls back to the destination file name.
        intent.putExtra(FileService.EXTRA_NOTIFICATION, true);
        intent.putExtra(FileService.EXTRA_NOTIFICATION_TITLE, context.getString(R.string.dialog_title_transferring_data));
        return intent;
    }

    @Override
    protected void handleMessage(Message message) {

        try {
            // A sticky restart can deliver a null intent; that case also ends up here and is only
            // logged.
            if (!(message.obj instanceof Intent)) {
                notificationManager.log(LogMessage.Level.ERROR, TAG, "msg.obj is not an intent", null);
                return;
            }

            final Intent intent = (Intent) message.obj;
            int cmd = intent.getIntExtra(EXTRA_COMMAND, 0);

            AbaLog.Companion.v(TAG, "msg " + message);


            switch (cmd) {
                case CMD_DOWNLOAD_DATA_INTENT:

                    final Uri source = intent.getParcelableExtra(EXTRA_SOURCE);
                    final File destination = (File) intent.getSerializableExtra(EXTRA_DESTINATION);
                    // A missing size limit reads as 0 and is passed on to the task unchanged.
                    final long maxFileSize = intent.getLongExtra(EXTRA_MAX_FILE_SIZE, 0);
                    final Bundle userData = intent.getBundleExtra(EXTRA_USER_DATA);
                    boolean showNotification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
                    final CharSequence titleText = intent.getCharSequenceExtra(EXTRA_NOTIFICATION_TITLE);
                    CharSequence descriptionText = intent.getCharSequenceExtra(EXTRA_NOTIFICATION_CONTENT);
                    // With no content text the notification shows the destination file name; a
                    // null destination throws here, and the exception is caught and logged below.
                    if (descriptionText == null) {
                        descriptionText = destination.getName();
                    }
                    // Notification settings go to the task manager in their own bundle, apart from
                    // the caller's userData, which only reaches the hooks.
                    Bundle userDataTask = new Bundle();
                    userDataTask.putBoolean("task.shouldHaveNotification", showNotification);
                    userDataTask.putCharSequence("task.titleText", titleText);
                    userDataTask.putCharSequence("task.descriptionText", descriptionText);
                    taskManager.scheduleAsyncTask(
                            new CreateAttachmentTask(this.getApplicationContext(), source, destination, maxFileSize),
                            new AbstractExecutionListener<File>() {

                                @Override
                                public void onExecutionFinished(File result) {
                                    // The result passed on is the file the task returned.
                                    onFileDownloaded(intent, source, result, userData);
                                }

                                @Override
                                public void onExecutionFailed(Throwable e) {
                                    // The planned destination is passed instead of a result, since
                                    // the task failed.
                                    onDownloadFailed(intent, source, destination, userData, e);
                                }
                            },
                            userDataTask);
                    break;

                default:
                    notificationManager.log(LogMessage.Level.ERROR, TAG, "unknown command: " + cmd, null);
                    break;
            }

        } catch (Exception e) {
            // Any exception while reading extras or scheduling is logged, so the handler thread
            // keeps serving later commands.
            notificationManager.log(LogMessage.Level.ERROR, TAG, "command failed", e);
        }
    }

    /**
     * Subclasses override this to use the downloaded file together with the source intent and user
     * data.
     */
    protected void onFileDownloaded(Intent sourceIntent, Uri source, File file, Bundle userData) {
        // to be implemented in derived classes
    }

    protected void onDownloadFailed(Intent sourceIntent, Uri source, File destination, Bundle userData, Throwable error) {
        // to be implemented in derived classes
    }

    @Override
    protected void doShutdown() {
        // to be implemented in derived classes

    }

    @Override
    protected void doStartup() {
        // to be implemented in derived classes
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }
}
