/*
 * Moves items to the FLAGGED status and, when asked, hands sync requests to a callback supplied by
 * the caller, which runs the upload. sync handles one item: it rejects locked items, then inside a
 * database transaction reloads, pauses timers, validates and flags it, asking ItemActionUtils
 * before flagging and again before uploading. syncBatch flags a collection of ids in one call and
 * then passes requests for those items and for a target filter. Results reach the caller only
 * through the callbacks or an error log entry.
 */
package ch.abacus.android.abaclik2.util;

import android.content.Context;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.message.LogMessage;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

public class ItemSyncUtils {

    private static final String TAG = ItemSyncUtils.class.getName();

    /**
     * Bit flags for syncFlags; SYNC_FLAG sets no bit and means flag only. SYNC_UPLOAD_POLL_STATE
     * is read only together with SYNC_UPLOAD: 0x11 uploads and adds requests for the target, while
     * 0x01 alone only flags.
     */
    public static final int SYNC_FLAG = 0x00;
    public static final int SYNC_UPLOAD_POLL_STATE = 0x01;
    public static final int SYNC_UPLOAD = 0x10;

    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public ItemActionUtils itemActionUtils = KoinJavaComponent.get(ItemActionUtils.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

    /**
     * Results of sync; execute gets the item's requests and, with the poll bit, the target's
     * requests as its second list, which is otherwise null.
     */
    public interface SyncCallbacks {
        void onItemFlagged();
        void onItemLocked();
        void onValidationFailed(Item item, Collection<SchemaViolation> errors);
        void execute(List<SyncRequest> requests, List<SyncRequest> targets);
    }

    /**
     * Results of syncBatch; execute always gets both lists.
     */
    public interface SyncBatchCallbacks {
        void onItemBatchFlagged();
        void execute(List<SyncRequest> requests, List<SyncRequest> targets);
    }

    /**
     * Validates and flags the item if it is not already flagged. If uploading is requested,
     * it invokes the callback with the sync requests and the optional target (filter).
     */
    public void sync(
            final Context context,
            final SyncCallbacks cb,
            final Item item,
            final ItemFilter syncTarget,
            final int syncFlags) {

        // Checked before the transaction, so a locked item is not reloaded, validated or changed.
        if (itemManager.isLocked(item)) {
            cb.onItemLocked();
            return;
        }

        // All steps below run in one transaction, and the callbacks are invoked while it is open.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                List<SyncRequest> requests;
                List<SyncRequest> dependencies = null;

                // Reload the item from the database
                item.refresh();

                // Stop timers
                itemManager.controlTimer(item, ItemManager.TimerCommand.PAUSE, new Date(), ZoneTrigger.Type.STATUS_CHANGE);

                // Validate the item
                ValidationResult result = itemManager.validate(context, item, 3);
                // Any schema violation stops here, before the status changes.
                if (!result.schemaViolations.isEmpty()) {
                    cb.onValidationFailed(item, result.schemaViolations);
                    return;
                }

                // An item that is already flagged goes straight to the upload check, so calling
                // sync again can retry an upload.
                if (item.getStatusEnum() != Item.Status.FLAGGED) {
                    Set<ItemAction> actions = itemActionUtils.getActions(item);
                    // Without FLAG in the item's actions an error is logged and no callback runs.
                    if (!actions.contains(ItemAction.FLAG)) {
                        ItemAction a = ItemAction.FLAG;
                        notificationManager.log(
                                LogMessage.Level.ERROR,
                                TAG,
                                a.getDeclaringClass().getSimpleName() + "." + a.name() + " not available",
                                null
                        );
                        return;
                    }

                    item.setStatusEnum(Item.Status.FLAGGED);

                    // Persist the flagged status
                    itemManager.update(item);
                    cb.onItemFlagged();

                    // External storage handler (for signatures)
                    PdfSigner.startExternalStorageHandler(context, accountManager, preferenceManager, item);
                }

                if ((syncFlags & SYNC_UPLOAD) != 0) {
                    // Actions are computed again because the status is now FLAGGED, and for a
                    // flagged item UPLOAD comes from the flagged-status rule.
                    Set<ItemAction> actions = itemActionUtils.getActions(item);
                    if (!actions.contains(ItemAction.UPLOAD)) {
                        ItemAction a = ItemAction.UPLOAD;
                        notificationManager.log(
                                LogMessage.Level.ERROR,
                                TAG,
                                a.getDeclaringClass().getSimpleName() + "." + a.name() + " not available",
                                null
                        );
                        return;
                    }

                    // Requests cover only this item and leave out deleted rows.
                    requests = itemManager.createSyncRequests(new ItemFilter().withId(item.getId()).withDeleted(false));
                    // Without the poll bit, dependencies stays null.
                    if ((syncFlags & SYNC_UPLOAD_POLL_STATE) != 0) {
                        dependencies = itemManager.createSyncRequests(syncTarget);
                    }

                    cb.execute(requests, dependencies);
                }
            }
        });
    }

    /**
     * Flags the given items and passes the sync requests for them and for the
     * target filter to the callback.
     *
     * @param  cb                  callbacks
     * @param  itemIds             ids of the items to flag
     * @param  targetFilter        filter for the additional sync requests
     */
    public void syncBatch(
            final Context context,
            final SyncBatchCallbacks cb,
            final Collection<Long> itemIds,
            final ItemFilter targetFilter) {
        // Statuses change before the request lists are built, so both lists are created after the
        // items are flagged.
        itemManager.updateItemStatus(context, itemIds, Item.Status.FLAGGED, true);
        cb.onItemBatchFlagged();
        cb.execute(
                itemManager.createSyncRequests(new ItemFilter().withIds(itemIds).withDeleted(false)),
                itemManager.createSyncRequests(targetFilter)
        );
    }
}
