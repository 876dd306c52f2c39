/*
 * Binds item_summary_row_header, whose root LinearLayout also serves as the itemHeader field, to
 * its details and label text views. bind checks details_text and then label_text, and throws
 * NullPointerException with the name of the first missing one.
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

public final class ItemSummaryRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailsText;

  /**
   * Same object as rootView, kept as a separate field.
   */
  @NonNull
  public final LinearLayout itemHeader;

  @NonNull
  public final TextView labelText;

  private ItemSummaryRowHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView detailsText,
      @NonNull LinearLayout itemHeader, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.detailsText = detailsText;
    this.itemHeader = itemHeader;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSummaryRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSummaryRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so the inflater returns the layout root for bind.
    View root = inflater.inflate(R.layout.item_summary_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSummaryRowHeaderBinding bind(@NonNull View rootView) {
    // The first required view that is missing leaves the block with its id kept in "id".
    int id;
    missingId: {
      id = R.id.details_text;
      TextView detailsText = rootView.findViewById(id);
      if (detailsText == null) {
        break missingId;
      }

      // Cast from the root without a lookup; a root that is not a LinearLayout fails here with
      // ClassCastException after details_text was found.
      LinearLayout itemHeader = (LinearLayout) rootView;

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      return new ItemSummaryRowHeaderBinding((LinearLayout) rootView, detailsText, itemHeader,
          labelText);
    }
    // Only two ids can reach this point: details_text or label_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
