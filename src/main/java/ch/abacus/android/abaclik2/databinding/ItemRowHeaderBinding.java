/*
 * Binds the item_row_header layout, a LinearLayout root holding text views and a checkbox, to
 * final fields. The inflate methods create the layout and hand its root to bind, which looks up
 * each required id in order and throws on the first one that is missing.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class ItemRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountText;

  /**
   * Refers to the same object as rootView; bind assigns it from the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout itemHeader;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final CheckBox multiselectCheckbox;

  @NonNull
  public final TextView unitText;

  private ItemRowHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView amountText,
      @NonNull LinearLayout itemHeader, @NonNull TextView labelText,
      @NonNull CheckBox multiselectCheckbox, @NonNull TextView unitText) {
    this.rootView = rootView;
    this.amountText = amountText;
    this.itemHeader = itemHeader;
    this.labelText = labelText;
    this.multiselectCheckbox = multiselectCheckbox;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than the parent, so bind
    // searches the right tree.
    View root = inflater.inflate(R.layout.item_row_header, parent, false);
    // attachToParent set to true needs a non-null parent, or addView below throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowHeaderBinding bind(@NonNull View rootView) {
    // The first required view that is missing leaves the block with its id kept in "id".
    int id;
    missingId: {
      id = R.id.amount_text;
      TextView amountText = rootView.findViewById(id);
      if (amountText == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a LinearLayout throws
      // ClassCastException before label_text is checked; this field never produces the
      // missing-view error.
      LinearLayout itemHeader = (LinearLayout) rootView;

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.multiselect_checkbox;
      CheckBox multiselectCheckbox = rootView.findViewById(id);
      if (multiselectCheckbox == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = rootView.findViewById(id);
      if (unitText == null) {
        break missingId;
      }

      return new ItemRowHeaderBinding((LinearLayout) rootView, amountText, itemHeader, labelText,
          multiselectCheckbox, unitText);
    }
    // For example, if amount_text is absent, id is still R.id.amount_text when the block is left,
    // and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
