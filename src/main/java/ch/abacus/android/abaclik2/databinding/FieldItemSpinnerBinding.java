/*
 * Gives typed access to a layout with a caption TextView and a Spinner. Both inflate overloads
 * inflate the layout and hand the root to bind. bind finds the children by ID and throws if either
 * is absent, so a built instance holds both views. getRoot returns the root kept at construction.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemSpinnerBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fieldItemSpinnerCaption;

  @NonNull
  public final Spinner fieldItemSpinnerField;

  private FieldItemSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldItemSpinnerCaption, @NonNull Spinner fieldItemSpinnerField) {
    this.rootView = rootView;
    this.fieldItemSpinnerCaption = fieldItemSpinnerCaption;
    this.fieldItemSpinnerField = fieldItemSpinnerField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldItemSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout is not attached and the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the new root and not the parent.
    View root = inflater.inflate(R.layout.field_item_spinner, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemSpinnerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.field_item_spinner_caption;
      // The caption check comes first, so it is the ID reported when both views are missing.
      TextView fieldItemSpinnerCaption = rootView.findViewById(id);
      if (fieldItemSpinnerCaption == null) {
        break missingId;
      }

      id = R.id.field_item_spinner_field;
      Spinner fieldItemSpinnerField = rootView.findViewById(id);
      if (fieldItemSpinnerField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FieldItemSpinnerBinding((LinearLayout) rootView, fieldItemSpinnerCaption,
          fieldItemSpinnerField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
