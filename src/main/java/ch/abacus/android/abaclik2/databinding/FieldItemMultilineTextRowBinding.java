/*
 * Gives typed access to a row with a caption TextView and a value TextView. Both inflate overloads
 * inflate the row layout and end in bind. bind finds the two children by ID and throws with the
 * missing ID's resource name, so a built instance holds both views. It uses the same child IDs as
 * the multi-line text layout, but the value view is typed as TextView here instead of EditText.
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

public final class FieldItemMultilineTextRowBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fieldItemMultilineCaption;

  @NonNull
  public final TextView fieldItemMultilineField;

  private FieldItemMultilineTextRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldItemMultilineCaption, @NonNull TextView fieldItemMultilineField) {
    this.rootView = rootView;
    this.fieldItemMultilineCaption = fieldItemMultilineCaption;
    this.fieldItemMultilineField = fieldItemMultilineField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldItemMultilineTextRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is not attached and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemMultilineTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row itself and not the parent.
    View root = inflater.inflate(R.layout.field_item_multiline_text_row, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemMultilineTextRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.field_item_multiline_caption;
      // If both views are missing, this check fails first and the caption's ID is the one
      // reported.
      TextView fieldItemMultilineCaption = rootView.findViewById(id);
      if (fieldItemMultilineCaption == null) {
        break missingId;
      }

      id = R.id.field_item_multiline_field;
      TextView fieldItemMultilineField = rootView.findViewById(id);
      if (fieldItemMultilineField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FieldItemMultilineTextRowBinding((LinearLayout) rootView,
          fieldItemMultilineCaption, fieldItemMultilineField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
