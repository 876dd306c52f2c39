/*
 * Decides which actions the UI offers for one item from its deleted flag, status, trip, account
 * type and metadata. A preference starts the set either empty or holding every action, and the
 * rules after it only add, so with the restriction off the result is the full set. ItemSyncUtils
 * checks this set for FLAG and UPLOAD before it flags or uploads.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import java.util.EnumSet;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

public class ItemActionUtils {

    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);

    public Set<ItemAction> getActions(Item item) {
        // The restriction counts as on when the preference has no stored value.
        boolean restricted = this.preferenceManager.getBoolean(R.string.pref_key_restrict_item_actions, true);

        Set<ItemAction> actions;
        if (restricted) {
            actions = EnumSet.noneOf(ItemAction.class);
        } else {
            actions = EnumSet.allOf(ItemAction.class);
        }
        // Mail is offered for every item, deleted or not.
        actions.add(ItemAction.MAIL);

        if (item.getDeleted()) {
            actions.add(ItemAction.PURGE);
            actions.add(ItemAction.UNDELETE);
        } else {
            Item.Status status = item.getStatusEnum();

            // Flag and upload need a newly created item on a remote account, with a syncable type
            // and no trip.
            if ((status == Item.Status.CREATED)
                    && isSyncableAccount(item)
                    && isSyncableItem(item)
                    && item.getTripId() == null) {
                actions.add(ItemAction.FLAG);
                actions.add(ItemAction.UPLOAD);
            }

            // Flagged or failed items without a trip can be unflagged; uploading them again also
            // needs a remote account and a syncable type.
            if ((status == Item.Status.FLAGGED || status == Item.Status.REMOTE_FAILED) && item.getTripId() == null) {
                actions.add(ItemAction.UNFLAG);

                if (isSyncableAccount(item) && isSyncableItem(item)) {
                    actions.add(ItemAction.UPLOAD);
                }
            }

            // Relies on the order of status ids: only statuses with an id below FLAGGED allow
            // delete and edit.
            if (status.id < Item.Status.FLAGGED.id) {
                boolean deletable = true;

                // Deletable only while all metadata of a persisted item is server metadata
                if (item.getId() != null) {
                    for (ItemMetadata meta : item.getMetadata()) {
                        deletable = ItemMetadata.Type.SERVER_METADATA.contains(meta.getTypeEnum());
                        if (!deletable) {
                            break;
                        }
                    }
                }
                if (deletable) {
                    actions.add(ItemAction.DELETE);
                }

                // Invalid items can still be deleted but not edited.
                if (status != Item.Status.INVALID) {
                    actions.add(ItemAction.EDIT);
                }
            }

            // Failed uploads can be deleted whatever their metadata holds.
            if (status == Item.Status.REMOTE_FAILED) {
                actions.add(ItemAction.DELETE);
            }
        }

        return actions;
    }

    private boolean isSyncableAccount(Item item) {
        AbaCliKAccount account = item.getAccount();
        // An item without an account is never syncable.
        return account != null && account.getTypeEnum().remote;
    }

    private boolean isSyncableItem(Item item) {
        return EnumSet.of(Item.Type.ACTIVITY, Item.Type.EXPENSE, Item.Type.IN_OUT).contains(item.getTypeEnum());
    }
}
