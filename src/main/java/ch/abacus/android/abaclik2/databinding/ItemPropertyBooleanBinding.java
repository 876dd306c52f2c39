/*
 * Binds the item_property_boolean layout, whose root is itself the Switch from
 * ch.abacus.android.lib.widget. There are no child lookups, so bind only checks the view for null
 * and casts it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.Switch;

public final class ItemPropertyBooleanBinding implements ViewBinding {
  @NonNull
  private final Switch rootView;

  /**
   * Same object as rootView, since the layout consists of the Switch alone.
   */
  @NonNull
  public final Switch valueView;

  private ItemPropertyBooleanBinding(@NonNull Switch rootView, @NonNull Switch valueView) {
    this.rootView = rootView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public Switch getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPropertyBooleanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPropertyBooleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_property_boolean, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPropertyBooleanBinding bind(@NonNull View rootView) {
    // An explicit null check takes the place of the missing-ID path of the other bindings, because
    // there is no child ID whose lookup could fail; the exception message is just the parameter
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the passed view is not this Switch class.
    Switch valueView = (Switch) rootView;

    return new ItemPropertyBooleanBinding((Switch) rootView, valueView);
  }
}
