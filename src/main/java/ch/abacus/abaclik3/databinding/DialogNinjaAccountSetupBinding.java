/*
 * Wraps the inflated dialog_ninja_account_setup layout so callers get its LinearLayout root and
 * the optionsList RecyclerView as typed fields instead of repeated lookups. Both inflate overloads
 * end in bind, which resolves the child by id and builds the holder through the private
 * constructor, so every instance has non-null fields.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_ninja_account_setup</code> layout.
 */
public final class DialogNinjaAccountSetupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView optionsList;

    private DialogNinjaAccountSetupBinding(
        @NonNull final LinearLayout rootView,
        @NonNull final RecyclerView optionsList
    ) {
        this.rootView = rootView;
        this.optionsList = optionsList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Shortcut for inflating without a parent: no container layout params are applied and nothing
     * is attached.
     */
    @NonNull
    @CheckResult
    public static DialogNinjaAccountSetupBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogNinjaAccountSetupBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Attach is always passed as false so the inflater returns the layout's own root rather
        // than the parent; parent only supplies layout params, and the view is added by hand
        // below, which needs a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.dialog_ninja_account_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    @CheckResult
    public static DialogNinjaAccountSetupBinding bind(@NonNull final View rootView) {
        final int id = R.id.optionsList;
        final RecyclerView optionsList = rootView.findViewById(id);
        if (optionsList == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id))
            );
        }

        // The cast assumes the layout root is a LinearLayout; another root type throws
        // ClassCastException here, after the child lookup has passed.
        return new DialogNinjaAccountSetupBinding((LinearLayout) rootView, optionsList);
    }
}
