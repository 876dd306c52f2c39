/*
 * Binds the field_item_checkbox_row layout using the same two ids, field_item_checkbox_caption and
 * field_item_checkbox_field, that FieldItemCheckboxBinding looks up, but inflates a different
 * layout. Each class expects its own layout's root, and both give the same field names to the
 * caption TextView and the CheckBox. inflate ends in bind, which checks both views and throws,
 * naming the first id that is absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemCheckboxRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fieldItemCheckboxCaption;

    @NonNull
    public final CheckBox fieldItemCheckboxField;

    private FieldItemCheckboxRowBinding(@NonNull LinearLayout rootView,
            @NonNull TextView fieldItemCheckboxCaption, @NonNull CheckBox fieldItemCheckboxField) {
        this.rootView = rootView;
        this.fieldItemCheckboxCaption = fieldItemCheckboxCaption;
        this.fieldItemCheckboxField = fieldItemCheckboxField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FieldItemCheckboxRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FieldItemCheckboxRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.field_item_checkbox_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FieldItemCheckboxRowBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block is the only path to the exception; the caption is checked
        // before the checkbox.
        missingId: {
            id = R.id.field_item_checkbox_caption;
            TextView fieldItemCheckboxCaption = rootView.findViewById(id);
            if (fieldItemCheckboxCaption == null) {
                break missingId;
            }

            id = R.id.field_item_checkbox_field;
            CheckBox fieldItemCheckboxField = rootView.findViewById(id);
            if (fieldItemCheckboxField == null) {
                break missingId;
            }

            // The LinearLayout cast runs after both lookups, so a wrong root type fails here with
            // ClassCastException rather than with the missing-id message.
            return new FieldItemCheckboxRowBinding((LinearLayout) rootView,
                    fieldItemCheckboxCaption, fieldItemCheckboxField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
