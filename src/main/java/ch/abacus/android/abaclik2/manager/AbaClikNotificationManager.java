/*
 * Posts and cancels the app's system notifications for new inbox messages and tasks, zone entry
 * and exit, and the running activity timer, and turns sync failures of the current account into
 * throttled error snackbars. The constructor does the wiring. It registers a task listener that
 * schedules progress refreshes on the library manager's handler, and adds an error factory that
 * maps authentication, OAuth and attachment-size exceptions to status descriptors. It also creates
 * the three notification channels on Android O and later, and subscribes to account changes, which
 * refresh the snackbar, the launcher badge and the sync notification. Logging goes to the local
 * log and, depending on the privacy setting, to Crashlytics.
 */
package ch.abacus.android.abaclik2.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.activity.account.AccountListActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaClikBadge.AbaClikBadge;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.PrivacySettingsManager;
import ch.abacus.android.abaclik3.modules.inbox.InboxItemActivity;
import ch.abacus.android.abaclik3.modules.inbox.InboxItemsActivity;
import ch.abacus.android.abaclik3.modules.inbox.MessageEditorActivity;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.activities.showerror.ShowErrorActivity;
import ch.abacus.android.abainbox.data.Task;
import ch.abacus.android.abaclik2.application.AbaClikBroadcastReceiver;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.manager.notification.NotificationMessageBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.ErrorDescriptorFactory;
import ch.abacus.android.lib.message.ErrorDescriptorFactoryContext;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.koin.java.KoinJavaComponent;

import retrofit2.HttpException;

public class AbaClikNotificationManager {
    private static final String TAG = AbaClikNotificationManager.class.getName();
    private static final String MESSAGE_NOTIFICATION_CHANNEL_ID = "messages";
    private static final String INFO_CHANNEL_ID = "silent-infos";
    private static final String ERROR_CHANNEL_ID = "silent-errors";
    public static final int DEFAULT_NOTIFICATION_INITIAL_DELAY = 500;
    public static final int DEFAULT_NOTIFICATION_UPDATE_INTERVAL = 1000;
    public static final boolean SHOW_PROGRESS_NOTIFICATIONS = false;
    public static final boolean SHOW_SYNC_ERRORS_FROM_CURRENT_ACCOUNT_ONLY = true;
    public static final boolean SHOW_SYNC_ERRORS_IN_FOREGROUND = true;
    public static final boolean SHOW_SYNC_ERRORS_IN_BACKGROUND = false;
    public static final int REMOTE_LOG_LEVEL = Log.ERROR;
    public static final int LOCAL_LOG_LEVEL = Log.VERBOSE;
    /**
     * Each kind of notification owns one fixed ID, so posting it again replaces the visible one
     * instead of stacking a second. The zone entry and zone exit notifications both post under
     * this ID, so an exit replaces the entry that is still showing.
     */
    private static final int GEOFENCE_ENTER_NOTIFICATION_ID = 1004;
    private static final int TIMER_NOTIFICATION_ID = 1001;
    public static final int ERROR_NOTIFICATION_ID = 1000;
    private static final int SYNC_NOTIFICATION_ID = 1002;
    private static final int BACKGROUND_TASK_PROGRESS_NOTIFICATION_ID = 1009;
    private static final int MESSAGE_NOTIFICATION_ID = 1007;
    private static final int TASK_NOTIFICATION_ID = 1008;
    private final Context context;
    private final NotificationManager notificationManager;
    private final AbaCliKAccountManager accountManager;
    private final TaskManager taskManager;
    /**
     * These three are resolved from Koin when the field initializers run, so the dependencies must
     * be registered there before this manager is constructed.
     */
    private final PrivacySettingsManager privacySettingsManager = KoinJavaComponent.get(PrivacySettingsManager.class);
    private final MessageStore messageStore = KoinJavaComponent.get(MessageStore.class);
    private final TaskStore taskStore = KoinJavaComponent.get(TaskStore.class);
    /**
     * The interval and initial delay, in milliseconds, that the task listener uses to space out
     * progress refreshes.
     */
    private final long progressNotificationUpdateInterval = DEFAULT_NOTIFICATION_UPDATE_INTERVAL;
    private final long progressNotificationInitialDelay = DEFAULT_NOTIFICATION_INITIAL_DELAY;
    /**
     * Time in milliseconds of the last progress refresh. Zero means no refresh has happened since
     * the last cancel, so the next task event waits the initial delay rather than the rest of an
     * interval.
     */
    private long progressNotificationLastUpdate = 0;
    /**
     * The builder and style are reset to null by cancelBackgroundTaskProgress together with the
     * timestamp above.
     */
    private NotificationCompat.Builder progressNotificationBuilder;
    private NotificationCompat.BigTextStyle progressNotificationStyle;

    /**
     * When the last sync error snackbar was shown, and its text. updateAccountNotification
     * compares against both to hold back an identical message within 30 seconds. The empty string
     * means no snackbar has been shown yet.
     */
    public Date lastDate = null;
    public String lastErrorMessage = "";

    /**
     * Per-channel settings. The name is a string resource ID, and 0 makes the constructor use the
     * channel ID as the name. A light color of 0 turns lights off. On O and later all fields feed
     * a NotificationChannel; below O, createNotificationBuilder applies only the importance, as a
     * priority, and the color.
     */
    private static class NotificationChannelSettings {
        private final int name;
        private final NotificationChannelSettings.Importance importance;
        private final int visibility;
        private final int lightColor;
        private final boolean vibration;

        private NotificationChannelSettings(int name, Importance importance, int visibility, int lightColor, boolean vibration) {
            this.name = name;
            this.importance = importance;
            this.visibility = visibility;
            this.lightColor = lightColor;
            this.vibration = vibration;
        }

        public enum Importance {
            MIN, LOW, DEFAULT, HIGH
        }

    }

    /**
     * Three channels: messages with default importance and vibration, and the info and error
     * channels with low importance and no vibration. All three use private lock-screen visibility.
     * The constructor iterates this map to create the channels, and createNotificationBuilder
     * looks entries up by ID below O.
     */
    private static final Map<String, NotificationChannelSettings> NOTIFICATION_CHANNEL_SETTINGS = new ImmutableMap.Builder<String, NotificationChannelSettings>()
            .put(MESSAGE_NOTIFICATION_CHANNEL_ID, new NotificationChannelSettings(R.string.notification_channel_name_message, NotificationChannelSettings.Importance.DEFAULT, NotificationCompat.VISIBILITY_PRIVATE, 0xffffff00, true))
            .put(INFO_CHANNEL_ID, new NotificationChannelSettings(R.string.notification_channel_name_info, NotificationChannelSettings.Importance.LOW, NotificationCompat.VISIBILITY_PRIVATE, 0xff00ff00, false))
            .put(ERROR_CHANNEL_ID, new NotificationChannelSettings(R.string.notification_channel_name_error, NotificationChannelSettings.Importance.LOW, NotificationCompat.VISIBILITY_PRIVATE, 0xffff0000, false))
            .build();

    /**
     * Joins a list of statuses into user-facing text and appends it to output. Null statuses are
     * skipped. Identical texts collapse in the LinkedHashSet, which keeps the order in which each
     * was first seen. Each text is the status's resource string, optionally followed by the
     * cause's message.
     */
    public static void printErrorDescriptors(Context context, StringBuilder output, Iterable<Status> errors, int format) {
        final Set<String> fragments = new LinkedHashSet<>();
        for (final Status error : Iterables.filter(errors, Predicates.<Status>notNull())) {
            final StringBuilder builder = new StringBuilder();
            int messageId = error.getMessage();
            if (messageId != 0) {
                builder.append(context.getText(messageId));
            }
            // The cause is appended when the status has no message resource, when the resource is
            // the generic unexpected-error text, or when bit 0 of format is set. With format 0x1
            // the cause is always added when present; with format 0 a specific message stands
            // alone.
            if (messageId == 0 || messageId == R.string.error_unexpected || (format & 0x1) != 0) {
                final Throwable cause = error.getCause();
                if (cause != null) {
                    if (builder.length() > 0) {
                        builder.append(": ");
                    }
                    final String message = cause.getLocalizedMessage();
                    final String trimmedMessage = message != null ? message.trim() : null;
                    // A blank or missing localized message falls back to the exception's class
                    // name, so the fragment never ends up as just the resource text and a dangling
                    // colon.
                    if (!StringUtils.isNullOrBlank(trimmedMessage)) {
                        builder.append(trimmedMessage);
                    } else {
                        builder.append(cause.getClass().getName());
                        builder.append(" : ");
                        builder.append(trimmedMessage);
                    }
                }
            }
            fragments.add(builder.toString());
        }
        // Several fragments become bullet lines. For example, "Timeout" and "Access denied"
        // written into an empty output give "• Timeout\n• Access denied". If output already held
        // text, a newline also goes before the first bullet. A single fragment is appended with
        // neither bullet nor newline.
        if (fragments.size() > 1) {
            for (final String fragment : fragments) {
                if (output.length() > 0) {
                    output.append('\n');
                }
                output.append("\u2022 ");
                output.append(fragment);
            }
        } else if (fragments.size() == 1) {
            output.append(fragments.iterator().next());
        }
    }

    /**
     * Delegates to the library manager, to which the constructor adds the error factory defined
     * below. The result may be null.
     */
    @Nullable
    public ErrorDescriptor getErrorDescriptor(Throwable t) {
        return notificationManager.getErrorDescriptor(t);
    }

    /**
     * Tapping the notification opens the inbox. Request code 0 with FLAG_UPDATE_CURRENT reuses a
     * matching pending intent and refreshes its extras. The chronometer counts up from the
     * notification's timestamp, which is left at its default, so it shows the time since entry.
     * Without auto-cancel, the notification stays until the exit notification replaces it or
     * cancelGeofenceNotification removes it.
     */
    @SuppressLint("MissingPermission")
    public void showZoneEnterNotification(Context context, ZoneTrigger zoneTrigger) {
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                InboxActivity.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        final NotificationCompat.Builder builder = createNotificationBuilder(context, INFO_CHANNEL_ID);
        builder.setContentIntent(contentIntent);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_zoneEntry));
        builder.setContentText(context.getString(R.string.notification_text_zone_trigger, getZoneTriggerType(zoneTrigger), zoneTrigger.getName()));
        builder.setContentTitle(context.getString(R.string.notification_title_zone_entry, zoneTrigger.getZone().getName()));
        builder.setSmallIcon(R.drawable.ic_notification_zone_entry);
        builder.setUsesChronometer(true);

        notificationManager.showNotification(GEOFENCE_ENTER_NOTIFICATION_ID, builder.build());
    }

    /**
     * This posts under the same ID as the entry notification, so it replaces it in place.
     * Auto-cancel removes it when tapped.
     */
    @SuppressLint("MissingPermission")
    public void showZoneExitNotification(Context context, ZoneTrigger zoneTrigger) {
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                InboxActivity.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        final NotificationCompat.Builder builder = createNotificationBuilder(context, INFO_CHANNEL_ID);
        builder.setContentIntent(contentIntent);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_zoneExit));
        builder.setAutoCancel(true);
        builder.setContentText(context.getString(R.string.notification_text_zone_trigger, getZoneTriggerType(zoneTrigger), zoneTrigger.getName()));
        builder.setContentTitle(context.getString(R.string.notification_title_zone_exit, zoneTrigger.getZone().getName()));
        builder.setSmallIcon(R.drawable.ic_notification_zone_exit);

        notificationManager.showNotification(GEOFENCE_ENTER_NOTIFICATION_ID, builder.build());
    }

    /**
     * On O and later, the channel ID carries the importance, color and sound. Below O, channels do
     * not exist, so the matching settings are copied onto the builder as a priority and an accent
     * color. For example, INFO_CHANNEL_ID gives PRIORITY_LOW and color 0xff00ff00. An ID missing
     * from the map gives a plain builder.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
            NotificationChannelSettings settings = NOTIFICATION_CHANNEL_SETTINGS.get(channelId);
            if (settings != null) {
                int priority;
                if (settings.importance != null) {
                    switch (settings.importance) {
                        case HIGH:
                            priority = NotificationCompat.PRIORITY_HIGH;
                            break;
                        case DEFAULT:
                            priority = NotificationCompat.PRIORITY_DEFAULT;
                            break;
                        case LOW:
                            priority = NotificationCompat.PRIORITY_LOW;
                            break;
                        case MIN:
                            priority = NotificationCompat.PRIORITY_MIN;
                            break;

                        default:
                            priority = NotificationCompat.PRIORITY_LOW;
                            break;
                    }

                } else {
                    priority = NotificationCompat.PRIORITY_LOW;
                }
                builder.setPriority(priority);
                if (settings.lightColor != 0) {
                    builder.setColor(settings.lightColor);
                }
            }
        }
        return builder;
    }

    /**
     * Shows one summary notification for the given new tasks, or cancels it when the list is
     * empty. The collapsed view shows the plural title and the first task. The expanded inbox
     * style lists one line per task. Tapping it opens the task list, and dismissing it sends a
     * broadcast.
     */
    @SuppressLint("MissingPermission")
    public void showTaskNotification(Context context, List<Task> tasks) {
        if (!tasks.isEmpty()) {
            Resources resources = context.getResources();
            int nbOfTasks = tasks.size();

            PendingIntent contentIntent = getInboxItemsPendingIntent(
                    context,
                    null,
                    InboxItemsActivity.ACTION_SHOW_TASKS);

            PendingIntent deleteIntent = getCancelPendingIntent(context, "ch.abacus.android.abaclik3.CANCEL_NEW_TASKS");

            Task task = tasks.get(0);
            String messageTitle = resources.getQuantityString(R.plurals.new_task, nbOfTasks, nbOfTasks);

            NotificationCompat.Builder builder = createNotificationBuilder(context, MESSAGE_NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notification_tasks);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentTitle(messageTitle);
            builder.setContentIntent(contentIntent);
            builder.setContentText(getTaskInfo(task));
            // The count is shown as the notification number, such as on launchers that display
            // counts.
            builder.setNumber(nbOfTasks);
            builder.setWhen(new Date().getTime());
            // When the user swipes the notification away, AbaClikBroadcastReceiver receives the
            // action string. Since FLAG_CANCEL_CURRENT is used, each call replaces the earlier
            // pending intent.
            builder.setDeleteIntent(deleteIntent);
            builder.setAutoCancel(true);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(messageTitle);

            AbaCliKAccount lastAccount = null;
            boolean withAccountName = true;

            // Each task's account ID is compared with the first task's account. The account name
            // goes into the summary only when every task matches it. For example, IDs 5, 5, 5 show
            // the name, while 5, 7, 5 show none. Every task after the first must have an account,
            // because its ID is dereferenced.
            for (Task t : tasks) {
                inboxStyle.addLine(getTaskInfo(t));

                if (lastAccount == null) {
                    lastAccount = t.getAccount();
                } else if (!lastAccount.getId().equals(t.getAccount().getId())) {
                    withAccountName = false;
                }
            }

            if (withAccountName && lastAccount != null) {
                inboxStyle.setSummaryText(lastAccount.getName());
            }

            builder.setStyle(inboxStyle);
            notificationManager.showNotification(TASK_NOTIFICATION_ID, builder.build());
        } else {
            notificationManager.cancelNotification(TASK_NOTIFICATION_ID);
        }
    }

    /**
     * Same pattern as showTaskNotification, but for messages. A single message opens straight to
     * its details and may offer a Reply action; several messages open the message list.
     */
    @SuppressLint("MissingPermission")
    public void showMessageNotification(Context context, List<ch.abacus.android.abainbox.data.Message> messages) {
        if (!messages.isEmpty()) {
            Resources resources = context.getResources();
            PendingIntent contentIntent;
            InboxItem inboxItem = null;
            int nbOfMessages = messages.size();
            ch.abacus.android.abainbox.data.Message message = messages.get(0);
            // A single message gets a synthetic back stack of inbox, then message list, then
            // details, so Back from the details walks up through the list. Request code 15 keeps
            // this pending intent apart from the code-0 list intent used for several messages.
            if (nbOfMessages == 1) {
                inboxItem = InboxItem.from(message);

                Intent showDetails = new Intent(context, InboxItemActivity.class);
                showDetails.putExtra("InboxItem", inboxItem);
                Intent showInbox = InboxActivity.createIntent(context);
                Intent showInboxItems = InboxItemsActivity.createMessageInboxIntent(context, null, InboxItemsActivity.ACTION_SHOW_MESSAGES);

                TaskStackBuilder builder = TaskStackBuilder.create(context);
                builder.addNextIntent(showInbox);
                builder.addNextIntent(showInboxItems);
                builder.addNextIntent(showDetails);

                contentIntent = builder.getPendingIntent(15, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = getInboxItemsPendingIntent(
                        context,
                        null,
                        InboxItemsActivity.ACTION_SHOW_MESSAGES);
            }

            PendingIntent deleteIntent = getCancelPendingIntent(context, "ch.abacus.android.abaclik3.CANCEL_NEW_MESSAGES");

            String messageTitle = resources.getQuantityString(R.plurals.new_message, nbOfMessages, nbOfMessages);

            // This creates the messages channel here as well, with a fixed name and the current
            // title as its description. For an ID that already exists, the platform updates the
            // existing channel's name and description rather than adding a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = MESSAGE_NOTIFICATION_CHANNEL_ID;
                String CHANNEL_NAME = "AbaClikMessages";
                String CHANNEL_DESCRIPTION = messageTitle;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = createNotificationBuilder(context, MESSAGE_NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notification_messages);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentTitle(messageTitle);
            builder.setContentIntent(contentIntent);
            builder.setContentText(getMessageInfo(message));
            builder.setNumber(nbOfMessages);
            builder.setWhen(new Date().getTime());
            builder.setDeleteIntent(deleteIntent);
            builder.setAutoCancel(true);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(messageTitle);

            boolean withAccountName = true;
            AbaCliKAccount lastAccount = null;
            for (ch.abacus.android.abainbox.data.Message m : messages) {
                inboxStyle.addLine(getMessageInfo(m));
                if (lastAccount == null) {
                    lastAccount = m.getAccount();
                } else if (!lastAccount.getId().equals(m.getAccount().getId())) {
                    withAccountName = false;
                }
            }

            if (withAccountName && lastAccount != null) {
                inboxStyle.setSummaryText(lastAccount.getName());
            }

            // Reply is only offered for a lone message that allows replies. The stack ends in the
            // editor with action "Reply" and the same InboxItem as the details intent. Request
            // code 8 keeps its pending intent separate from the content intent's code 15.
            if (nbOfMessages == 1) {
                //Reply
                if (message.getAllowReply()) {
                    int requestCode = 8;
                    Intent replyIntent = new Intent(context, MessageEditorActivity.class);
                    replyIntent.putExtra("Type", "Message");
                    replyIntent.putExtra("InboxItem", inboxItem);
                    replyIntent.setAction("Reply");
                    Intent showInbox = InboxActivity.createIntent(context);
                    Intent showInboxItems = InboxItemsActivity.createMessageInboxIntent(context, null, InboxItemsActivity.ACTION_SHOW_MESSAGES);

                    TaskStackBuilder replyBuilder = TaskStackBuilder.create(context);
                    replyBuilder.addNextIntent(showInbox);
                    replyBuilder.addNextIntent(showInboxItems);
                    replyBuilder.addNextIntent(replyIntent);

                    PendingIntent replyPendingIntent = replyBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                            R.drawable.ic_notification_action_reply,
                            context.getString(R.string.action_reply),
                            replyPendingIntent).build();
                    builder.addAction(replyAction);
                }
            }

            builder.setStyle(inboxStyle);
            notificationManager.showNotification(MESSAGE_NOTIFICATION_ID, builder.build());
        } else {
            notificationManager.cancelNotification(MESSAGE_NOTIFICATION_ID);
        }
    }

    /**
     * Removes the message summary, matching what showMessageNotification does for an empty list.
     */
    public void cancelMessageNotification() {
        notificationManager.cancelNotification(MESSAGE_NOTIFICATION_ID);
    }

    public void cancelTaskNotification() {
        notificationManager.cancelNotification(TASK_NOTIFICATION_ID);
    }

    /**
     * Maps the trigger type to a fixed English label that is inserted into the localized zone
     * text. Any other type gives "Unknown".
     */
    private String getZoneTriggerType(ZoneTrigger zoneTrigger) {
        switch (zoneTrigger.getTypeEnum()) {
            case NFC:
                return "NFC";
            case BARCODE:
                return "Barcode";
            case GEOFENCE:
                return "Geofence";
            default:
                return "Unknown";
        }
    }

    public void cancelGeofenceNotification() {
        notificationManager.cancelNotification(GEOFENCE_ENTER_NOTIFICATION_ID);
    }

    // Progress notifications are disabled, so nothing is shown here.
    private void setBackgroundTaskProgress(CharSequence title, CharSequence statusText, long progress, long maxProgress, boolean indeterminateProgress, boolean isSingleTask, Collection<TaskManager.TaskDescriptor> tasks) {
    }

    /**
     * Resetting the timestamp to zero makes the next task event wait the initial delay again.
     * Dropping the builder and style means the next progress display starts fresh.
     */
    private void cancelBackgroundTaskProgress() {
        progressNotificationLastUpdate = 0;
        progressNotificationBuilder = null;
        progressNotificationStyle = null;
        notificationManager.cancelNotification(BACKGROUND_TASK_PROGRESS_NOTIFICATION_ID);
    }

    /**
     * The anonymous listeners registered here capture this manager, so they keep it reachable for
     * as long as the task and account managers hold them. Channels are created once, here, before
     * any notification is posted through this instance.
     */
    public AbaClikNotificationManager(Context context, NotificationManager notificationManager, AbaCliKAccountManager accountManager, TaskManager taskManager) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.accountManager = accountManager;
        this.taskManager = taskManager;

        // register task manager listener
        taskManager.addTaskListener(new TaskManager.TaskListener() {
            // The same scope and nested flag are used both to test incoming events and to collect
            // tasks in doUpdateNotifications, so the tasks that trigger a refresh are the ones
            // that get counted.
            private final TaskManager.LifecycleScope scope = TaskManager.LifecycleScope.NONE;
            private final boolean nested = false;
            // One runnable instance is reused so that removeCallbacks in updateNotifications can
            // find and drop the copy already posted.
            private final Runnable updateRunnable = () -> doUpdateNotifications(System.currentTimeMillis());

            @Override
            public void onTaskEvent(TaskManager.TaskListener.Event event, TaskManager.TaskDescriptor task, Object params, final Throwable t) {
                // A throwable that comes with an event is only printed. Error reporting for failed
                // tasks is not done here.
                if (t != null) {
                    AbaLog.Companion.println("**** throwable: " + t.getLocalizedMessage());
                }

                // Every listed event triggers the same throttled refresh. Events not listed fall
                // through the switch and are ignored.
                switch (event) {
                    case SCHEDULED:
                    case STARTED:
                    case PROGRESS_CHANGED:
                    case METAINFO_CHANGED:
                        updateNotifications(task);
                        break;
                    case ENDED:
                        updateNotifications(task);
                        break;
                }
            }

            private void updateNotifications(TaskManager.TaskDescriptor task) {
                if (scope.contains(task.scope, nested)) {
                    long delay;
                    long now = System.currentTimeMillis();
                    if (progressNotificationLastUpdate > 0) {
                        // The wait is whatever is left of the update interval since the last
                        // refresh. With an interval of 1000 ms and a last refresh 300 ms ago, delay is
                        // 700 and the refresh is posted for later. If 1200 ms have passed, delay is
                        // -200 and the refresh runs at once. Removing the pending runnable first
                        // keeps at most one refresh queued, so a burst of task events makes a
                        // single update.
                        delay = progressNotificationUpdateInterval - (now - progressNotificationLastUpdate);
                        notificationManager.getHandler().removeCallbacks(updateRunnable);
                    } else {
                        // The first event after an idle period, when the timestamp is zero, waits
                        // 500 ms. Tasks that finish quickly therefore produce no refresh at all.
                        delay = progressNotificationInitialDelay;
                    }
                    if (delay <= 0) {
                        doUpdateNotifications(now);
                    } else {
                        notificationManager.getHandler().postDelayed(updateRunnable, delay);
                    }
                }
            }

            // Adds up progress over the non-cancelled tasks. For example, task A with max 10 and
            // progress 4, plus task B with max 5 and progress -1, gives progress 4 of 15 and makes
            // the display indeterminate. A task with negative max adds nothing and also forces
            // indeterminate. The timestamp is set first, so the throttle counts from this refresh.
            private void doUpdateNotifications(long currentTime) {
                final Set<TaskManager.TaskDescriptor> tasks = taskManager.getTasks(scope, nested);
                progressNotificationLastUpdate = currentTime;
                if (!tasks.isEmpty()) {
                    boolean determinate = true;
                    long progress = 0;
                    long maxProgress = 0;
                    for (final TaskManager.TaskDescriptor task : tasks) {
                        if (!task.cancelled) {
                            if (task.maxProgress >= 0) {
                                maxProgress += task.maxProgress;
                                if (task.progress >= 0) {
                                    progress += task.progress;
                                } else {
                                    determinate = false;
                                }
                            } else {
                                determinate = false;
                            }
                        }
                    }
                    // isSingleTask and the plural count use the full set size, cancelled tasks
                    // included. Only a single task supplies its own title and status text, read
                    // from the extras keys "task.titleText" and "task.statusText".
                    boolean isSingleTask = tasks.size() == 1;
                    CharSequence title = null;
                    CharSequence statusText = null;
                    if (isSingleTask) {
                        final TaskManager.TaskDescriptor task = tasks.iterator().next();
                        title = Message.getCharSequenceFromAbstractValue(context, task.extras.get("task.titleText"));
                        statusText = Message.getCharSequenceFromAbstractValue(context, task.extras.get("task.statusText"));
                    }
                    // With several tasks, or a single task without a title, the title becomes the
                    // plural resource. For example, three tasks pass 3 both as the quantity and as
                    // the format argument.
                    if (StringUtils.isNullOrEmpty(title)) {
                        title = context.getResources().getQuantityString(R.plurals.background_operation, tasks.size(), tasks.size());
                    }
                    setBackgroundTaskProgress(title, statusText, progress, maxProgress, !determinate, isSingleTask, tasks);
                } else {
                    // An empty task set removes the progress notification and resets the throttle
                    // state.
                    cancelBackgroundTaskProgress();
                }
            }
        });

        // register error handler
        notificationManager.addErrorMessageFactory(new ErrorDescriptorFactory() {
            @Nullable
            @Override
            public ErrorDescriptor forThrowable(final ErrorDescriptorFactoryContext context, final Throwable t) {

                // HTTP 502 and 404 are logged and give no descriptor. Other HTTP codes are not
                // matched by any branch below either, so they also end at the final return null.
                if (t instanceof HttpException) {
                    final HttpException httpException = (HttpException) t;
                    switch (httpException.code()) {
                        case 502:
                        case 404:
                            AbaLog.Companion.println("********* httpException with code: " + httpException.code());
                            return null;
                    }
                }

                if (t instanceof SocketTimeoutException) {
                    AbaLog.Companion.println("**** socket timeoutexception ignored");
                    return null;
                }

                if (t instanceof ClassCastException) {
                    AbaLog.Companion.println("**** classCastException ignored");
                    return null;
                }

                // cause starts as the exception itself, so the descriptor text includes its
                // message unless a branch clears it.
                Status.Type type = null;
                int message = 0;
                Throwable cause = t;
                // A missing authentication status is treated as Unknown, so type and message
                // always come from an AuthenticationStatus.
                if (t instanceof AuthenticationException) {
                    AuthenticationException aException = (AuthenticationException) t;
                    AuthenticationStatus authenticationStatus = aException.getAuthenticationStatus();
                    if (authenticationStatus == null) {
                        authenticationStatus = AuthenticationStatus.Unknown;
                    }
                    type = authenticationStatus.getType();
                    message = authenticationStatus.getMessage();
                } else if (t instanceof AccountNotFoundException) {
                    type = Status.Type.AUTHENTICATION_ERROR;
                    message = R.string.error_credentials_missing;
                } else if (t instanceof OAuthException) {
                    final OAuthException oAuthException = (OAuthException) t;
                    final ErrorInfo errorInfo = oAuthException.getErrorInfo();
                    type = Status.Type.AUTHENTICATION_ERROR;
                    if (OAuth2.TokenError.ACCESS_DENIED.equals(errorInfo.getOAuthError())) {
                        message = R.string.auth_status_access_denied;
                        cause = null;
                    } else if (OAuth2.TokenError.TEMPORARILY_UNAVAILABLE.equals(errorInfo.getOAuthError())) {
                        message = R.string.auth_status_temporarily_unavailable;
                        cause = null;
                    } else {
                        message = AndroidOAuth.getTitleResource(errorInfo);
                    }
                    if (message == R.string.error_oauth_unknown_error && t.getCause() != null) {
                        t.printStackTrace();
                    }
                } else if (t instanceof IntentUtils.FileSizeLimitException) {
                    type = Status.Type.IO_ERROR;
                    message = R.string.error_message_attachment_too_large;
                } else {
                    return null;
                }
                // The fix-it action exists only for a missing account whose attached account is an
                // AbaCliKAccount; it opens that account's edit screen. For this type, cause is the
                // exception itself, because no branch cleared it.
                return new ErrorDescriptor(type, message, cause) {
                    @Nullable
                    @Override
                    public Action getFixItAction(final Context context) {
                        final Throwable t = this.cause;
                        if (t instanceof AccountNotFoundException) {
                            final AccountNotFoundException nfException = (AccountNotFoundException) t;
                            if (nfException.getAccount() instanceof AbaCliKAccount) {
                                final Intent intent = AccountDetailsActivity.getEditIntent(context, (AbaCliKAccount) nfException.getAccount());
                                return new Action(R.drawable.ic_notification_action_fixit, R.string.action_fix, intent);
                            }
                        }
                        return null;
                    }
                };
            }
        });

        // Channel importance follows the settings map, and a null importance is treated as LOW.
        // The name falls back to the raw channel ID when no resource is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemNotificationManager != null) {

                for (final Map.Entry<String, NotificationChannelSettings> ch : NOTIFICATION_CHANNEL_SETTINGS.entrySet()) {
                    String id = ch.getKey();
                    final NotificationChannelSettings settings = ch.getValue();

                    int importance;
                    if (settings.importance != null) {
                        switch (settings.importance) {
                            case HIGH:
                                importance = android.app.NotificationManager.IMPORTANCE_HIGH;
                                break;
                            case LOW:
                                importance = android.app.NotificationManager.IMPORTANCE_LOW;
                                break;
                            case MIN:
                                importance = android.app.NotificationManager.IMPORTANCE_MIN;
                                break;
                            case DEFAULT:
                                importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                                break;

                            default:
                                importance = android.app.NotificationManager.IMPORTANCE_LOW;
                                break;
                        }
                    } else {
                        importance = android.app.NotificationManager.IMPORTANCE_LOW;
                    }

                    final NotificationChannel channel = new NotificationChannel(id, settings.name != 0 ? context.getText(settings.name) : id, importance);
                    channel.setLockscreenVisibility(settings.visibility);
                    channel.enableLights(settings.lightColor != 0);
                    if (settings.lightColor != 0) {
                        channel.setLightColor(settings.lightColor);
                    }
                    // Sound is turned off for every channel created here, including messages.
                    // Vibration and lights follow the settings.
                    channel.setSound(null, null);
                    channel.enableVibration(settings.vibration);
                    systemNotificationManager.createNotificationChannel(channel);
                }
            } else {
                AbaLog.Companion.e(TAG, "failed to create notification channel");
            }
        }

        // add account change listener
        accountManager.addChangeListener(new BasicAccountManager.ChangeListener<AbaCliKAccount>() {
            @Override
            public void onChange(BasicAccountManager.Event event, AbaCliKAccount account) {
                updateAccountNotification();
            }
        });
    }

    /**
     * A null error does nothing. Otherwise the error is logged at ERROR, which may also reach
     * Crashlytics, its stack is printed, and the library manager shows a message for the
     * throwable.
     */
    @Deprecated
    public void showErrorAsNotification(@Nullable Throwable error) {
        if (error == null) return;
        final NotificationCompat.Builder builder = createNotificationBuilder(context, ERROR_CHANNEL_ID);
        builder.setContentTitle(context.getString(R.string.error_unexpected));
        builder.setContentText(error.getMessage());
        builder.setSmallIcon(R.drawable.ic_notification_level_error);
        final Intent intent = new Intent(context, ShowErrorActivity.class);
        intent.putExtra("ExceptionStack", Throwables.getStackTraceAsString(error));
        final LogMessage.Level level = LogMessage.Level.ERROR;
        log(null, level, null, error);
        error.printStackTrace();
        notificationManager.newMessage()
                .withLevel(level)
                .forThrowable(error)
                .show();
    }

    /**
     * Both overloads hand back the library manager's message builder, which the caller configures
     * and shows.
     */
    public NotificationMessageBuilder newMessage() {
        return notificationManager.newMessage();
    }

    public NotificationMessageBuilder newMessage(final Message message) {
        return notificationManager.newMessage(message);
    }

    /**
     * Removes any error toast and snackbars that the library manager shows for this activity.
     */
    public void dismissActivityMessages(final Activity activity) {
        notificationManager.dismissErrorToast(activity);
        notificationManager.dismissSnackbars(activity);
    }

    /**
     * A null level becomes ERROR, and the tag becomes the activity's class name, or TAG when there
     * is no activity.
     */
    public void log(final Activity activity, final LogMessage.Level level, CharSequence text, @Nullable Throwable cause) {
        this.log(level != null ? level : LogMessage.Level.ERROR, activity != null ? activity.getClass().getName() : null, text, cause);
    }

    /**
     * A null level is treated as Log.ERROR. Since the local threshold is Log.VERBOSE, every level
     * is printed locally, text first and then the stack trace. Only levels at or above Log.ERROR
     * go on to Crashlytics. For example, a level whose getLevel() is Log.WARN stays local.
     */
    public void log(@Nullable LogMessage.Level level, @Nullable String tag, @Nullable CharSequence text, @Nullable Throwable throwable) {
        int minimumLevel = level != null ? level.getLevel() : Log.ERROR;
        if (tag == null) tag = TAG;
        if (minimumLevel >= LOCAL_LOG_LEVEL) {
            if (text != null) {
                AbaLog.Companion.println(minimumLevel, tag, text.toString());
            }
            if (throwable != null) {
                AbaLog.Companion.println(minimumLevel, tag, Log.getStackTraceString(throwable));
            }
        }
        if (minimumLevel >= REMOTE_LOG_LEVEL) {
            try {
                // If the privacy option is None, nothing is sent. With a throwable, a breadcrumb
                // line is added only under the Complete option, and the exception is recorded
                // under any other non-None option. Without a throwable, the text is wrapped in a
                // new Exception so it still shows up as a recorded issue.
                if (!privacySettingsManager.isCurrentOptionNone()) {
                    if (throwable != null) {
                        if (privacySettingsManager.isCurrentOptionComplete()) {
                            FirebaseCrashlytics.getInstance()
                                    .log(level + ": " + tag + ": " + text);
                        }
                        FirebaseCrashlytics.getInstance()
                                .recordException(throwable);
                    } else {
                        FirebaseCrashlytics.getInstance()
                                .recordException(new Exception(level + ": " + tag + ": " + text));
                    }
                }
            } catch (final Throwable t) {
                t.printStackTrace();
                AbaLog.Companion.e(TAG, "Failed to log to crashlytics", t);
            }
        }
    }

    /**
     * Renders the descriptor with format 0x1, so the cause is always included, and logs it as
     * text. Because no throwable is passed, the remote path records a synthesized exception
     * carrying that text.
     */
    public void log(@Nullable LogMessage.Level level, @Nullable String tag, ErrorDescriptor error) {
        final StringBuilder builder = new StringBuilder();
        ErrorDescriptor.print(context, builder, error, 0x1);
        log(level, tag, builder.toString(), null);
    }

    /**
     * Prepares, but does not post, the info-channel notification saying geofencing is disabled.
     * The caller chooses the ID and shows it.
     */
    private NotificationCompat.Builder getGeofenceDisabledBuilder(Context context, PendingIntent contentIntent) {
        final NotificationCompat.Builder builder = createNotificationBuilder(context, INFO_CHANNEL_ID);
        builder.setContentIntent(contentIntent);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_zoneExit));
        builder.setContentText(context.getString(R.string.notification_text_geofencing_status_disabled));
        builder.setContentTitle(context.getString(R.string.notification_title_geofencing_status));
        builder.setSmallIcon(R.drawable.ic_row_zone);
        return builder;
    }

    /**
     * Opens the inbox-items screen for the given action, optionally filtered to one account. The
     * parent stack declared for InboxItemsActivity is added first, so Back leads to its parent.
     * Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an existing matching pending
     * intent.
     */
    private PendingIntent getInboxItemsPendingIntent(Context context, @Nullable AbaCliKAccount account, String action) {

        Intent showInboxItems = InboxItemsActivity.createMessageInboxIntent(context,
                account == null ? null : account.getId(),
                action);
        TaskStackBuilder parentBuilder = TaskStackBuilder.create(context);
        parentBuilder.addParentStack(InboxItemsActivity.class);
        parentBuilder.addNextIntent(showInboxItems);
        return parentBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Broadcast pending intents for different actions stay distinct even though all use request
     * code 0, because the action takes part in intent matching.
     */
    private PendingIntent getCancelPendingIntent(Context context, String action) {
        Intent deleteIntent = new Intent(context, AbaClikBroadcastReceiver.class);
        deleteIntent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds a "sender full name - subject" line. The sender must be non-null. getTaskInfo builds
     * the same format for tasks.
     */
    private String getMessageInfo(ch.abacus.android.abainbox.data.Message message) {
        return message.getFrom().getFullName() + " - " + message.getSubject();
    }

    private String getTaskInfo(Task task) {
        return task.getFrom().getFullName() + " - " + task.getSubject();
    }

    /**
     * Shows the ongoing timer notification for the running time span, or cancels it when item is
     * null. Tapping it opens the inbox with the item's edit screen on top. TIMER_NOTIFICATION_ID
     * is also used as the pending intent's request code.
     */
    public void updateItemNotification(Item item, TimeSpan timeSpan, final Long offset, final boolean useOffset) {
        final Notification notification;
        if (item != null) {
            final Intent details = ItemDetailsActivity.createEditIntent(context, timeSpan.getItem(), null);
            final Intent activity = new Intent(context, InboxActivity.class);

            final NotificationCompat.Builder builder = createNotificationBuilder(context, INFO_CHANNEL_ID);
            final TaskStackBuilder stack = TaskStackBuilder.create(context);
            stack.addNextIntent(activity);
            stack.addNextIntent(details);
            builder.setContentIntent(stack.getPendingIntent(TIMER_NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentText(makeContentText(offset, timeSpan));
            builder.setContentTitle(makeContentTitle(timeSpan));
            builder.setSmallIcon(R.drawable.ic_notification_timer);
            // The chronometer counts from the span's start minus the offset. For example, a start
            // of 10:00 with an offset of 900000 ms (15 minutes) sets when to 9:45, so the clock
            // includes the earlier time. Without a start time, the notification is neither ongoing
            // nor timed.
            if (timeSpan.getStart() != null) {
                long when = timeSpan.getStart().getTime();
                if (useOffset && offset != null) {
                    when -= offset;
                }
                builder.setWhen(when);
                builder.setOngoing(true);
                builder.setUsesChronometer(true);
                builder.setShowWhen(true);
            }
            builder.setColor(ContextCompat.getColor(context, R.color.primary_activities));
            // The public version is a snapshot of the same builder, so the lock screen shows the
            // full content instead of a redacted one.
            builder.setPublicVersion(builder.build());

            notification = builder.build();
        } else {
            notification = null;
        }
        if (notification != null) {
            notificationManager.showNotification(TIMER_NOTIFICATION_ID, notification);
        } else {
            notificationManager.cancelNotification(TIMER_NOTIFICATION_ID);
        }
    }

    /**
     * Does nothing visible unless an activity is current. It collects sync errors for the current
     * account, builds a fix callback, and shows the snackbar subject to throttling. The badge
     * update and the sync notification cancel run in every case.
     */
    private void updateAccountNotification() {
        final Activity activity = taskManager.getCurrentActivity();
        if (activity != null) {
            final StringBuilder fragments = new StringBuilder();
            final Set<AbaCliKAccount> errorAccounts = new TreeSet<>(AbaCliKAccount.ID_COMPARATOR);
            processAccountStatuses(accountManager.getAccountStatuses(), fragments, errorAccounts);
            Intent callback = null;
            // One error account leads to its edit screen. Several lead to the account list
            // filtered by ID, such as "t.<id column> IN(3,7)". With none, no callback is built.
            if (SHOW_SYNC_ERRORS_FROM_CURRENT_ACCOUNT_ONLY) {
                AbaCliKAccount firstAccount;
                switch (errorAccounts.size()) {
                    case 0:
                        firstAccount = null;
                        break;
                    case 1:
                        firstAccount = errorAccounts.iterator().next();
                        break;
                    default:
                        firstAccount = null;
                }
                if (firstAccount != null) {
                    callback = AccountDetailsActivity.getEditIntent(context, firstAccount);
                } else if (!errorAccounts.isEmpty()) {
                    callback = AccountListActivity.createIntent(
                            context,
                            "t." + AbaCliKAccountDao.Properties.Id.columnName + " IN(" + StringUtils.implode(
                                    errorAccounts,
                                    ",",
                                    new StringUtils.Appender<AbaCliKAccount>() {
                                        @Override
                                        public void append(final StringBuilder buffer, final AbaCliKAccount account) {
                                            buffer.append(account.getId());
                                        }
                                    }
                            ) + ")",
                            null,
                            AccountListActivity.DEFAULT_BROWSE_MODE
                    );
                }
            }
            // A message identical to the last one shown is repeated only after more than 30
            // seconds since it was last shown. For example, it is shown at 0 s, held back at 20 s,
            // and shown again at 45 s. A different message is shown at once. Any text that
            // contains mcgError is never shown.
            if (!errorAccounts.isEmpty()) {


                if (!lastErrorMessage.isEmpty() && lastErrorMessage.equals(fragments.toString()) &&
                        !fragments.toString().contains(mcgError)) { // message consecutive
                    if (lastDate != null) {
                        long diff = TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - lastDate.getTime());
                        if (diff > 30) {
                            showErrorSnackbar(fragments, activity, callback);
                        }
                    } else {                                    // no last date
                        showErrorSnackbar(fragments, activity, callback);
                    }
                } else if (!fragments.toString().contains(mcgError)) {
                    showErrorSnackbar(fragments, activity, callback);
                }
            }
        }
        // The badge shows unread messages plus unread tasks across all accounts, since null is
        // passed as the account to both stores.
        new AbaClikBadge(context).setBadge((int) (messageStore.getUnreadCount(null) + taskStore.getUnreadCount(null)));
        AbaLog.Companion.println("[FOOBAR] updateAccountNotification");
        notificationManager.cancelNotification(SYNC_NOTIFICATION_ID);
    }

    /**
     * Sync error text containing this exact string is left out of the snackbar by
     * updateAccountNotification.
     */
    private final String mcgError = "Failed to fetch enumeration \"mcg\": HTTP 400";

    /**
     * Records the time and text before showing, so the throttle in updateAccountNotification
     * counts from this snackbar. The Fix action uses the given callback intent.
     */
    private void showErrorSnackbar(StringBuilder fragments, Activity activity, Intent callback) {
        lastDate = new Date();
        AbaLog.Companion.println(fragments.toString());
        lastErrorMessage = fragments.toString();
        notificationManager.newMessage()
                .fromActivity(activity)
                .withLevel(LogMessage.Level.ERROR)
                .withTitle(R.string.error_sync_failed)
                .withMessage(fragments)
                .withCallback(new NotificationManager.ActionMessageCallback(
                        new Action(
                                0,
                                R.string.action_fix,
                                callback
                        )
                ))
                .show();
    }

    /**
     * Returns null when the span has no start time. On the same day, only the time is shown;
     * otherwise both date and time, formatted with the user's locale settings. A non-null offset
     * picks the "resumed" wording instead of "started", whatever useOffset is in the caller.
     */
    private String makeContentText(final Long offset, final TimeSpan timeSpan) {
        final Date timeSpanStartedAt = timeSpan.getStartedAt();
        if (timeSpanStartedAt == null) return null;
        final boolean sameDay = CalendarUtils.sameDay(new Date(), timeSpanStartedAt);
        final boolean withOffset = offset != null;
        int messageId;
        Object[] arguments;
        if (sameDay) {
            messageId = withOffset ? R.string.notification_text_activity_resumed_same_day : R.string.notification_text_activity_started_same_day;
            arguments = new Object[]{
                    DateFormat.getTimeFormat(context).format(timeSpanStartedAt),
            };
        } else {
            messageId = withOffset ? R.string.notification_text_activity_resumed : R.string.notification_text_activity_started;
            arguments = new Object[]{
                    DateFormat.getDateFormat(context).format(timeSpanStartedAt),
                    DateFormat.getTimeFormat(context).format(timeSpanStartedAt),
            };
        }
        return context.getString(messageId, arguments);
    }

    /**
     * The title prefers the activity type's label, then the project's label, then a generic
     * string. The time span's item must be non-null.
     */
    private String makeContentTitle(final TimeSpan timeSpan) {
        String contentTitle;
        final Enumerator activityType = timeSpan.getItem().getActivityType();
        if (activityType != null) {
            contentTitle = activityType.getLabel();
        } else {
            final Enumerator project = timeSpan.getItem().getProject();
            if (project != null) {
                contentTitle = project.getLabel();
            } else {
                contentTitle = context.getString(R.string.notification_title_activity);
            }
        }
        return contentTitle;
    }

    /**
     * Only non-empty status lists whose system account name resolves to the current account are
     * used. That account is added to errorAccounts and its statuses are appended with the cause
     * always included. Names that resolve to no stored account are logged as missing.
     */
    private void processAccountStatuses(final Map<String, List<Status>> errors, final StringBuilder fragments, final Set<AbaCliKAccount> errorAccounts) {
        for (final Map.Entry<String, List<Status>> entry : errors.entrySet()) {
            final String accountName = entry.getKey();
            final List<Status> fragment = entry.getValue();
            if (accountName != null && fragment != null && !fragment.isEmpty()
                    ) {
                AbaCliKAccount account = accountManager.loadBySystemAccountName(accountName);

                if (account != null) {
                    AbaCliKAccount currentAccount = accountManager.getCurrentAccount();

                    if ((currentAccount != null) && account.getId().equals(currentAccount.getId())) {
                        if (errorAccounts != null) {
                            errorAccounts.add(account);
                        }
                        printErrorDescriptors(context, fragments, fragment, 0x01);
                    }
                } else {
                    AbaLog.Companion.e(TAG, "missing account \"" + accountName + "\"");
                }
            }
        }
    }

    /**
     * Sets the launcher badge to the given count and posts a sample notification on its own
     * "CHANNEL_ID" channel under ID 1234. It posts through NotificationManagerCompat directly, not
     * the library manager, and the ID differs from all the fixed IDs above, so it replaces none of
     * them.
     */
    private void sendMessage(Context context, int nbOfMessages) {
        new AbaClikBadge(context).setBadge(nbOfMessages);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "CHANNEL_ID",
                    "CHANNEL_NAME",
                    android.app.NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Foobar");
            android.app.NotificationManager notificationManager =
                    context.getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "CHANNEL_ID")
                        .setSmallIcon(R.drawable.ic_launcher)       // required
                        .setContentTitle("Notification #" + nbOfMessages)
                        .setContentText("Much longer text that cannot fit one line...")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setNumber(nbOfMessages);

        NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle();
        bigTextStyle
                .bigText("Foobar");

        builder.setStyle(bigTextStyle);

        NotificationManagerCompat
                .from(context)
                .notify(1234, builder.build());
    }
}
