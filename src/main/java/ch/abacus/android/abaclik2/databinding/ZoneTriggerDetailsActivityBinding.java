/*
 * Binds the zone trigger details layout: a LinearLayout root with thirteen children, including
 * barcode, NFC and geofence sections, a type spinner, a name field, a switch, a map container, a
 * place search and a radius seek bar. Either inflate overload hands its root to bind. bind
 * resolves each child by id in a fixed order and throws with the resource name of the first one
 * absent. Otherwise it fills the final fields through the private constructor.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik3.libs.ui.AbaAutocompletePlaces;
import ch.abacus.android.lib.widget.IconView;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ZoneTriggerDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView barcodeId;

  @NonNull
  public final LinearLayout barcodeIdRow;

  @NonNull
  public final LinearLayout barcodeSection;

  @NonNull
  public final SwitchMaterial enableSwitch;

  @NonNull
  public final LinearLayout geofenceSection;

  /**
   * Looked up under the id location_search, which is spelled differently from the field.
   */
  @NonNull
  public final AbaAutocompletePlaces locationSearch;

  /**
   * Only the container view is held here; any fragment placed in it is not reachable through this
   * binding.
   */
  @NonNull
  public final FragmentContainerView mapView;

  @NonNull
  public final EditText nameText;

  @NonNull
  public final IconView nfcIcon;

  @NonNull
  public final TextView nfcId;

  @NonNull
  public final LinearLayout nfcSection;

  @NonNull
  public final SeekBar radius;

  @NonNull
  public final Spinner typeSpinner;

  private ZoneTriggerDetailsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView barcodeId, @NonNull LinearLayout barcodeIdRow,
      @NonNull LinearLayout barcodeSection, @NonNull SwitchMaterial enableSwitch,
      @NonNull LinearLayout geofenceSection, @NonNull AbaAutocompletePlaces locationSearch,
      @NonNull FragmentContainerView mapView, @NonNull EditText nameText,
      @NonNull IconView nfcIcon, @NonNull TextView nfcId, @NonNull LinearLayout nfcSection,
      @NonNull SeekBar radius, @NonNull Spinner typeSpinner) {
    this.rootView = rootView;
    this.barcodeId = barcodeId;
    this.barcodeIdRow = barcodeIdRow;
    this.barcodeSection = barcodeSection;
    this.enableSwitch = enableSwitch;
    this.geofenceSection = geofenceSection;
    this.locationSearch = locationSearch;
    this.mapView = mapView;
    this.nameText = nameText;
    this.nfcIcon = nfcIcon;
    this.nfcId = nfcId;
    this.nfcSection = nfcSection;
    this.radius = radius;
    this.typeSpinner = typeSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoneTriggerDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoneTriggerDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so bind always receives the LinearLayout root rather than
    // the parent. The parent only lends layout params, and attaching happens below on request.
    View root = inflater.inflate(R.layout.zone_trigger_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoneTriggerDetailsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only the first gap is reported. For example, with barcodeId, barcodeIdRow and barcodeSection
    // found but enableSwitch missing, id is R.id.enableSwitch when the block is left. The eight
    // lookups after it never run, so further gaps surface one per fix.
    missingId: {
      id = R.id.barcodeId;
      TextView barcodeId = rootView.findViewById(id);
      if (barcodeId == null) {
        break missingId;
      }

      id = R.id.barcodeIdRow;
      LinearLayout barcodeIdRow = rootView.findViewById(id);
      if (barcodeIdRow == null) {
        break missingId;
      }

      id = R.id.barcodeSection;
      LinearLayout barcodeSection = rootView.findViewById(id);
      if (barcodeSection == null) {
        break missingId;
      }

      id = R.id.enableSwitch;
      SwitchMaterial enableSwitch = rootView.findViewById(id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.geofenceSection;
      LinearLayout geofenceSection = rootView.findViewById(id);
      if (geofenceSection == null) {
        break missingId;
      }

      id = R.id.location_search;
      // The assignment casts to AbaAutocompletePlaces, so a view of another class under
      // location_search throws ClassCastException rather than reaching the null check.
      AbaAutocompletePlaces locationSearch = rootView.findViewById(id);
      if (locationSearch == null) {
        break missingId;
      }

      id = R.id.mapView;
      FragmentContainerView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nameText;
      EditText nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.nfcIcon;
      IconView nfcIcon = rootView.findViewById(id);
      if (nfcIcon == null) {
        break missingId;
      }

      id = R.id.nfcId;
      TextView nfcId = rootView.findViewById(id);
      if (nfcId == null) {
        break missingId;
      }

      id = R.id.nfcSection;
      LinearLayout nfcSection = rootView.findViewById(id);
      if (nfcSection == null) {
        break missingId;
      }

      id = R.id.radius;
      SeekBar radius = rootView.findViewById(id);
      if (radius == null) {
        break missingId;
      }

      id = R.id.typeSpinner;
      Spinner typeSpinner = rootView.findViewById(id);
      if (typeSpinner == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. The cast requires the root to be a
      // LinearLayout.
      return new ZoneTriggerDetailsActivityBinding((LinearLayout) rootView, barcodeId,
          barcodeIdRow, barcodeSection, enableSwitch, geofenceSection, locationSearch, mapView,
          nameText, nfcIcon, nfcId, nfcSection, radius, typeSpinner);
    }
    // getResourceName gives the entry name of the failing id, so the message points at the layout
    // entry to add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
