/*
 * Starts background downloads from a source URI into a local file and turns each downloaded file
 * into a generic attachment. The static factories build the service intent, optionally recording
 * the id of an item that should receive the attachment. When the base service reports success, the
 * attachment is created and attached to that item if it exists and is editable; otherwise an error
 * message is shown. In every branch after the user-data check, the new attachment and the intent's
 * user data are posted on the default EventBus. Failed downloads are logged and shown to the user
 * as an error message.
 */
package ch.abacus.android.abaclik2.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.message.LogMessage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

public class ItemFileService extends FileService {
    private static final String TAG = ItemFileService.class.getName();

    /**
     * The key starts with this class's name so it stays distinct from the other extras carried by
     * the same intent.
     */
    public static final String EXTRA_TARGET_ITEM_ID = TAG + ":targetItemId";

    /**
     * Fills every extra the base service reads for a download command, always with an empty
     * userData bundle, so onFileDownloaded's missing-user-data check only triggers for intents not
     * built here. A progress notification is always requested, titled with the "transferring data"
     * string.
     */
    public static Intent createIntentWithItem(Context context, Intent sourceIntent, Uri source, File destination, long maxFileSize, Item targetItem) {
        Bundle userData = new Bundle();
        Intent fileServiceIntent = new Intent(context, ItemFileService.class);
        fileServiceIntent.putExtra(EXTRA_COMMAND, CMD_DOWNLOAD_DATA_INTENT);
        fileServiceIntent.putExtra(EXTRA_SOURCE_INTENT, sourceIntent);
        fileServiceIntent.putExtra(EXTRA_SOURCE, source);
        fileServiceIntent.putExtra(EXTRA_DESTINATION, destination);
        fileServiceIntent.putExtra(EXTRA_MAX_FILE_SIZE, maxFileSize);
        fileServiceIntent.putExtra(EXTRA_USER_DATA, userData);
        fileServiceIntent.putExtra(EXTRA_NOTIFICATION, true);
        fileServiceIntent.putExtra(EXTRA_NOTIFICATION_TITLE, context.getString(R.string.dialog_title_transferring_data));
        if (targetItem != null) {
            // The target item must already have an id, since a null id cannot be unboxed to a
            // long. Without a target item the extra is left out and later reads as 0.
            fileServiceIntent.putExtra(EXTRA_TARGET_ITEM_ID, targetItem.getId().longValue());
        }

        return fileServiceIntent;
    }

    /**
     * With no target item, the download still produces an attachment, but it is only announced
     * through the event and never attached to an item.
     */
    public static Intent createIntent(Context context, Intent sourceIntent, Uri source, File destination, long maxFileSize) {
        return createIntentWithItem(context, sourceIntent, source, destination, maxFileSize, null);
    }

    /**
     * Posted after each completed download once user data is present, whether or not an item
     * received the attachment.
     */
    public class OnAttachmentDownloadedEvent {
        public final Attachment attachment;
        public final Bundle userData;

        public OnAttachmentDownloadedEvent(Attachment attachment, Bundle userData) {
            this.attachment = attachment;
            this.userData = userData;
        }
    }

    /**
     * Both collaborators are resolved from Koin when the service instance is created.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

    /**
     * The base class handles the failure first; then the error is written to the log and shown to
     * the user as an error-level message built from the throwable.
     */
    @Override
    protected void onDownloadFailed(Intent intent, Uri source, File destination, Bundle userData, Throwable tr) {
        super.onDownloadFailed(intent, source, destination, userData, tr);

        // show error message to user
        tr.printStackTrace();
        notificationManager.log(LogMessage.Level.ERROR, TAG, "download failed", tr);
        notificationManager
                .newMessage()
                .withLevel(LogMessage.Level.ERROR)
                .forThrowable(tr)
                .show();
    }

    /**
     * The base class handles the completed file first, before any attachment is created.
     */
    @Override
    protected void onFileDownloaded(Intent intent, Uri source, File destination, Bundle userData) {
        super.onFileDownloaded(intent, source, destination, userData);

        if (userData == null) {
            AbaLog.Companion.e(TAG, "missing user data");
            return;
        }

        // A missing extra reads as 0. For example, an intent from createIntent yields 0, and if no
        // item is found for it, the targetItemId > 0 check below keeps the failure silent.
        final long targetItemId = intent.getLongExtra(EXTRA_TARGET_ITEM_ID, 0);
        Attachment attachment;
        final Item item = daoSession.getItemDao().load(targetItemId);
        // The attachment is created before the item checks, so it exists and is posted even when
        // the item is missing or read-only.
        attachment = itemManager.createAttachment(Attachment.Type.GENERIC, null, destination);
        if (item != null) {
            if (itemManager.isEditable(item)) {
                // add attachment to item
                itemManager.attach(attachment, item);
            } else {
                notificationManager
                        .newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_add_attachment)
                        .withMessage(R.string.error_message_item_not_editable)
                        .show();
            }
        } else {
            // An error is shown only when a real target id was requested and its item could not be
            // loaded.
            if (targetItemId > 0) {
                // attachment had a target item, but this item could not be found
                notificationManager
                        .newMessage()
                        .withLevel(LogMessage.Level.ERROR)
                        .withTitle(R.string.error_title_cannot_add_attachment)
                        .withMessage(R.string.error_message_item_not_found)
                        .show();
            }
        }

        // send event to notify interested parties about this new attachment
        EventBus.getDefault().post(new OnAttachmentDownloadedEvent(attachment, userData));
    }
}
