/*
 * Binds the field_item_drilldown_level layout, whose LinearLayout root must contain a TextView
 * with id field_item_drilldown_field. inflate builds the tree and can add it to a parent before
 * bind looks up that one view and keeps it with the root.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemDrilldownLevelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fieldItemDrilldownField;

    private FieldItemDrilldownLevelBinding(@NonNull LinearLayout rootView,
            @NonNull TextView fieldItemDrilldownField) {
        this.rootView = rootView;
        this.fieldItemDrilldownField = fieldItemDrilldownField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FieldItemDrilldownLevelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FieldItemDrilldownLevelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.field_item_drilldown_level, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FieldItemDrilldownLevelBinding bind(@NonNull View rootView) {
        // With a single required view, the check throws inline instead of using a labelled block.
        // The message still ends in ":id/field_item_drilldown_field" in the package:id/entry form.
        int id = R.id.field_item_drilldown_field;
        TextView fieldItemDrilldownField = rootView.findViewById(id);
        if (fieldItemDrilldownField == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast to LinearLayout only after the lookup succeeds; a different root class
        // throws ClassCastException here.
        return new FieldItemDrilldownLevelBinding((LinearLayout) rootView,
            fieldItemDrilldownField);
    }
}
