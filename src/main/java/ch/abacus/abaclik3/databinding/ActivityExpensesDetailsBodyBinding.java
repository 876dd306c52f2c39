/*
 * Gives typed access to each view with an id in the expense-details body layout, so screen code
 * can reach them without doing its own lookups. An instance comes from inflate, which inflates
 * R.layout.activity_expenses_details_body and hands the tree to bind, or from bind alone when the
 * tree already exists. bind searches the tree for each id in one fixed sequence, and the first id
 * that yields null stops the search and is reported by resource name in a NullPointerException.
 * bind calls the private constructor only when all lookups succeed, so every field of a returned
 * instance is non-null. Beyond these view references the class keeps no state of its own.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Implementing ViewBinding obliges only getRoot. All other access goes through the public final
 * fields, which are set once in the constructor and never reassigned, though the views they point
 * to stay fully mutable.
 */
public final class ActivityExpensesDetailsBodyBinding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and exposed through getRoot. It is the very View passed
     * to bind, cast to NestedScrollView, so a layout whose root tag has another type cannot be
     * bound.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final RelativeLayout billableContainer;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final Button btnUpload;

    /**
     * Typed as IconButton from the shared widget library rather than as a platform Button, so
     * callers reach that type's own members without casting. The other clear buttons below share
     * this type.
     */
    @NonNull
    public final IconButton buttonClearFolder;

    @NonNull
    public final IconButton buttonClearProject;

    @NonNull
    public final IconButton buttonClearTag;

    @NonNull
    public final IconButton buttonClearTransaction;

    @NonNull
    public final IconButton buttonClearWorkpackage;

    /**
     * CardView extends FrameLayout, so it is itself a ViewGroup holding children. This field and
     * the other CardView fields can each be shown or hidden as a unit with setVisibility.
     */
    @NonNull
    public final CardView customFieldsContainer;

    @NonNull
    public final LinearLayout customFieldsHolder;

    @NonNull
    public final CardView enumeratorContainer;

    @NonNull
    public final ImageView imgAddressIcon;

    @NonNull
    public final ImageView imgBillableIcon;

    @NonNull
    public final ImageView imgCalender;

    @NonNull
    public final ImageView imgCompanyIcon;

    @NonNull
    public final ImageView imgCreditcard;

    @NonNull
    public final ImageView imgFolderIcon;

    @NonNull
    public final ImageView imgProjectIcon;

    @NonNull
    public final ImageView imgReimbursableIcon;

    @NonNull
    public final ImageView imgTagIcon;

    @NonNull
    public final ImageView imgTaxLabel;

    /**
     * Despite its img prefix, this field is a LinearLayout, not an ImageView, so image calls such
     * as setImageResource do not exist on it. The same holds for imgTaxfreeRates below.
     */
    @NonNull
    public final LinearLayout imgTaxRates;

    @NonNull
    public final ImageView imgTaxfreeLabel;

    @NonNull
    public final LinearLayout imgTaxfreeRates;

    @NonNull
    public final ImageView imgTransactions;

    @NonNull
    public final ImageView imgWorkpackageIcon;

    @NonNull
    public final ImageView imgYapeal;

    @NonNull
    public final LinearLayout layEntity;

    @NonNull
    public final LinearLayout locationContainer;

    @NonNull
    public final LinearLayout locationLayout;

    @NonNull
    public final FrameLayout mapFrame;

    @NonNull
    public final ImageView mapImage;

    /**
     * This is the Google Play services MapView. It draws no map until its owner forwards lifecycle
     * calls such as onCreate, onResume, onPause and onDestroy to it, and this class only holds the
     * reference without making any of those calls.
     */
    @NonNull
    public final MapView mapMain;

    @NonNull
    public final RelativeLayout paymentContainer;

    @NonNull
    public final RelativeLayout reimbursableContainer;

    @NonNull
    public final LinearLayout routeEndContainer;

    @NonNull
    public final LinearLayout saveAndUploadButtons;

    /**
     * SwitchMaterial is a CompoundButton, so its on/off state is read with isChecked and watched
     * with setOnCheckedChangeListener. A registered listener also fires when setChecked changes
     * the state from code, not only on user taps.
     */
    @NonNull
    public final SwitchMaterial switchBillable;

    @NonNull
    public final SwitchMaterial switchReimbursable;

    @NonNull
    public final CardView taxContainer;

    @NonNull
    public final CardView taxFreeContainer;

    /**
     * Typed as LayerSliderLayout from the shared widget library. The folder, project, tag and
     * workpackage panel fields further down share this type despite their txt prefix, so TextView
     * calls such as setText do not apply to them.
     */
    @NonNull
    public final LayerSliderLayout transactionsView;

    /**
     * Although prefixed txt, this field and txtCompanyPanel are RelativeLayouts, not TextViews, so
     * text calls are not available on them.
     */
    @NonNull
    public final RelativeLayout txtAddressPanel;

    @NonNull
    public final TextView txtAddressesChange;

    @NonNull
    public final TextView txtAddressesName;

    @NonNull
    public final TextView txtCompanyChange;

    @NonNull
    public final TextView txtCompanyName;

    @NonNull
    public final RelativeLayout txtCompanyPanel;

    @NonNull
    public final TextView txtCreditorAddress1;

    @NonNull
    public final TextView txtCreditorAddress2;

    @NonNull
    public final TextView txtCreditorAddressEndAddress;

    @NonNull
    public final TextView txtCreditorAddressEndCountry;

    @NonNull
    public final TextView txtCreditorAddressEndLocation;

    @NonNull
    public final TextView txtCreditorChange;

    @NonNull
    public final TextView txtCreditorCountry;

    @NonNull
    public final TextView txtCreditorName;

    @NonNull
    public final TextView txtCreditorNameEnd;

    @NonNull
    public final TextView txtFolderChange;

    @NonNull
    public final TextView txtFolderName;

    @NonNull
    public final LayerSliderLayout txtFolderPanel;

    @NonNull
    public final TextView txtPayWithYapeal;

    @NonNull
    public final TextView txtPaymentChange;

    @NonNull
    public final TextView txtPaymentInfo;

    @NonNull
    public final TextView txtPaymentInfoYapeal;

    @NonNull
    public final TextView txtPaymentMethod;

    @NonNull
    public final TextView txtProjectChange;

    @NonNull
    public final TextView txtProjectName;

    @NonNull
    public final LayerSliderLayout txtProjectPanel;

    @NonNull
    public final TextView txtTagChange;

    @NonNull
    public final TextView txtTagName;

    @NonNull
    public final LayerSliderLayout txtTagPanel;

    @NonNull
    public final TextView txtTaxChange;

    @NonNull
    public final TextView txtTaxCode;

    @NonNull
    public final TextView txtTaxName;

    @NonNull
    public final TextView txtTaxfreeChange;

    @NonNull
    public final TextView txtTaxfreeName;

    @NonNull
    public final TextView txtTimestampChange;

    @NonNull
    public final TextView txtTimestampDate;

    @NonNull
    public final TextView txtTimestampTime;

    @NonNull
    public final TextView txtTransactions;

    @NonNull
    public final TextView txtTransactionsAmount;

    @NonNull
    public final TextView txtTransactionsChange;

    @NonNull
    public final TextView txtWorkpackageChange;

    @NonNull
    public final TextView txtWorkpackageName;

    @NonNull
    public final LayerSliderLayout txtWorkpackagePanel;

    @NonNull
    public final TextView txtYapeal;

    /**
     * Last field. Adding a view with an id to the layout means adding a field here, a constructor
     * parameter and assignment, a lookup in bind and an argument at its return. All of these are
     * kept in the same order.
     */
    @NonNull
    public final RelativeLayout yapealContainer;

    /**
     * Private, so bind is the only way in, which guarantees that every argument has passed a null
     * check. Many parameters share a type, including dozens of TextViews and ImageViews, so the
     * compiler cannot catch two arguments swapped in the call from bind. The order here must match
     * that call exactly, or fields will point at the wrong views.
     */
    private ActivityExpensesDetailsBodyBinding(@NonNull NestedScrollView rootView,
        @NonNull RelativeLayout billableContainer, @NonNull Button btnSave,
        @NonNull Button btnUpload, @NonNull IconButton buttonClearFolder,
        @NonNull IconButton buttonClearProject, @NonNull IconButton buttonClearTag,
        @NonNull IconButton buttonClearTransaction, @NonNull IconButton buttonClearWorkpackage,
        @NonNull CardView customFieldsContainer, @NonNull LinearLayout customFieldsHolder,
        @NonNull CardView enumeratorContainer, @NonNull ImageView imgAddressIcon,
        @NonNull ImageView imgBillableIcon, @NonNull ImageView imgCalender,
        @NonNull ImageView imgCompanyIcon, @NonNull ImageView imgCreditcard,
        @NonNull ImageView imgFolderIcon, @NonNull ImageView imgProjectIcon,
        @NonNull ImageView imgReimbursableIcon, @NonNull ImageView imgTagIcon,
        @NonNull ImageView imgTaxLabel, @NonNull LinearLayout imgTaxRates,
        @NonNull ImageView imgTaxfreeLabel, @NonNull LinearLayout imgTaxfreeRates,
        @NonNull ImageView imgTransactions, @NonNull ImageView imgWorkpackageIcon,
        @NonNull ImageView imgYapeal, @NonNull LinearLayout layEntity,
        @NonNull LinearLayout locationContainer, @NonNull LinearLayout locationLayout,
        @NonNull FrameLayout mapFrame, @NonNull ImageView mapImage, @NonNull MapView mapMain,
        @NonNull RelativeLayout paymentContainer, @NonNull RelativeLayout reimbursableContainer,
        @NonNull LinearLayout routeEndContainer, @NonNull LinearLayout saveAndUploadButtons,
        @NonNull SwitchMaterial switchBillable, @NonNull SwitchMaterial switchReimbursable,
        @NonNull CardView taxContainer, @NonNull CardView taxFreeContainer,
        @NonNull LayerSliderLayout transactionsView, @NonNull RelativeLayout txtAddressPanel,
        @NonNull TextView txtAddressesChange, @NonNull TextView txtAddressesName,
        @NonNull TextView txtCompanyChange, @NonNull TextView txtCompanyName,
        @NonNull RelativeLayout txtCompanyPanel, @NonNull TextView txtCreditorAddress1,
        @NonNull TextView txtCreditorAddress2, @NonNull TextView txtCreditorAddressEndAddress,
        @NonNull TextView txtCreditorAddressEndCountry,
        @NonNull TextView txtCreditorAddressEndLocation, @NonNull TextView txtCreditorChange,
        @NonNull TextView txtCreditorCountry, @NonNull TextView txtCreditorName,
        @NonNull TextView txtCreditorNameEnd, @NonNull TextView txtFolderChange,
        @NonNull TextView txtFolderName, @NonNull LayerSliderLayout txtFolderPanel,
        @NonNull TextView txtPayWithYapeal, @NonNull TextView txtPaymentChange,
        @NonNull TextView txtPaymentInfo, @NonNull TextView txtPaymentInfoYapeal,
        @NonNull TextView txtPaymentMethod, @NonNull TextView txtProjectChange,
        @NonNull TextView txtProjectName, @NonNull LayerSliderLayout txtProjectPanel,
        @NonNull TextView txtTagChange, @NonNull TextView txtTagName,
        @NonNull LayerSliderLayout txtTagPanel, @NonNull TextView txtTaxChange,
        @NonNull TextView txtTaxCode, @NonNull TextView txtTaxName,
        @NonNull TextView txtTaxfreeChange, @NonNull TextView txtTaxfreeName,
        @NonNull TextView txtTimestampChange, @NonNull TextView txtTimestampDate,
        @NonNull TextView txtTimestampTime, @NonNull TextView txtTransactions,
        @NonNull TextView txtTransactionsAmount, @NonNull TextView txtTransactionsChange,
        @NonNull TextView txtWorkpackageChange, @NonNull TextView txtWorkpackageName,
        @NonNull LayerSliderLayout txtWorkpackagePanel, @NonNull TextView txtYapeal,
        @NonNull RelativeLayout yapealContainer) {
      // Each parameter is copied into the field of the same name, and nothing else happens. No
      // listeners are attached and no view is altered, so all wiring and initial state are left to
      // the caller.
      this.rootView = rootView;
      this.billableContainer = billableContainer;
      this.btnSave = btnSave;
      this.btnUpload = btnUpload;
      this.buttonClearFolder = buttonClearFolder;
      this.buttonClearProject = buttonClearProject;
      this.buttonClearTag = buttonClearTag;
      this.buttonClearTransaction = buttonClearTransaction;
      this.buttonClearWorkpackage = buttonClearWorkpackage;
      this.customFieldsContainer = customFieldsContainer;
      this.customFieldsHolder = customFieldsHolder;
      this.enumeratorContainer = enumeratorContainer;
      this.imgAddressIcon = imgAddressIcon;
      this.imgBillableIcon = imgBillableIcon;
      this.imgCalender = imgCalender;
      this.imgCompanyIcon = imgCompanyIcon;
      this.imgCreditcard = imgCreditcard;
      this.imgFolderIcon = imgFolderIcon;
      this.imgProjectIcon = imgProjectIcon;
      this.imgReimbursableIcon = imgReimbursableIcon;
      this.imgTagIcon = imgTagIcon;
      this.imgTaxLabel = imgTaxLabel;
      this.imgTaxRates = imgTaxRates;
      this.imgTaxfreeLabel = imgTaxfreeLabel;
      this.imgTaxfreeRates = imgTaxfreeRates;
      this.imgTransactions = imgTransactions;
      this.imgWorkpackageIcon = imgWorkpackageIcon;
      this.imgYapeal = imgYapeal;
      this.layEntity = layEntity;
      this.locationContainer = locationContainer;
      this.locationLayout = locationLayout;
      this.mapFrame = mapFrame;
      this.mapImage = mapImage;
      this.mapMain = mapMain;
      this.paymentContainer = paymentContainer;
      this.reimbursableContainer = reimbursableContainer;
      this.routeEndContainer = routeEndContainer;
      this.saveAndUploadButtons = saveAndUploadButtons;
      this.switchBillable = switchBillable;
      this.switchReimbursable = switchReimbursable;
      this.taxContainer = taxContainer;
      this.taxFreeContainer = taxFreeContainer;
      this.transactionsView = transactionsView;
      this.txtAddressPanel = txtAddressPanel;
      this.txtAddressesChange = txtAddressesChange;
      this.txtAddressesName = txtAddressesName;
      this.txtCompanyChange = txtCompanyChange;
      this.txtCompanyName = txtCompanyName;
      this.txtCompanyPanel = txtCompanyPanel;
      this.txtCreditorAddress1 = txtCreditorAddress1;
      this.txtCreditorAddress2 = txtCreditorAddress2;
      this.txtCreditorAddressEndAddress = txtCreditorAddressEndAddress;
      this.txtCreditorAddressEndCountry = txtCreditorAddressEndCountry;
      this.txtCreditorAddressEndLocation = txtCreditorAddressEndLocation;
      this.txtCreditorChange = txtCreditorChange;
      this.txtCreditorCountry = txtCreditorCountry;
      this.txtCreditorName = txtCreditorName;
      this.txtCreditorNameEnd = txtCreditorNameEnd;
      this.txtFolderChange = txtFolderChange;
      this.txtFolderName = txtFolderName;
      this.txtFolderPanel = txtFolderPanel;
      this.txtPayWithYapeal = txtPayWithYapeal;
      this.txtPaymentChange = txtPaymentChange;
      this.txtPaymentInfo = txtPaymentInfo;
      this.txtPaymentInfoYapeal = txtPaymentInfoYapeal;
      this.txtPaymentMethod = txtPaymentMethod;
      this.txtProjectChange = txtProjectChange;
      this.txtProjectName = txtProjectName;
      this.txtProjectPanel = txtProjectPanel;
      this.txtTagChange = txtTagChange;
      this.txtTagName = txtTagName;
      this.txtTagPanel = txtTagPanel;
      this.txtTaxChange = txtTaxChange;
      this.txtTaxCode = txtTaxCode;
      this.txtTaxName = txtTaxName;
      this.txtTaxfreeChange = txtTaxfreeChange;
      this.txtTaxfreeName = txtTaxfreeName;
      this.txtTimestampChange = txtTimestampChange;
      this.txtTimestampDate = txtTimestampDate;
      this.txtTimestampTime = txtTimestampTime;
      this.txtTransactions = txtTransactions;
      this.txtTransactionsAmount = txtTransactionsAmount;
      this.txtTransactionsChange = txtTransactionsChange;
      this.txtWorkpackageChange = txtWorkpackageChange;
      this.txtWorkpackageName = txtWorkpackageName;
      this.txtWorkpackagePanel = txtWorkpackagePanel;
      this.txtYapeal = txtYapeal;
      this.yapealContainer = yapealContainer;
    }

    /**
     * Returns the same object bind received, already typed as NestedScrollView, so callers can use
     * it as the content view or add it to a parent without casting.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
      return rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attaching. With a null parent, LayoutInflater
     * has no ViewGroup to build LayoutParams from, so layout_width, layout_height and other
     * layout_ attributes on the root tag are dropped. A later addView without explicit params then
     * gives the root default params instead.
     */
    @NonNull
    public static ActivityExpensesDetailsBodyBinding inflate(@NonNull LayoutInflater inflater) {
      // Delegates to the three-argument form, so a missing view throws there exactly as it would
      // from bind.
      return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With attachToParent true and a null
     * parent, the addView call throws NullPointerException before any view lookup runs.
     */
    @NonNull
    public static ActivityExpensesDetailsBodyBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is always false here, even when the caller wants attaching. A non-null parent
      // still supplies LayoutParams for the root's layout_ attributes. Because LayoutInflater
      // returns the parent instead of the inflated view when attachToRoot is true, passing false
      // guarantees that root is the layout's own top view, which is what bind must receive.
      View root = inflater.inflate(R.layout.activity_expenses_details_body, parent, false);
      if (attachToParent) {
        // Attaching by hand after inflation keeps the value handed to bind equal to the layout
        // root. The root is appended after the parent's existing children.
        parent.addView(root);
      }
      // bind runs after addView, so if a required id is missing the exception is thrown with root
      // already attached to parent.
      return bind(root);
    }

    /**
     * Works on any View whose subtree holds the ids, including one inflated elsewhere, because
     * findViewById checks the view itself and then its descendants. Each local is declared with
     * its target type. A view that has the right id but an incompatible class therefore fails with
     * ClassCastException at that assignment, not with the named NullPointerException below.
     */
    @NonNull
    public static ActivityExpensesDetailsBodyBinding bind(@NonNull View rootView) {
      // Each lookup records its id so that a missing view can be reported by name.
      int id;
      // Every failed check breaks out of this labeled block, skipping the return, and control
      // lands after the block with id still holding the id that failed. For example, if btn_upload
      // is absent, billable_container and btn_save are found, then id is set to R.id.btn_upload
      // and the lookup gives null. The break fires, and the message is built from R.id.btn_upload.
      missingId: {
        // Lookups run in this fixed order, so when several ids are missing only the first one in
        // this sequence is reported. Adding that view may expose the next missing one on a later
        // run.
        id = R.id.billable_container;
        RelativeLayout billableContainer = rootView.findViewById(id);
        if (billableContainer == null) {
          break missingId;
        }

        id = R.id.btn_save;
        Button btnSave = rootView.findViewById(id);
        if (btnSave == null) {
          break missingId;
        }

        id = R.id.btn_upload;
        Button btnUpload = rootView.findViewById(id);
        if (btnUpload == null) {
          break missingId;
        }

        id = R.id.button_clear_folder;
        IconButton buttonClearFolder = rootView.findViewById(id);
        if (buttonClearFolder == null) {
          break missingId;
        }

        id = R.id.button_clear_project;
        IconButton buttonClearProject = rootView.findViewById(id);
        if (buttonClearProject == null) {
          break missingId;
        }

        id = R.id.button_clear_tag;
        IconButton buttonClearTag = rootView.findViewById(id);
        if (buttonClearTag == null) {
          break missingId;
        }

        id = R.id.button_clear_transaction;
        IconButton buttonClearTransaction = rootView.findViewById(id);
        if (buttonClearTransaction == null) {
          break missingId;
        }

        id = R.id.button_clear_workpackage;
        IconButton buttonClearWorkpackage = rootView.findViewById(id);
        if (buttonClearWorkpackage == null) {
          break missingId;
        }

        id = R.id.customFieldsContainer;
        CardView customFieldsContainer = rootView.findViewById(id);
        if (customFieldsContainer == null) {
          break missingId;
        }

        id = R.id.customFieldsHolder;
        LinearLayout customFieldsHolder = rootView.findViewById(id);
        if (customFieldsHolder == null) {
          break missingId;
        }

        id = R.id.enumeratorContainer;
        CardView enumeratorContainer = rootView.findViewById(id);
        if (enumeratorContainer == null) {
          break missingId;
        }

        id = R.id.img_address_icon;
        ImageView imgAddressIcon = rootView.findViewById(id);
        if (imgAddressIcon == null) {
          break missingId;
        }

        id = R.id.img_billable_icon;
        ImageView imgBillableIcon = rootView.findViewById(id);
        if (imgBillableIcon == null) {
          break missingId;
        }

        id = R.id.img_calender;
        ImageView imgCalender = rootView.findViewById(id);
        if (imgCalender == null) {
          break missingId;
        }

        id = R.id.img_company_icon;
        ImageView imgCompanyIcon = rootView.findViewById(id);
        if (imgCompanyIcon == null) {
          break missingId;
        }

        id = R.id.img_creditcard;
        ImageView imgCreditcard = rootView.findViewById(id);
        if (imgCreditcard == null) {
          break missingId;
        }

        id = R.id.img_folder_icon;
        ImageView imgFolderIcon = rootView.findViewById(id);
        if (imgFolderIcon == null) {
          break missingId;
        }

        id = R.id.img_project_icon;
        ImageView imgProjectIcon = rootView.findViewById(id);
        if (imgProjectIcon == null) {
          break missingId;
        }

        id = R.id.img_reimbursable_icon;
        ImageView imgReimbursableIcon = rootView.findViewById(id);
        if (imgReimbursableIcon == null) {
          break missingId;
        }

        id = R.id.img_tag_icon;
        ImageView imgTagIcon = rootView.findViewById(id);
        if (imgTagIcon == null) {
          break missingId;
        }

        id = R.id.img_tax_label;
        ImageView imgTaxLabel = rootView.findViewById(id);
        if (imgTaxLabel == null) {
          break missingId;
        }

        id = R.id.img_tax_rates;
        LinearLayout imgTaxRates = rootView.findViewById(id);
        if (imgTaxRates == null) {
          break missingId;
        }

        id = R.id.img_taxfree_label;
        ImageView imgTaxfreeLabel = rootView.findViewById(id);
        if (imgTaxfreeLabel == null) {
          break missingId;
        }

        id = R.id.img_taxfree_rates;
        LinearLayout imgTaxfreeRates = rootView.findViewById(id);
        if (imgTaxfreeRates == null) {
          break missingId;
        }

        id = R.id.img_transactions;
        ImageView imgTransactions = rootView.findViewById(id);
        if (imgTransactions == null) {
          break missingId;
        }

        id = R.id.img_workpackage_icon;
        ImageView imgWorkpackageIcon = rootView.findViewById(id);
        if (imgWorkpackageIcon == null) {
          break missingId;
        }

        id = R.id.img_yapeal;
        ImageView imgYapeal = rootView.findViewById(id);
        if (imgYapeal == null) {
          break missingId;
        }

        id = R.id.lay_entity;
        LinearLayout layEntity = rootView.findViewById(id);
        if (layEntity == null) {
          break missingId;
        }

        id = R.id.locationContainer;
        LinearLayout locationContainer = rootView.findViewById(id);
        if (locationContainer == null) {
          break missingId;
        }

        id = R.id.locationLayout;
        LinearLayout locationLayout = rootView.findViewById(id);
        if (locationLayout == null) {
          break missingId;
        }

        id = R.id.map_frame;
        FrameLayout mapFrame = rootView.findViewById(id);
        if (mapFrame == null) {
          break missingId;
        }

        id = R.id.map_image;
        ImageView mapImage = rootView.findViewById(id);
        if (mapImage == null) {
          break missingId;
        }

        id = R.id.map_main;
        MapView mapMain = rootView.findViewById(id);
        if (mapMain == null) {
          break missingId;
        }

        id = R.id.paymentContainer;
        RelativeLayout paymentContainer = rootView.findViewById(id);
        if (paymentContainer == null) {
          break missingId;
        }

        id = R.id.reimbursable_container;
        RelativeLayout reimbursableContainer = rootView.findViewById(id);
        if (reimbursableContainer == null) {
          break missingId;
        }

        id = R.id.routeEndContainer;
        LinearLayout routeEndContainer = rootView.findViewById(id);
        if (routeEndContainer == null) {
          break missingId;
        }

        id = R.id.save_and_upload_buttons;
        LinearLayout saveAndUploadButtons = rootView.findViewById(id);
        if (saveAndUploadButtons == null) {
          break missingId;
        }

        id = R.id.switch_billable;
        SwitchMaterial switchBillable = rootView.findViewById(id);
        if (switchBillable == null) {
          break missingId;
        }

        id = R.id.switch_reimbursable;
        SwitchMaterial switchReimbursable = rootView.findViewById(id);
        if (switchReimbursable == null) {
          break missingId;
        }

        id = R.id.taxContainer;
        CardView taxContainer = rootView.findViewById(id);
        if (taxContainer == null) {
          break missingId;
        }

        id = R.id.taxFreeContainer;
        CardView taxFreeContainer = rootView.findViewById(id);
        if (taxFreeContainer == null) {
          break missingId;
        }

        id = R.id.transactionsView;
        LayerSliderLayout transactionsView = rootView.findViewById(id);
        if (transactionsView == null) {
          break missingId;
        }

        id = R.id.txt_address_panel;
        RelativeLayout txtAddressPanel = rootView.findViewById(id);
        if (txtAddressPanel == null) {
          break missingId;
        }

        id = R.id.txt_addresses_change;
        TextView txtAddressesChange = rootView.findViewById(id);
        if (txtAddressesChange == null) {
          break missingId;
        }

        id = R.id.txt_addresses_name;
        TextView txtAddressesName = rootView.findViewById(id);
        if (txtAddressesName == null) {
          break missingId;
        }

        id = R.id.txt_company_change;
        TextView txtCompanyChange = rootView.findViewById(id);
        if (txtCompanyChange == null) {
          break missingId;
        }

        id = R.id.txt_company_name;
        TextView txtCompanyName = rootView.findViewById(id);
        if (txtCompanyName == null) {
          break missingId;
        }

        id = R.id.txt_company_panel;
        RelativeLayout txtCompanyPanel = rootView.findViewById(id);
        if (txtCompanyPanel == null) {
          break missingId;
        }

        id = R.id.txt_creditor_address1;
        TextView txtCreditorAddress1 = rootView.findViewById(id);
        if (txtCreditorAddress1 == null) {
          break missingId;
        }

        id = R.id.txt_creditor_address2;
        TextView txtCreditorAddress2 = rootView.findViewById(id);
        if (txtCreditorAddress2 == null) {
          break missingId;
        }

        id = R.id.txt_creditor_address_end_address;
        TextView txtCreditorAddressEndAddress = rootView.findViewById(id);
        if (txtCreditorAddressEndAddress == null) {
          break missingId;
        }

        id = R.id.txt_creditor_address_end_country;
        TextView txtCreditorAddressEndCountry = rootView.findViewById(id);
        if (txtCreditorAddressEndCountry == null) {
          break missingId;
        }

        id = R.id.txt_creditor_address_end_location;
        TextView txtCreditorAddressEndLocation = rootView.findViewById(id);
        if (txtCreditorAddressEndLocation == null) {
          break missingId;
        }

        id = R.id.txt_creditor_change;
        TextView txtCreditorChange = rootView.findViewById(id);
        if (txtCreditorChange == null) {
          break missingId;
        }

        id = R.id.txt_creditor_country;
        TextView txtCreditorCountry = rootView.findViewById(id);
        if (txtCreditorCountry == null) {
          break missingId;
        }

        id = R.id.txt_creditor_name;
        TextView txtCreditorName = rootView.findViewById(id);
        if (txtCreditorName == null) {
          break missingId;
        }

        id = R.id.txt_creditor_name_end;
        TextView txtCreditorNameEnd = rootView.findViewById(id);
        if (txtCreditorNameEnd == null) {
          break missingId;
        }

        id = R.id.txt_folder_change;
        TextView txtFolderChange = rootView.findViewById(id);
        if (txtFolderChange == null) {
          break missingId;
        }

        id = R.id.txt_folder_name;
        TextView txtFolderName = rootView.findViewById(id);
        if (txtFolderName == null) {
          break missingId;
        }

        id = R.id.txt_folder_panel;
        LayerSliderLayout txtFolderPanel = rootView.findViewById(id);
        if (txtFolderPanel == null) {
          break missingId;
        }

        id = R.id.txt_pay_with_yapeal;
        TextView txtPayWithYapeal = rootView.findViewById(id);
        if (txtPayWithYapeal == null) {
          break missingId;
        }

        id = R.id.txt_payment_change;
        TextView txtPaymentChange = rootView.findViewById(id);
        if (txtPaymentChange == null) {
          break missingId;
        }

        id = R.id.txt_payment_info;
        TextView txtPaymentInfo = rootView.findViewById(id);
        if (txtPaymentInfo == null) {
          break missingId;
        }

        id = R.id.txt_payment_info_yapeal;
        TextView txtPaymentInfoYapeal = rootView.findViewById(id);
        if (txtPaymentInfoYapeal == null) {
          break missingId;
        }

        id = R.id.txt_payment_method;
        TextView txtPaymentMethod = rootView.findViewById(id);
        if (txtPaymentMethod == null) {
          break missingId;
        }

        id = R.id.txt_project_change;
        TextView txtProjectChange = rootView.findViewById(id);
        if (txtProjectChange == null) {
          break missingId;
        }

        id = R.id.txt_project_name;
        TextView txtProjectName = rootView.findViewById(id);
        if (txtProjectName == null) {
          break missingId;
        }

        id = R.id.txt_project_panel;
        LayerSliderLayout txtProjectPanel = rootView.findViewById(id);
        if (txtProjectPanel == null) {
          break missingId;
        }

        id = R.id.txt_tag_change;
        TextView txtTagChange = rootView.findViewById(id);
        if (txtTagChange == null) {
          break missingId;
        }

        id = R.id.txt_tag_name;
        TextView txtTagName = rootView.findViewById(id);
        if (txtTagName == null) {
          break missingId;
        }

        id = R.id.txt_tag_panel;
        LayerSliderLayout txtTagPanel = rootView.findViewById(id);
        if (txtTagPanel == null) {
          break missingId;
        }

        id = R.id.txt_tax_change;
        TextView txtTaxChange = rootView.findViewById(id);
        if (txtTaxChange == null) {
          break missingId;
        }

        id = R.id.txt_tax_code;
        TextView txtTaxCode = rootView.findViewById(id);
        if (txtTaxCode == null) {
          break missingId;
        }

        id = R.id.txt_tax_name;
        TextView txtTaxName = rootView.findViewById(id);
        if (txtTaxName == null) {
          break missingId;
        }

        id = R.id.txt_taxfree_change;
        TextView txtTaxfreeChange = rootView.findViewById(id);
        if (txtTaxfreeChange == null) {
          break missingId;
        }

        id = R.id.txt_taxfree_name;
        TextView txtTaxfreeName = rootView.findViewById(id);
        if (txtTaxfreeName == null) {
          break missingId;
        }

        id = R.id.txt_timestamp_change;
        TextView txtTimestampChange = rootView.findViewById(id);
        if (txtTimestampChange == null) {
          break missingId;
        }

        id = R.id.txt_timestamp_date;
        TextView txtTimestampDate = rootView.findViewById(id);
        if (txtTimestampDate == null) {
          break missingId;
        }

        id = R.id.txt_timestamp_time;
        TextView txtTimestampTime = rootView.findViewById(id);
        if (txtTimestampTime == null) {
          break missingId;
        }

        id = R.id.txt_transactions;
        TextView txtTransactions = rootView.findViewById(id);
        if (txtTransactions == null) {
          break missingId;
        }

        id = R.id.txt_transactions_amount;
        TextView txtTransactionsAmount = rootView.findViewById(id);
        if (txtTransactionsAmount == null) {
          break missingId;
        }

        id = R.id.txt_transactions_change;
        TextView txtTransactionsChange = rootView.findViewById(id);
        if (txtTransactionsChange == null) {
          break missingId;
        }

        id = R.id.txt_workpackage_change;
        TextView txtWorkpackageChange = rootView.findViewById(id);
        if (txtWorkpackageChange == null) {
          break missingId;
        }

        id = R.id.txt_workpackage_name;
        TextView txtWorkpackageName = rootView.findViewById(id);
        if (txtWorkpackageName == null) {
          break missingId;
        }

        id = R.id.txt_workpackage_panel;
        LayerSliderLayout txtWorkpackagePanel = rootView.findViewById(id);
        if (txtWorkpackagePanel == null) {
          break missingId;
        }

        id = R.id.txt_yapeal;
        TextView txtYapeal = rootView.findViewById(id);
        if (txtYapeal == null) {
          break missingId;
        }

        // Last lookup. Once it passes, all required views have been found, and only the root cast
        // at the return can still fail.
        id = R.id.yapealContainer;
        RelativeLayout yapealContainer = rootView.findViewById(id);
        if (yapealContainer == null) {
          break missingId;
        }

        // Reached only when all lookups gave non-null views. The cast of rootView to
        // NestedScrollView happens here, after the whole search, so a root of another type passes
        // every id check and then fails with ClassCastException. The arguments must follow the
        // constructor's parameter order one for one.
        return new ActivityExpensesDetailsBodyBinding((NestedScrollView) rootView,
            billableContainer, btnSave, btnUpload, buttonClearFolder, buttonClearProject,
            buttonClearTag, buttonClearTransaction, buttonClearWorkpackage, customFieldsContainer,
            customFieldsHolder, enumeratorContainer, imgAddressIcon, imgBillableIcon, imgCalender,
            imgCompanyIcon, imgCreditcard, imgFolderIcon, imgProjectIcon, imgReimbursableIcon,
            imgTagIcon, imgTaxLabel, imgTaxRates, imgTaxfreeLabel, imgTaxfreeRates, imgTransactions,
            imgWorkpackageIcon, imgYapeal, layEntity, locationContainer, locationLayout, mapFrame,
            mapImage, mapMain, paymentContainer, reimbursableContainer, routeEndContainer,
            saveAndUploadButtons, switchBillable, switchReimbursable, taxContainer, taxFreeContainer,
            transactionsView, txtAddressPanel, txtAddressesChange, txtAddressesName, txtCompanyChange,
            txtCompanyName, txtCompanyPanel, txtCreditorAddress1, txtCreditorAddress2,
            txtCreditorAddressEndAddress, txtCreditorAddressEndCountry, txtCreditorAddressEndLocation,
            txtCreditorChange, txtCreditorCountry, txtCreditorName, txtCreditorNameEnd,
            txtFolderChange, txtFolderName, txtFolderPanel, txtPayWithYapeal, txtPaymentChange,
            txtPaymentInfo, txtPaymentInfoYapeal, txtPaymentMethod, txtProjectChange, txtProjectName,
            txtProjectPanel, txtTagChange, txtTagName, txtTagPanel, txtTaxChange, txtTaxCode,
            txtTaxName, txtTaxfreeChange, txtTaxfreeName, txtTimestampChange, txtTimestampDate,
            txtTimestampTime, txtTransactions, txtTransactionsAmount, txtTransactionsChange,
            txtWorkpackageChange, txtWorkpackageName, txtWorkpackagePanel, txtYapeal,
            yapealContainer);
      }
      // Reached only through a break, so id is the first id whose lookup returned null.
      // getResourceName turns it into the package:type/entry form, for example one ending in
      // id/btn_upload, which is far easier to trace in a crash log than the raw integer.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing instead of returning null keeps the @NonNull contract of bind and of both inflate
      // methods. Callers see the failure at bind time rather than as a later null dereference of
      // some field.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
