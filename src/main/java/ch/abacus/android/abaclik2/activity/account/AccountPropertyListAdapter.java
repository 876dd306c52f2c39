/*
 * Shows server-reported properties in a recycler list sorted by id. Each row shows the property's
 * icon, its feature name or else its id, its id, and its value when there is one.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.AccountPropertyBinding;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;

/**
 * The properties a server reports for an account (shown in the developer sections).
 */
public class AccountPropertyListAdapter extends SimpleRecyclerViewAdapter<Property, Void> {

    /**
     * Plain String order, which is case-sensitive, so "Zone" sorts before "app". A null id throws.
     */
    private static final Comparator<Property> ID_COMPARATOR = (a, b) -> a.id.compareTo(b.id);

    public AccountPropertyListAdapter(Context context) {
        super(context, ID_COMPARATOR, null, PropertyViewHolder.class);
    }

    @InjectContent(R.layout.account_property)
    public static class PropertyViewHolder extends InjectedViewHolder<Property, Void> {
        private final AccountPropertyBinding binding;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            // The holder's layout comes from @InjectContent, and the binding wraps that inflated
            // view.
            binding = AccountPropertyBinding.bind(itemView);
        }

        @Override
        public void bind(Property property, int position) {
            binding.typeIcon.setIconResource(property.icon);
            // With no known feature, the label repeats the id, e.g. id "x" shows "x" twice.
            binding.labelText.setText(property.feature != null ? property.feature : property.id);
            binding.keyText.setText(property.id);
            binding.valueText.setText(property.value);
            // A null value hides the value line rather than showing it empty.
            binding.valueText.setVisibility(property.value != null ? View.VISIBLE : View.GONE);
        }
    }
}
