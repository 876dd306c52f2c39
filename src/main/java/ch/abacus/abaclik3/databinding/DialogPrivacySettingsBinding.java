/*
 * Gives typed access to the dialog_privacy_settings layout: a RelativeLayout root with a title and
 * description block, three RadioButtons, a RadioGroup, matching texts, an agree text and a confirm
 * button. inflate produces the view tree, and bind resolves all twelve children by id before
 * calling the private constructor, so a constructed binding has no null field. Nothing here wires
 * listeners or reads the radio state.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * View binding for <code>R.layout.dialog_privacy_settings</code> layout.
 */
public final class DialogPrivacySettingsBinding implements ViewBinding {
    /**
     * Root returned by getRoot; it is the view handed to bind, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView agreeText;

    @NonNull
    public final RadioButton basicDataRadio;

    @NonNull
    public final TextView basicDataText;

    @NonNull
    public final RadioButton compDataRadio;

    @NonNull
    public final TextView compDataText;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView desc;

    @NonNull
    public final RadioButton noDataRadio;

    @NonNull
    public final TextView noDataText;

    /**
     * Held separately from the three RadioButtons; bind does not check that they are its children,
     * only that each id exists somewhere under the root.
     */
    @NonNull
    public final RadioGroup radioButtons;

    @NonNull
    public final TextView title;

    /**
     * Typed as a RelativeLayout container, not a text view, so callers reach its children through
     * it rather than setting text on it.
     */
    @NonNull
    public final RelativeLayout titleDescText;

    /**
     * Private so instances only come from bind, which ensures every argument was found.
     */
    private DialogPrivacySettingsBinding(
        @NonNull final RelativeLayout rootView,
        @NonNull final TextView agreeText,
        @NonNull final RadioButton basicDataRadio,
        @NonNull final TextView basicDataText,
        @NonNull final RadioButton compDataRadio,
        @NonNull final TextView compDataText,
        @NonNull final Button confirmButton,
        @NonNull final TextView desc,
        @NonNull final RadioButton noDataRadio,
        @NonNull final TextView noDataText,
        @NonNull final RadioGroup radioButtons,
        @NonNull final TextView title,
        @NonNull final RelativeLayout titleDescText
    ) {
        this.rootView = rootView;
        this.agreeText = agreeText;
        this.basicDataRadio = basicDataRadio;
        this.basicDataText = basicDataText;
        this.compDataRadio = compDataRadio;
        this.compDataText = compDataText;
        this.confirmButton = confirmButton;
        this.desc = desc;
        this.noDataRadio = noDataRadio;
        this.noDataText = noDataText;
        this.radioButtons = radioButtons;
        this.title = title;
        this.titleDescText = titleDescText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no container layout params and is left unattached.
     */
    @NonNull
    @CheckResult
    public static DialogPrivacySettingsBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    @CheckResult
    public static DialogPrivacySettingsBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // The third argument is fixed to false so inflate returns the layout root itself; when
        // attachToParent is true the root is added to parent afterwards, and a null parent then
        // throws.
        final View root = inflater.inflate(R.layout.dialog_privacy_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Twelve findViewById calls run in alphabetical field order, each followed by a null check.
     * The first absent id aborts with a NullPointerException whose message carries the resource
     * name from getResourceName, so for a layout missing both desc and title only desc is
     * reported.
     */
    @NonNull
    @CheckResult
    public static DialogPrivacySettingsBinding bind(@NonNull final View rootView) {
        final int agreeTextId = R.id.agreeText;
        final TextView agreeText = rootView.findViewById(agreeTextId);
        if (agreeText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(agreeTextId))
            );
        }

        final int basicDataRadioId = R.id.basicDataRadio;
        final RadioButton basicDataRadio = rootView.findViewById(basicDataRadioId);
        if (basicDataRadio == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(basicDataRadioId))
            );
        }

        final int basicDataTextId = R.id.basicDataText;
        final TextView basicDataText = rootView.findViewById(basicDataTextId);
        if (basicDataText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(basicDataTextId))
            );
        }

        final int compDataRadioId = R.id.compDataRadio;
        final RadioButton compDataRadio = rootView.findViewById(compDataRadioId);
        if (compDataRadio == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(compDataRadioId))
            );
        }

        final int compDataTextId = R.id.compDataText;
        final TextView compDataText = rootView.findViewById(compDataTextId);
        if (compDataText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(compDataTextId))
            );
        }

        final int confirmButtonId = R.id.confirmButton;
        final Button confirmButton = rootView.findViewById(confirmButtonId);
        if (confirmButton == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(confirmButtonId))
            );
        }

        final int descId = R.id.desc;
        final TextView desc = rootView.findViewById(descId);
        if (desc == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(descId))
            );
        }

        final int noDataRadioId = R.id.noDataRadio;
        final RadioButton noDataRadio = rootView.findViewById(noDataRadioId);
        if (noDataRadio == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(noDataRadioId))
            );
        }

        final int noDataTextId = R.id.noDataText;
        final TextView noDataText = rootView.findViewById(noDataTextId);
        if (noDataText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(noDataTextId))
            );
        }

        final int radioButtonsId = R.id.radioButtons;
        // findViewById is generic, so this assignment carries a cast; a view with this id of
        // another type throws ClassCastException instead of reaching the null check.
        final RadioGroup radioButtons = rootView.findViewById(radioButtonsId);
        if (radioButtons == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(radioButtonsId))
            );
        }

        final int titleId = R.id.title;
        final TextView title = rootView.findViewById(titleId);
        if (title == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(titleId))
            );
        }

        final int titleDescTextId = R.id.titleDescText;
        final RelativeLayout titleDescText = rootView.findViewById(titleDescTextId);
        if (titleDescText == null) {
            throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(titleDescTextId))
            );
        }

        // The root cast comes last, after every lookup has passed, so a missing child is reported
        // before a root that is not a RelativeLayout, which throws ClassCastException.
        return new DialogPrivacySettingsBinding(
            (RelativeLayout) rootView,
            agreeText,
            basicDataRadio,
            basicDataText,
            compDataRadio,
            compDataText,
            confirmButton,
            desc,
            noDataRadio,
            noDataText,
            radioButtons,
            title,
            titleDescText
        );
    }
}
