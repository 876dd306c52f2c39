/*
 * Backs the place spinner on a form: one row shows the selected geo object's text or the
 * unassigned label, with a slider holding a clear button. The adapter only registers the action
 * listener with its row holders, which forward taps, long taps and clears with the shown item. The
 * clear button shows only while a place is set.
 */
package ch.abacus.android.abaclik2.activity.geo;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.databinding.GeoObjectSpinnerRowBinding;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;

/**
 * The adapter used in the spinner view showing the place (location) of an item.
 */
public class GeoObjectSpinnerAdapter extends ItemViewAdapter<GeoObject> {

    public GeoObjectSpinnerAdapter(Context context) {
        // Each row is built by GeoObjectViewHolder.
        super(context, GeoObjectViewHolder.class);
    }

    /**
     * Sets the listener for the place related actions.
     */
    public void setActionListener(ItemActionListener listener) {
        // The listener is not stored on the adapter; only the row holders get it.
        setViewHolderListener(GeoObjectViewHolder.class, listener);
    }

    @InjectContent(R.layout.geo_object_spinner_row)
    public static class GeoObjectViewHolder extends ButterKnifeItemViewHolder<GeoObject, ItemActionListener> {
        private final GeoObjectSpinnerRowBinding binding;

        public GeoObjectViewHolder(View itemView) {
            super(itemView);
            binding = GeoObjectSpinnerRowBinding.bind(itemView);
            binding.slider.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClick(v, getItem());
                }
            });
            // Returns the listener's answer, or false with no listener, so the long click is then
            // not consumed.
            binding.slider.setOnLongClickListener(v -> getListener() != null && getListener().onLongClick(v, getItem()));
            // The listener is told first, then the slider closes whether or not a listener is set.
            binding.clearButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onClear(v, getItem());
                }
                binding.slider.close();
            });
        }

        @Override
        public void bind(GeoObject geoObject) {
            // A recycled row may still have its slider open, so it is reset before drawing.
            binding.slider.reset();
            // The place text comes from GeoObjectMapper.toString; null shows the unassigned text.
            binding.nameText.setText(geoObject != null ? GeoObjectMapper.toString(geoObject) : itemView.getContext().getString(R.string.value_unassigned));
            // Clear is offered whenever a place is set, with no nullability check like the
            // enumerator spinner's.
            binding.slider.toggleChild(binding.clearButton, geoObject != null);
        }
    }

    /**
     * Listener for the user actions on the place field.
     */
    public interface ItemActionListener extends ch.abacus.android.lib.viewmodel.ItemActionListener<GeoObject> {
        /**
         * Fired when the user clears the place.
         */
        void onClear(View view, GeoObject geoObject);
    }
}
