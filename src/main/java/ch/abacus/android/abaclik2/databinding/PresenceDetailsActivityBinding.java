/*
 * Binds the presence_details_activity layout: a KeyboardAwareLayout root with six descendants,
 * among them two DateTimeView fields, two ItemView fields and a NestedScrollCoordinatorLayout.
 * inflate creates the tree and passes its root to bind. bind resolves each id in order and either
 * builds the holder with all six views or throws a NullPointerException naming the first id it
 * could not find. Because the fields are final, they always refer to the views found at bind time.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.DateTimeView;
import ch.abacus.android.abaclik2.widget.KeyboardAwareLayout;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.lib.widget.ItemView;

import com.google.android.material.appbar.AppBarLayout;

public final class PresenceDetailsActivityBinding implements ViewBinding {
  /**
   * The same object passed to bind, cast to KeyboardAwareLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final KeyboardAwareLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final DateTimeView beginDateTimeView;

  @NonNull
  public final DateTimeView endDateTimeView;

  @NonNull
  public final ItemView geoObjectChooser;

  /**
   * Found by id under the root like the other children, so the layout must give it the
   * keyboard_layout_content_view id for bind to succeed.
   */
  @NonNull
  public final NestedScrollCoordinatorLayout keyboardLayoutContentView;

  @NonNull
  public final ItemView zoneSpinner;

  private PresenceDetailsActivityBinding(@NonNull KeyboardAwareLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull DateTimeView beginDateTimeView,
      @NonNull DateTimeView endDateTimeView, @NonNull ItemView geoObjectChooser,
      @NonNull NestedScrollCoordinatorLayout keyboardLayoutContentView,
      @NonNull ItemView zoneSpinner) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.beginDateTimeView = beginDateTimeView;
    this.endDateTimeView = endDateTimeView;
    this.geoObjectChooser = geoObjectChooser;
    this.keyboardLayoutContentView = keyboardLayoutContentView;
    this.zoneSpinner = zoneSpinner;
  }

  @Override
  @NonNull
  public KeyboardAwareLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresenceDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresenceDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params for the root come from parent during inflation, while attaching is done by
    // addView; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.presence_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresenceDetailsActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in field order, so with both date-time views absent, only begin_date_time_view
    // is reported because the break happens before end_date_time_view is tried.
    missingId: {
      id = R.id.app_bar_layout;
      // The assignment casts the found view to AppBarLayout, so a view of another class under this
      // id throws ClassCastException rather than breaking out.
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.begin_date_time_view;
      DateTimeView beginDateTimeView = rootView.findViewById(id);
      if (beginDateTimeView == null) {
        break missingId;
      }

      id = R.id.end_date_time_view;
      DateTimeView endDateTimeView = rootView.findViewById(id);
      if (endDateTimeView == null) {
        break missingId;
      }

      id = R.id.geo_object_chooser;
      ItemView geoObjectChooser = rootView.findViewById(id);
      if (geoObjectChooser == null) {
        break missingId;
      }

      id = R.id.keyboard_layout_content_view;
      NestedScrollCoordinatorLayout keyboardLayoutContentView = rootView.findViewById(id);
      if (keyboardLayoutContentView == null) {
        break missingId;
      }

      id = R.id.zone_spinner;
      ItemView zoneSpinner = rootView.findViewById(id);
      if (zoneSpinner == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast fails with ClassCastException if
      // the top view is not a KeyboardAwareLayout.
      return new PresenceDetailsActivityBinding((KeyboardAwareLayout) rootView, appBarLayout,
          beginDateTimeView, endDateTimeView, geoObjectChooser, keyboardLayoutContentView,
          zoneSpinner);
    }
    // Converts the id left from the failed step into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
