/*
 * Binds the trip_item_row_header layout to eleven child views under its LinearLayout root: two day
 * TextViews, a LayerSliderLayout with add and edit IconButtons, a tariff TextView with its own
 * layout, and four IconButtons for breakfast, lunch, dinner and lodging. Both inflate overloads
 * end in bind, which checks each child once in a fixed order and throws naming the first absent
 * id, so a returned binding holds no null field.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class TripItemRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView day1;

  @NonNull
  public final TextView day2;

  /**
   * slider and sliderButtonEdit use the same ids as in the item row layout; each binding searches
   * only its own root view, so the two do not collide.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final IconButton sliderButtonAdd;

  @NonNull
  public final IconButton sliderButtonEdit;

  @NonNull
  public final TextView tariff;

  @NonNull
  public final LinearLayout tariffLayout;

  /**
   * The four tripButton fields are separate required views; bind fails if any one is missing from
   * the layout.
   */
  @NonNull
  public final IconButton tripButtonBreakfast;

  @NonNull
  public final IconButton tripButtonDinner;

  @NonNull
  public final IconButton tripButtonLodging;

  @NonNull
  public final IconButton tripButtonLunch;

  /**
   * Only bind calls this private constructor, and only once all eleven lookups have returned
   * non-null views.
   */
  private TripItemRowHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView day1,
      @NonNull TextView day2, @NonNull LayerSliderLayout slider,
      @NonNull IconButton sliderButtonAdd, @NonNull IconButton sliderButtonEdit,
      @NonNull TextView tariff, @NonNull LinearLayout tariffLayout,
      @NonNull IconButton tripButtonBreakfast, @NonNull IconButton tripButtonDinner,
      @NonNull IconButton tripButtonLodging, @NonNull IconButton tripButtonLunch) {
    this.rootView = rootView;
    this.day1 = day1;
    this.day2 = day2;
    this.slider = slider;
    this.sliderButtonAdd = sliderButtonAdd;
    this.sliderButtonEdit = sliderButtonEdit;
    this.tariff = tariff;
    this.tariffLayout = tariffLayout;
    this.tripButtonBreakfast = tripButtonBreakfast;
    this.tripButtonDinner = tripButtonDinner;
    this.tripButtonLodging = tripButtonLodging;
    this.tripButtonLunch = tripButtonLunch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripItemRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so the returned root is the header LinearLayout rather than
    // the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.trip_item_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripItemRowHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      // id is reassigned before every lookup so that a break leaves it naming the view that was
      // not found.
      id = R.id.day1;
      TextView day1 = rootView.findViewById(id);
      if (day1 == null) {
        break missingId;
      }

      id = R.id.day2;
      TextView day2 = rootView.findViewById(id);
      if (day2 == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.sliderButtonAdd;
      IconButton sliderButtonAdd = rootView.findViewById(id);
      if (sliderButtonAdd == null) {
        break missingId;
      }

      id = R.id.sliderButtonEdit;
      IconButton sliderButtonEdit = rootView.findViewById(id);
      if (sliderButtonEdit == null) {
        break missingId;
      }

      id = R.id.tariff;
      TextView tariff = rootView.findViewById(id);
      if (tariff == null) {
        break missingId;
      }

      // tariffLayout is checked after tariff, so if both are absent only tariff is reported.
      id = R.id.tariffLayout;
      LinearLayout tariffLayout = rootView.findViewById(id);
      if (tariffLayout == null) {
        break missingId;
      }

      id = R.id.tripButtonBreakfast;
      IconButton tripButtonBreakfast = rootView.findViewById(id);
      if (tripButtonBreakfast == null) {
        break missingId;
      }

      id = R.id.tripButtonDinner;
      IconButton tripButtonDinner = rootView.findViewById(id);
      if (tripButtonDinner == null) {
        break missingId;
      }

      id = R.id.tripButtonLodging;
      IconButton tripButtonLodging = rootView.findViewById(id);
      if (tripButtonLodging == null) {
        break missingId;
      }

      id = R.id.tripButtonLunch;
      IconButton tripButtonLunch = rootView.findViewById(id);
      if (tripButtonLunch == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new TripItemRowHeaderBinding((LinearLayout) rootView, day1, day2, slider, sliderButtonAdd,
          sliderButtonEdit, tariff, tariffLayout, tripButtonBreakfast, tripButtonDinner,
          tripButtonLodging, tripButtonLunch);
    }
    // Reached only by break; e.g. with day1 and day2 present but slider absent, id is R.id.slider
    // and none of the later buttons are checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
