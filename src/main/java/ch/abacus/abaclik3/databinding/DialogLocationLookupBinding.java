/*
 * Holds typed references to the views of the location lookup dialog layout, whose root is a
 * CoordinatorLayout. Callers get an instance in one of two ways: an inflate overload inflates
 * R.layout.dialog_location_lookup and passes the root to bind, or they call bind directly on a
 * root inflated elsewhere. bind resolves fifteen child views by id and passes them, with the root,
 * to the private constructor, so an instance exists only once every one of them was found. All
 * fields are final and set once, so a binding stays tied to the one view tree it was created from.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogLocationLookupBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out by getRoot with its concrete
   * CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout layoutContainer;

  /**
   * The nine location ImageViews, from locationDining to locationTravel, are each looked up
   * separately, so removing any one of their ids from the layout makes bind throw rather than
   * leave a null field.
   */
  @NonNull
  public final ImageView locationDining;

  @NonNull
  public final ImageView locationEntertainment;

  @NonNull
  public final ImageView locationFinance;

  @NonNull
  public final ImageView locationGovernment;

  @NonNull
  public final ImageView locationLodging;

  @NonNull
  public final ImageView locationMedical;

  @NonNull
  public final ImageView locationServices;

  @NonNull
  public final ImageView locationShopping;

  @NonNull
  public final ImageView locationTravel;

  /**
   * Only the reference is held; nothing in this binding sets an adapter or layout manager on the
   * list.
   */
  @NonNull
  public final RecyclerView lstSuggestions;

  @NonNull
  public final TextInputEditText txtFilter;

  @NonNull
  public final TextInputLayout txtLayout;

  @NonNull
  public final LinearLayout typesPanel;

  @NonNull
  public final HorizontalScrollView typesScroll;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private DialogLocationLookupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout layoutContainer, @NonNull ImageView locationDining,
      @NonNull ImageView locationEntertainment, @NonNull ImageView locationFinance,
      @NonNull ImageView locationGovernment, @NonNull ImageView locationLodging,
      @NonNull ImageView locationMedical, @NonNull ImageView locationServices,
      @NonNull ImageView locationShopping, @NonNull ImageView locationTravel,
      @NonNull RecyclerView lstSuggestions, @NonNull TextInputEditText txtFilter,
      @NonNull TextInputLayout txtLayout, @NonNull LinearLayout typesPanel,
      @NonNull HorizontalScrollView typesScroll) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.locationDining = locationDining;
    this.locationEntertainment = locationEntertainment;
    this.locationFinance = locationFinance;
    this.locationGovernment = locationGovernment;
    this.locationLodging = locationLodging;
    this.locationMedical = locationMedical;
    this.locationServices = locationServices;
    this.locationShopping = locationShopping;
    this.locationTravel = locationTravel;
    this.lstSuggestions = lstSuggestions;
    this.txtFilter = txtFilter;
    this.txtLayout = txtLayout;
    this.typesPanel = typesPanel;
    this.typesScroll = typesScroll;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same root instance that was given to bind.
    return rootView;
  }

  @NonNull
  public static DialogLocationLookupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params for the root from, and
    // the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root gets layout params that fit it. Attaching
    // is done separately below because an inflater that attaches would return the parent, not the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.dialog_location_lookup, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationLookupBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Each failed lookup jumps out of this labeled block with id still holding the id it did not
    // find. The return at the end of the block means the code after it runs only on failure.
    missingId: {
      id = R.id.layout_container;
      // findViewById searches rootView and all its descendants, so a view with this id anywhere in
      // the tree passes the check.
      RelativeLayout layoutContainer = rootView.findViewById(id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.location_dining;
      ImageView locationDining = rootView.findViewById(id);
      if (locationDining == null) {
        break missingId;
      }

      id = R.id.location_entertainment;
      ImageView locationEntertainment = rootView.findViewById(id);
      if (locationEntertainment == null) {
        break missingId;
      }

      id = R.id.location_finance;
      ImageView locationFinance = rootView.findViewById(id);
      if (locationFinance == null) {
        break missingId;
      }

      id = R.id.location_government;
      ImageView locationGovernment = rootView.findViewById(id);
      if (locationGovernment == null) {
        break missingId;
      }

      id = R.id.location_lodging;
      ImageView locationLodging = rootView.findViewById(id);
      if (locationLodging == null) {
        break missingId;
      }

      id = R.id.location_medical;
      ImageView locationMedical = rootView.findViewById(id);
      if (locationMedical == null) {
        break missingId;
      }

      id = R.id.location_services;
      ImageView locationServices = rootView.findViewById(id);
      if (locationServices == null) {
        break missingId;
      }

      id = R.id.location_shopping;
      ImageView locationShopping = rootView.findViewById(id);
      if (locationShopping == null) {
        break missingId;
      }

      id = R.id.location_travel;
      ImageView locationTravel = rootView.findViewById(id);
      if (locationTravel == null) {
        break missingId;
      }

      id = R.id.lst_suggestions;
      RecyclerView lstSuggestions = rootView.findViewById(id);
      if (lstSuggestions == null) {
        break missingId;
      }

      id = R.id.txt_filter;
      TextInputEditText txtFilter = rootView.findViewById(id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.txt_layout;
      TextInputLayout txtLayout = rootView.findViewById(id);
      if (txtLayout == null) {
        break missingId;
      }

      id = R.id.types_panel;
      LinearLayout typesPanel = rootView.findViewById(id);
      if (typesPanel == null) {
        break missingId;
      }

      id = R.id.types_scroll;
      HorizontalScrollView typesScroll = rootView.findViewById(id);
      if (typesScroll == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new DialogLocationLookupBinding((CoordinatorLayout) rootView, layoutContainer,
          locationDining, locationEntertainment, locationFinance, locationGovernment,
          locationLodging, locationMedical, locationServices, locationShopping, locationTravel,
          lstSuggestions, txtFilter, txtLayout, typesPanel, typesScroll);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, for
    // example ch.abacus.abaclik3:id/types_scroll when only the last lookup failed. Lookups run in
    // a fixed order, so if several views are missing, the first one in that order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
