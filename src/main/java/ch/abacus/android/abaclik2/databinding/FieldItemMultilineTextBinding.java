/*
 * Gives typed access to a layout pairing a caption TextView with an EditText for multi-line input.
 * Both inflate overloads inflate the layout and pass it to bind. bind finds each child by ID and
 * throws with the missing ID's resource name, so a built instance always holds both views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemMultilineTextBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fieldItemMultilineCaption;

  @NonNull
  public final EditText fieldItemMultilineField;

  private FieldItemMultilineTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fieldItemMultilineCaption, @NonNull EditText fieldItemMultilineField) {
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
  public static FieldItemMultilineTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller must place the returned root in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemMultilineTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so the inflater returns the new root rather than the parent; attaching
    // happens on the next lines instead.
    View root = inflater.inflate(R.layout.field_item_multiline_text, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemMultilineTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.field_item_multiline_caption;
      // The caption is checked first, so if both views are absent the error names the caption's
      // ID.
      TextView fieldItemMultilineCaption = rootView.findViewById(id);
      if (fieldItemMultilineCaption == null) {
        break missingId;
      }

      id = R.id.field_item_multiline_field;
      EditText fieldItemMultilineField = rootView.findViewById(id);
      if (fieldItemMultilineField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FieldItemMultilineTextBinding((LinearLayout) rootView, fieldItemMultilineCaption,
          fieldItemMultilineField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
