/*
 * Binds the dialog_payment_change_item layout, whose root is a LayerSliderLayout holding delete
 * and edit IconButtons and main and sub TextViews. inflate creates the view tree and passes it to
 * bind, which finds each child by id, casts the root and hands everything to the private
 * constructor. bind can also be called alone on a view tree that was inflated elsewhere.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * View binding for <code>R.layout.dialog_payment_change_item</code> layout.
 */
public final class DialogPaymentChangeItemBinding implements ViewBinding {
    /**
     * Same object as the public slider field; getRoot returns it.
     */
    @NonNull
    private final LayerSliderLayout rootView;

    @NonNull
    public final IconButton buttonDelete;

    @NonNull
    public final IconButton buttonEdit;

    @NonNull
    public final TextView mainText;

    @NonNull
    public final LayerSliderLayout slider;

    @NonNull
    public final TextView subText;

    private DialogPaymentChangeItemBinding(
        @NonNull final LayerSliderLayout rootView,
        @NonNull final IconButton buttonDelete,
        @NonNull final IconButton buttonEdit,
        @NonNull final TextView mainText,
        @NonNull final LayerSliderLayout slider,
        @NonNull final TextView subText
    ) {
        this.rootView = rootView;
        this.buttonDelete = buttonDelete;
        this.buttonEdit = buttonEdit;
        this.mainText = mainText;
        this.slider = slider;
        this.subText = subText;
    }

    @Override
    @NonNull
    public LayerSliderLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    @CheckResult
    public static DialogPaymentChangeItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogPaymentChangeItemBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Attach is false here so the returned view is the item root; parent only contributes
        // layout params, and addView below requires a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.dialog_payment_change_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Each id is checked right after its lookup, in the order delete button, edit button, main
     * text, sub text. The first missing one throws a NullPointerException with its resource name,
     * so a layout lacking main_text fails before sub_text is even searched.
     */
    @NonNull
    @CheckResult
    public static DialogPaymentChangeItemBinding bind(@NonNull final View rootView) {
        final int buttonDeleteId = R.id.button_delete;
        final IconButton buttonDelete = rootView.findViewById(buttonDeleteId);
        if (buttonDelete == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(buttonDeleteId))
            );
        }

        final int buttonEditId = R.id.button_edit;
        final IconButton buttonEdit = rootView.findViewById(buttonEditId);
        if (buttonEdit == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(buttonEditId))
            );
        }

        final int mainTextId = R.id.main_text;
        final TextView mainText = rootView.findViewById(mainTextId);
        if (mainText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(mainTextId))
            );
        }

        // slider is not looked up by id: the root itself is cast, and a root of another type
        // throws ClassCastException, but only after the three earlier lookups have succeeded.
        final LayerSliderLayout slider = (LayerSliderLayout) rootView;
        final int subTextId = R.id.sub_text;
        final TextView subText = rootView.findViewById(subTextId);
        if (subText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(subTextId))
            );
        }

        // slider fills both the private root field and the public slider field.
        return new DialogPaymentChangeItemBinding(
            slider,
            buttonDelete,
            buttonEdit,
            mainText,
            slider,
            subText
        );
    }
}
