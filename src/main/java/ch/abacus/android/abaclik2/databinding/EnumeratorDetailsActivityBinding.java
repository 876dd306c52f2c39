/*
 * Binds the enumerator_details_activity layout, whose root is a KeyboardAwareLayout holding name
 * and description EditTexts, a unit Spinner and a NestedScrollCoordinatorLayout content view.
 * Every field is looked up by ID rather than taken from the root, in the order description,
 * content view, name, unit spinner. inflate hands the new tree to bind. bind returns only after
 * all four are found; otherwise it throws NullPointerException with the first missing resource
 * name.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class EnumeratorDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final EditText descriptionText;

  /**
   * Found by its own ID rather than being the root, so it may sit anywhere under the
   * KeyboardAwareLayout.
   */
  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  @NonNull
  public final EditText nameText;

  @NonNull
  public final Spinner unitSpinner;

  private EnumeratorDetailsActivityBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull EditText descriptionText,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull EditText nameText, @NonNull Spinner unitSpinner) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.nameText = nameText;
    this.unitSpinner = unitSpinner;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnumeratorDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnumeratorDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params; with attachToRoot false the returned view is this
    // layout's root, which bind then casts to KeyboardAwareLayout.
    View root = inflater.inflate(R.layout.enumerator_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnumeratorDetailsActivityBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.description_text;
      EditText descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      id = R.id.name_text;
      EditText nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.unit_spinner;
      Spinner unitSpinner = rootView.findViewById(id);
      if (unitSpinner == null) {
        break missingId;
      }

      // The root cast happens only here, after all lookups, so a wrong root type surfaces as
      // ClassCastException only when every child ID is present.
      return new EnumeratorDetailsActivityBinding((KeyboardAwareLayout) rootView, descriptionText,
          keyboardLayoutContentView, nameText, unitSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
