/*
 * Gives typed access to an on/off custom-field row, a LinearLayout root containing one
 * SwitchMaterial. inflate builds the row and hands it to bind, which throws a NullPointerException
 * naming sm_switch if the switch is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class CustomfieldsBooleanItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchMaterial smSwitch;

  private CustomfieldsBooleanItemBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial smSwitch) {
    this.rootView = rootView;
    this.smSwitch = smSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomfieldsBooleanItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomfieldsBooleanItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.customfields_boolean_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomfieldsBooleanItemBinding bind(@NonNull View rootView) {
    // With a single lookup, id can only be sm_switch when the error path is reached. A root that
    // is not a LinearLayout throws ClassCastException when the binding is constructed.
    int id;
    missingId: {
      id = R.id.sm_switch;
      SwitchMaterial smSwitch = rootView.findViewById(id);
      if (smSwitch == null) {
        break missingId;
      }

      return new CustomfieldsBooleanItemBinding((LinearLayout) rootView, smSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
