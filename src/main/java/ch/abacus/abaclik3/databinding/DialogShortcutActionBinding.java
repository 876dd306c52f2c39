/*
 * Exposes the dialog_shortcut_action layout's LinearLayout root, an AppCompat Toolbar and a
 * LinearLayout named availableActionsList. Both inflate overloads inflate the layout and go
 * through bind, which finds the two children by id and builds the holder.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_shortcut_action</code> layout.
 */
public final class DialogShortcutActionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A plain LinearLayout, not a list widget; bind only verifies that its id exists and that the
     * view is of this type.
     */
    @NonNull
    public final LinearLayout availableActionsList;

    @NonNull
    public final Toolbar toolbar;

    private DialogShortcutActionBinding(
        @NonNull final LinearLayout rootView,
        @NonNull final LinearLayout availableActionsList,
        @NonNull final Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.availableActionsList = availableActionsList;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    @CheckResult
    public static DialogShortcutActionBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogShortcutActionBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Attach is forced to false so the layout root is returned; attachToParent true then adds
        // it to parent, which must be non-null.
        final View root = inflater.inflate(R.layout.dialog_shortcut_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * availableActionsList is searched before toolbar, and the first missing id throws
     * NullPointerException with its resource name. A root that is not a LinearLayout throws
     * ClassCastException only after both lookups pass.
     */
    @NonNull
    @CheckResult
    public static DialogShortcutActionBinding bind(@NonNull final View rootView) {
        final int availableActionsListId = R.id.availableActionsList;
        final LinearLayout availableActionsList = rootView.findViewById(availableActionsListId);
        if (availableActionsList == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(availableActionsListId))
            );
        }

        final int toolbarId = R.id.toolbar;
        // Toolbar here is the androidx.appcompat class, so a platform android.widget.Toolbar with
        // this id would fail the typed assignment.
        final Toolbar toolbar = rootView.findViewById(toolbarId);
        if (toolbar == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(toolbarId))
            );
        }

        return new DialogShortcutActionBinding((LinearLayout) rootView, availableActionsList, toolbar);
    }
}
