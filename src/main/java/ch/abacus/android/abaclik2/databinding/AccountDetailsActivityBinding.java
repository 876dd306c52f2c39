/*
 * Holds typed references to the views of the account details layout, so callers read fields
 * instead of calling findViewById repeatedly. Callers get an instance from one of the inflate
 * methods, which inflate R.layout.account_details_activity and pass the result to bind, or they
 * call bind directly on a view that is already inflated. bind looks up every required id under the
 * root and builds the binding only when all of them are found, so each field is set once and is
 * never null. The first absent id ends the lookup with a NullPointerException that names it, and
 * the instance keeps no other state.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Final and with a private constructor, so instances come only from bind, which both inflate
 * overloads reach.
 */
public final class AccountDetailsActivityBinding implements ViewBinding {
  /**
   * Typed as KeyboardAwareLayout because bind casts the given view to that class; a root of any
   * other class makes bind throw ClassCastException after all lookups have succeeded.
   */
  @NonNull
  private final KeyboardAwareLayout rootView;

  /**
   * Each public field below is set from a view that bind found under the root, so it is non-null
   * for the life of the binding; field names follow the layout ids, e.g. account_settings becomes
   * accountSettings.
   */
  @NonNull
  public final LinearLayout accountSettings;

  @NonNull
  public final LinearLayout accountTypeAbacusProperties;

  @NonNull
  public final LinearLayout accountTypeAbacusSettings;

  @NonNull
  public final RecyclerView apiList;

  @NonNull
  public final LinearLayout apiListLayout;

  @NonNull
  public final ItemView appConfig;

  @NonNull
  public final LinearLayout appConfigRow;

  @NonNull
  public final LinearLayout basicAccountSettings;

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

  @NonNull
  public final LayerSliderLayout deepboxSlider;

  @NonNull
  public final SwitchMaterial hideSwitch;

  @NonNull
  public final RelativeLayout infoApiUrlRow;

  @NonNull
  public final TextInputLayout infoApiUrlText;

  @NonNull
  public final ImageView infoSettingsIcon;

  @NonNull
  public final LinearLayout infoUserRow;

  @NonNull
  public final TextInputLayout infoUserText;

  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  @NonNull
  public final TextInputLayout nameText;

  @NonNull
  public final Button oauthStartButton;

  @NonNull
  public final EditText passwordText;

  @NonNull
  public final LinearLayout serverPropertyLayout;

  @NonNull
  public final RecyclerView serverPropertyList;

  @NonNull
  public final FrameLayout statusLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout userPasswordLayout;

  @NonNull
  public final EditText usernameText;

  @NonNull
  public final TextInputEditText verificationCodeText;

  /**
   * Only stores its arguments and runs no checks of its own; it relies on bind having rejected
   * nulls, and the parameters follow the same order as the lookups in bind.
   */
  private AccountDetailsActivityBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull LinearLayout accountSettings, @NonNull LinearLayout accountTypeAbacusProperties,
      @NonNull LinearLayout accountTypeAbacusSettings, @NonNull RecyclerView apiList,
      @NonNull LinearLayout apiListLayout, @NonNull ItemView appConfig,
      @NonNull LinearLayout appConfigRow, @NonNull LinearLayout basicAccountSettings,
      @NonNull LinearLayout dateTimePreferencesRow, @NonNull LinearLayout deepboxAccountContainer,
      @NonNull TextView deepboxAccountName, @NonNull RelativeLayout deepboxAccountRow,
      @NonNull IconView deepboxAccountRowIcon, @NonNull IconButton deepboxBtnDelete,
      @NonNull LayerSliderLayout deepboxSlider, @NonNull SwitchMaterial hideSwitch,
      @NonNull RelativeLayout infoApiUrlRow, @NonNull TextInputLayout infoApiUrlText,
      @NonNull ImageView infoSettingsIcon, @NonNull LinearLayout infoUserRow,
      @NonNull TextInputLayout infoUserText,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull TextInputLayout nameText, @NonNull Button oauthStartButton,
      @NonNull EditText passwordText, @NonNull LinearLayout serverPropertyLayout,
      @NonNull RecyclerView serverPropertyList, @NonNull FrameLayout statusLayout,
      @NonNull TextView statusText, @NonNull LinearLayout userPasswordLayout,
      @NonNull EditText usernameText, @NonNull TextInputEditText verificationCodeText) {
    this.rootView = rootView;
    this.accountSettings = accountSettings;
    this.accountTypeAbacusProperties = accountTypeAbacusProperties;
    this.accountTypeAbacusSettings = accountTypeAbacusSettings;
    this.apiList = apiList;
    this.apiListLayout = apiListLayout;
    this.appConfig = appConfig;
    this.appConfigRow = appConfigRow;
    this.basicAccountSettings = basicAccountSettings;
    this.dateTimePreferencesRow = dateTimePreferencesRow;
    this.deepboxAccountContainer = deepboxAccountContainer;
    this.deepboxAccountName = deepboxAccountName;
    this.deepboxAccountRow = deepboxAccountRow;
    this.deepboxAccountRowIcon = deepboxAccountRowIcon;
    this.deepboxBtnDelete = deepboxBtnDelete;
    this.deepboxSlider = deepboxSlider;
    this.hideSwitch = hideSwitch;
    this.infoApiUrlRow = infoApiUrlRow;
    this.infoApiUrlText = infoApiUrlText;
    this.infoSettingsIcon = infoSettingsIcon;
    this.infoUserRow = infoUserRow;
    this.infoUserText = infoUserText;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.nameText = nameText;
    this.oauthStartButton = oauthStartButton;
    this.passwordText = passwordText;
    this.serverPropertyLayout = serverPropertyLayout;
    this.serverPropertyList = serverPropertyList;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
    this.userPasswordLayout = userPasswordLayout;
    this.usernameText = usernameText;
    this.verificationCodeText = verificationCodeText;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    // Returns the same view that bind received, so getRoot() and the view produced by inflate are
    // one object.
    return rootView;
  }

  @NonNull
  public static AccountDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is inflated without parent-derived
    // layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that the inflater returns the new layout root
    // rather than the parent; parent is passed only so that the root gets layout parameters suited
    // to it.
    View root = inflater.inflate(R.layout.account_details_activity, parent, false);
    // Attaching is done by hand here instead; passing true requires a non-null parent, because
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a lookup fails the inflated root stays added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static AccountDetailsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The label turns each failed lookup into a jump past the return to the error path below, with
    // id still holding the id that was just searched for.
    missingId: {
      // Ids are checked in a fixed order, so when several views are absent only the first one in
      // this order is reported.
      id = R.id.account_settings;
      // findViewById searches the root and its descendants and returns null when no view has the
      // id; the assignment also casts to the declared type, so a view with this id but another
      // class throws ClassCastException instead of being reported as missing.
      LinearLayout accountSettings = rootView.findViewById(id);
      if (accountSettings == null) {
        break missingId;
      }

      id = R.id.account_type_abacus_properties;
      LinearLayout accountTypeAbacusProperties = rootView.findViewById(id);
      if (accountTypeAbacusProperties == null) {
        break missingId;
      }

      id = R.id.account_type_abacus_settings;
      LinearLayout accountTypeAbacusSettings = rootView.findViewById(id);
      if (accountTypeAbacusSettings == null) {
        break missingId;
      }

      id = R.id.api_list;
      RecyclerView apiList = rootView.findViewById(id);
      if (apiList == null) {
        break missingId;
      }

      id = R.id.api_list_layout;
      LinearLayout apiListLayout = rootView.findViewById(id);
      if (apiListLayout == null) {
        break missingId;
      }

      id = R.id.app_config;
      ItemView appConfig = rootView.findViewById(id);
      if (appConfig == null) {
        break missingId;
      }

      id = R.id.app_config_row;
      LinearLayout appConfigRow = rootView.findViewById(id);
      if (appConfigRow == null) {
        break missingId;
      }

      id = R.id.basic_account_settings;
      LinearLayout basicAccountSettings = rootView.findViewById(id);
      if (basicAccountSettings == null) {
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

      // The id entry is spelled with a capital D, deepbox_btn_Delete, and R.id keeps the entry
      // exactly as written, so the layout and this lookup must use the same spelling.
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

      id = R.id.hide_switch;
      SwitchMaterial hideSwitch = rootView.findViewById(id);
      if (hideSwitch == null) {
        break missingId;
      }

      id = R.id.info_api_url_row;
      RelativeLayout infoApiUrlRow = rootView.findViewById(id);
      if (infoApiUrlRow == null) {
        break missingId;
      }

      id = R.id.info_api_url_text;
      TextInputLayout infoApiUrlText = rootView.findViewById(id);
      if (infoApiUrlText == null) {
        break missingId;
      }

      id = R.id.info_settings_icon;
      ImageView infoSettingsIcon = rootView.findViewById(id);
      if (infoSettingsIcon == null) {
        break missingId;
      }

      id = R.id.info_user_row;
      LinearLayout infoUserRow = rootView.findViewById(id);
      if (infoUserRow == null) {
        break missingId;
      }

      id = R.id.info_user_text;
      TextInputLayout infoUserText = rootView.findViewById(id);
      if (infoUserText == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextInputLayout nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.oauth_start_button;
      Button oauthStartButton = rootView.findViewById(id);
      if (oauthStartButton == null) {
        break missingId;
      }

      id = R.id.password_text;
      EditText passwordText = rootView.findViewById(id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.server_property_layout;
      LinearLayout serverPropertyLayout = rootView.findViewById(id);
      if (serverPropertyLayout == null) {
        break missingId;
      }

      id = R.id.server_property_list;
      RecyclerView serverPropertyList = rootView.findViewById(id);
      if (serverPropertyList == null) {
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

      id = R.id.user_password_layout;
      LinearLayout userPasswordLayout = rootView.findViewById(id);
      if (userPasswordLayout == null) {
        break missingId;
      }

      id = R.id.username_text;
      EditText usernameText = rootView.findViewById(id);
      if (usernameText == null) {
        break missingId;
      }

      id = R.id.verification_code_text;
      TextInputEditText verificationCodeText = rootView.findViewById(id);
      if (verificationCodeText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast to KeyboardAwareLayout is the last
      // check, so a root of another class fails here with ClassCastException.
      return new AccountDetailsActivityBinding((KeyboardAwareLayout) rootView, accountSettings,
          accountTypeAbacusProperties, accountTypeAbacusSettings, apiList, apiListLayout, appConfig,
          appConfigRow, basicAccountSettings, dateTimePreferencesRow, deepboxAccountContainer,
          deepboxAccountName, deepboxAccountRow, deepboxAccountRowIcon, deepboxBtnDelete,
          deepboxSlider, hideSwitch, infoApiUrlRow, infoApiUrlText, infoSettingsIcon, infoUserRow,
          infoUserText, keyboardLayoutContentView, nameText, oauthStartButton, passwordText,
          serverPropertyLayout, serverPropertyList, statusLayout, statusText, userPasswordLayout,
          usernameText, verificationCodeText);
    }
    // Example: if account_settings is found but account_type_abacus_properties is not, id holds
    // R.id.account_type_abacus_properties here, and getResourceName gives a name of the form
    // package:id/account_type_abacus_properties for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the readable entry name rather than the raw integer id, and the
    // exception is unchecked, so callers are not forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
