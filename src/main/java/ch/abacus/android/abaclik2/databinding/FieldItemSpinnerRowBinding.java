/*
 * Gives typed access to a row layout with an IconButton, a caption TextView and a value TextView.
 * Both inflate overloads inflate the row and end in bind. bind finds the three children by ID and
 * throws if any is absent, so every public field of a built instance holds a view. The button
 * shares the field_item_edit_button ID with the edit-text row, but here it is typed as IconButton
 * rather than Button.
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
import ch.abacus.android.lib.widget.IconButton;

public final class FieldItemSpinnerRowBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconButton fieldItemEditButton;

  @NonNull
  public final TextView fieldItemSpinnerCaption;

  @NonNull
  public final TextView fieldItemSpinnerField;

  private FieldItemSpinnerRowBinding(@NonNull LinearLayout rootView,
      @NonNull IconButton fieldItemEditButton, @NonNull TextView fieldItemSpinnerCaption,
      @NonNull TextView fieldItemSpinnerField) {
    this.rootView = rootView;
    this.fieldItemEditButton = fieldItemEditButton;
    this.fieldItemSpinnerCaption = fieldItemSpinnerCaption;
    this.fieldItemSpinnerField = fieldItemSpinnerField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldItemSpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is not attached and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemSpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because with true the inflater would return the parent, and bind would
    // then look for the children there.
    View root = inflater.inflate(R.layout.field_item_spinner_row, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemSpinnerRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.field_item_edit_button;
      // Lookups run button, then caption, then value, so the first missing view in that order is
      // the one the error names.
      IconButton fieldItemEditButton = rootView.findViewById(id);
      if (fieldItemEditButton == null) {
        break missingId;
      }

      id = R.id.field_item_spinner_caption;
      TextView fieldItemSpinnerCaption = rootView.findViewById(id);
      if (fieldItemSpinnerCaption == null) {
        break missingId;
      }

      id = R.id.field_item_spinner_field;
      TextView fieldItemSpinnerField = rootView.findViewById(id);
      if (fieldItemSpinnerField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all three children
      // exist.
      return new FieldItemSpinnerRowBinding((LinearLayout) rootView, fieldItemEditButton,
          fieldItemSpinnerCaption, fieldItemSpinnerField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
