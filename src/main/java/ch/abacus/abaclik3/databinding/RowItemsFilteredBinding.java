/*
 * Gives typed access to the four text views of a filtered item row: a filter title, a title, a
 * subtitle and a value, under a RelativeLayout root. Both inflate overloads load
 * R.layout.row_items_filtered and pass the root to bind. bind checks every child before the
 * private constructor stores them, so no field of a built instance is null.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class RowItemsFilteredBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView filterTitleTextView;

  @NonNull
  public final TextView subTitleTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView valueTextView;

  private RowItemsFilteredBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView filterTitleTextView, @NonNull TextView subTitleTextView,
      @NonNull TextView titleTextView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.filterTitleTextView = filterTitleTextView;
    this.subTitleTextView = subTitleTextView;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowItemsFilteredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached, then attaches with addView only when requested; attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static RowItemsFilteredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_items_filtered, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowItemsFilteredBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // Lookups run in the order filterTitleTextView, subTitleTextView, titleTextView,
    // valueTextView, and id keeps the last one tried; if the first two exist but titleTextView
    // does not, the break leaves id = R.id.titleTextView for the message.
    missingId: {
      id = R.id.filterTitleTextView;
      TextView filterTitleTextView = rootView.findViewById(id);
      if (filterTitleTextView == null) {
        break missingId;
      }

      id = R.id.subTitleTextView;
      TextView subTitleTextView = rootView.findViewById(id);
      if (subTitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = rootView.findViewById(id);
      if (valueTextView == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast throws ClassCastException for a root
      // of another type.
      return new RowItemsFilteredBinding((RelativeLayout) rootView, filterTitleTextView,
          subTitleTextView, titleTextView, valueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
