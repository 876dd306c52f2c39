/*
 * Holds typed references to the views of the location permission dialog layout under a
 * RelativeLayout root: two TextViews, an icon, a Google Maps MapView and two buttons. inflate
 * inflates R.layout.dialog_location_permission and delegates to bind. bind looks up the six views
 * by id and throws NullPointerException naming the id if any is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.gms.maps.MapView;

public final class DialogLocationPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView locationIcon;

  /**
   * Only the reference is held. Nothing here forwards lifecycle events to the MapView, which it
   * needs from its owner before it displays a map.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final Button noButton;

  @NonNull
  public final Button onButton;

  @NonNull
  public final TextView titleText;

  private DialogLocationPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descriptionText, @NonNull ImageView locationIcon, @NonNull MapView mapView,
      @NonNull Button noButton, @NonNull Button onButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.locationIcon = locationIcon;
    this.mapView = mapView;
    this.noButton = noButton;
    this.onButton = onButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.dialog_location_permission, parent, false);
    // A true attachToParent with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationPermissionBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in the order below, so if both noButton and onButton are missing, the error
    // names noButton.
    missingId: {
      id = R.id.descriptionText;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.locationIcon;
      ImageView locationIcon = rootView.findViewById(id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.noButton;
      Button noButton = rootView.findViewById(id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.onButton;
      Button onButton = rootView.findViewById(id);
      if (onButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws ClassCastException here.
      return new DialogLocationPermissionBinding((RelativeLayout) rootView, descriptionText,
          locationIcon, mapView, noButton, onButton, titleText);
    }
    // Converts the failing numeric id into its resource name, so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
