/*
 * Wraps a dropdown entry whose whole layout is one TextView, so the binding has no child fields
 * and getRoot() is the only view it offers.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class CustomfieldsDropdownItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CustomfieldsDropdownItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomfieldsDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomfieldsDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.customfields_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * There are no IDs to look up. bind only rejects null with a NullPointerException naming
   * rootView and then casts the view, so a root that is not a TextView throws ClassCastException.
   */
  @NonNull
  public static CustomfieldsDropdownItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CustomfieldsDropdownItemBinding((TextView) rootView);
  }
}
