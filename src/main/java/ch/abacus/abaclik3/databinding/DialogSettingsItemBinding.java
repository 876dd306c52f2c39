/*
 * Binds one key/value row from dialog_settings_item, holding its LinearLayout root and two
 * TextViews. inflate produces the row and calls bind, which requires key_text and value_text to
 * exist under the root.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_settings_item</code> layout.
 */
public final class DialogSettingsItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView keyText;

    @NonNull
    public final TextView valueText;

    private DialogSettingsItemBinding(
        @NonNull final LinearLayout rootView,
        @NonNull final TextView keyText,
        @NonNull final TextView valueText
    ) {
        this.rootView = rootView;
        this.keyText = keyText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    @CheckResult
    public static DialogSettingsItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogSettingsItemBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Inflated without attaching so the row root is returned; parent supplies layout params
        // only, and addView below needs a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.dialog_settings_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * key_text is checked before value_text, so when both are missing the NullPointerException
     * names key_text; the final cast throws ClassCastException if the root is not a LinearLayout.
     */
    @NonNull
    @CheckResult
    public static DialogSettingsItemBinding bind(@NonNull final View rootView) {
        final int keyTextId = R.id.key_text;
        final TextView keyText = rootView.findViewById(keyTextId);
        if (keyText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(keyTextId))
            );
        }

        final int valueTextId = R.id.value_text;
        final TextView valueText = rootView.findViewById(valueTextId);
        if (valueText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(valueTextId))
            );
        }

        // Both found views go straight into the final fields; the constructor adds no checks of
        // its own.
        return new DialogSettingsItemBinding((LinearLayout) rootView, keyText, valueText);
    }
}
