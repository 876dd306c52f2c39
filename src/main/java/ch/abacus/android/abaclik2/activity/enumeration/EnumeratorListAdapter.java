/*
 * Shows enumerators in a grouped recycler list with a header row per group, and gives each row a
 * slider of action buttons. EnumeratorGroupKeyAdapter puts the first suggestionCount entries in a
 * suggestions group and the rest in per-category or uncategorized groups. Groups are matched by
 * their id string. The adapter holds the current account and the highlighted enumerator id, and
 * its non-static row holder reads both, plus the item manager, on every bind to pick the highlight
 * and which buttons to show. Button clicks close the slider and pass the row's current position
 * and item to the ActionListener.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.databinding.EnumeratorRowBinding;
import ch.abacus.android.abaclik2.databinding.EnumeratorRowHeaderBinding;
import ch.abacus.android.abaclik2.manager.EnumeratorHelper;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Enumerators (projects, types, folders, ...) in groups: suggestions, the account's (remote) ones
 * and the local ones, or by category. A row slides open to edit, link, unlink or delete.
 */
public class EnumeratorListAdapter extends SimpleRecyclerViewAdapter<Enumerator, EnumeratorListAdapter.EnumeratorGroupKey> {

    /**
     * User actions on a row.
     */
    public interface ActionListener {
        void onClick(View view, int position, Enumerator enumerator);

        void onEdit(View view, int position, Enumerator enumerator);

        void onLink(int position, Enumerator enumerator);

        void onUnlink(int position, Enumerator enumerator);

        void onDelete(int position, Enumerator enumerator);
    }

    /**
     * A group of the list; groups are the same when their ids are.
     */
    public static class EnumeratorGroupKey {
        /**
         * Fixed ids "0" (suggestions), "1" (uncategorized) and "2" (local) name the built-in
         * groups, and categories use "c:" plus their label.
         */
        public final String id;
        /**
         * Only shown in the header and ignored by equals, so two keys with the same id and
         * different labels are one group.
         */
        public final String label;

        public EnumeratorGroupKey(String id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EnumeratorGroupKey && Objects.equals(id, ((EnumeratorGroupKey) o).id);
        }

        @Override
        public int hashCode() {
            // Hashes only the id, in line with equals, so keys work as map or set keys.
            return Objects.hashCode(id);
        }
    }

    /**
     * Groups the first entries as suggestions and the others by their category.
     */
    public static class EnumeratorGroupKeyAdapter implements GroupedList.GroupKeyAdapter<EnumeratorGroupKey, Enumerator> {

        /**
         * The enumerations whose entries are grouped by category.
         */
        public static final Set<Enumerator.Type> DYNAMICALLY_GROUPED_ENUMERATIONS =
                EnumSet.of(Enumerator.Type.EXPENSE_TYPE, Enumerator.Type.ACTIVITY_TYPE, Enumerator.Type.TRIP_EXPENSE_TYPE);

        private final EnumeratorGroupKey suggestions;
        private final EnumeratorGroupKey uncategorized;
        /**
         * The number of leading list positions that go to the suggestions group; with 0 no row is
         * a suggestion.
         */
        private final int suggestionCount;

        public EnumeratorGroupKeyAdapter(Context context, ItemManager.SuggestionType suggestionType, int suggestionCount) {
            // Both fixed keys are made once per adapter, so every suggested or uncategorized row
            // returns the same instance.
            this.suggestions = new EnumeratorGroupKey("0", context.getString(Resources.getSuggestionTypeLabel(suggestionType)));
            this.uncategorized = new EnumeratorGroupKey("1", context.getString(R.string.value_unassigned));
            this.suggestionCount = suggestionCount;
        }

        @Override
        public EnumeratorGroupKey getGroupKey(Enumerator element, int position, EnumeratorGroupKey previousKey) {
            // Grouping goes by position, not by content: with suggestionCount 3, positions 0 to 2
            // are suggestions whatever their category.
            if (position < suggestionCount) {
                return suggestions;
            }
            String category = element.getCategoryLabel();
            // A null or empty category falls to the uncategorized group, and any other category
            // gets a fresh key. The "c:" prefix keeps a category named "1" (id "c:1") apart from
            // the fixed uncategorized id "1".
            return category == null || category.isEmpty() ? uncategorized : new EnumeratorGroupKey("c:" + category, category);
        }
    }

    private final ItemManager itemManager;
    private final EnumeratorHelper enumeratorHelper;
    private AbaCliKAccount account;
    /**
     * Id of the row drawn as activated; null means no row is highlighted.
     */
    private Long activatedEnumeratorId;

    public EnumeratorListAdapter(Context context, ItemManager itemManager, EnumeratorHelper enumeratorHelper) {
        // Rows are told apart with Enumerator.ID_COMPARATOR and drawn by EnumeratorViewHolder.
        super(context, Enumerator.ID_COMPARATOR, null, EnumeratorViewHolder.class);
        this.itemManager = itemManager;
        this.enumeratorHelper = enumeratorHelper;
        // Header rows for the group keys are drawn by GroupViewHolder.
        setGroupViewHolder(null, GroupViewHolder.class);
    }

    /**
     * The group of the enumerators made on this device.
     */
    public static EnumeratorGroupKey createLocalGroupKey(Context context) {
        // Id "2" sets it apart from the suggestions ("0") and uncategorized ("1") keys built by
        // EnumeratorGroupKeyAdapter.
        return new EnumeratorGroupKey("2", context.getString(R.string.enumerator_group_local));
    }

    /**
     * Rows are not redrawn here, so the link and unlink buttons follow the new account only when
     * rows are bound again.
     */
    public void setAccount(AbaCliKAccount account) {
        this.account = account;
    }

    public void setActionListener(ActionListener listener) {
        // The listener is handed to every EnumeratorViewHolder, where getListener returns it.
        setViewHolderListener(EnumeratorViewHolder.class, listener);
    }

    public Long getActivatedEnumeratorId() {
        return activatedEnumeratorId;
    }

    public void setActivatedEnumeratorId(Long activatedEnumeratorId) {
        this.activatedEnumeratorId = activatedEnumeratorId;
        // Every row is rebound so the old highlight is cleared and the new one set.
        notifyDataSetChanged();
    }

    @InjectContent(R.layout.enumerator_row_header)
    public static class GroupViewHolder extends InjectedViewHolder<EnumeratorGroupKey, Void> {
        private final EnumeratorRowHeaderBinding binding;

        public GroupViewHolder(View itemView) {
            super(itemView);
            binding = EnumeratorRowHeaderBinding.bind(itemView);
        }

        @Override
        public void bind(EnumeratorGroupKey key, int position) {
            // A null key gives an empty header label.
            binding.labelText.setText(key != null ? key.label : null);
        }
    }

    @InjectContent(R.layout.enumerator_row)
    public class EnumeratorViewHolder extends InjectedViewHolder<Enumerator, ActionListener> {
        private final EnumeratorRowBinding binding;

        public EnumeratorViewHolder(View itemView) {
            super(itemView);
            binding = EnumeratorRowBinding.bind(itemView);
            // A tap on the row itself reports the click without closing the slider.
            binding.slider.setOnClickListener(v -> {
                if (getListener() != null) getListener().onClick(v, getAdapterPosition(), getItem());
            });
            binding.editButton.setOnClickListener(v -> {
                // The slider is closed before the listener runs, and the position is read at click
                // time, so it reflects where the row is now.
                binding.slider.close();
                if (getListener() != null) getListener().onEdit(v, getAdapterPosition(), getItem());
            });
            binding.linkButton.setOnClickListener(v -> {
                binding.slider.close();
                if (getListener() != null) getListener().onLink(getAdapterPosition(), getItem());
            });
            binding.unlinkButton.setOnClickListener(v -> {
                binding.slider.close();
                if (getListener() != null) getListener().onUnlink(getAdapterPosition(), getItem());
            });
            binding.deleteButton.setOnClickListener(v -> {
                binding.slider.close();
                if (getListener() != null) getListener().onDelete(getAdapterPosition(), getItem());
            });
        }

        @Override
        public void bind(Enumerator enumerator, int position) {
            // Holders are recycled, so a slider left open by an earlier row is reset before this
            // row is drawn.
            binding.slider.reset();
            // Ids are compared with Objects.equals, so a null id matches only when no row is
            // activated.
            itemView.setActivated(Objects.equals(enumerator.getId(), activatedEnumeratorId));
            binding.labelText.setText(EnumeratorHelper.getLabel(enumerator, itemView.getContext()));
            binding.secondaryLabel.setText(enumerator.getSecondaryLabel());
            // The secondary line is hidden, not left blank, when the enumerator has none.
            binding.secondaryLabel.setVisibility(enumerator.getSecondaryLabel() != null ? View.VISIBLE : View.GONE);
            binding.identifierLabel.setText(enumerator.getRemoteCustomId());
            binding.unitText.setText(enumerator.getValueUnitDescriptiveName());
            // An enumerator with no remote id counts as local, made on this device.
            boolean local = enumerator.getRemoteId() == null;
            // Linked needs all three: a local entry, a current account, and a linked enumerator
            // found by itemManager for that account.
            boolean linked = local && account != null && itemManager.getLinkedEnumerator(enumerator, account) != null;
            // Local entries can be edited and deleted; account-less ones can be linked to the
            // account's entry, and linked ones unlinked.
            binding.slider.toggleChild(binding.editButton, local && !enumerator.getReadonly());
            binding.slider.toggleChild(binding.deleteButton, local && !enumerator.getReadonly());
            // Example: a local entry with no account id, a current account and no link shows link
            // and hides unlink; once linked, it shows unlink only.
            binding.slider.toggleChild(binding.linkButton, enumerator.getAccountId() == null && account != null && !linked);
            binding.slider.toggleChild(binding.unlinkButton, linked);
        }
    }
}
