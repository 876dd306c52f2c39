/*
 * Binds a geocoding autocomplete item to typed fields: a LinearLayout holding a found-text label,
 * a location label and a type icon. Both inflate overloads end in bind, which searches the three
 * children in order and throws a NullPointerException naming the first missing ID. A complete tree
 * yields a binding whose fields are all non-null.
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

/**
 * <p>View binding class that provides direct access to its views.</p>
 * <p>You don't need to keep references to the views inside your fragment or activity.
 * Call {@link #inflate(LayoutInflater, ViewGroup, boolean)} to inflate
 * the layout and attach it to a parent view as well.</p>
 */
public final class GeocodingAutocompleteItemBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView foundSearchText;

  @NonNull public final TextView locationText;

  @NonNull public final IconView typeIcon;

  private GeocodingAutocompleteItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView foundSearchText, @NonNull TextView locationText,
      @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.foundSearchText = foundSearchText;
    this.locationText = locationText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, for callers that place the view themselves.
   */
  @NonNull
  public static GeocodingAutocompleteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeocodingAutocompleteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here in every case, so the inflater returns the item root, not the
    // parent. Attaching, when asked for, is done by addView below and throws NullPointerException
    // if parent is null.
    View root = inflater.inflate(R.layout.geocoding_autocomplete_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeocodingAutocompleteItemBinding bind(@NonNull View rootView) {
    int id;
    // The lookups reuse one id variable. With foundSearchText present but locationText absent, the
    // break leaves id equal to R.id.locationText, and the message names that view.
    missingId: {
      id = R.id.foundSearchText;
      TextView foundSearchText = rootView.findViewById(id);
      if (foundSearchText == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = rootView.findViewById(id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a LinearLayout.
      return new GeocodingAutocompleteItemBinding((LinearLayout) rootView, foundSearchText,
          locationText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
