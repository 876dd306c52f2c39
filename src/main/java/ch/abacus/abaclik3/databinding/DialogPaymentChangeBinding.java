/*
 * Holds typed references to the views of the dialog_payment_change layout: a CoordinatorLayout
 * root plus its add and refresh icons, content list, header container, title and not-found text.
 * Callers reach it through either inflate overload, which inflates and then calls bind, or call
 * bind directly on an existing view tree. bind looks each child up by id and fails fast on the
 * first one absent, so a built instance never carries a null field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_payment_change</code> layout.
 */
public final class DialogPaymentChangeBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same object as the public rootView field, since bind passes
     * one cast view for both.
     */
    @NonNull
    private final CoordinatorLayout root;

    @NonNull
    public final ImageView addNewItem;

    @NonNull
    public final RecyclerView contentList;

    @NonNull
    public final LinearLayout layoutHeaderContainer;

    @NonNull
    public final TextView notFoundTextView;

    @NonNull
    public final ImageView refreshButton;

    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final TextView titleTextView;

    private DialogPaymentChangeBinding(
        @NonNull final CoordinatorLayout root,
        @NonNull final ImageView addNewItem,
        @NonNull final RecyclerView contentList,
        @NonNull final LinearLayout layoutHeaderContainer,
        @NonNull final TextView notFoundTextView,
        @NonNull final ImageView refreshButton,
        @NonNull final CoordinatorLayout rootView,
        @NonNull final TextView titleTextView
    ) {
        this.root = root;
        this.addNewItem = addNewItem;
        this.contentList = contentList;
        this.layoutHeaderContainer = layoutHeaderContainer;
        this.notFoundTextView = notFoundTextView;
        this.refreshButton = refreshButton;
        this.rootView = rootView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return this.root;
    }

    @NonNull
    @CheckResult
    public static DialogPaymentChangeBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogPaymentChangeBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Inflation never attaches directly; parent, when given, only shapes the layout params of
        // the root, and attachment is done below with addView. Passing attachToParent true with a
        // null parent throws from addView.
        final View root = inflater.inflate(R.layout.dialog_payment_change, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Lookups run in field order (addNewItem, contentList, header container, not-found text,
     * refresh button, title); the first id that findViewById cannot find under rootView ends the
     * call with a NullPointerException naming that resource. For example, a layout lacking both
     * refresh_button and titleTextView reports refresh_button.
     */
    @NonNull
    @CheckResult
    public static DialogPaymentChangeBinding bind(@NonNull final View rootView) {
        final int addNewItemId = R.id.addNewItem;
        final ImageView addNewItem = rootView.findViewById(addNewItemId);
        if (addNewItem == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(addNewItemId))
            );
        }

        final int contentListId = R.id.contentList;
        final RecyclerView contentList = rootView.findViewById(contentListId);
        if (contentList == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(contentListId))
            );
        }

        final int layoutHeaderContainerId = R.id.layout_header_container;
        final LinearLayout layoutHeaderContainer = rootView.findViewById(layoutHeaderContainerId);
        if (layoutHeaderContainer == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(layoutHeaderContainerId))
            );
        }

        final int notFoundTextViewId = R.id.notFoundTextView;
        final TextView notFoundTextView = rootView.findViewById(notFoundTextViewId);
        if (notFoundTextView == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(notFoundTextViewId))
            );
        }

        final int refreshButtonId = R.id.refresh_button;
        final ImageView refreshButton = rootView.findViewById(refreshButtonId);
        if (refreshButton == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(refreshButtonId))
            );
        }

        // The cast happens between the refresh button and title lookups, so a missing view among
        // the first five is reported before a wrong root type, which would throw
        // ClassCastException here.
        final CoordinatorLayout root = (CoordinatorLayout) rootView;
        final int titleTextViewId = R.id.titleTextView;
        final TextView titleTextView = rootView.findViewById(titleTextViewId);
        if (titleTextView == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(titleTextViewId))
            );
        }

        // root is passed twice, filling both the private root field and the public rootView field
        // with the same CoordinatorLayout.
        return new DialogPaymentChangeBinding(
            root,
            addNewItem,
            contentList,
            layoutHeaderContainer,
            notFoundTextView,
            refreshButton,
            root,
            titleTextView
        );
    }
}
