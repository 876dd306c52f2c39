/*
 * Binds the field_item_checkbox layout: a LinearLayout root with a caption TextView and a
 * CheckBox, each found by id. inflate builds the tree, optionally adds it to a parent, and passes
 * the root to bind. bind checks both views in order and throws, naming the first id that is
 * absent.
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

public final class FieldItemCheckboxBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fieldItemCheckboxCaption;

    @NonNull
    public final CheckBox fieldItemCheckboxField;

    private FieldItemCheckboxBinding(@NonNull LinearLayout rootView,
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
    public static FieldItemCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FieldItemCheckboxBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.field_item_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FieldItemCheckboxBinding bind(@NonNull View rootView) {
        int id;
        // The caption is looked up first, so if both views are missing, the message names
        // field_item_checkbox_caption.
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

            // The root is cast to LinearLayout only after both lookups succeed; a root of another
            // class throws ClassCastException here.
            return new FieldItemCheckboxBinding((LinearLayout) rootView, fieldItemCheckboxCaption,
                    fieldItemCheckboxField);
        }
        // Reached only through a break, with id still holding the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
