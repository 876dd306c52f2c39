/*
 * Inflates or wraps the tile_trips layout, whose root is a CardView, and exposes its tileButton
 * and tileCount children as fields. Both inflate overloads end in bind, which looks up each child
 * once and throws if one is absent, so every field of a returned binding is non-null.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;

public final class TileTripsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final IconButton tileButton;

  @NonNull
  public final TextView tileCount;

  private TileTripsBinding(@NonNull CardView rootView, @NonNull IconButton tileButton,
      @NonNull TextView tileCount) {
    this.rootView = rootView;
    this.tileButton = tileButton;
    this.tileCount = tileCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileTripsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root as the inflated view instead of the parent,
    // while parent still supplies its layout params.
    View root = inflater.inflate(R.layout.tile_trips, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileTripsBinding bind(@NonNull View rootView) {
    // Looks up each required view; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.tileButton;
      IconButton tileButton = rootView.findViewById(id);
      if (tileButton == null) {
        break missingId;
      }

      id = R.id.tileCount;
      TextView tileCount = rootView.findViewById(id);
      if (tileCount == null) {
        break missingId;
      }

      return new TileTripsBinding((CardView) rootView, tileButton, tileCount);
    }
    // Reached only by break, with id holding the first lookup that failed, e.g. R.id.tileCount
    // when only the count view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
