/*
 * Offers the three trigger types to a spinner in a fixed order. The closed spinner shows the label
 * only, and the drop-down rows show the label and the type's icon. Position, item and id all come
 * from the TYPES array.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.databinding.ZoneTriggerTypeSpinnerBinding;
import ch.abacus.android.abaclik2.databinding.ZoneTriggerTypeSpinnerItemBinding;
import ch.abacus.android.abaclik2.viewmodel.Resources;

/**
 * The kinds of zone trigger a user can set up: barcode, NFC tag and geofence.
 */
public class ZoneTriggerTypeSpinnerAdapter extends BaseAdapter {

    /**
     * This order is the spinner's order: position 0 is BARCODE.
     */
    private static final ZoneTrigger.Type[] TYPES = {ZoneTrigger.Type.BARCODE, ZoneTrigger.Type.NFC, ZoneTrigger.Type.GEOFENCE};

    private final Context context;

    public ZoneTriggerTypeSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every type other than NFC and GEOFENCE falls to the default barcode label.
     */
    static int getLabel(ZoneTrigger.Type type) {
        switch (type) {
            case NFC:
                return R.string.zone_trigger_type_nfc;
            case GEOFENCE:
                return R.string.zone_trigger_type_geofence;
            default:
                return R.string.zone_trigger_type_barcode;
        }
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public ZoneTrigger.Type getItem(int position) {
        return TYPES[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the type's own id, not its position, so it stays the same if the array is
        // reordered.
        return TYPES[position].id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound rather than inflated again. The view is inflated unattached
        // because the spinner adds it to the parent itself.
        ZoneTriggerTypeSpinnerBinding binding = convertView != null ? ZoneTriggerTypeSpinnerBinding.bind(convertView)
                : ZoneTriggerTypeSpinnerBinding.inflate(LayoutInflater.from(context), parent, false);
        binding.labelText.setText(getLabel(getItem(position)));
        return binding.getRoot();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ZoneTriggerTypeSpinnerItemBinding binding = convertView != null ? ZoneTriggerTypeSpinnerItemBinding.bind(convertView)
                : ZoneTriggerTypeSpinnerItemBinding.inflate(LayoutInflater.from(context), parent, false);
        binding.labelText.setText(getLabel(getItem(position)));
        binding.typeIcon.setIconResource(Resources.getZoneTriggerTypeIcon(getItem(position)));
        return binding.getRoot();
    }
}
