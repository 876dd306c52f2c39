/*
 * Wraps the view tree of the activity_details_activity layout so callers get typed, non-null
 * references to its views instead of calling findViewById themselves. A caller either inflates the
 * layout through one of the two inflate methods or passes an already inflated root to bind. Both
 * routes end in bind, which looks up each required id under the root, wraps included sub-layouts
 * in their own binding types, and hands the results to the private constructor. Once built, an
 * instance holds only final references to the tree it was bound to and never rebinds; if any
 * required view is absent, no instance is created and bind throws instead.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding so that getRoot returns the layout's root. Every public field is final
 * and is set exactly once by the constructor, from the views that bind found, so a caller can use
 * them without null checks.
 */
public final class ActivityDetailsActivityBinding implements ViewBinding {
    /**
     * The root of the bound tree, kept private and exposed only through getRoot. bind casts the
     * view it receives to this type, so the root element of the layout must be a
     * KeyboardAwareLayout or a subclass of it.
     */
    @NonNull
    private final KeyboardAwareLayout rootView;

    @NonNull
    public final CardView activityTypeLayout;

    /**
     * Holds a FormInputItemViewBinding rather than a plain view: bind finds the view under
     * activity_type_spinner and wraps it, so the children of that included layout are reached
     * through this object. folderSpinner, geoObjectChooser, projectSpinner, signatureSpinner and
     * workPackageSpinner follow the same pattern.
     */
    @NonNull
    public final FormInputItemViewBinding activityTypeSpinner;

    @NonNull
    public final TextView addressLabelText;

    @NonNull
    public final CardView addressLayout;

    @NonNull
    public final LayerSliderLayout addressSlider;

    /**
     * Unlike the nested binding fields named with Spinner, this one is the found view itself,
     * typed as InputLayout, so callers reach it directly rather than through a second binding
     * object.
     */
    @NonNull
    public final InputLayout addressSpinner;

    @NonNull
    public final IconView addressTypeIcon;

    @NonNull
    public final TextView addressUnitText;

    /**
     * A nested binding over the view with id attachments; attachmentsLayout below is a separate
     * CardView that bind looks up under its own id, so the two are independent references.
     */
    @NonNull
    public final AttachmentsBinding attachments;

    @NonNull
    public final CardView attachmentsLayout;

    @NonNull
    public final LinearLayout backgroundView;

    @NonNull
    public final TextView barcodeLabel;

    @NonNull
    public final CardView barcodeLayout;

    @NonNull
    public final TextView barcodeText;

    /**
     * Paired with endDateTimeView; both are nested FormInputDatetimeViewBinding objects that bind
     * builds from the views with ids begin_date_time_view and end_date_time_view.
     */
    @NonNull
    public final FormInputDatetimeViewBinding beginDateTimeView;

    /**
     * The four IconButton fields are separate required views, each looked up by its own id; bind
     * fails if any one of them is missing, even if the others are present.
     */
    @NonNull
    public final IconButton buttonPause;

    @NonNull
    public final IconButton buttonScan;

    @NonNull
    public final IconButton buttonStart;

    @NonNull
    public final IconButton buttonStop;

    @NonNull
    public final IconButton clearButtonAddress;

    @NonNull
    public final IconButton clearButtonProduct;

    @NonNull
    public final CardView commentLayout;

    /**
     * One of three FormInputMultiLineTextBinding fields, together with externalText and
     * internalText; each wraps the view found under its own id, and its matching CardView layout
     * field is looked up separately.
     */
    @NonNull
    public final FormInputMultiLineTextBinding commentText;

    @NonNull
    public final LinearLayout configurableLayout;

    /**
     * Typed as a plain TextView, so the view found under currency_spinner must be a TextView or a
     * subclass for the assignment in bind to succeed.
     */
    @NonNull
    public final TextView currencySpinner;

    @NonNull
    public final CardView dateTimeLayout;

    @NonNull
    public final LinearLayout dateTimeRow;

    @NonNull
    public final FormInputDatetimeViewBinding endDateTimeView;

    @NonNull
    public final CardView externalCommentLayout;

    @NonNull
    public final FormInputMultiLineTextBinding externalText;

    /**
     * The four ViewFlipper fields map to the ids flipper_1 through flipper_4 and are stored
     * exactly as found, with no wrapping binding.
     */
    @NonNull
    public final ViewFlipper flipper1;

    @NonNull
    public final ViewFlipper flipper2;

    @NonNull
    public final ViewFlipper flipper3;

    @NonNull
    public final ViewFlipper flipper4;

    @NonNull
    public final CardView folderLayout;

    @NonNull
    public final FormInputItemViewBinding folderSpinner;

    @NonNull
    public final FormInputItemViewBinding geoObjectChooser;

    @NonNull
    public final CardView geoObjectLayout;

    @NonNull
    public final CardView internalCommentLayout;

    @NonNull
    public final FormInputMultiLineTextBinding internalText;

    @NonNull
    public final LinearLayout itemProperties;

    /**
     * Found by id under the root like every other field, so it is a descendant of rootView or the
     * root itself; the constructor does not derive it from rootView.
     */
    @NonNull
    public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

    @NonNull
    public final TextView labelTextProduct;

    /**
     * A material TextInputLayout, a different widget type from the InputLayout used for
     * addressSpinner, productSpinner and rateText; quantityText below is also a TextInputLayout.
     */
    @NonNull
    public final TextInputLayout nestedInputComponent;

    @NonNull
    public final CardView productLayout;

    @NonNull
    public final LayerSliderLayout productSlider;

    @NonNull
    public final InputLayout productSpinner;

    @NonNull
    public final CardView projectLayout;

    @NonNull
    public final FormInputItemViewBinding projectSpinner;

    @NonNull
    public final LinearLayout quantityRow;

    @NonNull
    public final TextInputLayout quantityText;

    @NonNull
    public final TextView quantityUnitText;

    @NonNull
    public final CardView rateLayout;

    @NonNull
    public final InputLayout rateText;

    @NonNull
    public final CardView signatureLayout;

    @NonNull
    public final FormInputItemViewBinding signatureSpinner;

    @NonNull
    public final TextView timerText;

    @NonNull
    public final TextView totalAmount;

    @NonNull
    public final TextView totalDuration;

    @NonNull
    public final IconView typeIconProduct;

    @NonNull
    public final TextView unitTextProduct;

    @NonNull
    public final CardView workPackageLayout;

    @NonNull
    public final FormInputItemViewBinding workPackageSpinner;

    /**
     * Private, so instances come only from bind. It stores each argument unchanged in the field of
     * the same name, and bind passes the nested binding objects rather than raw views for included
     * layouts. Adding a view means adding a field, a parameter here, an assignment, and a lookup
     * plus an argument in bind, keeping the argument order in step with this parameter list.
     */
    private ActivityDetailsActivityBinding(@NonNull KeyboardAwareLayout rootView,
            @NonNull CardView activityTypeLayout, @NonNull FormInputItemViewBinding activityTypeSpinner,
            @NonNull TextView addressLabelText, @NonNull CardView addressLayout,
            @NonNull LayerSliderLayout addressSlider, @NonNull InputLayout addressSpinner,
            @NonNull IconView addressTypeIcon, @NonNull TextView addressUnitText,
            @NonNull AttachmentsBinding attachments, @NonNull CardView attachmentsLayout,
            @NonNull LinearLayout backgroundView, @NonNull TextView barcodeLabel,
            @NonNull CardView barcodeLayout, @NonNull TextView barcodeText,
            @NonNull FormInputDatetimeViewBinding beginDateTimeView, @NonNull IconButton buttonPause,
            @NonNull IconButton buttonScan, @NonNull IconButton buttonStart,
            @NonNull IconButton buttonStop, @NonNull IconButton clearButtonAddress,
            @NonNull IconButton clearButtonProduct, @NonNull CardView commentLayout,
            @NonNull FormInputMultiLineTextBinding commentText,
            @NonNull LinearLayout configurableLayout, @NonNull TextView currencySpinner,
            @NonNull CardView dateTimeLayout, @NonNull LinearLayout dateTimeRow,
            @NonNull FormInputDatetimeViewBinding endDateTimeView,
            @NonNull CardView externalCommentLayout,
            @NonNull FormInputMultiLineTextBinding externalText, @NonNull ViewFlipper flipper1,
            @NonNull ViewFlipper flipper2, @NonNull ViewFlipper flipper3,
            @NonNull ViewFlipper flipper4, @NonNull CardView folderLayout,
            @NonNull FormInputItemViewBinding folderSpinner,
            @NonNull FormInputItemViewBinding geoObjectChooser, @NonNull CardView geoObjectLayout,
            @NonNull CardView internalCommentLayout,
            @NonNull FormInputMultiLineTextBinding internalText,
            @NonNull LinearLayout itemProperties,
            @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
            @NonNull TextView labelTextProduct, @NonNull TextInputLayout nestedInputComponent,
            @NonNull CardView productLayout, @NonNull LayerSliderLayout productSlider,
            @NonNull InputLayout productSpinner, @NonNull CardView projectLayout,
            @NonNull FormInputItemViewBinding projectSpinner, @NonNull LinearLayout quantityRow,
            @NonNull TextInputLayout quantityText, @NonNull TextView quantityUnitText,
            @NonNull CardView rateLayout, @NonNull InputLayout rateText,
            @NonNull CardView signatureLayout, @NonNull FormInputItemViewBinding signatureSpinner,
            @NonNull TextView timerText, @NonNull TextView totalAmount,
            @NonNull TextView totalDuration, @NonNull IconView typeIconProduct,
            @NonNull TextView unitTextProduct, @NonNull CardView workPackageLayout,
            @NonNull FormInputItemViewBinding workPackageSpinner) {
        this.rootView = rootView;
        this.activityTypeLayout = activityTypeLayout;
        this.activityTypeSpinner = activityTypeSpinner;
        this.addressLabelText = addressLabelText;
        this.addressLayout = addressLayout;
        this.addressSlider = addressSlider;
        this.addressSpinner = addressSpinner;
        this.addressTypeIcon = addressTypeIcon;
        this.addressUnitText = addressUnitText;
        this.attachments = attachments;
        this.attachmentsLayout = attachmentsLayout;
        this.backgroundView = backgroundView;
        this.barcodeLabel = barcodeLabel;
        this.barcodeLayout = barcodeLayout;
        this.barcodeText = barcodeText;
        this.beginDateTimeView = beginDateTimeView;
        this.buttonPause = buttonPause;
        this.buttonScan = buttonScan;
        this.buttonStart = buttonStart;
        this.buttonStop = buttonStop;
        this.clearButtonAddress = clearButtonAddress;
        this.clearButtonProduct = clearButtonProduct;
        this.commentLayout = commentLayout;
        this.commentText = commentText;
        this.configurableLayout = configurableLayout;
        this.currencySpinner = currencySpinner;
        this.dateTimeLayout = dateTimeLayout;
        this.dateTimeRow = dateTimeRow;
        this.endDateTimeView = endDateTimeView;
        this.externalCommentLayout = externalCommentLayout;
        this.externalText = externalText;
        this.flipper1 = flipper1;
        this.flipper2 = flipper2;
        this.flipper3 = flipper3;
        this.flipper4 = flipper4;
        this.folderLayout = folderLayout;
        this.folderSpinner = folderSpinner;
        this.geoObjectChooser = geoObjectChooser;
        this.geoObjectLayout = geoObjectLayout;
        this.internalCommentLayout = internalCommentLayout;
        this.internalText = internalText;
        this.itemProperties = itemProperties;
        this.keyboardLayoutContentView = keyboardLayoutContentView;
        this.labelTextProduct = labelTextProduct;
        this.nestedInputComponent = nestedInputComponent;
        this.productLayout = productLayout;
        this.productSlider = productSlider;
        this.productSpinner = productSpinner;
        this.projectLayout = projectLayout;
        this.projectSpinner = projectSpinner;
        this.quantityRow = quantityRow;
        this.quantityText = quantityText;
        this.quantityUnitText = quantityUnitText;
        this.rateLayout = rateLayout;
        this.rateText = rateText;
        this.signatureLayout = signatureLayout;
        this.signatureSpinner = signatureSpinner;
        this.timerText = timerText;
        this.totalAmount = totalAmount;
        this.totalDuration = totalDuration;
        this.typeIconProduct = typeIconProduct;
        this.unitTextProduct = unitTextProduct;
        this.workPackageLayout = workPackageLayout;
        this.workPackageSpinner = workPackageSpinner;
    }

    /**
     * Returns the same view that was passed to bind, typed as KeyboardAwareLayout; this narrows
     * the ViewBinding return type, which Java allows through covariant return types.
     */
    @Override
    @NonNull
    public KeyboardAwareLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so LayoutInflater has no parent from which to
     * generate layout parameters for the root element; the caller adds the returned root itself,
     * for example by passing getRoot to setContentView.
     */
    @NonNull
    public static ActivityDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, with parent passed only so the root's layout
        // parameters can be generated from it. Attaching through the inflater would make it return
        // the parent instead of the layout's own root, and bind needs the root.
        View root = inflater.inflate(R.layout.activity_details_activity, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly; with false, parent may be null.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws, the exception propagates to the caller, and with attachToParent true the
        // root has already been added to parent by that point.
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds every required id with the declared types, for example
     * a root inflated elsewhere. The view itself must be a KeyboardAwareLayout, because the final
     * step casts it.
     */
    @NonNull
    public static ActivityDetailsActivityBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first one missing leaves the block
        // with its id kept for the error message.
        int id;
        // The labeled block replaces a chain of nested ifs: break missingId skips the return and
        // jumps to the error code after the block, with id still holding the id that failed.
        // Setting id before every lookup is what keeps the message accurate, so a new lookup added
        // without that assignment would report the previous id.
        missingId: {
            id = R.id.activity_type_layout;
            // findViewById searches rootView and its descendants and returns the first match; the
            // local variable's type sets the generic return type, so a view with this id but an
            // unrelated class fails with ClassCastException here rather than with the missing-view
            // message.
            CardView activityTypeLayout = rootView.findViewById(id);
            if (activityTypeLayout == null) {
                break missingId;
            }

            id = R.id.activity_type_spinner;
            View activityTypeSpinner = rootView.findViewById(id);
            if (activityTypeSpinner == null) {
                break missingId;
            }
            // The included view is null-checked first, then passed to
            // FormInputItemViewBinding.bind; children of the included layout are not looked up in
            // this method, only the view that carries this id.
            FormInputItemViewBinding binding_activityTypeSpinner = FormInputItemViewBinding.bind(activityTypeSpinner);

            id = R.id.address_label_text;
            TextView addressLabelText = rootView.findViewById(id);
            if (addressLabelText == null) {
                break missingId;
            }

            id = R.id.address_layout;
            CardView addressLayout = rootView.findViewById(id);
            if (addressLayout == null) {
                break missingId;
            }

            id = R.id.address_slider;
            LayerSliderLayout addressSlider = rootView.findViewById(id);
            if (addressSlider == null) {
                break missingId;
            }

            id = R.id.address_spinner;
            InputLayout addressSpinner = rootView.findViewById(id);
            if (addressSpinner == null) {
                break missingId;
            }

            id = R.id.address_type_icon;
            IconView addressTypeIcon = rootView.findViewById(id);
            if (addressTypeIcon == null) {
                break missingId;
            }

            id = R.id.address_unit_text;
            TextView addressUnitText = rootView.findViewById(id);
            if (addressUnitText == null) {
                break missingId;
            }

            id = R.id.attachments;
            View attachments = rootView.findViewById(id);
            if (attachments == null) {
                break missingId;
            }
            // Same two-step pattern as for the item inputs: the raw view is kept in a local only
            // long enough to build AttachmentsBinding, and the binding is what the constructor
            // receives.
            AttachmentsBinding binding_attachments = AttachmentsBinding.bind(attachments);

            id = R.id.attachments_layout;
            CardView attachmentsLayout = rootView.findViewById(id);
            if (attachmentsLayout == null) {
                break missingId;
            }

            id = R.id.backgroundView;
            LinearLayout backgroundView = rootView.findViewById(id);
            if (backgroundView == null) {
                break missingId;
            }

            id = R.id.barcode_label;
            TextView barcodeLabel = rootView.findViewById(id);
            if (barcodeLabel == null) {
                break missingId;
            }

            id = R.id.barcode_layout;
            CardView barcodeLayout = rootView.findViewById(id);
            if (barcodeLayout == null) {
                break missingId;
            }

            id = R.id.barcode_text;
            TextView barcodeText = rootView.findViewById(id);
            if (barcodeText == null) {
                break missingId;
            }

            id = R.id.begin_date_time_view;
            View beginDateTimeView = rootView.findViewById(id);
            if (beginDateTimeView == null) {
                break missingId;
            }
            // The begin and end date-time views are built the same way but from different ids, so
            // each FormInputDatetimeViewBinding wraps its own subtree.
            FormInputDatetimeViewBinding binding_beginDateTimeView = FormInputDatetimeViewBinding.bind(beginDateTimeView);

            id = R.id.button_pause;
            IconButton buttonPause = rootView.findViewById(id);
            if (buttonPause == null) {
                break missingId;
            }

            id = R.id.button_scan;
            IconButton buttonScan = rootView.findViewById(id);
            if (buttonScan == null) {
                break missingId;
            }

            id = R.id.button_start;
            IconButton buttonStart = rootView.findViewById(id);
            if (buttonStart == null) {
                break missingId;
            }

            id = R.id.button_stop;
            IconButton buttonStop = rootView.findViewById(id);
            if (buttonStop == null) {
                break missingId;
            }

            id = R.id.clear_button_address;
            IconButton clearButtonAddress = rootView.findViewById(id);
            if (clearButtonAddress == null) {
                break missingId;
            }

            id = R.id.clear_button_product;
            IconButton clearButtonProduct = rootView.findViewById(id);
            if (clearButtonProduct == null) {
                break missingId;
            }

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
            // The three multi-line text inputs each get their own FormInputMultiLineTextBinding
            // here, at the points where comment_text, external_text and internal_text are found.
            FormInputMultiLineTextBinding binding_commentText = FormInputMultiLineTextBinding.bind(commentText);

            id = R.id.configurable_layout;
            LinearLayout configurableLayout = rootView.findViewById(id);
            if (configurableLayout == null) {
                break missingId;
            }

            id = R.id.currency_spinner;
            TextView currencySpinner = rootView.findViewById(id);
            if (currencySpinner == null) {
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

            id = R.id.end_date_time_view;
            View endDateTimeView = rootView.findViewById(id);
            if (endDateTimeView == null) {
                break missingId;
            }
            FormInputDatetimeViewBinding binding_endDateTimeView = FormInputDatetimeViewBinding.bind(endDateTimeView);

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

            // The flippers are required like the rest; unlike the lookups for included layouts,
            // they need no second bind call and go straight to the constructor.
            id = R.id.flipper_1;
            ViewFlipper flipper1 = rootView.findViewById(id);
            if (flipper1 == null) {
                break missingId;
            }

            id = R.id.flipper_2;
            ViewFlipper flipper2 = rootView.findViewById(id);
            if (flipper2 == null) {
                break missingId;
            }

            id = R.id.flipper_3;
            ViewFlipper flipper3 = rootView.findViewById(id);
            if (flipper3 == null) {
                break missingId;
            }

            id = R.id.flipper_4;
            ViewFlipper flipper4 = rootView.findViewById(id);
            if (flipper4 == null) {
                break missingId;
            }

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

            // Looked up by id like any leaf view; bind does not check where this view sits under
            // the root, only that it exists and has the declared type.
            id = R.id.keyboard_layout_content_view;
            NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
            if (keyboardLayoutContentView == null) {
                break missingId;
            }

            id = R.id.label_text_product;
            TextView labelTextProduct = rootView.findViewById(id);
            if (labelTextProduct == null) {
                break missingId;
            }

            // nested_input_component and quantity_text must resolve to TextInputLayout, while
            // address_spinner, product_spinner and rate_text must resolve to InputLayout; changing
            // the widget class of one of these in the layout breaks the assignment for that id.
            id = R.id.nested_input_component;
            TextInputLayout nestedInputComponent = rootView.findViewById(id);
            if (nestedInputComponent == null) {
                break missingId;
            }

            id = R.id.product_layout;
            CardView productLayout = rootView.findViewById(id);
            if (productLayout == null) {
                break missingId;
            }

            id = R.id.product_slider;
            LayerSliderLayout productSlider = rootView.findViewById(id);
            if (productSlider == null) {
                break missingId;
            }

            id = R.id.product_spinner;
            InputLayout productSpinner = rootView.findViewById(id);
            if (productSpinner == null) {
                break missingId;
            }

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
            LinearLayout quantityRow = rootView.findViewById(id);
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

            id = R.id.rate_layout;
            CardView rateLayout = rootView.findViewById(id);
            if (rateLayout == null) {
                break missingId;
            }

            id = R.id.rate_text;
            InputLayout rateText = rootView.findViewById(id);
            if (rateText == null) {
                break missingId;
            }

            id = R.id.signature_layout;
            CardView signatureLayout = rootView.findViewById(id);
            if (signatureLayout == null) {
                break missingId;
            }

            id = R.id.signature_spinner;
            View signatureSpinner = rootView.findViewById(id);
            if (signatureSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_signatureSpinner = FormInputItemViewBinding.bind(signatureSpinner);

            id = R.id.timer_text;
            TextView timerText = rootView.findViewById(id);
            if (timerText == null) {
                break missingId;
            }

            id = R.id.total_amount;
            TextView totalAmount = rootView.findViewById(id);
            if (totalAmount == null) {
                break missingId;
            }

            id = R.id.total_duration;
            TextView totalDuration = rootView.findViewById(id);
            if (totalDuration == null) {
                break missingId;
            }

            id = R.id.type_icon_product;
            IconView typeIconProduct = rootView.findViewById(id);
            if (typeIconProduct == null) {
                break missingId;
            }

            id = R.id.unit_text_product;
            TextView unitTextProduct = rootView.findViewById(id);
            if (unitTextProduct == null) {
                break missingId;
            }

            id = R.id.work_package_layout;
            CardView workPackageLayout = rootView.findViewById(id);
            if (workPackageLayout == null) {
                break missingId;
            }

            // Last lookup; reaching the statements after this check means each required id was
            // found, so no field of the new instance is null.
            id = R.id.work_package_spinner;
            View workPackageSpinner = rootView.findViewById(id);
            if (workPackageSpinner == null) {
                break missingId;
            }
            FormInputItemViewBinding binding_workPackageSpinner = FormInputItemViewBinding.bind(workPackageSpinner);

            // The cast requires the root itself to be a KeyboardAwareLayout; any other type fails
            // here with ClassCastException after all the lookups have succeeded. The arguments
            // follow the constructor's parameter order exactly, and for included layouts the
            // binding_ locals are passed, not the raw views.
            return new ActivityDetailsActivityBinding((KeyboardAwareLayout) rootView,
                    activityTypeLayout, binding_activityTypeSpinner, addressLabelText,
                    addressLayout, addressSlider, addressSpinner, addressTypeIcon,
                    addressUnitText, binding_attachments, attachmentsLayout, backgroundView,
                    barcodeLabel, barcodeLayout, barcodeText, binding_beginDateTimeView,
                    buttonPause, buttonScan, buttonStart, buttonStop,
                    clearButtonAddress, clearButtonProduct, commentLayout, binding_commentText,
                    configurableLayout, currencySpinner, dateTimeLayout, dateTimeRow,
                    binding_endDateTimeView, externalCommentLayout, binding_externalText, flipper1,
                    flipper2, flipper3, flipper4, folderLayout,
                    binding_folderSpinner, binding_geoObjectChooser, geoObjectLayout, internalCommentLayout,
                    binding_internalText, itemProperties, keyboardLayoutContentView, labelTextProduct,
                    nestedInputComponent, productLayout, productSlider, productSpinner,
                    projectLayout, binding_projectSpinner, quantityRow, quantityText,
                    quantityUnitText, rateLayout, rateText, signatureLayout,
                    binding_signatureSpinner, timerText, totalAmount, totalDuration,
                    typeIconProduct, unitTextProduct, workPackageLayout, binding_workPackageSpinner);
        }
        // Reached only through a break. Example: if the layout lacked barcode_text, the lookups
        // from activity_type_layout through barcode_layout succeed, id is set to
        // R.id.barcode_text, findViewById returns null, and control lands here with that id;
        // getResources().getResourceName turns it into the package, id type and entry name form,
        // so the message names barcode_text.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null, which keeps the @NonNull
        // return contract; the constructor is never reached on this path, so no partly filled
        // instance exists.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
