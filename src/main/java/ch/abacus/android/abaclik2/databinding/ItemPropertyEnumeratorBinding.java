/*
 * Binds the item_property_enumerator layout: an InputLayout root, also exposed as inputLayout, and
 * an AppCompatSpinner child with ID value_view. bind casts the root first, then looks up the
 * spinner, and throws a NullPointerException naming value_view if it is absent.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.InputLayout;

public final class ItemPropertyEnumeratorBinding implements ViewBinding {
  @NonNull
  private final InputLayout rootView;

  /**
   * Refers to the same object as rootView; both are set from the one view passed to bind.
   */
  @NonNull
  public final InputLayout inputLayout;

  @NonNull
  public final AppCompatSpinner valueView;

  private ItemPropertyEnumeratorBinding(@NonNull InputLayout rootView,
      @NonNull InputLayout inputLayout, @NonNull AppCompatSpinner valueView) {
    this.rootView = rootView;
    this.inputLayout = inputLayout;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public InputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPropertyEnumeratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPropertyEnumeratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_property_enumerator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPropertyEnumeratorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before the lookup, so a root of the wrong class fails with
      // ClassCastException before the missing-ID check can run.
      InputLayout inputLayout = (InputLayout) rootView;

      id = R.id.value_view;
      // value_view is also the ID looked up by ItemPropertyStringBinding, so the expected class
      // depends on which bind receives the view: here it must be an AppCompatSpinner, or the cast
      // inside findViewById throws ClassCastException.
      AppCompatSpinner valueView = rootView.findViewById(id);
      if (valueView == null) {
        break missingId;
      }

      return new ItemPropertyEnumeratorBinding((InputLayout) rootView, inputLayout, valueView);
    }
    // Reached only through the break, with id still R.id.value_view, so the message ends in
    // id/value_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
