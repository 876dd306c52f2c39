/*
 * Binds the field_item_edittext layout: a LinearLayout root with a caption TextView and an
 * EditText, both found by id. inflate creates the tree, optionally adds it to a parent, and passes
 * the root to bind. bind checks the caption and then the field, and throws, naming the first id
 * that is absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemEdittextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fieldItemEdittextCaption;

    @NonNull
    public final EditText fieldItemEdittextField;

    private FieldItemEdittextBinding(@NonNull LinearLayout rootView,
            @NonNull TextView fieldItemEdittextCaption, @NonNull EditText fieldItemEdittextField) {
        this.rootView = rootView;
        this.fieldItemEdittextCaption = fieldItemEdittextCaption;
        this.fieldItemEdittextField = fieldItemEdittextField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FieldItemEdittextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FieldItemEdittextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.field_item_edittext, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FieldItemEdittextBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so if both views are missing, the exception after this
        // block names field_item_edittext_caption.
        missingId: {
            id = R.id.field_item_edittext_caption;
            TextView fieldItemEdittextCaption = rootView.findViewById(id);
            if (fieldItemEdittextCaption == null) {
                break missingId;
            }

            id = R.id.field_item_edittext_field;
            // A view with this id that is not an EditText, or a subclass of it, throws
            // ClassCastException at this assignment rather than going to the missing-id path.
            EditText fieldItemEdittextField = rootView.findViewById(id);
            if (fieldItemEdittextField == null) {
                break missingId;
            }

            // The LinearLayout cast happens only after both lookups have passed.
            return new FieldItemEdittextBinding((LinearLayout) rootView, fieldItemEdittextCaption,
                    fieldItemEdittextField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
