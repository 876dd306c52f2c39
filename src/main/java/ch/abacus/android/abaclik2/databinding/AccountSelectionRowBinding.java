/*
 * Binds the two views of an account selection row, a name text and a switch, both required under a
 * LinearLayout root. inflate creates R.layout.account_selection_row and passes it to bind. bind
 * checks accountName before accountSwitch and builds the binding only when both are found;
 * otherwise it throws and names whichever is absent first.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class AccountSelectionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final SwitchMaterial accountSwitch;

  private AccountSelectionRowBinding(@NonNull LinearLayout rootView, @NonNull TextView accountName,
      @NonNull SwitchMaterial accountSwitch) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.accountSwitch = accountSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSelectionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_selection_row, parent, false);
    // A true attachToParent needs a non-null parent, and the row is attached before bind checks
    // its views.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectionRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // These ids are camelCase entries, so R.id.accountName matches the field name exactly.
      id = R.id.accountName;
      TextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.accountSwitch;
      SwitchMaterial accountSwitch = rootView.findViewById(id);
      if (accountSwitch == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException, but only
      // after both lookups have succeeded.
      return new AccountSelectionRowBinding((LinearLayout) rootView, accountName, accountSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
