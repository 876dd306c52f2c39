/*
 * Binds the activity_google_maps_activity layout, rooted in a LinearLayout, and exposes fifteen
 * typed child views: buttons, search and result panels, a MapView, two AbaAutocompletePlaces
 * fields, a toolbar and two distance text views. inflate inflates without attaching, optionally
 * adds the root to the given parent, and passes the root to bind. bind looks the ids up one after
 * another and returns a new binding only when every view exists. On the first absent view it stops
 * and throws a NullPointerException carrying that view's resource name. The object stores
 * references only and keeps no other state.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.libs.ui.AbaAutocompletePlaces;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityGoogleMapsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bLocate;

  @NonNull
  public final ImageView bReturn;

  @NonNull
  public final FloatingActionButton bSetdestination;

  @NonNull
  public final Button bSetroute;

  @NonNull
  public final ImageView bSwitch;

  @NonNull
  public final ImageView imgSetLocation;

  @NonNull
  public final FrameLayout layDestination;

  @NonNull
  public final RelativeLayout layResultpanel;

  @NonNull
  public final LinearLayout laySearchpanel;

  /**
   * Only held here; nothing in this class forwards activity lifecycle calls to the MapView, which
   * its owner must do for the map to render.
   */
  @NonNull
  public final MapView mapMain;

  /**
   * pacEnd and pacStart share a type, so they differ only by the id each was found under.
   */
  @NonNull
  public final AbaAutocompletePlaces pacEnd;

  @NonNull
  public final AbaAutocompletePlaces pacStart;

  @NonNull
  public final Toolbar routingToolbar;

  @NonNull
  public final TextView txtDistanceLabel;

  @NonNull
  public final TextView txtDistanceValue;

  private ActivityGoogleMapsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bLocate, @NonNull ImageView bReturn,
      @NonNull FloatingActionButton bSetdestination, @NonNull Button bSetroute,
      @NonNull ImageView bSwitch, @NonNull ImageView imgSetLocation,
      @NonNull FrameLayout layDestination, @NonNull RelativeLayout layResultpanel,
      @NonNull LinearLayout laySearchpanel, @NonNull MapView mapMain,
      @NonNull AbaAutocompletePlaces pacEnd, @NonNull AbaAutocompletePlaces pacStart,
      @NonNull Toolbar routingToolbar, @NonNull TextView txtDistanceLabel,
      @NonNull TextView txtDistanceValue) {
    this.rootView = rootView;
    this.bLocate = bLocate;
    this.bReturn = bReturn;
    this.bSetdestination = bSetdestination;
    this.bSetroute = bSetroute;
    this.bSwitch = bSwitch;
    this.imgSetLocation = imgSetLocation;
    this.layDestination = layDestination;
    this.layResultpanel = layResultpanel;
    this.laySearchpanel = laySearchpanel;
    this.mapMain = mapMain;
    this.pacEnd = pacEnd;
    this.pacStart = pacStart;
    this.routingToolbar = routingToolbar;
    this.txtDistanceLabel = txtDistanceLabel;
    this.txtDistanceValue = txtDistanceValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleMapsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root's layout_ attributes are not applied until it is added to a container
    // with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleMapsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the LinearLayout root itself and not the parent.
    // Attaching is done manually below.
    View root = inflater.inflate(R.layout.activity_google_maps_activity, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleMapsActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup so that the id reported after a break is the one that
      // failed. Lookups follow this fixed order, so if both pac_end and pac_start are missing,
      // only pac_end is named.
      id = R.id.b_locate;
      ImageView bLocate = rootView.findViewById(R.id.b_locate);
      if (bLocate == null) {
        break missingId;
      }

      id = R.id.b_return;
      ImageView bReturn = rootView.findViewById(R.id.b_return);
      if (bReturn == null) {
        break missingId;
      }

      id = R.id.b_setdestination;
      // findViewById is generic, so the cast to FloatingActionButton happens at this assignment. A
      // view under this id of another type throws ClassCastException instead of the missing-view
      // error.
      FloatingActionButton bSetdestination = rootView.findViewById(R.id.b_setdestination);
      if (bSetdestination == null) {
        break missingId;
      }

      id = R.id.b_setroute;
      Button bSetroute = rootView.findViewById(R.id.b_setroute);
      if (bSetroute == null) {
        break missingId;
      }

      id = R.id.b_switch;
      ImageView bSwitch = rootView.findViewById(R.id.b_switch);
      if (bSwitch == null) {
        break missingId;
      }

      id = R.id.imgSetLocation;
      ImageView imgSetLocation = rootView.findViewById(R.id.imgSetLocation);
      if (imgSetLocation == null) {
        break missingId;
      }

      id = R.id.lay_destination;
      FrameLayout layDestination = rootView.findViewById(R.id.lay_destination);
      if (layDestination == null) {
        break missingId;
      }

      id = R.id.lay_resultpanel;
      RelativeLayout layResultpanel = rootView.findViewById(R.id.lay_resultpanel);
      if (layResultpanel == null) {
        break missingId;
      }

      id = R.id.lay_searchpanel;
      LinearLayout laySearchpanel = rootView.findViewById(R.id.lay_searchpanel);
      if (laySearchpanel == null) {
        break missingId;
      }

      id = R.id.map_main;
      // A null here means no view has this id in the tree, not that the map failed to load.
      MapView mapMain = rootView.findViewById(R.id.map_main);
      if (mapMain == null) {
        break missingId;
      }

      id = R.id.pac_end;
      AbaAutocompletePlaces pacEnd = rootView.findViewById(R.id.pac_end);
      if (pacEnd == null) {
        break missingId;
      }

      id = R.id.pac_start;
      AbaAutocompletePlaces pacStart = rootView.findViewById(R.id.pac_start);
      if (pacStart == null) {
        break missingId;
      }

      id = R.id.routing_toolbar;
      Toolbar routingToolbar = rootView.findViewById(R.id.routing_toolbar);
      if (routingToolbar == null) {
        break missingId;
      }

      id = R.id.txt_distance_label;
      TextView txtDistanceLabel = rootView.findViewById(R.id.txt_distance_label);
      if (txtDistanceLabel == null) {
        break missingId;
      }

      id = R.id.txt_distance_value;
      TextView txtDistanceValue = rootView.findViewById(R.id.txt_distance_value);
      if (txtDistanceValue == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups have returned non-null views. The root is cast to
      // LinearLayout last, so a root of another type fails with ClassCastException.
      return new ActivityGoogleMapsActivityBinding((LinearLayout) rootView, bLocate, bReturn,
          bSetdestination, bSetroute, bSwitch, imgSetLocation, layDestination, layResultpanel,
          laySearchpanel, mapMain, pacEnd, pacStart, routingToolbar, txtDistanceLabel,
          txtDistanceValue);
    }
    // The numeric id is turned into its readable resource name, for example one ending in
    // id/map_main, before the exception is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
