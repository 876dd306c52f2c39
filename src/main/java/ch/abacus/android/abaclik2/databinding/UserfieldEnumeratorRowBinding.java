/*
 * Wraps the LinearLayout inflated from R.layout.userfield_enumerator_row and exposes its two
 * TextViews, label_text and value_text, as fields. Both inflate overloads end in bind. bind looks
 * up label_text first and then value_text, and throws a NullPointerException naming the first one
 * missing. Otherwise it casts the root to LinearLayout and builds the binding.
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

public final class UserfieldEnumeratorRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView valueText;

    private UserfieldEnumeratorRowBinding(@NonNull LinearLayout rootView,
            @NonNull TextView labelText, @NonNull TextView valueText) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserfieldEnumeratorRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserfieldEnumeratorRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; when attachToParent is true it must be non-null,
        // since addView is called on it directly.
        View root = inflater.inflate(R.layout.userfield_enumerator_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserfieldEnumeratorRowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Before each search the id is stored, so a break leaves id on the view that was not
        // found. If both views are missing, label_text is reported because it is checked first.
        missingId: {
            id = R.id.label_text;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.value_text;
            TextView valueText = rootView.findViewById(id);
            if (valueText == null) {
                break missingId;
            }

            // The LinearLayout cast comes after both lookups, so a root of another type fails with
            // ClassCastException, not with the missing-view error.
            return new UserfieldEnumeratorRowBinding((LinearLayout) rootView, labelText, valueText);
        }
        // Builds the message from the full resource name of the failing id, for example one ending
        // in ":id/value_text" when only value_text is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
