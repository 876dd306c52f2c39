/*
 * Wraps the expense_details_activity layout in one object that holds a typed reference to each of
 * its required views, so callers need not call findViewById themselves. Callers get an instance
 * from inflate, which builds the view tree and can add it to a parent, or from bind, which takes a
 * tree that already exists; both paths end in bind. bind looks up each id once, stops at the first
 * one that is absent, and wraps each included sub-layout in its own binding object before passing
 * everything to the private constructor. All fields are final, so the references never change
 * after bind returns.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, because the constructor is private, so any instance a caller
 * holds is one where every null-checked lookup in bind found its view.
 */
public final class ExpenseDetailsActivityBinding implements ViewBinding {
    /**
     * Kept private and returned through getRoot, which narrows the View type declared by
     * ViewBinding to KeyboardAwareLayout so callers can use that class's methods without a cast.
     */
    private final KeyboardAwareLayout rootView;

    /**
     * Holds the TextInputLayout container, not the edit field itself; the entered text is reached
     * through the layout's getEditText().
     */
    public final TextInputLayout amountText;

    /**
     * This field and the other fields typed as AttachmentsBinding or Form…Binding hold binding
     * objects that bind builds from the view with the matching id. They are not the views
     * themselves, so the included views are reached through those objects.
     */
    public final AttachmentsBinding attachments;

    public final CardView attachmentsLayout;

    public final FormInputDatetimeViewBinding beginDateTimeView;

    public final CardView bewirtungLayout;

    public final FormInputItemViewBinding bewirtungSpinner;

    public final CardView commentLayout;

    public final FormInputMultiLineTextBinding commentText;

    public final LinearLayout configurableLayout;

    public final TextView currencyText;

    public final CardView dateTimeLayout;

    public final LinearLayout dateTimeRow;

    public final CardView expenseTypeLayout;

    public final FormInputItemViewBinding expenseTypeSpinner;

    public final CardView externalCommentLayout;

    public final FormInputMultiLineTextBinding externalText;

    public final CardView folderLayout;

    public final FormInputItemViewBinding folderSpinner;

    public final FormInputItemViewBinding geoObjectChooser;

    public final CardView geoObjectLayout;

    public final LinearLayout headerBackground;

    public final CardView internalCommentLayout;

    public final FormInputMultiLineTextBinding internalText;

    public final LinearLayout itemProperties;

    public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

    public final CardView paymentMediumLayout;

    public final FormInputItemViewBinding paymentMediumSpinner;

    public final CardView projectLayout;

    public final FormInputItemViewBinding projectSpinner;

    /**
     * Typed as ViewFlipper, which displays one child at a time; which child is visible is changed
     * through its showNext or setDisplayedChild methods.
     */
    public final ViewFlipper quantityRow;

    public final TextInputLayout quantityText;

    public final TextView quantityUnitText;

    public final CardView taxIdentifierLayout;

    public final FormInputSingleLineTextBinding taxIdentifierText;

    public final CardView workPackageLayout;

    public final FormInputItemViewBinding workPackageSpinner;

    /**
     * Only stores the references and does no lookups or checks, so the non-null state of the
     * fields depends on bind. The argument order must match the call in bind: many neighbouring
     * parameters share a type, such as the runs of CardView and FormInputItemViewBinding, and
     * swapping two of them would still compile but bind views to the wrong fields.
     */
    private ExpenseDetailsActivityBinding(KeyboardAwareLayout rootView, TextInputLayout amountText,
            AttachmentsBinding attachments, CardView attachmentsLayout,
            FormInputDatetimeViewBinding beginDateTimeView, CardView bewirtungLayout,
            FormInputItemViewBinding bewirtungSpinner, CardView commentLayout,
            FormInputMultiLineTextBinding commentText, LinearLayout configurableLayout,
            TextView currencyText, CardView dateTimeLayout, LinearLayout dateTimeRow,
            CardView expenseTypeLayout, FormInputItemViewBinding expenseTypeSpinner,
            CardView externalCommentLayout, FormInputMultiLineTextBinding externalText,
            CardView folderLayout, FormInputItemViewBinding folderSpinner,
            FormInputItemViewBinding geoObjectChooser, CardView geoObjectLayout,
            LinearLayout headerBackground, CardView internalCommentLayout,
            FormInputMultiLineTextBinding internalText, LinearLayout itemProperties,
            NestedScrollCoordinatorLayout keyboardLayoutContentView,
            CardView paymentMediumLayout, FormInputItemViewBinding paymentMediumSpinner,
            CardView projectLayout, FormInputItemViewBinding projectSpinner,
            ViewFlipper quantityRow, TextInputLayout quantityText, TextView quantityUnitText,
            CardView taxIdentifierLayout, FormInputSingleLineTextBinding taxIdentifierText,
            CardView workPackageLayout, FormInputItemViewBinding workPackageSpinner) {
        this.rootView = rootView;
        this.amountText = amountText;
        this.attachments = attachments;
        this.attachmentsLayout = attachmentsLayout;
        this.beginDateTimeView = beginDateTimeView;
        this.bewirtungLayout = bewirtungLayout;
        this.bewirtungSpinner = bewirtungSpinner;
        this.commentLayout = commentLayout;
        this.commentText = commentText;
        this.configurableLayout = configurableLayout;
        this.currencyText = currencyText;
        this.dateTimeLayout = dateTimeLayout;
        this.dateTimeRow = dateTimeRow;
        this.expenseTypeLayout = expenseTypeLayout;
        this.expenseTypeSpinner = expenseTypeSpinner;
        this.externalCommentLayout = externalCommentLayout;
        this.externalText = externalText;
        this.folderLayout = folderLayout;
        this.folderSpinner = folderSpinner;
        this.geoObjectChooser = geoObjectChooser;
        this.geoObjectLayout = geoObjectLayout;
        this.headerBackground = headerBackground;
        this.internalCommentLayout = internalCommentLayout;
        this.internalText = internalText;
        this.itemProperties = itemProperties;
        this.keyboardLayoutContentView = keyboardLayoutContentView;
        this.paymentMediumLayout = paymentMediumLayout;
        this.paymentMediumSpinner = paymentMediumSpinner;
        this.projectLayout = projectLayout;
        this.projectSpinner = projectSpinner;
        this.quantityRow = quantityRow;
        this.quantityText = quantityText;
        this.quantityUnitText = quantityUnitText;
        this.taxIdentifierLayout = taxIdentifierLayout;
        this.taxIdentifierText = taxIdentifierText;
        this.workPackageLayout = workPackageLayout;
        this.workPackageSpinner = workPackageSpinner;
    }

    /**
     * Returns the same root view each time. Because the return type is narrowed, callers such as
     * an activity can pass it straight to setContentView or use it as a KeyboardAwareLayout.
     */
    @Override
    @NonNull
    public KeyboardAwareLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the inflater does not turn the root's layout_ attributes into
     * LayoutParams; they take effect only if the caller later adds the root to a parent that sets
     * its own.
     */
    @NonNull
    public static ExpenseDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only while attachToParent is false; when attachToParent is true, parent
     * is dereferenced for addView.
     */
    @NonNull
    public static ExpenseDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false, even when attaching, so the inflater only uses parent to build the
        // root's LayoutParams. If asked to attach, inflate would return parent rather than the
        // inflated root, and bind needs the inflated root, so the attach is done by hand below.
        View root = inflater.inflate(R.layout.expense_details_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after addView, so if bind throws, the inflated tree has already been added to
        // parent.
        return bind(root);
    }

    /**
     * rootView must be the top of an expense_details_activity tree whose top view is a
     * KeyboardAwareLayout. Every lookup runs before the cast in the return statement, so a tree of
     * the wrong type still fails with ClassCastException only after all ids are found.
     */
    @NonNull
    public static ExpenseDetailsActivityBinding bind(@NonNull View rootView) {
        // Set before each lookup and read after the labelled block, so on failure it still holds
        // the id whose lookup returned null.
        int id;
        // Each null check breaks out of this block, and the only way out on success is the return
        // inside it. Reaching the code after the block therefore always means a view was missing.
        missingId: {
            id = R.id.amount_text;
            // findViewById searches rootView and all of its descendants and returns the first
            // match it finds. Its generic result is cast to the declared type on assignment, so a
            // view with this id but of another class throws ClassCastException here rather than
            // being treated as missing.
            TextInputLayout amountText = rootView.findViewById(id);
            if (amountText == null) {
                break missingId;
            }

            id = R.id.attachments;
            // Included layouts are looked up as plain View and null-checked first, because the
            // nested bind is given the view that was found. AttachmentsBinding.bind then builds
            // the nested binding from that view.
            View attachments = rootView.findViewById(id);
            if (attachments == null) {
                break missingId;
            }
            AttachmentsBinding binding_attachments = AttachmentsBinding.bind(attachments);

            id = R.id.attachments_layout;
            CardView attachmentsLayout = rootView.findViewById(id);
            if (attachmentsLayout == null) {
                break missingId;
            }

            id = R.id.begin_date_time_view;
            // Same two-step pattern as attachments: the found view is passed to
            // FormInputDatetimeViewBinding.bind only after the null check. Each later spinner,
            // chooser and text include repeats it with its own binding type.
            View beginDateTimeView = rootView.findViewById(id);
            if (beginDateTimeView == null) {
                break missingId;
            }
            FormInputDatetimeViewBinding binding_beginDateTimeView = FormInputDatetimeViewBinding.bind(beginDateTimeView);

            id = R.id.bewirtung_layout;
            CardView bewirtungLayout = rootView.findViewById(id);
            if (bewirtungLayout == null) {
                break missingId;
            }

            id = R.id.bewirtung_spinner;
            View bewirtungSpinner = rootView.findViewById(id);
            if (bewirtungSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_bewirtungSpinner = FormInputItemViewBinding.bind(bewirtungSpinner);

            id = R.id.comment_layout;
            CardView commentLayout = rootView.findViewById(id);
            if (commentLayout == null) {
                break missingId;
            }

            id = R.id.comment_text;
            View commentText = rootView.findViewById(id);
            if (commentText == null) {
                break missingId;
            }
            FormInputMultiLineTextBinding binding_commentText = FormInputMultiLineTextBinding.bind(commentText);

            id = R.id.configurable_layout;
            LinearLayout configurableLayout = rootView.findViewById(id);
            if (configurableLayout == null) {
                break missingId;
            }

            id = R.id.currency_text;
            TextView currencyText = rootView.findViewById(id);
            if (currencyText == null) {
                break missingId;
            }

            id = R.id.date_time_layout;
            CardView dateTimeLayout = rootView.findViewById(id);
            if (dateTimeLayout == null) {
                break missingId;
            }

            id = R.id.date_time_row;
            LinearLayout dateTimeRow = rootView.findViewById(id);
            if (dateTimeRow == null) {
                break missingId;
            }

            id = R.id.expense_type_layout;
            CardView expenseTypeLayout = rootView.findViewById(id);
            if (expenseTypeLayout == null) {
                break missingId;
            }

            id = R.id.expense_type_spinner;
            View expenseTypeSpinner = rootView.findViewById(id);
            if (expenseTypeSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_expenseTypeSpinner = FormInputItemViewBinding.bind(expenseTypeSpinner);

            id = R.id.external_comment_layout;
            CardView externalCommentLayout = rootView.findViewById(id);
            if (externalCommentLayout == null) {
                break missingId;
            }

            id = R.id.external_text;
            View externalText = rootView.findViewById(id);
            if (externalText == null) {
                break missingId;
            }
            FormInputMultiLineTextBinding binding_externalText = FormInputMultiLineTextBinding.bind(externalText);

            id = R.id.folder_layout;
            CardView folderLayout = rootView.findViewById(id);
            if (folderLayout == null) {
                break missingId;
            }

            id = R.id.folder_spinner;
            View folderSpinner = rootView.findViewById(id);
            if (folderSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_folderSpinner = FormInputItemViewBinding.bind(folderSpinner);

            id = R.id.geo_object_chooser;
            View geoObjectChooser = rootView.findViewById(id);
            if (geoObjectChooser == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_geoObjectChooser = FormInputItemViewBinding.bind(geoObjectChooser);

            id = R.id.geo_object_layout;
            CardView geoObjectLayout = rootView.findViewById(id);
            if (geoObjectLayout == null) {
                break missingId;
            }

            id = R.id.headerBackground;
            LinearLayout headerBackground = rootView.findViewById(id);
            if (headerBackground == null) {
                break missingId;
            }

            id = R.id.internal_comment_layout;
            CardView internalCommentLayout = rootView.findViewById(id);
            if (internalCommentLayout == null) {
                break missingId;
            }

            id = R.id.internal_text;
            View internalText = rootView.findViewById(id);
            if (internalText == null) {
                break missingId;
            }
            FormInputMultiLineTextBinding binding_internalText = FormInputMultiLineTextBinding.bind(internalText);

            id = R.id.item_properties;
            LinearLayout itemProperties = rootView.findViewById(id);
            if (itemProperties == null) {
                break missingId;
            }

            id = R.id.keyboard_layout_content_view;
            // The lookup is typed as NestedScrollCoordinatorLayout, so the view with this id must
            // be that class or a subclass.
            NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
            if (keyboardLayoutContentView == null) {
                break missingId;
            }

            id = R.id.payment_medium_layout;
            CardView paymentMediumLayout = rootView.findViewById(id);
            if (paymentMediumLayout == null) {
                break missingId;
            }

            id = R.id.payment_medium_spinner;
            View paymentMediumSpinner = rootView.findViewById(id);
            if (paymentMediumSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_paymentMediumSpinner = FormInputItemViewBinding.bind(paymentMediumSpinner);

            id = R.id.project_layout;
            CardView projectLayout = rootView.findViewById(id);
            if (projectLayout == null) {
                break missingId;
            }

            id = R.id.project_spinner;
            View projectSpinner = rootView.findViewById(id);
            if (projectSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_projectSpinner = FormInputItemViewBinding.bind(projectSpinner);

            id = R.id.quantity_row;
            // A view with this id that is not a ViewFlipper fails with ClassCastException at this
            // assignment, not through the missing-id path.
            ViewFlipper quantityRow = rootView.findViewById(id);
            if (quantityRow == null) {
                break missingId;
            }

            id = R.id.quantity_text;
            TextInputLayout quantityText = rootView.findViewById(id);
            if (quantityText == null) {
                break missingId;
            }

            id = R.id.quantity_unit_text;
            TextView quantityUnitText = rootView.findViewById(id);
            if (quantityUnitText == null) {
                break missingId;
            }

            id = R.id.tax_identifier_layout;
            CardView taxIdentifierLayout = rootView.findViewById(id);
            if (taxIdentifierLayout == null) {
                break missingId;
            }

            id = R.id.tax_identifier_text;
            View taxIdentifierText = rootView.findViewById(id);
            if (taxIdentifierText == null) {
                break missingId;
            }
            FormInputSingleLineTextBinding binding_taxIdentifierText = FormInputSingleLineTextBinding.bind(taxIdentifierText);

            id = R.id.work_package_layout;
            CardView workPackageLayout = rootView.findViewById(id);
            if (workPackageLayout == null) {
                break missingId;
            }

            id = R.id.work_package_spinner;
            View workPackageSpinner = rootView.findViewById(id);
            if (workPackageSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_workPackageSpinner = FormInputItemViewBinding.bind(workPackageSpinner);

            // Reached only when all 36 lookups succeeded. Nested bindings (the binding_… locals)
            // go to the parameters that expect binding types, and plain views go to the rest, in
            // the constructor's order.
            return new ExpenseDetailsActivityBinding((KeyboardAwareLayout) rootView, amountText,
                    binding_attachments, attachmentsLayout, binding_beginDateTimeView,
                    bewirtungLayout, binding_bewirtungSpinner, commentLayout, binding_commentText,
                    configurableLayout, currencyText, dateTimeLayout, dateTimeRow, expenseTypeLayout,
                    binding_expenseTypeSpinner, externalCommentLayout, binding_externalText, folderLayout,
                    binding_folderSpinner, binding_geoObjectChooser, geoObjectLayout, headerBackground,
                    internalCommentLayout, binding_internalText, itemProperties,
                    keyboardLayoutContentView, paymentMediumLayout, binding_paymentMediumSpinner, projectLayout,
                    binding_projectSpinner, quantityRow, quantityText, quantityUnitText, taxIdentifierLayout,
                    binding_taxIdentifierText, workPackageLayout, binding_workPackageSpinner);
        }
        // getResourceName returns a name of the form package:id/entry. For example, a tree that
        // has amount_text through configurable_layout but lacks currency_text leaves id at
        // R.id.currency_text, and the message ends in ":id/currency_text". An id unknown to the
        // resources would make this call throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id in lookup order is reported, even if later ones are also
        // absent, and the failure surfaces as NullPointerException rather than a layout-specific
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
