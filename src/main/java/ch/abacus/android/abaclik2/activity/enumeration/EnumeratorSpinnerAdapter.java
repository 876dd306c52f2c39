/*
 * Backs a form spinner that shows one selected enumerator as a row with a slider holding clear and
 * scan buttons. The adapter keeps the enumeration type, the account and the action listener, and
 * passes the listener on to its row holders. The static row holder gets the adapter through its
 * constructor and asks it on each bind whether the field can be cleared and whether the type can
 * be scanned. A null enumerator is drawn as the unassigned label.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.databinding.EnumeratorSpinnerRowBinding;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;

/**
 * The adapter used in the spinner views of a form that pick an enumerator (project, work package,
 * activity or expense type, folder, country, tariff, ...). Projects and activity types can also be
 * scanned.
 */
public class EnumeratorSpinnerAdapter extends ItemViewAdapter<Enumerator> {

    private final AbaCliKPreferenceManager preferenceManager;
    private final ItemManager itemManager;
    /**
     * Fixed per adapter; it decides whether the scan button appears.
     */
    private final Enumerator.Type enumeration;
    private AbaCliKAccount account;
    /**
     * Kept here so getActionListener can return it; the row holders get it separately through
     * setViewHolderListener.
     */
    private ItemActionListener actionListener;

    public EnumeratorSpinnerAdapter(Context context, AbaCliKPreferenceManager preferenceManager, ItemManager itemManager,
                                    Enumerator.Type enumeration) {
        super(context, EnumeratorViewHolder.class);
        this.preferenceManager = preferenceManager;
        this.itemManager = itemManager;
        this.enumeration = enumeration;
    }

    public Enumerator.Type getEnumeration() {
        return enumeration;
    }

    /**
     * The account whose enumerators are offered.
     */
    public AbaCliKAccount getAccount() {
        return account;
    }

    public void setAccount(AbaCliKAccount account) {
        this.account = account;
    }

    public ItemActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Sets the listener for the enumerator related actions.
     */
    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
        // Both steps are needed: the field for the getter and the holder registration for the row
        // buttons.
        setViewHolderListener(EnumeratorViewHolder.class, listener);
    }

    boolean isScannable() {
        // Only projects and activity types give true; every other type hides the scan button.
        return enumeration == Enumerator.Type.PROJECT || enumeration == Enumerator.Type.ACTIVITY_TYPE;
    }

    @InjectContent(R.layout.enumerator_spinner_row)
    public static class EnumeratorViewHolder extends ButterKnifeItemViewHolder<Enumerator, ItemActionListener> {
        private final EnumeratorSpinnerRowBinding binding;
        private final EnumeratorSpinnerAdapter adapter;

        /**
         * The adapter is passed in so bind can ask it about nullability and scanning.
         */
        public EnumeratorViewHolder(EnumeratorSpinnerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            binding = EnumeratorSpinnerRowBinding.bind(itemView);

            binding.slider.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            });
            // Returns the listener's answer; with no listener it returns false, so the long click
            // is not consumed.
            binding.slider.setOnLongClickListener(v -> getListener() != null && getListener().onLongClick(v, getItem()));
            // The listener gets the item that was shown, then the slider closes even when no
            // listener is set.
            binding.clearButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClear(v, getItem());
                }
                binding.slider.close();
            });
            binding.scanButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    // Scanning hands over no enumerator, only the view.
                    getListener().onScan(v);
                }
                binding.slider.close();
            });
        }

        @Override
        public void bind(Enumerator enumerator) {
            binding.slider.reset();
            if (enumerator != null) {
                binding.labelText.setText(enumerator.getLabel());
                binding.unitText.setText(enumerator.getValueUnitDescriptiveName());
            } else {
                // A null enumerator shows the unassigned text and clears the unit, so no unit from
                // a recycled row stays visible.
                binding.labelText.setText(R.string.value_unassigned);
                binding.unitText.setText(null);
            }
            // Clearing is offered while an enumerator is selected and the field may be empty.
            binding.slider.toggleChild(binding.clearButton, enumerator != null && adapter.isNullable());
            // Unlike clear, scanning is offered whether or not something is selected.
            binding.slider.toggleChild(binding.scanButton, adapter.isScannable());
        }
    }

    /**
     * Listener for the user actions on the enumerator field.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<Enumerator> {
        /**
         * Fired when the user clears the selected enumerator.
         */
        void onClear(View view, Enumerator enumerator);

        /**
         * Fired when the user wants to scan the enumerator's barcode.
         */
        void onScan(View view);
    }
}
