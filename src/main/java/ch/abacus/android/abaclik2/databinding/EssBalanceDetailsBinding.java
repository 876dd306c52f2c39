/*
 * Wraps the ess_balance_details layout, whose LinearLayout root doubles as the holiday-details
 * container and holds a divider view. bind needs only one lookup, so a failed bind can only ever
 * name dividerView.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class EssBalanceDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View dividerView;

  /**
   * This is the root itself cast to LinearLayout, not a child found separately.
   */
  @NonNull
  public final LinearLayout essBalanceOverviewHolidayDetails;

  private EssBalanceDetailsBinding(@NonNull LinearLayout rootView, @NonNull View dividerView,
      @NonNull LinearLayout essBalanceOverviewHolidayDetails) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.essBalanceOverviewHolidayDetails = essBalanceOverviewHolidayDetails;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EssBalanceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EssBalanceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.ess_balance_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EssBalanceDetailsBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up so the throw below can name it; with a single lookup, it is
    // always R.id.dividerView when the throw is reached.
    int id;
    missingId: {
      id = R.id.dividerView;
      // Looked up as a plain View, so any view type with this ID satisfies the binding.
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      LinearLayout essBalanceOverviewHolidayDetails = (LinearLayout) rootView;

      return new EssBalanceDetailsBinding((LinearLayout) rootView, dividerView,
          essBalanceOverviewHolidayDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
