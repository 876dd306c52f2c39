/*
 * Recycler adapter that shows one row per AbaCliKAccount, with slide-out buttons whose visibility
 * depends on a list-mode bitmask and the account's read-only flag. Each AbacusAccountViewHolder
 * fills its row in bind, adds itself to a set of bound holders, and leaves that set in recycle;
 * updateSyncStates walks the set so status changes refresh visible rows without rebinding. Clicks
 * on the row and its buttons go to the ActionListener installed by setItemActionListener, while
 * the sync switch writes directly to the account manager. Changing the mode rebinds every row.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import java.util.HashSet;
import java.util.Set;

public class AccountListAdapter extends
        SimpleRecyclerViewAdapter<AbaCliKAccount, Object> {

    private final boolean showAdvancedControls = false;
    /**
     * Holders that are currently bound: bind adds and recycle removes, and because this is a set,
     * rebinding a holder does not add it twice.
     */
    private final Set<AbacusAccountViewHolder> viewHolders = new HashSet<>();

    /**
     * Bitmask of ListActivity.MODE_* flags that bind reads to decide which buttons to show.
     */
    private int mode;

    protected final AbaCliKAccountManager accountManager;
    protected final AbaClikNotificationManager notificationManager;
    protected final AbaClikApplicationProperties applicationProperties;

    public AccountListAdapter(Context context, int mode, AbaCliKAccountManager accountManager,
            AbaClikNotificationManager notificationManager,
            AbaClikApplicationProperties applicationProperties) {
        // Rows are matched through AbaCliKAccount.ID_COMPARATOR, and AbacusAccountViewHolder is
        // the only row type.
        super(context, AbaCliKAccount.ID_COMPARATOR, null, AbacusAccountViewHolder.class);

        this.mode = mode;
        this.accountManager = accountManager;
        this.notificationManager = notificationManager;
        this.applicationProperties = applicationProperties;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only a real change triggers notifyDataSetChanged, which rebinds every visible row with the
     * new button set; setting the same mode again does nothing.
     */
    public void setMode(int mode) {
        if (mode != this.mode) {
            this.mode = mode;

            notifyDataSetChanged();
        }
    }

    /**
     * The listener is registered for the holder class, and each holder reads it back through
     * getListener().
     */
    public void setItemActionListener(ActionListener actionListener) {
        setViewHolderListener(AbacusAccountViewHolder.class, actionListener);
    }

    /**
     * Only bound holders are reached, so rows that are off screen or recycled are skipped.
     */
    public void updateSyncStates() {
        for (AbacusAccountViewHolder viewHolder : viewHolders) {
            viewHolder.updateSyncState();
        }
    }

    @InjectContent(R.layout.account_row)
    public class AbacusAccountViewHolder
            extends ButterKnifeViewHolder<AbaCliKAccount, ActionListener> {

        @BindView(R.id.button_delete)
        IconButton buttonDelete;
        @BindView(R.id.button_restore)
        IconButton buttonRestore;
        @BindView(R.id.button_edit)
        IconButton buttonEdit;
        @BindView(R.id.button_sync)
        IconButton buttonSync;
        @BindView(R.id.button_clear_caches)
        IconButton buttonClearCaches;
        @BindView(R.id.name_text)
        TextView nameText;
        @BindView(R.id.slider)
        LayerSliderLayout slider;
        @BindView(R.id.type_icon)
        IconView typeIcon;
        @BindView(R.id.uri_text)
        TextView uriText;
        @BindView(R.id.sync_state_layout)
        View syncStateLayout;
        @BindView(R.id.sync_state_icon)
        IconView syncStateIcon;
        @BindView(R.id.sync_state_text)
        TextView syncStateText;
        @BindView(R.id.sync_enable_switch)
        CompoundButton syncEnableSwitch;

        /**
         * Set in bind and cleared in recycle; systemAccount can be null when no Android account
         * matches, and then the sync switch does nothing.
         */
        private AbaCliKAccount account;
        private Account systemAccount;
        /**
         * Greater than zero while bind or updateSyncState is running. A counter is used because
         * bind calls updateSyncState: bind raises it to 1, the nested call to 2, then back to 1
         * and finally 0, so it never reaches zero too early.
         */
        private int refreshing = 0;

        public AbacusAccountViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(AbaCliKAccount data, int position) {
            refreshing++;
            try {
                this.account = data;
                this.systemAccount = accountManager.findSystemAccount(data);

                // Resetting the slider first keeps a recycled row from showing the state left over
                // from the account it showed before.
                slider.reset();
                // Delete needs the MODE_DELETE bit and a writable account; edit needs both
                // MODE_SELECT and MODE_EDIT. For example, with MODE_SELECT alone edit stays
                // hidden, and a read-only account hides both buttons whatever the mode.
                slider.toggleChild(buttonDelete, (mode & ListActivity.MODE_DELETE) != 0 && !data.getReadonly());

                slider.toggleChild(buttonEdit, (mode & ListActivity.MODE_SELECT) != 0 && (mode & ListActivity.MODE_EDIT) != 0 && !data.getReadonly());

                nameText.setText(data.getName());
                typeIcon.setIconResource(Resources.getAccountTypeDrawable(data.getBusiness(), data.getTypeEnum()));

                // Only business accounts show a URL; for other accounts uri is null, the text is
                // hidden, and setText(null) still clears text left from a previous binding.
                String uri = data.getBusiness() ?  data.getUrl() : null;
                if (StringUtils.isNullOrBlank(uri)) {
                    uriText.setVisibility(View.GONE);
                } else {
                    uriText.setVisibility(View.VISIBLE);
                }
                uriText.setText(uri);

                // The holder is registered before updateSyncState runs, so later STATUS events
                // reach this row too.
                viewHolders.add(this);
                updateSyncState();
            } finally {
                refreshing--;
            }
        }

        /**
         * Hides the sync, clear-caches and restore buttons and the sync-state area for every
         * account. It reads account without a null check, so it relies on bind having run; recycle
         * removes the holder from the set before clearing account.
         */
        public void updateSyncState () {
            refreshing++;
            try {
                boolean remotely = false;
                AbaCliKAccount.Type type = account.getTypeEnum();
                if (type != null) {
                    remotely = type.remote;
                }

                slider.toggleChild(buttonSync, false);
                slider.toggleChild(buttonClearCaches, false);
                slider.toggleChild(buttonRestore, false);
                syncStateLayout.setVisibility(View.GONE);
            } finally {
                refreshing--;
            }
        }

        /**
         * Each click handler passes the holder's current item to the matching ActionListener
         * method.
         */
        @OnClick(R.id.slider)
        public void onClick() {
            getListener().onClick(itemView, getItem());
        }

        @OnClick(R.id.button_delete)
        public void onClickDelete() {
            getListener().onDelete(getItem());
        }

        @OnClick(R.id.button_restore)
        public void onClickRestore() {
            getListener().onRestore(getItem());
        }

        @OnClick(R.id.button_edit)
        public void onClickEdit() {
            getListener().onEdit(itemView, getItem());
        }

        @OnClick(R.id.button_sync)
        public void onClickSync() {
            getListener().onSync(getItem());
        }

        @OnClick(R.id.button_clear_caches)
        public void onClickClearCaches() {
            getListener().onClearCaches(getItem());
        }

        @OnCheckedChanged(R.id.sync_enable_switch)
        public void onSyncEnableSwitchChange(CompoundButton v, final boolean checked) {
            // Reacts only to user changes: calls made while bind or updateSyncState is running,
            // and rows without a system account, are ignored.
            if (refreshing == 0 && systemAccount != null) {
                accountManager.setSyncEnabled(systemAccount, checked);
            }
        }

        @Override
        public void recycle() {
            // Removing the holder from the set before clearing account keeps updateSyncStates from
            // reaching a holder whose account is null.
            viewHolders.remove(this);
            account = null;
            systemAccount = null;
            super.recycle();
        }
    }

    /**
     * Callbacks from account rows; AccountListActivity supplies the implementation, and each
     * method receives the account bound to the row that was clicked.
     */
    public interface ActionListener {

        void onClick(View view, AbaCliKAccount account);

        void onDelete(AbaCliKAccount account);

        void onRestore(AbaCliKAccount account);

        void onEdit(View view, AbaCliKAccount account);

        void onSync(AbaCliKAccount account);

        void onClearCaches(AbaCliKAccount account);
    }


}
