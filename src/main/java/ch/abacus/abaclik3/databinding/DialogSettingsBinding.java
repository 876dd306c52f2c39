/*
 * Wraps the dialog_settings layout: a CoordinatorLayout root, an empty-state text, a container
 * RelativeLayout, a settings RecyclerView, a refresh icon and a Material text input with its
 * layout. inflate builds the view tree and delegates to bind. bind finds each of the six children
 * by id, stops at the first missing one, and otherwise passes them with the cast root to the
 * private constructor.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding for <code>R.layout.dialog_settings</code> layout.
 */
public final class DialogSettingsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final RelativeLayout layoutContainer;

    @NonNull
    public final RecyclerView lstSettings;

    @NonNull
    public final ImageView refreshButton;

    /**
     * The edit field and its TextInputLayout are bound as two independent views; bind checks each
     * id but not that one contains the other.
     */
    @NonNull
    public final TextInputEditText txtFilter;

    @NonNull
    public final TextInputLayout txtLayout;

    private DialogSettingsBinding(
        @NonNull final CoordinatorLayout rootView,
        @NonNull final TextView emptyView,
        @NonNull final RelativeLayout layoutContainer,
        @NonNull final RecyclerView lstSettings,
        @NonNull final ImageView refreshButton,
        @NonNull final TextInputEditText txtFilter,
        @NonNull final TextInputLayout txtLayout
    ) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.layoutContainer = layoutContainer;
        this.lstSettings = lstSettings;
        this.refreshButton = refreshButton;
        this.txtFilter = txtFilter;
        this.txtLayout = txtLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses no parent, so the root has no container layout params and stays detached until the
     * caller adds it.
     */
    @NonNull
    @CheckResult
    public static DialogSettingsBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogSettingsBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Always inflates with attach set to false so the returned view is the layout root;
        // attachToParent true then adds it with addView, which requires parent to be non-null.
        final View root = inflater.inflate(R.layout.dialog_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Checks run in order empty_view, layout_container, lst_settings, refresh_button, txt_filter,
     * txt_layout. For instance, a layout without refresh_button throws NullPointerException naming
     * refresh_button, and txt_filter is never looked up.
     */
    @NonNull
    @CheckResult
    public static DialogSettingsBinding bind(@NonNull final View rootView) {
        final int emptyViewId = R.id.empty_view;
        final TextView emptyView = rootView.findViewById(emptyViewId);
        if (emptyView == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(emptyViewId))
            );
        }

        final int layoutContainerId = R.id.layout_container;
        final RelativeLayout layoutContainer = rootView.findViewById(layoutContainerId);
        if (layoutContainer == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(layoutContainerId))
            );
        }

        final int lstSettingsId = R.id.lst_settings;
        final RecyclerView lstSettings = rootView.findViewById(lstSettingsId);
        if (lstSettings == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(lstSettingsId))
            );
        }

        final int refreshButtonId = R.id.refresh_button;
        final ImageView refreshButton = rootView.findViewById(refreshButtonId);
        if (refreshButton == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(refreshButtonId))
            );
        }

        final int txtFilterId = R.id.txt_filter;
        // Typed lookup: a view with this id that is not a TextInputEditText throws
        // ClassCastException at the assignment, before the null check.
        final TextInputEditText txtFilter = rootView.findViewById(txtFilterId);
        if (txtFilter == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(txtFilterId))
            );
        }

        final int txtLayoutId = R.id.txt_layout;
        final TextInputLayout txtLayout = rootView.findViewById(txtLayoutId);
        if (txtLayout == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(txtLayoutId))
            );
        }

        // The root cast happens last, so missing children are reported before a root that is not a
        // CoordinatorLayout, which throws ClassCastException.
        return new DialogSettingsBinding(
            (CoordinatorLayout) rootView,
            emptyView,
            layoutContainer,
            lstSettings,
            refreshButton,
            txtFilter,
            txtLayout
        );
    }
}
