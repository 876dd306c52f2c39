/*
 * Gives typed access to the views of item_summary_row, whose root is a CardView holding a row of
 * text views. Both inflate variants end in bind, which requires all four child ids and throws a
 * NullPointerException naming the first absent one.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class ItemSummaryRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  /**
   * Called only from bind, after every reference has been checked non-null.
   */
  private ItemSummaryRowBinding(@NonNull CardView rootView, @NonNull TextView quantityText,
      @NonNull LinearLayout row, @NonNull TextView unitText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.quantityText = quantityText;
    this.row = row;
    this.unitText = unitText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSummaryRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent-derived layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSummaryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching, if asked for, happens by hand
    // below.
    View root = inflater.inflate(R.layout.item_summary_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSummaryRowBinding bind(@NonNull View rootView) {
    // The first required view that is missing leaves the block with its id kept in "id".
    int id;
    missingId: {
      id = R.id.quantity_text;
      TextView quantityText = rootView.findViewById(id);
      if (quantityText == null) {
        break missingId;
      }

      // Unlike in the header bindings, the row container is a separate child found by id, not the
      // root itself.
      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = rootView.findViewById(id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = rootView.findViewById(id);
      if (valueText == null) {
        break missingId;
      }

      // The CardView cast on the root comes only after all four lookups succeed.
      return new ItemSummaryRowBinding((CardView) rootView, quantityText, row, unitText, valueText);
    }
    // Lookups run quantity, row, unit, value, so with both row and unit_text missing the message
    // names row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
