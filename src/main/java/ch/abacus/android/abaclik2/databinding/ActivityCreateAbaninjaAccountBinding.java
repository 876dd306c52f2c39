/*
 * Binds the activity_create_abaninja_account layout: a FrameLayout root holding eighteen required
 * children, among them containers, four text inputs, a switch, a button, an IconView, an
 * IconButton and a LayerSliderLayout. inflate produces the view tree and delegates to bind. bind
 * resolves every id in the order the fields are declared, and the first absent one aborts with a
 * NullPointerException naming it. Each field is final and assigned only in the private
 * constructor, so a returned instance has every reference non-null and tied to that one tree.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityCreateAbaninjaAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout accountSettings;

  @NonNull
  public final Button buttonConnect;

  @NonNull
  public final LinearLayout dateTimePreferencesRow;

  @NonNull
  public final LinearLayout deepboxAccountContainer;

  @NonNull
  public final TextView deepboxAccountName;

  @NonNull
  public final RelativeLayout deepboxAccountRow;

  @NonNull
  public final IconView deepboxAccountRowIcon;

  @NonNull
  public final IconButton deepboxBtnDelete;

  /**
   * Here a LayerSliderLayout is a child found by id, not the root as in AccountSpinnerRowBinding.
   */
  @NonNull
  public final LayerSliderLayout deepboxSlider;

  @NonNull
  public final TextInputEditText emailText;

  @NonNull
  public final SwitchMaterial hideSwitch;

  @NonNull
  public final TextInputEditText infoApiUrlText;

  @NonNull
  public final LinearLayout layoutInputs;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final TextInputEditText nameText;

  @NonNull
  public final FrameLayout statusLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextInputEditText usernameText;

  private ActivityCreateAbaninjaAccountBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout accountSettings, @NonNull Button buttonConnect,
      @NonNull LinearLayout dateTimePreferencesRow,
      @NonNull LinearLayout deepboxAccountContainer, @NonNull TextView deepboxAccountName,
      @NonNull RelativeLayout deepboxAccountRow, @NonNull IconView deepboxAccountRowIcon,
      @NonNull IconButton deepboxBtnDelete, @NonNull LayerSliderLayout deepboxSlider,
      @NonNull TextInputEditText emailText, @NonNull SwitchMaterial hideSwitch,
      @NonNull TextInputEditText infoApiUrlText, @NonNull LinearLayout layoutInputs,
      @NonNull LinearLayout layoutProgress, @NonNull TextInputEditText nameText,
      @NonNull FrameLayout statusLayout, @NonNull TextView statusText,
      @NonNull TextInputEditText usernameText) {
    this.rootView = rootView;
    this.accountSettings = accountSettings;
    this.buttonConnect = buttonConnect;
    this.dateTimePreferencesRow = dateTimePreferencesRow;
    this.deepboxAccountContainer = deepboxAccountContainer;
    this.deepboxAccountName = deepboxAccountName;
    this.deepboxAccountRow = deepboxAccountRow;
    this.deepboxAccountRowIcon = deepboxAccountRowIcon;
    this.deepboxBtnDelete = deepboxBtnDelete;
    this.deepboxSlider = deepboxSlider;
    this.emailText = emailText;
    this.hideSwitch = hideSwitch;
    this.infoApiUrlText = infoApiUrlText;
    this.layoutInputs = layoutInputs;
    this.layoutProgress = layoutProgress;
    this.nameText = nameText;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateAbaninjaAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): with no parent, the root's layout parameters are
    // discarded and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateAbaninjaAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root pick up layout parameters from
    // it. The addView below then attaches only when asked, and throws if attachToParent is true
    // but parent is null.
    View root = inflater.inflate(R.layout.activity_create_abaninja_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateAbaninjaAccountBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      // Lookups run in this fixed order, which decides which id is reported when several are
      // missing at once.
      id = R.id.account_settings;
      LinearLayout accountSettings = rootView.findViewById(id);
      if (accountSettings == null) {
        break missingId;
      }

      id = R.id.button_connect;
      Button buttonConnect = rootView.findViewById(id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.date_time_preferences_row;
      LinearLayout dateTimePreferencesRow = rootView.findViewById(id);
      if (dateTimePreferencesRow == null) {
        break missingId;
      }

      id = R.id.deepbox_account_container;
      LinearLayout deepboxAccountContainer = rootView.findViewById(id);
      if (deepboxAccountContainer == null) {
        break missingId;
      }

      id = R.id.deepbox_account_name;
      TextView deepboxAccountName = rootView.findViewById(id);
      if (deepboxAccountName == null) {
        break missingId;
      }

      id = R.id.deepbox_account_row;
      RelativeLayout deepboxAccountRow = rootView.findViewById(id);
      if (deepboxAccountRow == null) {
        break missingId;
      }

      id = R.id.deepbox_account_row_icon;
      IconView deepboxAccountRowIcon = rootView.findViewById(id);
      if (deepboxAccountRowIcon == null) {
        break missingId;
      }

      // The lookup uses the exact spelling deepbox_btn_Delete, capital D included; renaming the id
      // in the layout requires changing this reference too.
      id = R.id.deepbox_btn_Delete;
      IconButton deepboxBtnDelete = rootView.findViewById(id);
      if (deepboxBtnDelete == null) {
        break missingId;
      }

      id = R.id.deepbox_slider;
      LayerSliderLayout deepboxSlider = rootView.findViewById(id);
      if (deepboxSlider == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextInputEditText emailText = rootView.findViewById(id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.hide_switch;
      SwitchMaterial hideSwitch = rootView.findViewById(id);
      if (hideSwitch == null) {
        break missingId;
      }

      id = R.id.info_api_url_text;
      TextInputEditText infoApiUrlText = rootView.findViewById(id);
      if (infoApiUrlText == null) {
        break missingId;
      }

      id = R.id.layout_inputs;
      LinearLayout layoutInputs = rootView.findViewById(id);
      if (layoutInputs == null) {
        break missingId;
      }

      id = R.id.layout_progress;
      LinearLayout layoutProgress = rootView.findViewById(id);
      if (layoutProgress == null) {
        break missingId;
      }

      // The same R.id.name_text is used by AccountSpinnerRowBinding. Ids are shared across
      // layouts, but this search is limited to this root's tree.
      id = R.id.name_text;
      TextInputEditText nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.status_layout;
      FrameLayout statusLayout = rootView.findViewById(id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      // This is the last check; the construction below is reached only after all eighteen lookups
      // succeed.
      id = R.id.username_text;
      TextInputEditText usernameText = rootView.findViewById(id);
      if (usernameText == null) {
        break missingId;
      }

      // The eighteen children are passed by position. Four are TextInputEditText and five are
      // LinearLayout, so a reordering would still compile and put views in the wrong fields.
      return new ActivityCreateAbaninjaAccountBinding((FrameLayout) rootView, accountSettings,
          buttonConnect, dateTimePreferencesRow, deepboxAccountContainer, deepboxAccountName,
          deepboxAccountRow, deepboxAccountRowIcon, deepboxBtnDelete, deepboxSlider, emailText,
          hideSwitch, infoApiUrlText, layoutInputs, layoutProgress, nameText, statusLayout,
          statusText, usernameText);
    }
    // Example: if every view through layout_inputs is found but layout_progress is missing, id
    // still holds R.id.layout_progress, and the message ends in id/layout_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
