/*
 * Gives typed access to one account row whose root is a LayerSliderLayout, holding action icon
 * buttons, name and URI texts, sync controls and a type icon. inflate builds R.layout.account_row
 * and hands it to bind. bind resolves each id under the root in a fixed order and builds the
 * binding only when every lookup succeeds; otherwise it throws a NullPointerException that names
 * the first absent id. The slider field is not looked up as a child: it is the root itself, so
 * slider and getRoot() return the same object.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class AccountRowBinding implements ViewBinding {
  /**
   * Same object as the public slider field; both come from the one view passed to bind.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonClearCaches;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final IconButton buttonRestore;

  @NonNull
  public final IconButton buttonSync;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final IconView nextIndicator;

  /**
   * Not a child view: bind assigns the root itself here, so anything done to slider acts on the
   * whole row.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final SwitchMaterial syncEnableSwitch;

  @NonNull
  public final IconView syncStateIcon;

  @NonNull
  public final LinearLayout syncStateLayout;

  @NonNull
  public final TextView syncStateText;

  @NonNull
  public final FrameLayout typeContainer;

  @NonNull
  public final IconView typeIcon;

  @NonNull
  public final TextView uriText;

  /**
   * The root arrives twice, once as rootView and once as slider, and both come from the same view
   * in bind.
   */
  private AccountRowBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonClearCaches, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonEdit, @NonNull IconButton buttonRestore,
      @NonNull IconButton buttonSync, @NonNull TextView nameText, @NonNull IconView nextIndicator,
      @NonNull LayerSliderLayout slider, @NonNull SwitchMaterial syncEnableSwitch,
      @NonNull IconView syncStateIcon, @NonNull LinearLayout syncStateLayout,
      @NonNull TextView syncStateText, @NonNull FrameLayout typeContainer,
      @NonNull IconView typeIcon, @NonNull TextView uriText) {
    this.rootView = rootView;
    this.buttonClearCaches = buttonClearCaches;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.buttonRestore = buttonRestore;
    this.buttonSync = buttonSync;
    this.nameText = nameText;
    this.nextIndicator = nextIndicator;
    this.slider = slider;
    this.syncEnableSwitch = syncEnableSwitch;
    this.syncStateIcon = syncStateIcon;
    this.syncStateLayout = syncStateLayout;
    this.syncStateText = syncStateText;
    this.typeContainer = typeContainer;
    this.typeIcon = typeIcon;
    this.uriText = uriText;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_row, parent, false);
    // A true attachToParent requires a non-null parent; the root is added before bind runs, so it
    // stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_clear_caches;
      IconButton buttonClearCaches = rootView.findViewById(id);
      if (buttonClearCaches == null) {
        break missingId;
      }

      id = R.id.button_delete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_edit;
      IconButton buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_restore;
      IconButton buttonRestore = rootView.findViewById(id);
      if (buttonRestore == null) {
        break missingId;
      }

      id = R.id.button_sync;
      IconButton buttonSync = rootView.findViewById(id);
      if (buttonSync == null) {
        break missingId;
      }

      // name_text also appears in the account details layout with another view class; the lookup
      // searches only under this root, so the shared id does not clash.
      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // This entry and typeContainer are camelCase in the layout, so their R.id names keep that
      // spelling while the other ids use underscores.
      id = R.id.nextIndicator;
      IconView nextIndicator = rootView.findViewById(id);
      if (nextIndicator == null) {
        break missingId;
      }

      // The root is cast in the middle of the lookups, so a root that is not a LayerSliderLayout
      // throws ClassCastException here, before sync_enable_switch and the later ids are checked;
      // their absence would then not be reported.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.sync_enable_switch;
      SwitchMaterial syncEnableSwitch = rootView.findViewById(id);
      if (syncEnableSwitch == null) {
        break missingId;
      }

      id = R.id.sync_state_icon;
      IconView syncStateIcon = rootView.findViewById(id);
      if (syncStateIcon == null) {
        break missingId;
      }

      id = R.id.sync_state_layout;
      LinearLayout syncStateLayout = rootView.findViewById(id);
      if (syncStateLayout == null) {
        break missingId;
      }

      id = R.id.sync_state_text;
      TextView syncStateText = rootView.findViewById(id);
      if (syncStateText == null) {
        break missingId;
      }

      id = R.id.typeContainer;
      FrameLayout typeContainer = rootView.findViewById(id);
      if (typeContainer == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.uri_text;
      TextView uriText = rootView.findViewById(id);
      if (uriText == null) {
        break missingId;
      }

      // The second cast of rootView cannot fail at this point, because the same cast already
      // succeeded above.
      return new AccountRowBinding((LayerSliderLayout) rootView, buttonClearCaches, buttonDelete,
          buttonEdit, buttonRestore, buttonSync, nameText, nextIndicator, slider, syncEnableSwitch,
          syncStateIcon, syncStateLayout, syncStateText, typeContainer, typeIcon, uriText);
    }
    // Example: if every view up to sync_state_layout exists but sync_state_text does not, id holds
    // R.id.sync_state_text and the message ends with id/sync_state_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
