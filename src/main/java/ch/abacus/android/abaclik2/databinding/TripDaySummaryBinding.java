/*
 * Binds the trip_day_summary layout, exposing its root LinearLayout, a count TextView and an
 * IconView. Both inflate overloads end in bind, which checks the two child views in order and
 * throws naming the first missing one, so a returned binding never holds a null field.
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
import ch.abacus.android.lib.widget.IconView;

public final class TripDaySummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout summary;

  @NonNull
  public final TextView summaryCount;

  @NonNull
  public final IconView summaryIcon;

  private TripDaySummaryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout summary,
      @NonNull TextView summaryCount, @NonNull IconView summaryIcon) {
    this.rootView = rootView;
    this.summary = summary;
    this.summaryCount = summaryCount;
    this.summaryIcon = summaryIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripDaySummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripDaySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.trip_day_summary, parent, false);
    // With attachToParent true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDaySummaryBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      // summary is the root itself, not a child found by id, so summary and getRoot() return the
      // same LinearLayout; the cast throws ClassCastException for any other root type.
      LinearLayout summary = (LinearLayout) rootView;

      id = R.id.summaryCount;
      TextView summaryCount = rootView.findViewById(id);
      if (summaryCount == null) {
        break missingId;
      }

      id = R.id.summaryIcon;
      IconView summaryIcon = rootView.findViewById(id);
      if (summaryIcon == null) {
        break missingId;
      }

      return new TripDaySummaryBinding((LinearLayout) rootView, summary, summaryCount, summaryIcon);
    }
    // Reached only by break; id holds the failed lookup, e.g. R.id.summaryIcon when summaryCount
    // was found but the icon was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
