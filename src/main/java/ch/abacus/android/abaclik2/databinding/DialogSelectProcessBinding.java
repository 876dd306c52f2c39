/*
 * Binds the process-selection dialog, which shows three option rows: change address, change
 * marital state and child allowance. Each row is a LinearLayout holding an IconView and a
 * TextView, and each of those pieces is exposed as its own field. bind looks up the nine row views
 * by ID in row order and throws at the first one missing. The tenth view reference is the root
 * itself, so a bound instance exposes the same LinearLayout under two names.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class DialogSelectProcessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout processChangeAddress;

  /**
   * Uses the shared library IconView type, so the view under this ID must be an IconView or a
   * subclass for the lookup assignment to succeed.
   */
  @NonNull
  public final IconView processChangeAddressIcon;

  @NonNull
  public final TextView processChangeAddressTextView;

  @NonNull
  public final LinearLayout processChangeMaritalstate;

  @NonNull
  public final IconView processChangeMaritalstateIcon;

  @NonNull
  public final TextView processChangeMaritalstateTextView;

  @NonNull
  public final LinearLayout processChildAllowance;

  @NonNull
  public final IconView processChildAllowanceIcon;

  @NonNull
  public final TextView processChildAllowanceTextView;

  @NonNull
  public final LinearLayout selectProcessLayout;

  /**
   * Only bind calls this, passing rootView and selectProcessLayout as the same instance.
   */
  private DialogSelectProcessBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout processChangeAddress, @NonNull IconView processChangeAddressIcon,
      @NonNull TextView processChangeAddressTextView,
      @NonNull LinearLayout processChangeMaritalstate,
      @NonNull IconView processChangeMaritalstateIcon,
      @NonNull TextView processChangeMaritalstateTextView,
      @NonNull LinearLayout processChildAllowance, @NonNull IconView processChildAllowanceIcon,
      @NonNull TextView processChildAllowanceTextView,
      @NonNull LinearLayout selectProcessLayout) {
    this.rootView = rootView;
    this.processChangeAddress = processChangeAddress;
    this.processChangeAddressIcon = processChangeAddressIcon;
    this.processChangeAddressTextView = processChangeAddressTextView;
    this.processChangeMaritalstate = processChangeMaritalstate;
    this.processChangeMaritalstateIcon = processChangeMaritalstateIcon;
    this.processChangeMaritalstateTextView = processChangeMaritalstateTextView;
    this.processChildAllowance = processChildAllowance;
    this.processChildAllowanceIcon = processChildAllowanceIcon;
    this.processChildAllowanceTextView = processChildAllowanceTextView;
    this.selectProcessLayout = selectProcessLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root rather than the parent because attachToRoot is false. Attaching,
    // when requested, needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_select_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectProcessBinding bind(@NonNull View rootView) {
    int id;
    // The nine lookups run row by row: the container, then its icon, then its text. If a row's
    // icon is missing, the text views of that row and of later rows are never checked.
    missingId: {
      id = R.id.process_change_address;
      LinearLayout processChangeAddress = rootView.findViewById(id);
      if (processChangeAddress == null) {
        break missingId;
      }

      id = R.id.process_change_address_icon;
      IconView processChangeAddressIcon = rootView.findViewById(id);
      if (processChangeAddressIcon == null) {
        break missingId;
      }

      id = R.id.process_change_address_text_view;
      TextView processChangeAddressTextView = rootView.findViewById(id);
      if (processChangeAddressTextView == null) {
        break missingId;
      }

      id = R.id.process_change_maritalstate;
      LinearLayout processChangeMaritalstate = rootView.findViewById(id);
      if (processChangeMaritalstate == null) {
        break missingId;
      }

      id = R.id.process_change_maritalstate_icon;
      IconView processChangeMaritalstateIcon = rootView.findViewById(id);
      if (processChangeMaritalstateIcon == null) {
        break missingId;
      }

      id = R.id.process_change_maritalstate_text_view;
      TextView processChangeMaritalstateTextView = rootView.findViewById(id);
      if (processChangeMaritalstateTextView == null) {
        break missingId;
      }

      id = R.id.process_child_allowance;
      LinearLayout processChildAllowance = rootView.findViewById(id);
      if (processChildAllowance == null) {
        break missingId;
      }

      id = R.id.process_child_allowance_icon;
      IconView processChildAllowanceIcon = rootView.findViewById(id);
      if (processChildAllowanceIcon == null) {
        break missingId;
      }

      id = R.id.process_child_allowance_text_view;
      TextView processChildAllowanceTextView = rootView.findViewById(id);
      if (processChildAllowanceTextView == null) {
        break missingId;
      }

      // Taken from the root directly rather than looked up, so it cannot trigger the missing-view
      // exception. A root that is not a LinearLayout fails this cast with ClassCastException.
      LinearLayout selectProcessLayout = (LinearLayout) rootView;

      return new DialogSelectProcessBinding((LinearLayout) rootView, processChangeAddress,
          processChangeAddressIcon, processChangeAddressTextView, processChangeMaritalstate,
          processChangeMaritalstateIcon, processChangeMaritalstateTextView, processChildAllowance,
          processChildAllowanceIcon, processChildAllowanceTextView, selectProcessLayout);
    }
    // For example, with process_child_allowance_icon absent, the eight earlier lookups succeed, id
    // still holds that icon's ID, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
