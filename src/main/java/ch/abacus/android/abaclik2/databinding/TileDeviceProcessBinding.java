/*
 * Binds the device process tile, a CardView root with two text views, and exposes them as typed
 * fields. Both inflate methods build the view from tile_device_process and pass it to bind. bind
 * checks tile_device_process_title2 before tile_device_process_title3 and throws at the first one
 * absent.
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

public final class TileDeviceProcessBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tileDeviceProcessTitle2;

  @NonNull
  public final TextView tileDeviceProcessTitle3;

  private TileDeviceProcessBinding(@NonNull CardView rootView,
      @NonNull TextView tileDeviceProcessTitle2, @NonNull TextView tileDeviceProcessTitle3) {
    this.rootView = rootView;
    this.tileDeviceProcessTitle2 = tileDeviceProcessTitle2;
    this.tileDeviceProcessTitle3 = tileDeviceProcessTitle3;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TileDeviceProcessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the tile is neither attached nor given layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileDeviceProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that adding is done only by the explicit addView; attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.tile_device_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileDeviceProcessBinding bind(@NonNull View rootView) {
    int id;
    // If title2 is absent, title3 is never searched and the message names title2; only when title2
    // is found does a missing title3 appear in the message.
    missingId: {
      id = R.id.tile_device_process_title2;
      TextView tileDeviceProcessTitle2 = rootView.findViewById(id);
      if (tileDeviceProcessTitle2 == null) {
        break missingId;
      }

      id = R.id.tile_device_process_title3;
      TextView tileDeviceProcessTitle3 = rootView.findViewById(id);
      if (tileDeviceProcessTitle3 == null) {
        break missingId;
      }

      // The cast requires a CardView root, otherwise ClassCastException is thrown instead of the
      // missing-view message.
      return new TileDeviceProcessBinding((CardView) rootView, tileDeviceProcessTitle2,
          tileDeviceProcessTitle3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
