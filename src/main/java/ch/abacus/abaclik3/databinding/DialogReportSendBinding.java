/*
 * Collects the views of the dialog_report_send layout: a RelativeLayout root, a CardView, a
 * suggestions RecyclerView and select and send buttons. Either inflate overload inflates the
 * layout and calls bind, which checks all four child ids in turn and then builds the holder, so no
 * public field can be null once an instance exists.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_report_send</code> layout.
 */
public final class DialogReportSendBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as CardView; bind assigns the found view straight to this type, so a view with this id
     * of another class fails with ClassCastException.
     */
    @NonNull
    public final CardView dragView;

    @NonNull
    public final RecyclerView lstSuggestions;

    @NonNull
    public final Button selectButton;

    @NonNull
    public final Button sendButton;

    private DialogReportSendBinding(
        @NonNull final RelativeLayout rootView,
        @NonNull final CardView dragView,
        @NonNull final RecyclerView lstSuggestions,
        @NonNull final Button selectButton,
        @NonNull final Button sendButton
    ) {
        this.rootView = rootView;
        this.dragView = dragView;
        this.lstSuggestions = lstSuggestions;
        this.selectButton = selectButton;
        this.sendButton = sendButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    @CheckResult
    public static DialogReportSendBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogReportSendBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Attach is fixed to false so the layout root, not parent, comes back; when attachToParent
        // is true it is added to parent manually, which needs parent to be non-null.
        final View root = inflater.inflate(R.layout.dialog_report_send, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Lookups go dragView, lst_suggestions, select_button, send_button; the first missing id stops
     * the call with a NullPointerException carrying its resource name, so later ids are never
     * searched.
     */
    @NonNull
    @CheckResult
    public static DialogReportSendBinding bind(@NonNull final View rootView) {
        final int dragViewId = R.id.dragView;
        final CardView dragView = rootView.findViewById(dragViewId);
        if (dragView == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(dragViewId))
            );
        }

        final int lstSuggestionsId = R.id.lst_suggestions;
        final RecyclerView lstSuggestions = rootView.findViewById(lstSuggestionsId);
        if (lstSuggestions == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(lstSuggestionsId))
            );
        }

        final int selectButtonId = R.id.select_button;
        final Button selectButton = rootView.findViewById(selectButtonId);
        if (selectButton == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(selectButtonId))
            );
        }

        final int sendButtonId = R.id.send_button;
        final Button sendButton = rootView.findViewById(sendButtonId);
        if (sendButton == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(sendButtonId))
            );
        }

        // The root cast runs only after all four lookups succeed; a root that is not a
        // RelativeLayout throws ClassCastException here.
        return new DialogReportSendBinding(
            (RelativeLayout) rootView,
            dragView,
            lstSuggestions,
            selectButton,
            sendButton
        );
    }
}
