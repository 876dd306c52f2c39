/*
 * Shows a form's account as a spinner row in a layout the caller chooses, or an "unassigned" row
 * when no account is set. Row clicks, long clicks and the clear button are forwarded to an
 * ItemActionListener. The holder keeps its adapter so the clear button can appear only for
 * adapters whose value may be null.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.databinding.AccountSpinnerRowBinding;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;

/**
 * The adapter used in the spinner view showing the account of a form, in the given row layout.
 */
public class AccountSpinnerAdapter extends ItemViewAdapter<AbaCliKAccount> {

    /**
     * Row layout inflated for each holder. It must contain the views AccountSpinnerRowBinding
     * expects.
     */
    @LayoutRes
    private final int layout;

    public AccountSpinnerAdapter(Context context, @LayoutRes int layout) {
        super(context, AccountViewHolder.class);
        this.layout = layout;
    }

    /**
     * Sets the listener for the account related actions.
     */
    public void setActionListener(ItemActionListener listener) {
        // The listener is stored for all AccountViewHolder instances. Until one is set, the row's
        // click handlers do nothing.
        setViewHolderListener(AccountViewHolder.class, listener);
    }

    @Override
    public ButterKnifeItemViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the caller adds the view to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The holder is built from this adapter and the view, which matches AccountViewHolder's
        // two-argument constructor.
        return InjectedViewHolder.instantiate(AccountViewHolder.class, this, view);
    }

    public static class AccountViewHolder extends ButterKnifeItemViewHolder<AbaCliKAccount, ItemActionListener> {
        private final AccountSpinnerRowBinding binding;
        /**
         * Kept to ask isNullable() on each bind.
         */
        private final AccountSpinnerAdapter adapter;

        public AccountViewHolder(AccountSpinnerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            binding = AccountSpinnerRowBinding.bind(itemView);
            itemView.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            });
            // The long click counts as handled only when a listener exists and its onLongClick
            // returns true.
            itemView.setOnLongClickListener(v -> getListener() != null && getListener().onLongClick(v, getItem()));
            binding.clearButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClear(v, getItem());
                }
            });
        }

        @Override
        public void bind(AbaCliKAccount account) {
            // A null account shows the "unassigned" text.
            if (account != null) {
                binding.nameText.setText(account.getName());
                binding.typeIcon.setIconResource(Resources.getAccountTypeDrawable(account.getBusiness(), account.getTypeEnum()));
                binding.typeIcon.setVisibility(View.VISIBLE);
            } else {
                binding.nameText.setText(R.string.value_unassigned);
                // INVISIBLE keeps the icon's space, so the name stays where it is with or without
                // an account.
                binding.typeIcon.setVisibility(View.INVISIBLE);
            }
            // The clear button shows only when there is an account and the adapter allows no
            // account.
            binding.clearButton.setVisibility(account != null && adapter.isNullable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Listener for the user actions on the account field.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<AbaCliKAccount> {
        /**
         * Fired when the user clears the account.
         */
        void onClear(View view, AbaCliKAccount account);
    }
}
