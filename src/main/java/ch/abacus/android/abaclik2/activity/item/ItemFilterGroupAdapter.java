/*
 * Shows the groups of a grouping filter as rows in a recycler list, and hands the base adapter a
 * comparator on each group's "id" extra. Each GroupViewHolder binds a label and an item count. It
 * sends clicks and long clicks on its row to the listener set by setActionListener, if one is set.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.ItemFilterRowBinding;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;
import java.util.Locale;

/**
 * The groups of a grouping item filter (e.g. the items per project): the group's label, or the
 * given text for items without one, and the number of items.
 */
public class ItemFilterGroupAdapter extends SimpleRecyclerViewAdapter<Group, Void> {

    /**
     * Passes the two "id" extras, either of which may be null, to the library's null-safe
     * comparison of their string forms.
     */
    private static final Comparator<Group> ID_COMPARATOR =
            (a, b) -> Objects.nullSafeStringRepresentationCompare(a.getNamedExtra("id"), b.getNamedExtra("id"));

    /**
     * 0 means no text was given, and bind then falls back to R.string.value_unassigned.
     */
    @StringRes
    private final int labelIfUnassigned;

    public ItemFilterGroupAdapter(Context context, @StringRes int labelIfUnassigned) {
        super(context, ID_COMPARATOR, null, GroupViewHolder.class);
        this.labelIfUnassigned = labelIfUnassigned;
    }

    /**
     * Registers the listener for GroupViewHolder rows. The click handlers below read it through
     * getListener when the click happens, not when the holder is created.
     */
    public void setActionListener(ListItemActionListener<Group> listener) {
        setViewHolderListener(GroupViewHolder.class, listener);
    }

    @InjectContent(R.layout.item_filter_row)
    public class GroupViewHolder extends InjectedViewHolder<Group, ListItemActionListener<Group>> {
        private final ItemFilterRowBinding binding;

        public GroupViewHolder(View itemView) {
            super(itemView);
            binding = ItemFilterRowBinding.bind(itemView);
            // A click with no listener set does nothing.
            itemView.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            });
            // Returns false when no listener is set, so the long click is not consumed.
            itemView.setOnLongClickListener(v -> getListener() != null && getListener().onLongClick(v, getItem()));
        }

        @Override
        public void bind(Group group, int position) {
            // Label precedence is the group's own label, then the given text, then the generic
            // unassigned string.
            Object label = group.getNamedExtra("label");
            if (label != null) {
                binding.label.setText(label.toString());
            } else if (labelIfUnassigned != 0) {
                binding.label.setText(labelIfUnassigned);
            } else {
                binding.label.setText(R.string.value_unassigned);
            }
            // The count is formatted with the default locale, so its digits follow the device's
            // language.
            binding.count.setText(String.format(Locale.getDefault(), "%d", group.getCount()));
        }
    }
}
