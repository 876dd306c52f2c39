/*
 * Gives typed access to a row layout with a caption TextView, a value TextView and a Button. Both
 * inflate overloads end in bind, and a view that is already inflated can go to bind directly. bind
 * finds the three children by ID and throws if any is absent, so every public field of a built
 * instance holds a view. The root is kept privately and returned by getRoot.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FieldItemEdittextRowBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class before building the instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button fieldItemEditButton;

  @NonNull
  public final TextView fieldItemEdittextCaption;

  @NonNull
  public final TextView fieldItemEdittextField;

  private FieldItemEdittextRowBinding(@NonNull LinearLayout rootView,
      @NonNull Button fieldItemEditButton, @NonNull TextView fieldItemEdittextCaption,
      @NonNull TextView fieldItemEdittextField) {
    this.rootView = rootView;
    this.fieldItemEditButton = fieldItemEditButton;
    this.fieldItemEdittextCaption = fieldItemEdittextCaption;
    this.fieldItemEdittextField = fieldItemEdittextField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FieldItemEdittextRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the row is neither attached nor given layout params from a
    // container; the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FieldItemEdittextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent instead of the
    // new row, and bind would then search the wrong view; the parent is still passed so layout
    // params can be made for it.
    View root = inflater.inflate(R.layout.field_item_edittext_row, parent, false);
    // When this flag is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FieldItemEdittextRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.field_item_edit_button;
      // The checks run in this order, so if both the button and the caption are missing, the error
      // names the button's ID.
      Button fieldItemEditButton = rootView.findViewById(id);
      if (fieldItemEditButton == null) {
        break missingId;
      }

      id = R.id.field_item_edittext_caption;
      TextView fieldItemEdittextCaption = rootView.findViewById(id);
      if (fieldItemEdittextCaption == null) {
        break missingId;
      }

      id = R.id.field_item_edittext_field;
      TextView fieldItemEdittextField = rootView.findViewById(id);
      if (fieldItemEdittextField == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all three children
      // were found.
      return new FieldItemEdittextRowBinding((LinearLayout) rootView, fieldItemEditButton,
          fieldItemEdittextCaption, fieldItemEdittextField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
