/*
 * Wraps the ess_mydata_item layout, a LinearLayout row with a count text and a title text. Either
 * inflate overload builds the row and passes it to bind. bind finds both texts by ID and throws a
 * NullPointerException naming the first missing one, so a returned binding always has both fields
 * set.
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

public final class EssMydataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView essMydataItemCount;

  @NonNull
  public final TextView essMydataItemTitle;

  private EssMydataItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView essMydataItemCount, @NonNull TextView essMydataItemTitle) {
    this.rootView = rootView;
    this.essMydataItemCount = essMydataItemCount;
    this.essMydataItemTitle = essMydataItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EssMydataItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params are created for the root and it is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EssMydataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is decided by the flag below, not by the inflater; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.ess_mydata_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EssMydataItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // The count is checked first, so if both IDs are missing, the message names
    // ess_mydata_item_count.
    missingId: {
      id = R.id.ess_mydata_item_count;
      TextView essMydataItemCount = rootView.findViewById(id);
      if (essMydataItemCount == null) {
        break missingId;
      }

      id = R.id.ess_mydata_item_title;
      TextView essMydataItemTitle = rootView.findViewById(id);
      if (essMydataItemTitle == null) {
        break missingId;
      }

      return new EssMydataItemBinding((LinearLayout) rootView, essMydataItemCount,
          essMydataItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
