/*
 * Binds the dialog_receipt layout, exposing its LinearLayout root and a single ImageView; inflate
 * builds the view tree and bind looks up the image by id before constructing the holder.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_receipt</code> layout.
 */
public final class DialogReceiptBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView image;

    private DialogReceiptBinding(
        @NonNull final LinearLayout rootView,
        @NonNull final ImageView image
    ) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    @CheckResult
    public static DialogReceiptBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogReceiptBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Inflates unattached so the layout root is returned; parent only gives layout params, and
        // addView below needs a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.dialog_receipt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Throws NullPointerException naming the image id when it is absent under rootView, and
     * ClassCastException at the constructor call if the root is not a LinearLayout.
     */
    @NonNull
    @CheckResult
    public static DialogReceiptBinding bind(@NonNull final View rootView) {
        final int id = R.id.image;
        final ImageView image = rootView.findViewById(id);
        if (image == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id))
            );
        }

        return new DialogReceiptBinding((LinearLayout) rootView, image);
    }
}
