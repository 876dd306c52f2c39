/*
 * Wraps the LinearLayout inflated from R.layout.warning_row and exposes the root a second time as
 * warning, together with three required descendants: warningDetails, warningIcon and warningText.
 * Both inflate overloads end in bind. bind casts the root first, then resolves the three children
 * in that order. It throws a NullPointerException naming the first one that is absent, or else
 * builds the binding.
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
import ch.abacus.android.lib.widget.IconView;

public final class WarningRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Always the same object as the root returned by getRoot, since bind fills both from the one
     * cast rootView.
     */
    @NonNull
    public final LinearLayout warning;

    @NonNull
    public final TextView warningDetails;

    @NonNull
    public final IconView warningIcon;

    @NonNull
    public final TextView warningText;

    private WarningRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout warning,
            @NonNull TextView warningDetails, @NonNull IconView warningIcon,
            @NonNull TextView warningText) {
        this.rootView = rootView;
        this.warning = warning;
        this.warningDetails = warningDetails;
        this.warningIcon = warningIcon;
        this.warningText = warningText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WarningRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WarningRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; with attachToParent true it must be non-null for
        // addView.
        View root = inflater.inflate(R.layout.warning_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WarningRowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        LinearLayout warning = (LinearLayout) rootView;

        // The root cast has already run at this point, so a root that is not a LinearLayout throws
        // ClassCastException before any child is looked up.
        int id;
        // Each step sets id before searching, so a break leaves id on the missing child. With
        // warningIcon and warningText both absent, warningIcon is reported because it is checked
        // first.
        missingId: {
            id = R.id.warningDetails;
            TextView warningDetails = rootView.findViewById(id);
            if (warningDetails == null) {
                break missingId;
            }

            id = R.id.warningIcon;
            IconView warningIcon = rootView.findViewById(id);
            if (warningIcon == null) {
                break missingId;
            }

            id = R.id.warningText;
            TextView warningText = rootView.findViewById(id);
            if (warningText == null) {
                break missingId;
            }

            // Passes the root twice, once as rootView and once as warning, which is why both
            // fields refer to the same view.
            return new WarningRowBinding((LinearLayout) rootView, warning, warningDetails,
                    warningIcon, warningText);
        }
        // Turns the failing id into its full resource name for the message; an id unknown to the
        // resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
