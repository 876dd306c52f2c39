/*
 * Binds the date_time_preferences_activity layout, whose root must be a
 * NestedScrollCoordinatorLayout, to three LinearLayout fields: a container and two rows. Callers
 * either inflate fresh views through the two inflate overloads or hand an existing root to bind.
 * In both paths bind does the lookups and builds the holder, so the fields are found once and keep
 * pointing into that view tree.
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
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;

public final class DateTimePreferencesActivityBinding implements ViewBinding {
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final LinearLayout preferencesViewContainer;

  @NonNull
  public final LinearLayout workingHoursRow;

  @NonNull
  public final LinearLayout zonesRow;

  private DateTimePreferencesActivityBinding(@NonNull NestedScrollCoordinatorLayout rootView,
      @NonNull LinearLayout preferencesViewContainer, @NonNull LinearLayout workingHoursRow,
      @NonNull LinearLayout zonesRow) {
    this.rootView = rootView;
    this.preferencesViewContainer = preferencesViewContainer;
    this.workingHoursRow = workingHoursRow;
    this.zonesRow = zonesRow;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateTimePreferencesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateTimePreferencesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.date_time_preferences_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateTimePreferencesActivityBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Lookups run in field order, so when several ids are absent the exception names the first.
    // For example, with both working_hours_row and zones_row gone, the message reports
    // working_hours_row.
    missingId: {
      LinearLayout preferencesViewContainer = rootView.findViewById(R.id.preferences_view_container);
      if (preferencesViewContainer == null) {
        id = R.id.preferences_view_container;
        break missingId;
      }
      LinearLayout workingHoursRow = rootView.findViewById(R.id.working_hours_row);
      if (workingHoursRow == null) {
        id = R.id.working_hours_row;
        break missingId;
      }
      LinearLayout zonesRow = rootView.findViewById(R.id.zones_row);
      if (zonesRow == null) {
        id = R.id.zones_row;
        break missingId;
      }
      return new DateTimePreferencesActivityBinding((NestedScrollCoordinatorLayout) rootView,
          preferencesViewContainer, workingHoursRow, zonesRow);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the
    // NullPointerException message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
