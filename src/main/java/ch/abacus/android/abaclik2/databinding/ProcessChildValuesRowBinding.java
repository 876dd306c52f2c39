/*
 * Binds the process_child_values_row layout: a LinearLayout root with a details TextView and a
 * title TextView. inflate produces the tree and hands it to bind. bind looks up both ids and
 * either returns the holder or throws a NullPointerException naming the missing one.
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

public final class ProcessChildValuesRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView childValuesRowDetails;

  @NonNull
  public final TextView childValuesRowTitle;

  private ProcessChildValuesRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView childValuesRowDetails, @NonNull TextView childValuesRowTitle) {
    this.rootView = rootView;
    this.childValuesRowDetails = childValuesRowDetails;
    this.childValuesRowTitle = childValuesRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessChildValuesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessChildValuesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params without attaching it; addView attaches it only
    // when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.process_child_values_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessChildValuesRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Details is checked before title, so when both ids are absent, the message names
      // child_values_row_details.
      id = R.id.child_values_row_details;
      // The match is cast to TextView on assignment; a different view class under this id throws
      // ClassCastException.
      TextView childValuesRowDetails = rootView.findViewById(id);
      if (childValuesRowDetails == null) {
        break missingId;
      }

      id = R.id.child_values_row_title;
      TextView childValuesRowTitle = rootView.findViewById(id);
      if (childValuesRowTitle == null) {
        break missingId;
      }

      // Only reached when both lookups found views; a root that is not a LinearLayout makes the
      // cast throw.
      return new ProcessChildValuesRowBinding((LinearLayout) rootView, childValuesRowDetails,
          childValuesRowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
